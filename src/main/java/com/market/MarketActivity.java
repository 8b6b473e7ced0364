/*
 * Base activity for the market screens. When a subclass sets its layout, it loads fonts, labels
 * the bottom navigation bar and attaches a slide-up menu panel whose rows fall away one by one
 * before the chosen screen opens. Navigation buttons relaunch Main with a "layout" name and the
 * serialized marketData, so marketData must be set before setContentView runs. Installing a
 * business saves it as a favorite and calls the server on a worker thread. The worker reports back
 * through a weakly held Handler, which hides the loading overlay and dismisses the progress
 * dialog. Static helpers animate a view's width or height open or shut at a speed scaled by screen
 * density.
 */
package com.market;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.BizInfo.BizProperty;
import com.biz.dataManagement.MarketObject;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.appShortcuts;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;

import user.userData;

public abstract class MarketActivity extends FragmentActivity {
	
	/**
	 * Name of the layout this screen shows. Each navigation method compares it with its own key
	 * and returns early, so the current screen is not relaunched.
	 */
	public String workingOnScreen = "";
	/**
	 * Set to true whenever this activity starts another one or handles back; the shown code never
	 * sets it back to false.
	 */
	public boolean activitySwitchFlag = false;
	
	public String biz_id;
	public String biz_num_mod = "";
	public String fromMenu = null;
	public BizInfo bi;
	
	/**
	 * True from the moment the slide-up menu is toggled until the panel has slid fully down again.
	 */
	public boolean pagerpouse = false;
	/**
	 * Read by setContentView, showBackButton, setHeader and the menu. Its accent color goes
	 * through Color.parseColor, so it must be a parseable color string such as "#FF8800".
	 */
	public MarketObject marketData;
	public ImageView globalCustomerImage = null;
	public Bitmap cutomersBitmap = null;
	public myImageLoader imageLoader;
	public LinearLayout loadingOverLayout;
	public ProgressBar mainProgressBarLoading;
	public Uri imageUri;
	/**
	 * Open state of the slide-up menu; btn_menu_click opens the menu when false and closes it when
	 * true.
	 */
	private boolean isPanelShown = false;
	private RelativeLayout mainLayout;
	/**
	 * Height of the main container, captured once after the first layout pass; it stays 0 until
	 * then and is used as the panel's bottom edge.
	 */
	private int screenHeight = 0;
	private ViewGroup hiddenPanel;
	
	/**
	 * PICK_IMAGE and PICK_Camera_IMAGE are the request codes setAppImage switches on. SERVER_ERROR
	 * is the Handler message code for failures; the handler treats code 3 as a finished install.
	 */
	public static final int PICK_IMAGE = 3;
	public static final int PICK_Camera_IMAGE = 4;
	public static final int END_CREATE_APP = 5;
	public static final int SAVE_SETTINGS = 6;
	public static final int GET_MARKET_FEATURED = 7;
	public static final int CHECK_IP = 8;
	public static final int SERVER_ERROR = 0;
	
	public Typeface talnonorFont;
	public Typeface talnonorFontBold;
	/**
	 * Index of the next menu row to remove while the menu closes; it counts down from the last row
	 * to 0.
	 */
	private int position = -1;
	private ListView MenulistView;
	private ArrayList<String> menuValues;
	private ArrayAdapter<String> adapter;
	/**
	 * Row chosen in the menu, or -1 when the menu was closed without a choice, which matches no
	 * case in menuClickDo.
	 */
	private int menuClickPosition;
	/**
	 * Written on the UI thread by btn_TapMe_Click and read by the install worker and the handler.
	 */
	public ProgressDialog pd;
	/**
	 * Message the handler shows for SERVER_ERROR; the worker thread writes it before sending that
	 * message.
	 */
	public String apiError;
	/**
	 * Built with Handler's no-argument constructor while the activity is constructed, so messages
	 * are handled on that thread's looper.
	 */
	private final mainHandler globalHandler = new  mainHandler(this);
	public boolean selecThemeIsOpen = false;
	public String themeID = "";
	public String facebook_id = "";
	public String facebook_email = "";
	
	//--Facebook---
	private boolean pagesLoaded = false;
	public String fbAcessToken = ""; 
	
	/**
	 * True while an install is running; onBackPressed ignores back until the worker clears it.
	 */
	public boolean installing = false;
	
	/**
	 * Every subclass's layout passes through here, so each screen gets the fonts, navigation
	 * labels, loading overlay and hidden menu panel. The layout must contain all the ids looked up
	 * below.
	 */
	@Override
    public void setContentView(int pLayoutResID) {
        
    	// Clears the fullscreen flag unless the session value read here is "1".
    	if(!appHelpers.getSession("isAppetize", this).equals("1")){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        talnonorFont = Typeface.createFromAsset(getAssets(),"fonts/avantgargotitctregular.ttf");
        talnonorFontBold = Typeface.createFromAsset(getAssets(),"fonts/avantgargotitctbold.ttf");
    	// The fonts are loaded before the layout is inflated, so subclasses can use talnonorFont in
    	// views they set up after this call.
    	super.setContentView(pLayoutResID);
    	
    	// A separate instance of the regular font is used for the five navigation labels, each
    	// tinted with the market accent color.
    	Typeface font = Typeface.createFromAsset(getAssets(),"fonts/avantgargotitctregular.ttf");
    	TextView langLabel = (TextView)findViewById(R.id.textfeatured);
		langLabel.setText(getResources().getString(R.string.menu_label_124));
		langLabel.setTextColor(Color.parseColor(marketData.getAccentColor()));
		langLabel.setTypeface(font);
		
		langLabel = (TextView)findViewById(R.id.textfeed);
		langLabel.setText(getResources().getString(R.string.menu_label_125));
		langLabel.setTextColor(Color.parseColor(marketData.getAccentColor()));
		langLabel.setTypeface(font);
		
		langLabel = (TextView)findViewById(R.id.textnear_me);
		langLabel.setText(getResources().getString(R.string.menu_label_126));
		langLabel.setTextColor(Color.parseColor(marketData.getAccentColor()));
		langLabel.setTypeface(font);
		
		langLabel = (TextView)findViewById(R.id.textcoupons);
		langLabel.setText(getResources().getString(R.string.menu_label_127));
		langLabel.setTextColor(Color.parseColor(marketData.getAccentColor()));
		langLabel.setTypeface(font);
		
		langLabel = (TextView)findViewById(R.id.textmenu);
		langLabel.setText(getResources().getString(R.string.menu_label_128));
		langLabel.setTextColor(Color.parseColor(marketData.getAccentColor()));
		langLabel.setTypeface(font);
    	
    	// showLoading is also what looks up the overlay views, so hideLoading works only after
    	// this call.
    	showLoading();
        
    	mainLayout = (RelativeLayout)findViewById(R.id.container_main);
        // The listener removes itself after the first layout pass, so screenHeight is read exactly
        // once.
        ViewTreeObserver vto = mainLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
             public void onGlobalLayout() {
                  screenHeight =  mainLayout.getHeight();
                  mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
             }
        });
        
        final ViewGroup root = (ViewGroup) findViewById(R.id.root);
        // Inflated against root for its layout params but not attached, then added explicitly at
        // the end. It starts INVISIBLE until btn_menu_click reveals it.
        hiddenPanel = (ViewGroup)getLayoutInflater().inflate(R.layout.market_pack_menu, root , false);
        hiddenPanel.setVisibility(View.INVISIBLE);
        
        MenulistView = (ListView)hiddenPanel.findViewById(R.id.pack_menu_list);
    	
        View v = hiddenPanel.findViewById(R.id.hidden_panel);
	    v.setBackgroundColor(Color.WHITE);
	    
	    root.addView(hiddenPanel);
    }
	
	/**
	 * Scroller whose every scroll lasts mDuration (750 ms), whatever duration the caller asks for.
	 */
	public class FixedSpeedScroller extends Scroller {
	    private int mDuration = 750;
	    
	    public FixedSpeedScroller(Context context) {
	        super(context);
	    }

	    public FixedSpeedScroller(Context context, Interpolator interpolator) {
	        super(context, interpolator);
	    }

	    public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
	        super(context, interpolator, flywheel);
	    }

	    @Override
	    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
	        // Ignore received duration, use fixed one instead
	        super.startScroll(startX, startY, dx, dy, mDuration);
	    }

	    @Override
	    public void startScroll(int startX, int startY, int dx, int dy) {
	        // Ignore received duration, use fixed one instead
	        super.startScroll(startX, startY, dx, dy, mDuration);
	    }
	}

	/**
	 * Depends on showLoading having run, since that is where both views are found.
	 */
	public void hideLoading(){
		mainProgressBarLoading.clearAnimation();
		loadingOverLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Looks the views up again on every call, then spins the progress bar around its center 1440
	 * degrees (four turns) every 4000 ms, repeating. Fill-after keeps the last frame.
	 */
	public void showLoading(){
		
		loadingOverLayout = (LinearLayout)findViewById(R.id.loadingOverLayout);
		mainProgressBarLoading = (ProgressBar)findViewById(R.id.mainProgressBarLoading);
		
		Animation anim = new RotateAnimation(0, 1440, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(4000);
		anim.setRepeatMode(Animation.INFINITE);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setFillEnabled(true);
		anim.setFillAfter(true);
		mainProgressBarLoading.startAnimation(anim);
		
		loadingOverLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Builds the offline notice with localized texts in the regular font and returns it
	 * unattached, for the caller to place.
	 */
	public View offlineScreen(){
		
		View child = getLayoutInflater().inflate(R.layout.offline, null);
		
		TextView off_mess = (TextView)child.findViewById(R.id.offline_message);
		off_mess.setText(getResources().getString(R.string.no_internet));
		off_mess.setTypeface(talnonorFont);
		
		TextView off_mess_reload = (TextView)child.findViewById(R.id.offline_reload);
		off_mess_reload.setText(getResources().getString(R.string.menu_label_129));
		off_mess_reload.setTypeface(talnonorFont);
		
		return child;
	}
	
	/**
	 * Restarts Main on the same layout with the same marketData, then finishes this instance so
	 * the reloaded screen replaces it.
	 */
	public void btn_reload_Click(View view){
		Intent x= new Intent(this, Main.class);
		Bundle b= new Bundle();
		b.putString("layout", workingOnScreen);
		b.putSerializable("market_data", marketData);
		x.putExtras(b);
		startActivity(x);
		finish();
	}
	
	/**
	 * Hides the soft keyboard for the window holding the tapped view.
	 */
	public void screen_Click(View view){
		Object inputService = this.getSystemService(Context.INPUT_METHOD_SERVICE);
		appHelpers.closeKeyboard(inputService, view.getWindowToken());
	}
	/**
	 * While an install is running, the back press is still recorded in activitySwitchFlag but does
	 * not close the screen.
	 */
	@Override
	public void onBackPressed() {
		activitySwitchFlag = true;
		if(!installing)
			super.onBackPressed();
	}
	
	/**
	 * Measures the view, keeps its measured width as the target, then grows it from width 0 to
	 * that target.
	 */
	public static void expandWidth(final View v) {
	    v.measure(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);
	    final int targetWidth = v.getMeasuredWidth();
	    
	    v.getLayoutParams().width = 0;
	    v.setVisibility(View.VISIBLE);
	    Animation a = new Animation()
	    {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            // On the last frame the width returns to WRAP_CONTENT, so later content changes
	            // can resize the view; before that, width is the target times progress.
	            v.getLayoutParams().width = interpolatedTime == 1
	                    ? ViewGroup.LayoutParams.WRAP_CONTENT
	                    : (int)(targetWidth * interpolatedTime);
	            v.requestLayout();
	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };

	    // 1dp/ms
	    a.setDuration((int)(targetWidth / userData.screenDensity));
	    v.startAnimation(a);
	}
	
	/**
	 * Shrinks the view from its current measured height to 0 and sets it GONE on the final frame.
	 * For example, 200 px at density 2.0 runs 100 ms, and at progress 0.5 the height is 100.
	 */
	public static void collapseHeight(final View v) {
	    final int initialHeight = v.getMeasuredHeight();

	    Animation a = new Animation()
	    {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            if(interpolatedTime == 1){
	                v.setVisibility(View.GONE);
	            }else{
	                v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
	                v.requestLayout();
	            }
	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };

	    // 1dp/ms
	    a.setDuration((int)(initialHeight / userData.screenDensity));
	    v.startAnimation(a);
	}
	
	/**
	 * Same as collapseHeight, but along the width.
	 */
	public static void collapseWidth(final View v) {
	    final int initialWidth = v.getMeasuredWidth();

	    Animation a = new Animation()
	    {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            if(interpolatedTime == 1){
	                v.setVisibility(View.GONE);
	            }else{
	            	v.getLayoutParams().width = initialWidth - (int)(initialWidth * interpolatedTime);
	                v.requestLayout();
	            }
	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };

	    // 1dp/ms
	    a.setDuration((int)(initialWidth / userData.screenDensity));
	    v.startAnimation(a);
	}
	
	/**
	 * Offline, it only shows the no-internet message. Otherwise it writes the business id and icon
	 * into the shared BizProperty data before building BizInfo, and installs only when that
	 * business is not already a favorite ("0").
	 */
	public void btn_TapMe_Click(String  biz_icon) {
		
		if(!appHelpers.isOnline(getApplicationContext())){
			 
			appHelpers.mess(this, (ViewGroup)findViewById(R.id.custom_toast_layout_id), 
					getResources().getString(R.string.no_internet), "error");
			return;
		}
    	
		BizProperty.bizGeneralInfoData.setBiz_id(biz_id);
    	BizProperty.bizGeneralInfoData.setBiz_icon(biz_icon);
    	
    	bi = new BizInfo(biz_id, MarketActivity.this);
 
        if(BizProperty.get_in_favorites().equals("0")){
    		// Set before the dialog appears, so back is blocked for the whole install.
    		installing = true;  
        	
        	// The dialog is created on the UI thread. If the worker starts before this runnable
        	// runs, pd is still null and saveFavorite runs without progress reporting.
        	runOnUiThread(new Runnable() {
        	    public void run() {
        	    	pd = new ProgressDialog(MarketActivity.this);
		    		pd.setCancelable(false);
		    		pd.setMessage(getResources().getString(R.string.menu_label_54));
		    		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			        pd.setProgress(0);
			        pd.setMax(100);
		    		pd.show();	
        	    }
        	});
        	
        	try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
        	
        	// The worker saves the favorite locally, then registers it on the server. A reply of
        	// "ok" sends message 3; any other reply becomes apiError and is sent as SERVER_ERROR.
        	new Thread(new Runnable() {
            	
            	public void run() {
            		try{
            			
            			String resf = "";
            			
            			if(pd != null){
    	    		    	bi.saveFavorite(MarketActivity.this, true, pd);
    	    		    	
    	    		    	if(pd != null && pd.isShowing())
    	    		    		pd.dismiss();
    	    		    }
    	    		    else
    	    		    	bi.saveFavorite(MarketActivity.this, true);
            			
            			// A JSONException leaves resf empty, so it falls into the SERVER_ERROR
            			// branch below.
            			try { 
							resf = appApi.set_favorites(biz_id, MarketActivity.this);
						} catch (JSONException e) {
							installing = false;
							apiError = e.getMessage();
						}
            			installing = false;
                		if(resf.equals("ok"))
                			globalHandler.sendEmptyMessage(3);
                		else{
                			apiError = resf;
                			globalHandler.sendEmptyMessage(SERVER_ERROR);	
                		}	
            		} 
            		catch(Exception ee) {
            			installing = false;
            			apiError = getResources().getString(R.string.comunication_error);
            			globalHandler.sendEmptyMessage(SERVER_ERROR);
                	}
            	}
        	}).start();
    	}
	}
	
	/**
	 * Clears the shared business id, marks the session as not opened from a shortcut, and passes
	 * module details with fixed level "1", parent "0" and fromMenu "0". The biz_num_mod that goes
	 * into the bundle is the parameter, not the field. The result arrives under request code 101.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void btn_preview_Click(String biz_first_id, String biz_num_mod, String biz_mod_mod_name, String ms_view_type, String biz_layout){
		BizProperty.set_biz_first_name("category.Category");
    	
    	try{
        	 BizProperty.bizGeneralInfoData.setBiz_id("");
        	 appHelpers.setSession("fromShortcut", "0", MarketActivity.this);
        	 Bundle bBiz = new Bundle();
        	 bBiz.putString("biz_id", biz_id);
        	 bBiz.putString("biz_num_mod", biz_num_mod);
        	 bBiz.putString("modID", biz_first_id);
        	 bBiz.putString("biz_mod_mod_name", biz_mod_mod_name);
        	 bBiz.putString("ms_level_no", "1");
        	 bBiz.putString("md_parent", "0");
        	 bBiz.putString("ms_view_type", ms_view_type);
        	 bBiz.putString("fromMenu", "0");
        	 
        	 // biz_layout picks the class com.jaltaTix.Layout<biz_layout> by name. An unknown value
        	 // throws ClassNotFoundException, which is only logged.
        	 Intent i = new Intent(MarketActivity.this, Class.forName(String.format("com.jaltaTix.Layout%s", biz_layout)));
        	 i.putExtras(bBiz);
        	 startActivityForResult(i, 101);
        	 activitySwitchFlag = true;
        	 
         }
         catch(Exception ee)
         {
        	Log.w("error", ee.getMessage());
         }
    }
	
	/**
	 * The four bottom-bar buttons share one pattern: they return if already on their screen,
	 * otherwise start Main with their layout key and marketData and finish this activity.
	 */
	public void btn_featured_Click(View view) {
		if(workingOnScreen.equals("featured"))
			return;
		Intent x= new Intent(this, Main.class);
		Bundle b= new Bundle();
		b.putString("layout", "featured");
		b.putSerializable("market_data", marketData);
		x.putExtras(b);
		x.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	    x.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    x.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); 
		x.setAction(Intent.ACTION_MAIN);
		startActivity(x);
		finish();
	}
	
	/**
	 * Uses the key "cupons" both for the early-return check and in the bundle, so the two must
	 * stay spelled alike.
	 */
	public void btn_coupons_Click(View view) {
		if(workingOnScreen.equals("cupons"))
			return;
		Intent x= new Intent(this, Main.class);
		Bundle b= new Bundle();
		b.putString("layout", "cupons");
		b.putSerializable("market_data", marketData);
		x.putExtras(b);
		x.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    x.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    x.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		x.setAction(Intent.ACTION_MAIN);
		startActivity(x);
		finish();
	}
	
	public void btn_near_me_Click(View view) {
		if(workingOnScreen.equals("nearme"))
			return;
		Intent x= new Intent(this, Main.class);
		Bundle b= new Bundle();
		b.putString("layout", "nearme");
		b.putSerializable("market_data", marketData);
		x.putExtras(b);
		x.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	    x.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    x.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); 
		x.setAction(Intent.ACTION_MAIN);
		startActivity(x);
		finish();
	}
	public void btn_feed_Click(View view) {
		if(workingOnScreen.equals("feed"))
			return;
		Intent x= new Intent(this, Main.class);
		Bundle b= new Bundle();
		b.putString("layout", "feed");
		b.putSerializable("market_data", marketData);
		x.putExtras(b);
		
		x.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	    x.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    x.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); 
		x.setAction(Intent.ACTION_MAIN);
		
		startActivity(x);
		finish();
	}
	
	/**
	 * Resets menuClickPosition so closing through this button navigates nowhere. When opening, the
	 * panel spans from y=150 to screenHeight, the close icon is tinted, and the panel slides up.
	 */
	public void btn_menu_click(View view) {
		pagerpouse = true;
		menuClickPosition = -1;
		
		if(!isPanelShown){
	    	//show hidden menu
    		hiddenPanel.layout(mainLayout.getLeft(), 150, mainLayout.getRight(), screenHeight);
    		hiddenPanel.setVisibility(View.VISIBLE);
    		
    		appHelpers.changePngColor((ImageView)hiddenPanel.findViewById(R.id.closeMenu), 
	        		Color.parseColor(marketData.getAccentColor()));	
    		
    		//slide up
			Animation bottomUp = AnimationUtils.loadAnimation(MarketActivity.this,R.anim.bottom_up);
			bottomUp.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
					
				}
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				@Override
				public void onAnimationEnd(Animation arg0) {
					// Rows are filled only after the slide-up ends, so the list is empty while it
					// moves. Their order sets the indices menuClickDo uses: 0 category, 1
					// favorites, 2 settings.
					menuValues = new ArrayList<String>() {
		        		private static final long serialVersionUID = -1773393753338094625L;

		        		{
		        		    add(getResources().getString(R.string.menu_label_141));
		        		    add(getResources().getString(R.string.menu_label_142));
		        		    add(getResources().getString(R.string.menu_label_5));
		        		}
		        	};
		        	adapter = new ArrayAdapter<String>(MarketActivity.this, R.layout.pack_menu_item, android.R.id.text1, menuValues);
		        	// Each row swings in from the bottom, 80 ms apiece.
		        	SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adapter);
		        	animationAdapter.setAbsListView(MenulistView);
		        	if (animationAdapter.getViewAnimator() != null) {
		            	animationAdapter.getViewAnimator().setAnimationDurationMillis(80);
		        	}
	        		MenulistView.setAdapter(animationAdapter);
	        		// A tap only records the row and starts closing; the screen opens after the
	        		// close animation ends, in menuClickDo.
	        		MenulistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    			    public void onItemClick(
	    			      AdapterView<?> parent, final View view, final int position, final long id) {
	     			    	
	     			    	menuClickPosition = position;
	     			    	closeMenu();
	    			    }
	    			});
				}
			});
			hiddenPanel.startAnimation(bottomUp);
    		isPanelShown = true;
		}
		else
    		closeMenu();
    }
	
	
	/**
	 * Runs after the panel has slid down. It does not finish this activity, so the new screen
	 * stacks on top; only settings is started for a result, with request code 1.
	 */
	private void menuClickDo(){
		switch (menuClickPosition) {
			case 0:
				// Category is skipped on the category, subcategory and bizlist screens.
				if (workingOnScreen.equals("category")
						|| workingOnScreen.equals("subcategory") || workingOnScreen.equals("bizlist"))
						return;
				Intent x = new Intent(this, Main.class);
				Bundle b = new Bundle();
				b.putString("layout", "category");
				b.putSerializable("market_data", marketData);
				x.putExtras(b);
				startActivity(x);
				break;
			case 1:
				if (workingOnScreen.equals("favorites"))
					return;
	
				x = new Intent(this, Main.class);
				b = new Bundle();
				b.putString("layout", "favorites");
				b.putSerializable("market_data", marketData);
				x.putExtras(b);
				startActivity(x);
				break;
			case 2:
				if (workingOnScreen.equals("settings"))
					return;
				
				x = new Intent(MarketActivity.this, Main.class);
				b = new Bundle();
				b.putString("layout", "settings");
				b.putSerializable("market_data", marketData);
				x.putExtras(b);
				
				startActivityForResult(x, 1);
				break;
		}
	}	
		
	/**
	 * Starts removal at the last row. If the list has no adapter yet, for instance when the menu
	 * is closed before the slide-up ends, the exception restores isPanelShown so the next tap
	 * tries again.
	 */
	private void closeMenu(){
		isPanelShown = false;
		try{
			position = MenulistView.getAdapter().getCount() - 1;
			removeOneItem();
		}
		catch(Exception ee){
			isPanelShown = true;
		}
	}
	
	/**
	 * Removes rows from the bottom up, one animation at a time, recursing on each animation's end.
	 * With three visible rows: row 2 animates out, then row 1, then row 0, after which the whole
	 * panel slides down.
	 */
	private void removeOneItem() {
		 final Animation animOut = AnimationUtils.loadAnimation(this, R.anim.menu_down);
		 // Compares against the number of laid-out rows. A row that is not on screen is removed at
		 // once without animation.
		 if(position < MenulistView.getChildCount()){
			 MenulistView.getChildAt(position).startAnimation(animOut);
			 animOut.setAnimationListener(new AnimationListener() {
            	@Override
            	public void onAnimationStart(Animation arg0) {}
            	@Override
            	public void onAnimationRepeat(Animation arg0) {}
            	@Override
            	public void onAnimationEnd(Animation arg0) {
            		menuValues.remove(position);
            		adapter.notifyDataSetChanged();
            		if(position == 0){
            			//slide down
	            		Animation bottomDown = AnimationUtils.loadAnimation(MarketActivity.this,R.anim.bottom_down);
	            		bottomDown.setAnimationListener(new AnimationListener() {
	            			@Override
	            			public void onAnimationStart(Animation arg0) {
	            			}
	            			@Override
	            			public void onAnimationRepeat(Animation arg0) {
	            			}
	            			@Override
	            			public void onAnimationEnd(Animation arg0) {
	            				isPanelShown = false;
	            				// Parks the hidden panel below the container before hiding it,
	            				// then clears pagerpouse and opens any chosen screen.
	            				hiddenPanel.layout(mainLayout.getLeft(), mainLayout.getBottom(), mainLayout.getRight(), screenHeight);
	    	            		hiddenPanel.setVisibility(View.INVISIBLE);
	    	            		
	    	            		pagerpouse = false;
	    	            		menuClickDo();
	            			}
	            		});
	            		hiddenPanel.startAnimation(bottomDown);
            		}
            		else{
            			position--;
			    		removeOneItem();
            		}
            		
            	}
			 });
		 }
		 else{
			 menuValues.remove(position);
     		 adapter.notifyDataSetChanged();
    		 position--;
    		 removeOneItem();
		 }
	  }
	
	public void hideUpMenu() {
		FrameLayout topMenu = (FrameLayout)findViewById(R.id.img_logo);
		topMenu.setVisibility(View.GONE);
	}
	
	public void hideButtomMenu() {
		LinearLayout bottomMenu = (LinearLayout)findViewById(R.id.menuLayout);
		bottomMenu.setVisibility(View.GONE);
	}
	
	/**
	 * Same effect as calling hideUpMenu and hideButtomMenu together.
	 */
	public void hideTopButtomMenues() {
		
		FrameLayout topMenu = (FrameLayout)findViewById(R.id.img_logo);
		topMenu.setVisibility(View.GONE);
		
		LinearLayout bottomMenu = (LinearLayout)findViewById(R.id.menuLayout);
		bottomMenu.setVisibility(View.GONE);
	}
	
	/**
	 * Needs marketData for the tint, like the other accent-colored views.
	 */
	public void showBackButton() {
		ImageView backButton = (ImageView)findViewById(R.id.imgButtonBack);
		backButton.setImageResource(R.drawable.back_orange);
		appHelpers.changePngColor(backButton, Color.parseColor(marketData.getAccentColor()));
		backButton.setVisibility(View.VISIBLE);
	}
	
	public void hideSearch() {
		ImageView backButton = (ImageView)findViewById(R.id.searchButton);
		backButton.setVisibility(View.GONE);
	}
	
	/**
	 * Finishes directly, without the installing check onBackPressed applies.
	 */
	public void btn_back_click(View view){
		finish();
	
	}
	
	/**
	 * Reveals the search bar, focuses the field and asks for the keyboard. A new editor listener
	 * is set on every tap and replaces the previous one.
	 */
	public void btn_search_click(View view){ 
		final LinearLayout searchLayout = (LinearLayout)findViewById(R.id.searchLayout);
		searchLayout.setVisibility(LinearLayout.VISIBLE);
		
		final EditText searchString = (EditText)findViewById(R.id.searchString);
		searchString.requestFocus();
		InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchString, InputMethodManager.SHOW_IMPLICIT);
		
		searchString.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				boolean handled = false;
				// Only the keyboard's search action is handled; other actions return false and
				// keep their default behavior.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					
					InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(searchString.getWindowToken(),0); 
			        
			        // Opens search results in Main, then clears and hides the bar. From an
			        // existing results screen this one finishes, so result screens do not stack.
			        Intent i = new Intent(MarketActivity.this, Main.class);
			    	Bundle b = new Bundle();
			    	b.putString("search_string", searchString.getText().toString());
			    	b.putString("layout", "searchlist");
			    	b.putSerializable("market_data", marketData);
			    	i.putExtras(b);
			    	MarketActivity.this.startActivityForResult(i, 1);
			    	
			    	searchString.setText("");
			    	searchLayout.setVisibility(LinearLayout.GONE);
			    	
			    	if(workingOnScreen.equals("searchlist"))
			    		MarketActivity.this.finish();
			        
			        handled = true;
			    }
			    return handled;
			}
        });
	}
	
	/**
	 * Hides the keyboard, clears the query and collapses the search bar.
	 */
	public void btn_cancel_click(View view){
		 final EditText searchString = (EditText)findViewById(R.id.searchString);
		
		 InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	     imm.hideSoftInputFromWindow(searchString.getWindowToken(),0);
		searchString.setText("");
		
		final LinearLayout searchLayout = (LinearLayout)findViewById(R.id.searchLayout);
		searchLayout.setVisibility(LinearLayout.GONE);
	}
	
	/**
	 * Empties the query but leaves the search bar and keyboard as they are.
	 */
	public void btn_cancel_typing_click(View view){
		EditText searchString = (EditText)findViewById(R.id.searchString);
		searchString.setText("");
	}
	
	/**
	 * Requires marketData for the accent color.
	 */
	public void setHeader(String pHeaderText) {
		
		TextView mainHeader = (TextView) findViewById(R.id.textAboutUsHeader);
		mainHeader.setText(pHeaderText);
		mainHeader.setTextColor(Color.parseColor(marketData.getAccentColor()));
	}
	
	private Rect startBounds;
	private Rect finalBounds;
	private ImageView expandedImageView;
	private float startScaleFinalX;
	private float startScaleFinalY;
	private int mShortAnimationDuration;
	private Animation mCurrentAnimator;

	private ViewFlipper vf;
	
	/**
	 * Cancels any running zoom animation and flips the ViewFlipper back one child. The expanded
	 * image then moves from finalBounds toward startBounds while scaling from the start factors
	 * back to 1, with deceleration. When it ends, the thumbnail is opaque again, the expanded
	 * image is gone and selecThemeIsOpen is false.
	 */
	private void closeAnim(final View thumbView){
		
		if (mCurrentAnimator != null) {
		    mCurrentAnimator.cancel();
		}
		
		
		vf.showPrevious();
		
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation translate = new TranslateAnimation(finalBounds.left, startBounds.left, 0 , startBounds.top - finalBounds.top);
		set.addAnimation(translate);
		ScaleAnimation scale = new ScaleAnimation(startScaleFinalX, 1f, startScaleFinalY, 1f);
		
		set.addAnimation(scale);
		set.setDuration(mShortAnimationDuration);
		set.setInterpolator(new DecelerateInterpolator());
		expandedImageView.startAnimation(set);
		
		set.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
	            thumbView.setAlpha(1f);
	            expandedImageView.setVisibility(View.GONE);
	            mCurrentAnimator = null;
	            selecThemeIsOpen = false;
			}
		});
		mCurrentAnimator = set;
	}
	
	/**
	 * Remembers the tapped ImageView as the target and opens a chooser for any image type under
	 * PICK_IMAGE. This class's onActivityResult only calls super, so the image appears only where
	 * setAppImage is called with the result.
	 */
	public void btn_imgBox_Click(View view){
		globalCustomerImage = (ImageView)view;
		activitySwitchFlag = true;
		 Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
        photoPickerIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(photoPickerIntent, "Select File"), PICK_IMAGE);
	}
	
	/**
	 * A gallery pick supplies its URI in data. A camera shot uses the imageUri field, which must
	 * be set before the camera is launched. Any other request code leaves the URI null and does
	 * nothing.
	 */
	public void setAppImage(int requestCode, int resultCode, Intent data){
		
		Uri selectedImageUri = null;
		switch (requestCode) {
		case PICK_IMAGE:
			if (resultCode == RESULT_OK)
				selectedImageUri = data.getData();
			break;
		case PICK_Camera_IMAGE:
			if (resultCode == RESULT_OK) {
				selectedImageUri = imageUri;
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();
			}
		}

		if (selectedImageUri != null) {
			try {
				String filemanagerstring = selectedImageUri.getPath();
				// Prefers the path resolved by appHelpers.getPath and falls back to the URI's own
				// path. The image is loaded into the target at 152 by 152, with the path stored as
				// the view's tag.
				String selectedImagePath = appHelpers.getPath(selectedImageUri, this);
				String filePath = null;
				if (selectedImagePath != null)
					filePath = selectedImagePath;
				else if (filemanagerstring != null)
					filePath = filemanagerstring;
				else
					Log.e("Bitmap", "Unknown path");

				if (filePath != null) {
					imageLoader = new myImageLoader(this);
					globalCustomerImage.setTag(filePath);
					imageLoader.DisplayImageOfline(filePath, globalCustomerImage, false, true, 152, 152, 20);
				}
			} catch (Exception e) {
				Log.e(e.getClass().getName(), e.getMessage(), e);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Static, holding the activity only weakly, so queued messages do not keep a destroyed
	 * activity alive; if it is gone, the message is dropped.
	 */
	private static class mainHandler extends Handler {
        private final WeakReference<MarketActivity> myClassWeakReference;
 
        public mainHandler(MarketActivity myClassInstance) {
        	myClassWeakReference = new WeakReference<MarketActivity>(myClassInstance);
        }
 
        @Override
        public void handleMessage(Message msg) {
        	MarketActivity myClass = myClassWeakReference.get();
 
            if(myClass != null) {
            	// Every message first hides the loading overlay and dismisses the progress dialog.
            	// An overlay that was never found only prints a stack trace.
            	try{
            		myClass.hideLoading();
            	}
            	catch(Exception ee){
            		ee.printStackTrace();
            	}
        
            	if(myClass.pd != null && myClass.pd.isShowing())
                	myClass.pd.dismiss();
            
            	if (msg.what == SERVER_ERROR) {
            		 appHelpers.mess(myClass, (ViewGroup)myClass.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
            	 }
            	
            	// A finished install saves a shortcut from the shared business data, shows the
            	// success message, hides the install button and relabels the preview button. It
            	// expects both buttons in the current layout.
            	if(msg.what == 3){
            		appShortcuts appsh = new appShortcuts(myClass);
            		appsh.saveShortcut(BizProperty.bizGeneralInfoData.getBiz_short_name(), BizProperty.bizGeneralInfoData.getBiz_id());
            		
            		appHelpers.mess(myClass, (ViewGroup)myClass.findViewById(R.id.custom_toast_layout_id), 
            				myClass.getResources().getString(R.string.menu_label_44), "ok",0, true);
            		TextView bizinfoInstall = (TextView)myClass.findViewById(R.id.bizinfoInstall); 
            		 bizinfoInstall.setVisibility(View.GONE);
            		 TextView bizinfoPreview = (TextView)myClass.findViewById(R.id.bizinfoPreview);
            		 bizinfoPreview.setText(myClass.getResources().getString(R.string.menu_label_137));
            	}
            	
            	super.handleMessage(msg);
            }
        }
	}
}
