/*
 * Base activity for pack screens: setContentView wraps the subclass layout in a shared frame, sets
 * the background, shows the loading overlay and adds a hidden menu panel to the root view.
 * btn_menu_click toggles that panel, and opening slides it up and then fills its list with three
 * labels from PackInfo.PackProperty. Closing removes rows one at a time from the last and then
 * slides the panel down. Only after that does menuClickDo run the tapped row's action (share, rate
 * or email). isPanelShown, position and menuClickPosition carry this state across the animation
 * callbacks.
 */
package com.pack;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

public abstract class PackActivity extends FragmentActivity  {
	/**
	 * Looked up only in showLoading, and hideLoading uses both, so hideLoading needs showLoading
	 * to have run.
	 */
	public LinearLayout loadingOverLayout;
	public ProgressBar mainProgressBarLoading;

	public String pack_id;
	/**
	 * Sent to PackList as "layout" by btn_reload_Click, and stays empty unless a subclass sets it.
	 */
	public String workingOnScreen="";
	public boolean activitySwitchFlag=false;
	public String fromMenu=null;
	public String biz_num_mod = "";
	public ProgressDialog pd;
	public Typeface font,talnonorFont;
	public String apiError;

	
	private RelativeLayout mainLayout;
	private ViewGroup hiddenPanel;
	private ListView MenulistView;
	private ArrayList<String> menuValues; 
	private ArrayAdapter<String> adapter;

	/**
	 * Row tapped in the menu, or -1 when the panel was closed by the button; menuClickDo reads it
	 * after the panel has slid away.
	 */
	private int menuClickPosition;

	/** The layout. */
	protected RelativeLayout fullLayout;
	/** The market content. */
	protected FrameLayout marketContent;
	public PackInfo bi;
	
	/**
	 * Inflates activity_market, puts the caller's layout inside its market_content frame and sets
	 * the whole as content. If inflation throws, it returns before any content is set, so the
	 * background, loading overlay and menu panel are skipped too.
	 */
	@Override
	public void setContentView(int pLayoutResID) {

		talnonorFont = Typeface.createFromAsset(getAssets(), "fonts/avantgargotitctregular.ttf");

		try{


		fullLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_market, null);
		marketContent = (FrameLayout)fullLayout.findViewById(R.id.market_content);
		getLayoutInflater().inflate(pLayoutResID, marketContent, true);
		
		}catch(Exception e){
			return;
		}

		super.setContentView(fullLayout);


		bi = new PackInfo(pack_id,this);
		mainLayout = (RelativeLayout) findViewById(R.id.container_main);
		
		// Chooses the background call by API level: setBackgroundDrawable below Jelly Bean,
		// appHelpers otherwise, and from Lollipop the two-argument getDrawable with a null theme.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {

			mainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.packbackground));
			
		}else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {

			appHelpers.setBackgroundNewSDK(mainLayout, getResources().getDrawable(R.drawable.packbackground));
		} 
		else {

			appHelpers.setBackgroundNewSDK(mainLayout, getResources().getDrawable(R.drawable.packbackground, null));
		}

		
		// showLoading finds its views by id, so it has to run after super.setContentView has
		// attached the frame.
		showLoading();
		
		

		// The container's height is only known after its first layout pass. The listener stores it
		// in screenHeight and removes itself so it runs once; until then screenHeight is 0.
		ViewTreeObserver vto = mainLayout.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			@Override
			public void onGlobalLayout() 
			{
				screenHeight =mainLayout.getHeight();
				mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			} 
		});

		// The panel is inflated with root for its layout params but not attached (false), then
		// hidden and added as root's last child.
		ViewGroup root = (ViewGroup) findViewById(R.id.root); 
		hiddenPanel = (ViewGroup) getLayoutInflater().inflate(R.layout.market_pack_menu, root, false);
		hiddenPanel.setVisibility(View.INVISIBLE);
		
		MenulistView = (ListView) hiddenPanel.findViewById(R.id.pack_menu_list);
		((View)hiddenPanel.findViewById(R.id.hidden_panel)).setBackgroundColor(Color.WHITE); 
		root.addView(hiddenPanel);
	}
	private int screenHeight = 0; 
	private boolean isPanelShown = false;



	/**
	 * Toggle menu click function
	 * 
	 * @param view
	 *            the view
	 */
	public void btn_menu_click(View view) {
		// Reset on each toggle, so closing with the button leaves -1 and menuClickDo falls to its
		// default case.
		menuClickPosition=-1;
		if (!isPanelShown) {
			// Lays the panel out by hand across the container's width, from 150 px down to
			// screenHeight, before it becomes visible.
			hiddenPanel.layout(mainLayout.getLeft(), 150, mainLayout.getRight(), screenHeight);
			hiddenPanel.setVisibility(View.VISIBLE);

			Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
			bottomUp.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation arg0) {		
				}
				@Override
				public void onAnimationRepeat(Animation arg0) {			 
				}
				@Override
				public void onAnimationEnd(Animation arg0) 
				{		

					/*Dont change the sequence of menu options otherwise it will show wrong actions*/
					menuValues = new ArrayList<String>() {
						
						// The double-brace initializer makes an anonymous ArrayList subclass,
						// which is Serializable and so declares its own id.
						private static final long serialVersionUID = -1773393753338094625L;

						{
							// Rows 0, 1 and 2 hold menu labels 2, 3 and 4, and map to share, rate
							// and email in menuClickDo.
							add(PackInfo.PackProperty.get_pack_menu_2());
							add(PackInfo.PackProperty.get_pack_menu_3());
							add(PackInfo.PackProperty.get_pack_menu_4());
						}
					};       
					adapter = new ArrayAdapter<String>(PackActivity.this,R.layout.pack_menu_item, android.R.id.text1,menuValues);
					SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adapter);
					animationAdapter.setAbsListView(MenulistView);
					if (animationAdapter.getViewAnimator() != null) {
						animationAdapter.getViewAnimator().setAnimationDurationMillis(50);

					}

					MenulistView.setAdapter(animationAdapter);
					MenulistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, final View view, int position,long id) {
							menuClickPosition=position;
							closeMenu();


						}
					});

				}
			});

			hiddenPanel.startAnimation(bottomUp);

			isPanelShown = true;
		} else {
			closeMenu();
		}

	}


	/**
	 * Close menu
	 */
	private void closeMenu(){
		isPanelShown=false;
		// If starting the close throws, for example when menuValues is still null because the
		// opening animation has not ended, isPanelShown goes back to true.
		try {
			// Removal starts at the last row: with three rows, position goes 2, then 1, then 0.
			position = menuValues.size() - 1;
			removeOneItem();
		} catch (Exception e) {
			isPanelShown=true;
		}
	}

	private int position = -1;
	/**
	 * Removes the items one by one from the last, then slides the panel down.
	 */
	private void removeOneItem() {
		// getChildAt counts visible children, so position matches a data row only while the list
		// shows all rows from the top.
		Animation animOut = AnimationUtils.loadAnimation(this,R.anim.menu_down);
		((View) MenulistView.getChildAt(position)).startAnimation(animOut);

		animOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {			

				// A row leaves the data only when its own animation ends, and then the next one up
				// starts, so rows go one at a time.
				menuValues.remove(position);
				adapter.notifyDataSetChanged();								 
				
				// After row 0 is removed the list is empty, so the panel itself slides down.
				if(position==0){

					Animation bottomDown = AnimationUtils.loadAnimation(PackActivity.this, R.anim.bottom_down);
					bottomDown.setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation arg0) {		
						}
						@Override
						public void onAnimationRepeat(Animation arg0) {			 
						}
						@Override
						public void onAnimationEnd(Animation arg0) 
						{							 
							isPanelShown=false;

							// Moves the panel below the container and hides it before menuClickDo
							// runs, so the chosen screen opens after the menu is gone.
							hiddenPanel.layout(mainLayout.getLeft(), mainLayout.getBottom(), mainLayout.getRight(), screenHeight);
							hiddenPanel.setVisibility(View.INVISIBLE); 
							
							menuClickDo();
								 							
							
						}
					});

					hiddenPanel.startAnimation(bottomDown);		 
				}else{				 
					position--;
					removeOneItem();					
				}
			}
		});
	}
	
	
	private void menuClickDo(){
		// Cases follow the row order built in btn_menu_click; -1 and any other value do nothing.
		switch (menuClickPosition) {
		case 0: //Share  
			
			try {							
				// The store link is built from the package name, and another store's link replaces
				// it when appHelpers.isAmazon() is true.
				String googleUrl = String.format("https://play.google.com/store/apps/details?id=%s", getPackageName());
				if(appHelpers.isAmazon()){
					googleUrl = String.format("http://www.amazon.com/gp/mas/dl/android?p=%s", getPackageName());
				}
				String shortBody= PackInfo.PackProperty.get_pack_share_body();
				
				// A body over 140 characters is cut to its first 139 for the short text: 200
				// characters give 139, while 140 stays whole. The full body is passed as well.
				if(!PackInfo.PackProperty.get_pack_share_body().equals("") && PackInfo.PackProperty.get_pack_share_body().length()>140){
					shortBody = PackInfo.PackProperty.get_pack_share_body().substring(0,139);
				}
				

				appHelpers.onShareClick(this,PackInfo.PackProperty.get_pack_share_subject(),PackInfo.PackProperty.get_pack_share_body(),shortBody,googleUrl);        			
			} catch (Exception ex) {
				ex.printStackTrace();
			} catch (OutOfMemoryError e) {
				System.gc();
			}
			
			break;
		case 1: //RATE 
			
			try {									
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(String.format("market://details?id=%s",getPackageName())));
				
				startActivity(intent);
				
			} catch (Exception ex) {
				ex.printStackTrace();
			} catch (OutOfMemoryError e) {
				System.gc();
			}
			
			break;
		case 2: //Email US 
			try {
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				String[] rec = { PackInfo.PackProperty.get_pack_email() };							
				emailIntent.putExtra(Intent.EXTRA_EMAIL,rec);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, PackInfo.PackProperty.get_pack_mail_subject());
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(Intent.EXTRA_TEXT, "");
				activitySwitchFlag=true;
				startActivity(emailIntent);
					
			} catch (ActivityNotFoundException ex) {						
				appHelpers.mess(PackActivity.this,(ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_30), "error");
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the spinner animation and removes the overlay from layout; both views come from
	 * showLoading.
	 */
	public void hideLoading() {

		mainProgressBarLoading.clearAnimation();
		loadingOverLayout.setVisibility(View.GONE);

	}

	public void showLoading() {

		loadingOverLayout = (android.widget.LinearLayout) findViewById(R.id.loadingOverLayout);
		mainProgressBarLoading = (ProgressBar) findViewById(R.id.mainProgressBarLoading);

		Animation anim;

		// Rotates 1440 degrees, four turns, about the bar's centre every 4000 ms, which is one
		// turn per second, repeating without end.
		anim = new RotateAnimation((float) 0.0, (float) 1440.0, Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF,
				(float) 0.5);
		anim.setDuration(4000);// 4000ms for one loop
		anim.setRepeatMode(Animation.INFINITE);
		anim.setRepeatCount(Animation.INFINITE);

		anim.setFillEnabled(true);
		anim.setFillAfter(true);

		mainProgressBarLoading
		.startAnimation(anim);

		loadingOverLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds a new, unattached offline view with the no-internet message and the reload label in
	 * talnonorFont; the caller must add it to a layout.
	 */
	public View offlineScreen() {

		View child1 = getLayoutInflater().inflate(R.layout.offline, null);
		TextView off_mess = (TextView) child1.findViewById(R.id.offline_message);
		off_mess.setText(getResources().getString(R.string.no_internet));
		off_mess.setTypeface(talnonorFont);	
		TextView off_mess_reload = (TextView) child1.findViewById(R.id.offline_reload);
		off_mess_reload.setText(getResources().getString(R.string.menu_label_129));
		off_mess_reload.setTypeface(talnonorFont);	

		return child1;
	}

	/**
	 * The current screen name and the pack go to PackList under the keys "layout" and "packid",
	 * then this activity finishes.
	 */
	public void btn_reload_Click(View view) {
		Intent x=new Intent(PackActivity.this, PackList.class);

		Bundle b = new Bundle();
		b.putString("layout", workingOnScreen);
		b.putString("packid", pack_id);
		x.putExtras(b);
		startActivity(x);
		finish();
	}

	public void screen_Click(View view) {
		
		appHelpers.closeKeyboard(getSystemService(INPUT_METHOD_SERVICE), view.getWindowToken());
	}

	@Override
	public void onBackPressed() {
		activitySwitchFlag=true;
		super.onBackPressed();
	}	 
	
	public void showBackButton(){
		
		ImageView btn_back = (ImageView) findViewById(R.id.imgButtonBack);
		btn_back.setImageResource(R.drawable.back_orange);
		btn_back.setVisibility(View.VISIBLE);
	}
	
	public void btn_back_click(View view) {
		finish();
		
	}
}
