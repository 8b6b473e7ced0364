/*
 * Shows a business screen whose menu opens by shrinking and shifting the page content aside while
 * a vertical menu fades in. onCreate sets the layout, then a background thread loads the business
 * data, saves its language code and, for push launches, fetches the push. It then posts its result
 * code to mainHandler on the main thread, which closes the progress indicator and shows an error,
 * fills the screen, or changes layout. The menu's state lives in isOpened, which btn_list_click
 * reads to choose between openMenu and closeMenu. The shift distance pivotX is set only in
 * fillScreen.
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
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.biz.dataManagement.BizInfo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.talnonor.R;
import com.sromku.simple.fb.SimpleFacebook;

import devTools.appHelpers;

import java.lang.ref.WeakReference;

import user.userData;

public class Layout4 extends extendLayouts
{
	/**
	 * Looked up again on every open and close, so it always refers to the view in the current
	 * layout.
	 */
	private ScrollView scrollViewMenu;
	private LinearLayout shadow;
	/**
	 * True from openMenu until closeMenu; it is flipped when the animation starts, not when it
	 * ends.
	 */
	private boolean isOpened = false;
	/**
	 * Horizontal shift applied to the page when the menu opens; it stays 0 until fillScreen runs.
	 */
	private float pivotX;
	
	//**************************************************************************************************
	//on create
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		fillMainBundle("4");
		
		//fill view
		setContentView(R.layout.biz_template4);

		// The business data is loaded off the main thread, and its result reaches the views only
		// through the handler.
		new Thread(new Runnable()
			{ 
		    public void run()
		    {
		    	final int response = fillBizData();
				appHelpers.setSession("lastBizLang",BizInfo.BizProperty.get_biz_lang_code(), Layout4.this);
		    	
		    	if ( (frompush != null) && (frompush.equals("1")) && (push_type.equals("-1") == false) )
					getPush();
		    	
				// 0 shows the error and finishes, 1 fills the screen, 2 changes layout; other
				// codes only close the progress indicator.
				handler.sendEmptyMessage(response);
		    }
		}).start();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key also reaches super.onKeyDown after globalGoBack.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        	globalGoBack(true);
         
        return super.onKeyDown(keyCode, event); 
    }
    
	@SuppressLint("CommitTransaction")
	private void fillScreen()
	{
		//fill buttons
		TabBarButtons4 myFragmentButtons = new TabBarButtons4();
		executeFillScreen(myFragmentButtons, R.id.menuLayout4);
		
		showBackToAdmin();
		
		// Half the screen width; on a screen 1080 wide the page moves 540 to the right when the
		// menu opens.
		pivotX = userData.screenWidth * 0.5f;
	}	
	
	//****************************************************************************************************
	//handle button list
    public void btn_list_click(View view)
    {
    	// Toggles on the flag, so one button both opens and closes the menu.
    	if (isOpened)
    		closeMenu();
		else
			openMenu();
    }	
    
    public void openMenu()
    {
    	scrollViewMenu = (ScrollView)findViewById(R.id.actionsVerticalScroll);
    	shadow = (LinearLayout)findViewById(R.id.shadow);
    	// The shadow appears at once, while the page is still animating.
    	shadow.setVisibility(View.VISIBLE);
    	
    	isOpened = true;
    	
    	final float mScaleValue = 0.8f;
    	// The page shrinks to 80% on both axes and moves right by pivotX; both animations play
    	// together over 250 ms.
    	AnimatorSet scaleDown_activity = buildScaleDownAnimation(themeBackground, mScaleValue, mScaleValue, pivotX);
    	AnimatorSet alpha_menu = buildMenuAnimation(scrollViewMenu, 1.0f);
    	scaleDown_activity.playTogether(alpha_menu);
    	scaleDown_activity.start();    	
    }
    
    public void closeMenu()
    {
    	scrollViewMenu = (ScrollView)findViewById(R.id.actionsVerticalScroll);
    	shadow = (LinearLayout)findViewById(R.id.shadow);
    	shadow.setVisibility(View.GONE);
    	
    	isOpened = false;
    	
    	// Restores full scale and zero shift, and fades the menu to alpha 0, undoing openMenu.
    	AnimatorSet scaleDown_activity = buildScaleDownAnimation(themeBackground, 1f, 1f, 0);
    	AnimatorSet alpha_menu = buildMenuAnimation(scrollViewMenu, 0f);
    	scaleDown_activity.playTogether(alpha_menu);
    	scaleDown_activity.start();
    }
    
    
    /**
     * Recursively sets enabled on every descendant of viewGroup, descending only into children
     * that are themselves ViewGroups.
     */
    public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled)
    {
	    int childCount = viewGroup.getChildCount();
	    
	    for (int i = 0; i < childCount; i++)
	   	{
	        View view = viewGroup.getChildAt(i);
	        
	        // A view with id imgButtonList is skipped along with its whole subtree, so the menu
	        // button keeps its state.
	        if (view.getId() != R.id.imgButtonList)
	        {
		        view.setEnabled(enabled);
		        if (view instanceof ViewGroup)
		        	enableDisableViewGroup((ViewGroup) view, enabled);
	        }
	    }
    }    
    
    private Animator.AnimatorListener animationListener = new Animator.AnimatorListener()
	   	{
		    @Override
		    public void onAnimationStart(Animator animation) {   }
		    @Override
		    public void onAnimationEnd(Animator animation)
		    {
		    	if (isOpened == true)
		    		enableDisableViewGroup(themeBackground, false);
		    	else
		    		enableDisableViewGroup(themeBackground, true);
		    }
		    @Override
		    public void onAnimationCancel(Animator animation) {   }
		    @Override
		    public void onAnimationRepeat(Animator animation) {   }
	   };    
    
    private AnimatorSet buildScaleDownAnimation(View target, float targetScaleX, float targetScaleY, float X)
    {
    	AnimatorSet scaleDown = new AnimatorSet();
    	// Animates scale and translation together from their current values, so a close started
    	// mid-open animates back from the partly opened state.
    	scaleDown.playTogether( ObjectAnimator.ofFloat(target, "scaleX", targetScaleX), ObjectAnimator.ofFloat(target, "scaleY", targetScaleY), ObjectAnimator.ofFloat(target, "translationX",  X));
        
        int interpolatorID;
        interpolatorID = android.R.anim.decelerate_interpolator;
    	scaleDown.setInterpolator(AnimationUtils.loadInterpolator(this, interpolatorID));
    	// The same 250 ms as buildMenuAnimation, so the fade and the scale finish together.
    	scaleDown.setDuration(250);
    	
   		return scaleDown;
    }
    
    private AnimatorSet buildMenuAnimation(View target, float alpha)
    {
    	AnimatorSet alphaAnimation = new AnimatorSet();
    	// Only alpha is animated; the menu view stays in the layout even when it is fully
    	// transparent.
    	alphaAnimation.playTogether( ObjectAnimator.ofFloat(target, "alpha", alpha));
    	alphaAnimation.setDuration(250);
    	
   		return alphaAnimation;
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
	    private final WeakReference<Layout4> myClassWeakReference;

	    public mainHandler(Layout4 myClassInstance)
	    {
	    	myClassWeakReference = new WeakReference<Layout4>(myClassInstance);
	    }

	    @Override
	    public void handleMessage(Message msg)
	    {
	    	// The weak reference lets a finished activity be collected while a message is queued;
	    	// the message is then dropped.
	    	Layout4 myClass = myClassWeakReference.get();
	        if (myClass != null)
	        {
		    	myClass.closePB();
	        	
		    	//Api error
			    if (msg.what == 0)
			    {
			    	appHelpers.mess(myClass, (ViewGroup)myClass.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
			    	// The screen closes after the toast because the data load failed.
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
