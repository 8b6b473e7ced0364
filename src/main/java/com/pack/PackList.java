/*
 * Shows a pack screen whose inner layout is named by the launching intent and, for the "applist"
 * layout, fills a grid of apps. fillData loads the pack, its font and its app list on a worker
 * thread, then posts a message. The main-thread handler hides the loading view and shows either an
 * error or the grid. The worker writes the shared fields before it posts, and the handler reads
 * them after.
 */
package com.pack;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class PackList extends PackActivity {
	
	GridView grid;
	ArrayList<HashMap<String, Object>> responsePack;
	/**
	 * Starts empty and is replaced whole by the worker thread.
	 */
	ArrayList<HashMap<String, String>> response = new ArrayList<HashMap<String,String>>();  
	PackGridAdapter adapter = null; 
	String apiError;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Fullscreen is cleared unless the session value under this key is "1".
    	if(!appHelpers.getSession("isAppetize", this).equals("1"))
    		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	Bundle b = getIntent().getExtras();
        String layout = b.getString("layout");
        pack_id = b.getString("packid");
		setContentView(R.layout.pack_template);
		workingOnScreen = layout;
		int id = getResources().getIdentifier(layout,
				"layout", getPackageName());
		ViewGroup inclusionViewGroup = (ViewGroup) findViewById(R.id.inclusionlayout);
		View child1;
		if(appHelpers.isOnline(this))
			child1 = this.getLayoutInflater().inflate(id, null);
		else
			child1 = offlineScreen();
		inclusionViewGroup.addView(child1);

		// Inflating with a null parent leaves the view without layout params. addView assigns
		// defaults, so they can only be read and widened after that call.
		LayoutParams params = child1.getLayoutParams();
		params.height = LayoutParams.MATCH_PARENT;
		params.width = LayoutParams.MATCH_PARENT;
    	
		if (layout != null && layout.equals("applist")) {
			grid  = (GridView) findViewById(R.id.appsList);
			fillData();
		}
	}
	private void fillData() {
		// When offline, nothing is fetched and no message is posted.
		if (appHelpers.isOnline(this)){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                    	responsePack = appApi.get_pack(pack_id, PackList.this);
                    	bi.fillData(responsePack, PackList.this);
                    	font = Typeface.createFromAsset(getAssets(),
                    			String.format("fonts/%s",PackInfo.PackProperty.get_pack_font()));
                    	response = appApi.get_pack_apps(pack_id, PackList.this);
    					// Posted last, so responsePack, font and response are all set before the
    					// handler reads them.
    					handler.sendEmptyMessage(1);
                    } catch (Exception e) {
                    	// Any exception in the steps above, such as a missing font asset, ends
                    	// here as message 0 carrying this text.
                    	apiError = getResources().getString(R.string.comunication_error);
						handler.sendEmptyMessage(0);
                    }
                }
            }).start();  
		}
	}
	
	private void fillGrid(){
		TextView labelTextView = (TextView) findViewById(R.id.textAboutUsHeader);
		labelTextView.setText(PackInfo.PackProperty.get_pack_label());
        labelTextView.setTextColor(Color.parseColor(PackInfo.PackProperty.get_pack_label_color()));
        labelTextView.setTypeface(font);
        adapter = new PackGridAdapter(this, response);
        grid.setAdapter(adapter);
	}
	
	/**
	 * Holds the activity weakly so that queued messages do not keep a finished activity alive. A
	 * message that arrives after the activity is collected is ignored.
	 */
	private static class mainHandler extends Handler {
		private final WeakReference<PackList> myClassWeakReference;
 
		public mainHandler(PackList myClassInstance) {
			myClassWeakReference = new WeakReference<PackList>(myClassInstance);
		}
 
		@Override
		public void handleMessage(Message msg) {
			PackList myClass = myClassWeakReference.get();
			if (myClass != null) {
				// A failure to hide the loading view is only logged, so the message is still
				// handled.
				try {
					myClass.hideLoading();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (msg.what == 1) {
					// A first row whose "biz_id" is "error" means the server refused the list; an
					// empty list shows an empty grid.
					if(!myClass.response.isEmpty() && myClass.response.get(0).get("biz_id").equals("error"))
                    	appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), myClass.getResources().getString(R.string.menu_label_49), "error", 0, true);
					else
						myClass.fillGrid();
				}else if(msg.what == 0)
					appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
				super.handleMessage(msg);
	        }
	    }
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so its messages run there, where
	 * views may be changed.
	 */
	private final mainHandler handler = new mainHandler(this);
	
    @Override
    public void onPause() {
       super.onPause();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
