/*
 * Shows a business screen whose side menu is driven by a SlideHolder, with a shadow that follows
 * the slide state. onCreate sets the layout, then a background thread loads the business data,
 * saves its language code to the session and, for push launches, fetches the push. The thread
 * posts its result code to mainHandler on the main thread, which closes the progress indicator and
 * either shows an error and finishes, fills the screen, or changes layout. The slide listener is
 * attached only once fillScreen runs.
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
import android.widget.LinearLayout;

import com.agimind.widget.SlideHolder;
import com.biz.dataManagement.BizInfo;
import com.talnonor.R;
import com.sromku.simple.fb.SimpleFacebook;

import devTools.appHelpers;

import java.lang.ref.WeakReference;

public class Layout3 extends extendLayouts
{	
	//**************************************************************************************************
	//on create
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		fillMainBundle("3");
		
		//fill view
		setContentView(R.layout.biz_template3);

		// The data load runs off the main thread; its outcome reaches the views only through the
		// handler.
		new Thread(new Runnable()
			{ 
		    public void run()
		    {
		    	final int response = fillBizData();
				appHelpers.setSession("lastBizLang",BizInfo.BizProperty.get_biz_lang_code(), Layout3.this);
		    	
		    	// Fetches the push only when frompush is "1" and push_type is not "-1"; frompush
		    	// may be null.
		    	if ( (frompush != null) && (frompush.equals("1")) && (push_type.equals("-1") == false) )
					getPush();
		    	
				// msg.what carries the result: 0 error, 1 fill screen, 2 change layout; other
				// values only close the progress indicator.
				handler.sendEmptyMessage(response);
		    }
		}).start();
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // globalGoBack runs first, and the key then goes on to the default handling as well.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        	globalGoBack(true);
         
        return super.onKeyDown(keyCode, event); 
    }	    
    
	@SuppressLint("CommitTransaction")
	private void fillScreen()
	{
		//fill buttons
		TabBarButtons3 myFragmentButtons = new TabBarButtons3();
		executeFillScreen(myFragmentButtons, R.id.menuLayout3);
		
		//check if back to admin need to be appear
		showBackToAdmin();
		
		//listener
		mSlideHolder.setOnSlideListener(new SlideHolder.OnSlideListener()
		{
			@Override
			public void onSlideCompleted(boolean open)
			{
				// The shadow is shown only after an opening slide completes and hidden after a
				// closing one; before fillScreen no listener exists, so the shadow never changes.
				if (open == true)
				{
					LinearLayout layout3Shadow = (LinearLayout)findViewById(R.id.layout3Shadow);
					layout3Shadow.setVisibility(View.VISIBLE);					
				}
				else
				{
					LinearLayout layout3Shadow = (LinearLayout)findViewById(R.id.layout3Shadow);
					layout3Shadow.setVisibility(View.GONE);
				}
			}
		});		
	}
	
	//button list click
	public void btn_list_click(View view)
	{
		// Opens or closes depending on the holder's current state.
		mSlideHolder.toggle();
	}
	
	public void closeMenu()
	{
		// No visibility is set here; the shadow is hidden by the slide listener.
		mSlideHolder.close();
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
	     * A weak reference keeps a queued message from holding a finished activity; if it has been
	     * collected, the message is ignored.
	     */
	    private final WeakReference<Layout3> myClassWeakReference;

	    public mainHandler(Layout3 myClassInstance)
	    {
	    	myClassWeakReference = new WeakReference<Layout3>(myClassInstance);
	    }

	    @Override
	    public void handleMessage(Message msg)
	    {
	    	Layout3 myClass = myClassWeakReference.get();
	        if (myClass != null)
	        {
		    	myClass.closePB();
	        	
		    	//Api error
			    if (msg.what == 0)
			    {
			    	appHelpers.mess(myClass, (ViewGroup)myClass.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
			    	
			    	// The activity closes after the error toast because no business data was
			    	// loaded.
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
