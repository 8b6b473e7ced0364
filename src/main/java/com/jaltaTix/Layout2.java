/*
 * Shows a business screen whose side menu slides in from the left as a separate frame over a
 * shadow layer. onCreate sets the layout, then a background thread loads the business data, saves
 * its language code to the session and, when the screen was opened from a push, fetches that push.
 * The thread hands its result code to mainHandler, which runs on the main thread, closes the
 * progress indicator and then shows an error and finishes, fills the screen, or changes layout.
 * The menu is opened by btn_list_click and hidden by closeMenu.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.biz.dataManagement.BizInfo;
import com.talnonor.R;
import com.sromku.simple.fb.SimpleFacebook;

import devTools.appHelpers;

import java.lang.ref.WeakReference;

public class Layout2 extends extendLayouts
{	
	//**************************************************************************************************
	//on create
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		fillMainBundle("2");
		
		//fill view
		setContentView(R.layout.biz_template2);
		
		// fillBizData and getPush run off the main thread; views are touched only later, from the
		// handler, which was created on the main thread with the activity.
		new Thread(new Runnable()
			{ 
		    public void run()
		    {
		    	final int response = fillBizData();
				appHelpers.setSession("lastBizLang",BizInfo.BizProperty.get_biz_lang_code(), Layout2.this);
		    	
		    	// frompush is null-checked before equals; the push is fetched only when frompush
		    	// is "1" and push_type is anything but "-1".
		    	if ( (frompush != null) && (frompush.equals("1")) && (push_type.equals("-1") == false) )
					getPush();
		    	
				// The result code travels as msg.what: 0 means error, 1 fills the screen, 2
				// changes layout; any other value only closes the progress indicator.
				handler.sendEmptyMessage(response);
		    }
		}).start();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // After globalGoBack the event still falls through to super.onKeyDown, so the default back
        // handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        	globalGoBack(true);
         
        return super.onKeyDown(keyCode, event); 
    }	
    
    
	@SuppressLint("CommitTransaction")
	private void fillScreen()
	{
		//fill buttons
		TabBarButtons2 myFragmentButtons = new TabBarButtons2();
		// Places the button fragment into menuLayout2, the same frame that btn_list_click later
		// slides in.
		executeFillScreen(myFragmentButtons, R.id.menuLayout2);
		
		//check if back to admin need to be appear
		showBackToAdmin();
	}
	
	public void btn_list_click(View view)
	{
		LinearLayout layout2Shadow = (LinearLayout)findViewById(R.id.layout2Shadow);
		// The shadow is shown before the slide-in starts and stays visible until closeMenu's
		// slide-out has ended.
		layout2Shadow.setVisibility(View.VISIBLE);
		
		final FrameLayout menu = (FrameLayout)findViewById(R.id.menuLayout2);
		menu.setVisibility(View.VISIBLE);
		
		Animation slideIN = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
		menu.startAnimation(slideIN);		
	}
	
	public void closeMenu()
	{
		final FrameLayout menu = (FrameLayout)findViewById(R.id.menuLayout2);
		
		// Does nothing when the frame is missing or already hidden, so repeated calls don't replay
		// the slide-out.
		if ( (menu != null) && (menu.getVisibility() == View.VISIBLE) )
		{
			Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
			slideOut.setAnimationListener(new Animation.AnimationListener()
			{			
				@Override
				public void onAnimationStart(Animation arg0)
				{	}
				
				@Override
				public void onAnimationRepeat(Animation arg0)
				{	}
				
				@Override
				public void onAnimationEnd(Animation arg0)
				{	
					// Both views are hidden only when the animation ends; setting GONE earlier
					// would remove the menu before it had slid out.
					menu.setVisibility(View.GONE);
					LinearLayout layout2Shadow = (LinearLayout)findViewById(R.id.layout2Shadow);
					layout2Shadow.setVisibility(View.GONE);
				}
			});	
	
			menu.startAnimation(slideOut);
		}
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	  super.onActivityResult(requestCode, resultCode, data);
	  
      //handle facebook response
	  com.sromku.simple.fb.SimpleFacebook.getInstance(this).onActivityResult(requestCode, resultCode, data);
	}	
	
	
	//*****************************************************************************************************
	//handle thread
	private final mainHandler handler = new mainHandler(this);
	private static class mainHandler extends Handler
	{
	    /**
	     * Holding the activity weakly lets it be collected while a message is still queued; the
	     * message is then dropped, and the progress indicator is not closed.
	     */
	    private final WeakReference<Layout2> myClassWeakReference;

	    public mainHandler(Layout2 myClassInstance)
	    {
	    	myClassWeakReference = new WeakReference<Layout2>(myClassInstance);
	    }

	    @Override
	    public void handleMessage(Message msg)
	    {
	    	Layout2 myClass = myClassWeakReference.get();
	        if (myClass != null)
	        {
		    	myClass.closePB();
	        	
		    	//Api error
			    if (msg.what == 0)
			    {
			    	appHelpers.mess(myClass, (ViewGroup)myClass.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
			    	
			    	// The toast is shown first, then the screen closes, because the data load
			    	// failed.
			    	myClass.finish();
			    }
			    			    
			    //biz success
			    if (msg.what == 1)
			    	myClass.fillScreen();
			    
			    //first level
			    if (msg.what == 2)
			    	myClass.changeLayout(myClass.b);
			        	
	            super.handleMessage(msg);
	        }
	    }
	}
}
