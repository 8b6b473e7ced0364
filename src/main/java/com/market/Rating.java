/*
 * Shows a dialog where the user rates one business, sends the score to the server on a background
 * thread and stores it locally. openRatingWindow reads any stored score from tbl_rating to preset
 * the dialog's bar, and the positive button starts the upload. The worker thread reports back
 * through mainHandler: message 0 shows the saved error text and message 3 dismisses the dialog.
 * Each call opens a new database helper and image loader and replaces the dialog held in alert_d.
 */
package com.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RatingBar;

import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.io.IOException;
import java.lang.ref.WeakReference;

import ui.objects.RoundedImageView;

public class Rating {

	private Activity activity;
	private AlertDialog alert_d = null;
	private dbUtils db = null;
	private RatingBar rate_bar_alert = null;
	private myImageLoader imageLoader; 
	private Float response;
	/**
	 * Created together with the Rating, so it binds to the Looper of the constructing thread,
	 * which must have one, such as the UI thread.
	 */
	private final mainHandler handler = new mainHandler(this);
	/**
	 * Written by the worker thread just before it sends message 0, then read by the handler on its
	 * own thread.
	 */
	private String apiError;

	public Rating(Activity pActivity) {
		activity = pActivity;
	} 

	/**
	 * Opens rating window
	 * @param rate_biz_id, the id of the business idem used in the market
	 * @param rate_bar, the rate bar object to update after retreiving the new rate
	 */
	public void openRatingWindow(final String rate_biz_id, String icon, final RatingBar rate_bar){
		String score = "0";
		db = new dbUtils(activity);		
		imageLoader = new myImageLoader(activity);
		
		// sqlEscapeString quotes the id and doubles any quotes inside it, so 42 appears in the
		// query as '42'.
		Cursor rateRow = db.dbGetRows(String.format("SELECT * FROM tbl_rating where rate_biz_id=%s", DatabaseUtils.sqlEscapeString(rate_biz_id)));
		// With no stored row, the score stays "0" and the bar starts empty.
		if ( rateRow.getCount() > 0 ) { 
			score = rateRow.getString(rateRow.getColumnIndex("rate_score"));
		}
		View formView = activity.getLayoutInflater().inflate(R.layout.rate_form, null);		
		alert_d = new AlertDialog.Builder(activity)
		.setPositiveButton(activity.getResources().getString(R.string.menu_label_8), null)			
		.setNegativeButton(activity.getResources().getString(R.string.menu_label_60), null)
		.create();
		alert_d.setView(formView, 0, 0, 0, 0);
		alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// show() must run before the getButton call below, because the dialog's buttons exist only
		// once it has been shown.
		alert_d.show();
		// Clearing these flags lets the dialog window take focus and the soft keyboard.
		alert_d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		RoundedImageView bizIcon = (RoundedImageView) formView.findViewById(R.id.rateIcon);
		String iconURL = appHelpers.returnImageURL(String.format("%s/icon/%s",appHelpers.getSession("talnonorUrl",activity),icon), icon);
		bizIcon.setTag(iconURL);
		imageLoader.DisplayLiveImage(iconURL, activity, bizIcon, 80, 80);
		rate_bar_alert = (RatingBar)formView.findViewById(R.id.rateRating);
		rate_bar_alert.setRating(Float.parseFloat(score));
		// Setting the listener on the button itself replaces the dialog's default click handling,
		// so the dialog stays open until message 3 dismisses it.
		alert_d.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!appHelpers.isOnline(activity)){
					appHelpers.mess(activity, (ViewGroup) activity.findViewById( R.id.custom_toast_layout_id ), activity.getResources().getString(R.string.no_internet), "error" );	
				}else{
					// Read on the UI thread before the worker starts, so the thread uses a fixed
					// value.
					final float userScore = rate_bar_alert.getRating();
					new Thread(new Runnable() { 
						public void run() {
							String newScore = "0";
							try {
								newScore = appApi.set_rate(rate_biz_id, userScore, activity);
							}catch (IOException ioEx) {
								// On an IOException, newScore stays "0": message 0 goes out first,
								// then the local row is written, rate_bar is set to 0 and message
								// 3 dismisses the dialog.
								apiError = activity.getResources().getString(R.string.comunication_error);
								handler.sendEmptyMessage(0);
							}
							// Stores the user's own score, not the server's reply; %s prints the
							// float, so 3.5 is written as 3.5.
							db.dbExecuteSQL(String.format("REPLACE INTO tbl_rating (rate_biz_id, rate_score) VALUES (%s, %s)",DatabaseUtils.sqlEscapeString(rate_biz_id),userScore));
							if (rate_bar != null){ rate_bar.setRating(Float.parseFloat(newScore)); }
							handler.sendEmptyMessage(3);
						}    
					}).start();
				}
			}
		});
	}
		
	/**
	 * Handler for thread synchronization
	 *
	 */
	private static class mainHandler extends Handler{
		/**
		 * The weak reference lets the Rating be collected while messages are still queued;
		 * messages that arrive after that are ignored.
		 */
		private final WeakReference<Rating> myClassWeakReference;
		public mainHandler(Rating myClassInstance){
			myClassWeakReference = new WeakReference<Rating>(myClassInstance);
		}
		@Override
		public void handleMessage(Message msg) {
			Rating myClass = myClassWeakReference.get();
			if (myClass != null) {
				if(msg.what == 0) {
					appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById( R.id.custom_toast_layout_id ), myClass.apiError, "error" );	
				}
				if(msg.what == 3){
					myClass.alert_d.dismiss();
				}
			}
			super.handleMessage(msg);
		}
	}		

}
