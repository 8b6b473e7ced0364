/*
 * Activity for layout template "1". It loads business data off the main thread and then either
 * fills the screen with tab bar buttons, switches to another layout, or shows an error and closes.
 * onCreate calls fillMainBundle("1") and sets the content view; a worker thread then runs
 * fillBizData, whose int result becomes the handler's message code. mainHandler always closes
 * progress before acting on that code.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.biz.dataManagement.BizInfo;
import com.talnonor.R;
import com.sromku.simple.fb.SimpleFacebook;

import devTools.appHelpers;

import java.lang.ref.WeakReference;

@SuppressWarnings("deprecation")
public class Layout1 extends extendLayouts {

	private final mainHandler handler = new mainHandler(this);

 	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);// This is necessary
        
        fillMainBundle("1");

        setContentView(R.layout.biz_template1);
        
        new Thread(new Runnable() {
           	public void run() {

				int response = fillBizData();

				// The language code is saved before the message is sent. For a launch from a push
				// with a push_type other than "-1", getPush also runs first, so both finish before
				// the screen is filled.
				appHelpers.setSession("lastBizLang", BizInfo.BizProperty.get_biz_lang_code(), Layout1.this);

				if(frompush != null && frompush.equals("1") && !push_type.equals("-1")){
					getPush();
				}
					// fillBizData's result selects the outcome: 0 shows an error and finishes, 1
					// fills the screen, 2 changes layout. Any other value only closes progress.
					handler.sendEmptyMessage(response);
               }
        }).start();

        
    }

	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	    if (keyCode == KeyEvent.KEYCODE_BACK){
	    	// globalGoBack runs on back, and the key is still passed to super, so the default back
	    	// handling follows it.
	    	globalGoBack(true);
	    }
	    return super.onKeyDown(keyCode, event);
	}



	@SuppressLint("CommitTransaction")
	private void fillScreen()
	{
        TabBarButtons1 myFragmentButtons = new TabBarButtons1();
        // The TabBarButtons1 fragment is placed into menuLayout before the back-to-admin control
        // is shown.
        executeFillScreen(myFragmentButtons, R.id.menuLayout);
        
        showBackToAdmin();
	}


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also forwarded to the SimpleFacebook instance, so it receives results from
        // activities it started.
        SimpleFacebook.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

	private static class mainHandler extends Handler {
		private final WeakReference<Layout1> activityReference;

		public mainHandler(Layout1 activity) {
			activityReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Layout1 activity = activityReference.get();

			if (activity != null) {
				activity.closePB();

				if(msg.what == 0){
					appHelpers.mess(activity,(ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.apiError, "error");
					activity.finish();
				}
				if(msg.what == 1)
					activity.fillScreen();
				if(msg.what == 2)
					activity.changeLayout(activity.b);
				super.handleMessage(msg);
			}
		}
	}

}
