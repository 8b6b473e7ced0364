/*
 * Builds a scrolling detail screen, such as a product page, from a list of typed level elements.
 * fillInfo fetches the elements on a worker thread and posts a message code to mainHandler, which
 * calls fillList or fillListOnline on the main thread. Those methods point the shared
 * workingElement and elementPosition fields at each element in turn and call element_<type> by
 * reflection; each of those methods inflates a view and appends it to scrollLayout. Colour and
 * list attribute elements register in selectedAttributes, and manageAttribute filters masterMatrix
 * into tempMatrix. The result decides which values stay enabled, the variant surcharge, and
 * whether the shop button may add the product to the cart. Audio elements share one MediaPlayer
 * held by the host activity.
 */
package com.jaltaTix;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldeto.ViewPagerAdapter;
import com.amazon.geo.mapsv2.MapFragment;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.ValueObject;
import com.biz.dataManagement.VariationMatrixObject;
import com.biz.dataManagement.VariationObject;
import com.global.TalnonorApplication;
import com.google.android.gms.maps.GoogleMap;
import com.models.documentsManager;
import com.talnonor.R;
import com.viewpagerindicator.CirclePageIndicator;

import devTools.YouTubePlayer;
import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.downloadClass;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ui.objects.AspectRatioImageView;

import user.userData;

/**
 * This fragment show biz list items
 * 
 */
@SuppressWarnings({"unchecked", "TryFinallyCanBeTryWithResources"})
public class Info_Fragment extends extendBaseFragment implements downloadClass.OnJsonComplete {
	/** container the fragment view is inflated into. */
	ViewGroup mainViewGroup;

	// The no-argument Handler binds to the Looper of the thread that constructs the fragment. The
	// worker thread in fillInfo only sends message codes here, so all view work stays on that
	// thread.
	private final mainHandler handler = new mainHandler(this);

	/** level elements to display. */
	ArrayList<PTBizLevelData> responseLevel = new ArrayList<>();
	/** save selected product. */
	ArrayList<PTBizLevelData> selectedProductArray = new ArrayList<>();

	/** layout params for slider elements. */
	LinearLayout.LayoutParams layoutParams; 
	/** fragment manager variable. */
	FragmentManager fm;
	/** view present scrolled layout.  */
	LinearLayout scrollLayout;
	/** object for return web to original position  */
	myWebViewClient mWebViewClient;
	/** variables made to works with music player.
	 * buttonPlay, buttonStopPlay, playSeekBar - view one audio file.
	 */
	ImageView buttonPlay;
	// Pause button, progress bar and play button of the audio element that currently owns the
	// shared player. A tap on another element's play button rebinds all three fields to that
	// element.
	ImageView buttonStopPlay;
	
	// Receives the buffering percentage as secondary progress; initializeUIElements sets its
	// maximum to 100 so the two match.
	ProgressBar playSeekBar;
	ImageView playStroke;
	View mapScrollView;
	
	// True means the next play tap must prepareAsync the player first. False means the player was
	// paused or finished and play only calls start().
	boolean playerStarts = true;

	// Scratch value overwritten for every swatch in element_color_attr_fill; the default is only
	// used if no swatch is built.
	String mColor = "FFFFFF";
	
	// Its attributes array holds one map per rendered attribute element, with keys view,
	// attrArray, selectedID, selectedType, workingElement and attrID. A selectedID of "" means no
	// value is chosen for that attribute.
	VariationObject selectedAttributes = new VariationObject();
	/** save valid  value id for each attribute */
	HashMap<String,String> validAttrValues = new HashMap<>();
	
	// Replaced in fillListOnline by BizInfo's selected product; the shop button passes it to
	// OrderObject.fillProduct.
	PTBizLevelData selectedProduct = new PTBizLevelData();
	
	// productPrice is the base price read from the selected product. productPriceVariants is that
	// base plus the surcharge of the single remaining variant, or just the base when zero or
	// several variants remain.
	float productPrice = 0;
	float productPriceVariants = 0;
	int run = 1;
	/** position of the element currently being built */
	int elementPosition = 0;
	/** whether the product description is still collapsible */
	boolean expandable = true;
	TextView btn_addToChart;
	private GoogleMap mMap;
	MapFragment mMapFragment;
	/** represent the master matrix of variations */
	private VariationMatrixObject masterMatrix; 
	/** represent the temp matrix of variations */
	private VariationMatrixObject tempMatrix;
	private Location location;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view, activity, inflater and dbUtils are stored in fields before any
		// loading starts, because the worker thread and every element_ method read them.
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.frame_info, container, false);
		mainViewGroup = container;
		mainLayout = view;
		activity = (Activity) view.getContext();
		myInflater = inflater;
		db = new dbUtils(activity);
		showNested(false);
		ordObject=new OrderObject(activity);
		
		fm = getFragmentManager();
		
		scrollLayout = mainLayout.findViewById(R.id.main_scroll);
		// Any non-zero checkOnline() result goes on to load and render; zero sends the host
		// activity back at once and builds nothing.
		if(checkOnline()!=0){
			// Runs before fillInfo and the modID checks below, which read modID, biz_id,
			// ms_level_no and md_parent.
			fillBundele();
			fillInfo();

			// For module ids 9, 3 and 29 the activity chrome is switched: top menu buttons hidden,
			// right buttons shown and floating space hidden. onDetach restores the menu buttons
			// and floating space for the same three ids.
			if(modID.equals("9") || modID.equals("3") || modID.equals("29")) {
				if(modID.equals("3"))
					scrollLayout.setPadding(0,10,0,0);
				hideTopMenuButtons();
				LinearLayout rightButtons = getActivity().findViewById(R.id.rightButtons);
				if (rightButtons != null)
					rightButtons.setVisibility(View.VISIBLE);
				LinearLayout floatingspace = getActivity().findViewById(R.id.floatingspace);
				if (floatingspace != null)
					floatingspace.setVisibility(View.GONE);
			}
		}else {
			((extendLayouts) getActivity()).globalGoBack(true);
		}
		return view;
	}
	
	/**
	 * This method fill list of BIZ
	 */
	@SuppressWarnings("static-access")
	private void fillInfo() {
		
		// Set on the calling thread before the worker starts, because views may only be touched
		// from the main thread.
		setMainLabel(biz_mod_mod_name);   
		
		// The request runs off the main thread. The outcome comes back as a message code: 3 calls
		// fillListOnline, 1 or 2 call fillList, and 0 shows apiError and leaves the screen.
		Thread thread = new Thread(new Runnable() {
			@SuppressLint("FloatMath")
			@Override
			public void run() {
				try {
					// Modules 3, 9, 29 and 12 always fetch and always take the online path
					// (message 3), whatever checkOnline() returns.
					if(modID.equals("3") || modID.equals("9")
					|| modID.equals("29") || modID.equals("12") ) {
						// Only module 9 does work in this push branch. It first fetches level 2
						// under parent -1 and makes the first returned item the selected product.
						// An empty result makes get(0) throw, which lands in the catch below and
						// sends message 0.
						if(fromPush!=null && fromPush.equals("1")) {
							if (modID.equals("9") || modID.equals("3")) {
								if (modID.equals("9")) {
									appApi.get_levels(biz_id, modID, "2", "-1", md_parent, activity);
									selectedProductArray = BizInfo.BizProperty.get_biz_levelsWithParams(modID, "2", "-1");
									BizInfo.BizProperty.set_selectedProduct(selectedProductArray.get(0));
								}
							}
						}
						// responseLevel is written on this worker thread and read on the main
						// thread only after the message below is handled.
						responseLevel = appApi.get_levels(biz_id, modID, ms_level_no, md_parent, appHelpers.getSession("CAT_ID", activity), appHelpers.getSession("SUB_CAT_ID", activity), activity);
						handler.sendEmptyMessage(3);
					} else{
						// When checkOnline() returns 2 no request is made, and message 1 makes
						// fillList render whatever BizInfo already holds.
						if(checkOnline()==2){
							handler.sendEmptyMessage(1);
						}
						else{
							responseLevel = appApi.get_levels(biz_id, modID, ms_level_no, md_parent, appHelpers.getSession("CAT_ID", activity), appHelpers.getSession("SUB_CAT_ID", activity), activity);
							handler.sendEmptyMessage(2);
						}
					}
				} catch (Exception e) {
					// The text comes from the activity's resources, which stay usable on the
					// worker thread even after the fragment is detached.
					apiError = activity.getResources().getString(R.string.comunication_error);
					// Every failure in the block, including an empty push result, goes through
					// code 0, which shows the error and calls globalGoBack.
					handler.sendEmptyMessage(0);
				}
			}
		});
		thread.start();
	}
	
	/** THis method displays the list with the local cache */
	@SuppressWarnings({ "deprecation", "static-access" })
	private void fillList() {
		imageLoader = new myImageLoader(activity);
		// The list is re-read from BizInfo here, so what is rendered is BizInfo's cached levels
		// rather than the value the worker assigned.
		responseLevel = BizInfo.BizProperty.get_biz_levelsWithParams(modID, ms_level_no, md_parent);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Slider height is 55% of the screen width, for example 1080 px gives 594 px.
		// element_Slider reads these params, so they must be set before the loop.
		layoutParams.height = Double.valueOf(userData.screenWidth*0.55).intValue();
		
		mWebViewClient = new myWebViewClient();
		
		// Each view is tagged with its index in responseLevel. The map and audio click handlers
		// use that tag to point workingElement back at their own element.
		elementPosition=0;
		for(PTBizLevelData oneElement:responseLevel){
			// The element_ methods take no arguments and read workingElement, so it must be set
			// before each reflective call.
			workingElement = oneElement;
			try {
				String type = oneElement.getLd_type();
				// A failing element is logged and skipped, and the loop goes on with the next one.
				// An unknown type ends up here as NoSuchMethodException.
				callByName(type);
			} catch (Exception e) {
				e.printStackTrace();
			} 
			elementPosition++;
		}
		((extendLayouts) getActivity()).closePB();
	}
	
	/** This method fill the list of biz ONLINE */
	@SuppressWarnings("static-access")
	private void fillListOnline(){
		selectedProduct = BizInfo.BizProperty.get_selectedProduct();
		// For modules 3, 9 and 29 the screen title becomes the selected product's header when it
		// has one.
		if((modID.equals("3") || modID.equals("9") || modID.equals("29")) && selectedProduct.getLd_header()!=null)
			setMainLabel(selectedProduct.getLd_header());
		// productPriceVariants starts equal to the base price; updateProductPrice later adds a
		// surcharge to it.
		if(selectedProduct.getLd_price()!=null) {
			productPrice = Float.valueOf(selectedProduct.getLd_price());
			productPriceVariants = productPrice;
		}
		// A first element of type "error" means the fetch produced no usable levels. Only the
		// progress bar is closed and nothing is rendered.
		if(responseLevel.get(0).getLd_type().equals("error")){
			((extendLayouts) getActivity()).closePB();
		}else{
			// As in fillList, the rendered list is BizInfo's cached copy for this module, level
			// and parent.
			responseLevel = BizInfo.BizProperty.get_biz_levelsWithParams(modID, ms_level_no, md_parent);
			imageLoader = new myImageLoader(activity);
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.height = Double.valueOf(userData.screenWidth*0.55).intValue();
			
			mWebViewClient = new myWebViewClient();

			// The matrices must be loaded before the loop, because attribute elements call
			// manageAttribute while they are built.
			masterMatrix = BizInfo.BizProperty.bizGeneralInfoData.getCurrentMainMatrix();
			tempMatrix = BizInfo.BizProperty.bizGeneralInfoData.getCurrentTempMatrix();
			elementPosition=0;
			for(PTBizLevelData oneElement:responseLevel){
				workingElement = oneElement;
				
				String type = oneElement.getLd_type();
				try {
					// Same dispatch as fillList: one exception skips one element, and
					// elementPosition still advances so tags stay aligned with responseLevel.
					callByName(type);
				} catch (Exception e) {
					e.printStackTrace();
				}
				elementPosition++;
			}
			((extendLayouts) getActivity()).closePB();
		}
	}
	
	/** THis method displays the proper element */
	public void callByName(String funcName) throws Exception
	{
	    // Type names map straight to method names, for example "color_attr" becomes
	    // element_color_attr. getMethod finds only public methods with no parameters, so every
	    // element_ method must stay public, parameterless and spelled exactly as the type.
	    // Renaming one silently stops that type from rendering.
	    Class<? extends Info_Fragment> myClass = getClass();
	    Method method = myClass.getMethod(String.format("element_%s", funcName));
		// Exceptions thrown inside the element method come back wrapped in
		// InvocationTargetException and are caught by the caller's loop.
		method.invoke(this);
	}
	
	/** This method displays a paragraph type element */
	@SuppressWarnings({"deprecation", "static-access"})
	public void element_Paragraph(){
		View object = myInflater.inflate(R.layout.element_paragraph, mainViewGroup, false);
		object.setTag(elementPosition);
		TextView headerText = object.findViewById(R.id.headerText);
		TextView descriptionText = object.findViewById(R.id.descriptionText);
		// Here ld_desc fills the header and ld_big_info the body, both in theme colour 2. An empty
		// value hides its TextView instead of leaving a blank line.
		if (!appHelpers.isNullOrEmpty(workingElement.getLd_desc())) {
			headerText.setText(workingElement.getLd_desc());
			headerText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		} else
			headerText.setVisibility(View.GONE);

		if (!appHelpers.isNullOrEmpty(workingElement.getLd_big_info())) {
			descriptionText.setText(workingElement.getLd_big_info());
			descriptionText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		} else
			descriptionText.setVisibility(View.GONE);
		// Views are appended in list order, so the on-screen order follows responseLevel.
		scrollLayout.addView(object);
	}
	
	/** This method displays a large text type element */
	@SuppressWarnings({"deprecation", "static-access"})
	public void element_large_text(){
		View object = myInflater.inflate(R.layout.element_large_text, mainViewGroup, false);
		object.setTag(elementPosition);
		TextView headerText = object.findViewById(R.id.headerText);
		TextView descriptionText = object.findViewById(R.id.descriptionText);
		// setBreakStrategy exists only from API 23, hence the version guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			headerText.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
			descriptionText.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
		}
		// Roles are swapped compared with element_Paragraph: ld_big_info goes to the header and
		// ld_desc to the description, in theme colour 3.
		if (!appHelpers.isNullOrEmpty(workingElement.getLd_big_info())) {
			headerText.setText(workingElement.getLd_big_info());
			headerText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		} else
			headerText.setVisibility(View.GONE);

		if (!appHelpers.isNullOrEmpty(workingElement.getLd_desc())) {
			descriptionText.setText(workingElement.getLd_desc());
			descriptionText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
		} else
			descriptionText.setVisibility(View.GONE);
		scrollLayout.addView(object);
	}
	
	/** This method displays a quote type element */
	@SuppressWarnings({"deprecation", "static-access"})
	public void element_quote(){
		View object = myInflater.inflate(R.layout.element_quote, mainViewGroup, false);
		object.setTag(elementPosition);
		TextView descriptionText = object.findViewById(R.id.descriptionText);
		TextView nameText = object.findViewById(R.id.nameText);
		TextView titleText = object.findViewById(R.id.titleText);
		ImageView leftQuote = object.findViewById(R.id.leftQuote);
		ImageView rightQuote = object.findViewById(R.id.rightQuote);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			descriptionText.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
			descriptionText.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
		}
		// The quote body is ld_big_info, the speaker name ld_desc and the title ld_header; name
		// and title use the translucent transColor variant of colour 2.
		if (!appHelpers.isNullOrEmpty(workingElement.getLd_big_info())) {
			descriptionText.setText(workingElement.getLd_big_info());
			descriptionText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		} else
			descriptionText.setVisibility(View.GONE);

		if (!appHelpers.isNullOrEmpty(workingElement.getLd_desc())) {
			nameText.setText(workingElement.getLd_desc());
			nameText.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		} else
			nameText.setVisibility(View.GONE);

		if (!appHelpers.isNullOrEmpty(workingElement.getLd_header())) {
			titleText.setText(workingElement.getLd_header());
			titleText.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		} else
			titleText.setVisibility(View.GONE);

		//quote_left
		imageLoader.DisplaySVG(
				String.format("%s/templates/%s/quote_left.svg",
						appHelpers.getSession("themeUrl", activity),
						BizInfo.BizProperty.themeObject.getBiz_theme_name()
				),
				"quote_left.svg", leftQuote,
				String.format("theme/%s",
						BizInfo.BizProperty.themeObject.getBiz_theme_name()
						), BizInfo.BizProperty.themeObject.getBiz_theme_color2(),
				50, 50);

		//quote_right
		imageLoader.DisplaySVG(
				String.format("%s/templates/%s/quote_right.svg",
						appHelpers.getSession("themeUrl", activity),
						BizInfo.BizProperty.themeObject.getBiz_theme_name()
				),
				"quote_right.svg", rightQuote,
				String.format("theme/%s",
						BizInfo.BizProperty.themeObject.getBiz_theme_name()
				), BizInfo.BizProperty.themeObject.getBiz_theme_color2(),
				50, 50);

		// Both quote marks are SVGs fetched from the session's themeUrl under templates/<theme
		// name>, cached in theme/<theme name>, tinted with colour 2 and drawn at 50 by 50.
		scrollLayout.addView(object);
	}
	
	/** This method displays a image type element */
	@SuppressWarnings({"deprecation", "static-access"})
	public void element_Image(){
		View object = myInflater.inflate(R.layout.element_image, mainViewGroup, false);
		object.setTag(elementPosition);
		AspectRatioImageView imageFile = object.findViewById(R.id.imageFile);

		try {
			// Sub-image key "1" holds the file name. If the key is missing, getString throws, the
			// error is logged and the empty image view is still appended.
			JSONObject biz_lvl_img = workingElement.getLd_sub_images();

			imageLoader.DisplayImage(appHelpers.returnImageURL(
					String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), biz_lvl_img.getString("1")),
					biz_lvl_img.getString("1")), activity, imageFile, String.format("bizImages/%s", biz_id),
					320, 177, false);

		} catch (Exception e) {
			if (e.getMessage() != null)
				Log.e("error", e.getMessage());
		}
		
		scrollLayout.addView(object);
	}
	
	
	/** This method displays a image type element */
	@SuppressWarnings({"deprecation", "static-access"})
	public void element_Image_Free(){
		View object = myInflater.inflate(R.layout.element_image, mainViewGroup, false);
		object.setTag(elementPosition);
		AspectRatioImageView imageFile = object.findViewById(R.id.imageFile);

		try {
			JSONObject biz_lvl_img = workingElement.getLd_sub_images();

			// An absolute http or https value is loaded as is through DisplayLiveFullImage.
			// Anything else is treated as a file name under bizImages, as in element_Image, but
			// with the last DisplayImage flag set to true.
			if (biz_lvl_img.getString("1").startsWith("http")) {
				imageFile.setTag(biz_lvl_img.getString("1"));
				imageLoader.DisplayLiveFullImage(biz_lvl_img.getString("1"), activity, imageFile);
			} else {
				String imgURL = appHelpers.returnImageURL(
						String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), biz_lvl_img.getString("1")),
						biz_lvl_img.getString("1"));

				imageLoader.DisplayImage(imgURL, activity, imageFile, String.format("bizImages/%s", biz_id),
						320, 177, true);
			}

		} catch (Exception e) {
			if (e.getMessage() != null)
				Log.e("error", e.getMessage());
		}

		scrollLayout.addView(object);
	}


	/** This method displays a slider type element */
	@SuppressWarnings({"deprecation", "static-access"})
	public void element_Slider(){
		View object = myInflater.inflate(R.layout.element_slider, mainViewGroup, false);
		object.setTag(elementPosition);
		ViewPager viewPager = object.findViewById(R.id.pager);
		// 30 px of margin between pages; with setClipChildren(false) below, neighbouring pages can
		// be drawn in the margin area.
		viewPager.setPageMargin(30);
		JSONObject pagerData = workingElement.getLd_sub_images();
		JSONArray circularPagerData = new JSONArray();
		// Key "1" is skipped, and keys "2" up to the object's length are read as consecutive
		// numbers. For {"1":a,"2":b,"3":"","4":c} the slider gets b and c. For keys 1, 2 and 5 the
		// length is 3, so key 3 throws and is skipped and key 5 is never reached.
		for (int i = 2; i <= pagerData.length(); i++) {
			try {
				if(!appHelpers.isNullOrEmpty(pagerData.getString(String.valueOf(i))))
					circularPagerData.put(pagerData.getString(String.valueOf(i)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The adapter receives the filtered URL list and caches images under bizImages/<biz_id>.
		ViewPagerAdapter categoryAdapter=new ViewPagerAdapter(activity, circularPagerData, R.layout.featuread_category_item, "bizImages/"+biz_id);
		viewPager.setAdapter(categoryAdapter);
		// layoutParams was built in fillList or fillListOnline with a height of 55% of the screen
		// width.
		viewPager.setLayoutParams(layoutParams);
		viewPager.setClipChildren(false);

		CirclePageIndicator mIndicator = object.findViewById(R.id.indicator);
		// Active dot in colour 3; inactive dots and strokes in a translucent variant of colour 2
		// from transColor.
		mIndicator.setFillColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
		mIndicator.setPageColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2(), "40"));
		mIndicator.setStrokeColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2(), "40"));
		mIndicator.setViewPager(viewPager);
		scrollLayout.addView(object);
	}
	
	
	/** This method displays a music type element */
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings({"deprecation", "static-access"})
	public void element_Audio(){
		View object = myInflater.inflate(R.layout.element_audio, mainViewGroup, false);
		object.setTag(elementPosition);
		LinearLayout fileContainer = object.findViewById(R.id.fileContainer);
		LinearLayout htmlContainer = object.findViewById(R.id.htmlContainer);
		RelativeLayout audioBorders = object.findViewById(R.id.audioBorders);

		fileContainer.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
		audioBorders.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

		// Only the file player is shown; the HTML container stays hidden.
		fileContainer.setVisibility(View.VISIBLE);
		htmlContainer.setVisibility(View.GONE);
		// UI binding must come first, because initializeMediaPlayer's buffering listener writes
		// into the playSeekBar field set there. Each audio element replaces the activity's player,
		// so after the build the player belongs to the last audio element.
		initializeUIElements(object);
		initializeMediaPlayer();
		scrollLayout.addView(object);
	}
	
	/** This method displays a color attributte type element */
	@SuppressLint("DefaultLocale")
	@SuppressWarnings({"deprecation", "static-access"})
	public void element_color_attr(){
		View object = myInflater.inflate(R.layout.element_color, mainViewGroup, false);
		object.setTag(elementPosition);
		HorizontalScrollView view = object.findViewById(R.id.colorHScroll);
		TextView elementsText = object.findViewById(R.id.elementsText);
		
		elementsText.setText(workingElement.getLd_header());
		elementsText.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		// get all data for color
		ArrayList<ValueObject> attributeValues = workingElement.getAttributesValuesArray();
		String selectedID;

		// with more than one value nothing is preselected
		if (attributeValues.size() > 1) {
			// don't set selected value
			selectedID = "";
		} else {
			selectedID = String.valueOf(attributeValues.get(0).getValId());
		}

		//manage attributes
		manageAttribute(workingElement.getLd_row_id(), object, selectedID, attributeValues, workingElement.getLd_type());

		//fill colors
		element_color_attr_fill(object, attributeValues, !selectedID.equals(""));

		scrollLayout.addView(object);
	}

	// Rebuilds every swatch of one colour attribute, both on first build and when manageAttribute
	// refreshes it, which is why old children are removed first. It reads workingElement for the
	// row id, so callers must point workingElement at this attribute's element; manageAttribute
	// does so before calling it.
	private void element_color_attr_fill(View object, ArrayList<ValueObject> attributeValues, boolean selected) {
		final LinearLayout colorContainer = object.findViewById(R.id.colorContainer);
		if (colorContainer.getChildCount() > 0)
			colorContainer.removeAllViews();

		for (int i = 0; i < attributeValues.size(); i++) {
			boolean attrEnabled = true;
			//if there is selected attribute
			if(selected)
				// check disabled values
				if(!validAttrValues.containsKey(
						String.format("%s-%s",
								workingElement.getLd_row_id(),
								attributeValues.get(i).getValId()
						)))
					attrEnabled = false;

			final View color_layout = myInflater.inflate(R.layout.element_one_color, mainViewGroup, false);
			final TextView txtColor = color_layout.findViewById(R.id.txtColor);
			final LinearLayout colorShape = color_layout.findViewById(R.id.colorShape);
			final LinearLayout colorLayout = color_layout.findViewById(R.id.colorLayout);

			// A value with no colour data falls back to theme colour 2. The string must be
			// something Color.parseColor accepts, such as "#RRGGBB", or it throws
			// IllegalArgumentException.
			mColor = appHelpers.isNullOrEmpty(attributeValues.get(i).getValData())?
					BizInfo.BizProperty.themeObject.getBiz_theme_color2() : attributeValues.get(i).getValData();
			txtColor.setText(String.format("%s", attributeValues.get(i).getValName()));
			txtColor.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
			GradientDrawable gradientDrawable = (GradientDrawable) colorShape.getBackground();
			gradientDrawable.setStroke(2, Color.parseColor(mColor));
			gradientDrawable.setColor(Color.parseColor(mColor));
			GradientDrawable gradientDrawable1 = (GradientDrawable) colorLayout.getBackground();
			gradientDrawable1.setStroke(2, appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
			gradientDrawable1.setColor(Color.TRANSPARENT);

			// Holds the value's index in attributeValues and the row id, so the click listener can
			// find the value and attribute without holding loop variables.
			ViewHolder tags = new ViewHolder();
			tags.position = i;
			tags.id = String.format("%s", workingElement.getLd_row_id());
			colorLayout.setTag(tags);

			if (attrEnabled) {
				colorLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ViewHolder tags = (ViewHolder) v.getTag();
						final int position = tags.position;
						final String id = tags.id;

						// Order matters: the swatches are reset, then the selection and temp
						// matrix are updated, then this swatch is highlighted, then the price is
						// recomputed from the new temp matrix. manageAttribute does not refill the
						// clicked attribute unless it was unselected, so the highlight is applied
						// here directly.
						fillEmptyColor(colorContainer, attributeValues);
						manageAttribute(Integer.parseInt(id),
								String.format("%s",
										attributeValues.get(position).getValId())
						);
						element_color_attr_set_selected(id, String.format("%s",
										attributeValues.get(position).getValId()),
								attributeValues.get(position).getValData(),
								colorShape, txtColor, colorLayout);
						updateProductPrice();
					}
				});
			}else{
				// Disabled values get no listener and are drawn at 30% opacity.
				colorLayout.setAlpha(0.3f);
			}
			// On build, a swatch is highlighted when its value id equals any stored selectedID.
			element_color_attr_set_selected(
					String.format("%s", workingElement.getLd_row_id()),
					String.format("%s", attributeValues.get(i).getValId()),
					attributeValues.get(i).getValData(),
					colorShape, txtColor, colorLayout);

			colorContainer.addView(color_layout);
		}
	}
	
	/** color for each chose in separated element */
	private void element_color_attr_set_selected(String attrID, String valueID, String eColor, LinearLayout colorShape, TextView txtColor, LinearLayout colorLayout) {
		try {
			// Compares valueID only with each registered attribute's selectedID; attrID plays no
			// part in the match. A hit fills the shape with the value colour and draws a 6 px ring
			// in colour 3, against the 2 px translucent ring set in the fill method.
			for (int i = 0; i < selectedAttributes.getAttributesArray().size(); i++) {
				HashMap<String, Object> currentHashMap = selectedAttributes.getAttributesArray().get(i);
				if (currentHashMap.get("attrID") != null) {
					if (currentHashMap.get("selectedID").equals(valueID)) {
						String sColor = appHelpers.isNullOrEmpty(eColor) ?
								BizInfo.BizProperty.themeObject.getBiz_theme_color2() : eColor;
						GradientDrawable gradientDrawable = (GradientDrawable) colorShape.getBackground();
						gradientDrawable.setColor(Color.parseColor(sColor));
						GradientDrawable gradientDrawable1 = (GradientDrawable) colorLayout.getBackground();
						gradientDrawable1.setStroke(6, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
						gradientDrawable1.setColor(Color.TRANSPARENT);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** This method displays a list attributte type element */
	@SuppressWarnings({"deprecation", "static-access"})
	public void element_list_attr(){
		View object = myInflater.inflate(R.layout.element_type, mainViewGroup, false);
		object.setTag(elementPosition);
		TextView elementsText = object.findViewById(R.id.elementsText);

		elementsText.setText(workingElement.getLd_header());
		elementsText.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

		//get all data for list
		ArrayList<ValueObject> attributeValues = workingElement.getAttributesValuesArray();
		String selectedID;

		// with more than one value nothing is preselected
		if (attributeValues.size() > 1) {
			// don't set selected value
			selectedID = "";
		} else {
			// Same preselection rule as colour attributes: a single value is preselected,
			// otherwise none. An empty list throws at get(0).
			selectedID = String.valueOf(attributeValues.get(0).getValId());
		}

		//manage attributes
		manageAttribute(workingElement.getLd_row_id(), object, selectedID, attributeValues, workingElement.getLd_type());

		//fill list
		element_list_attr_fill(object, attributeValues, !selectedID.equals(""));
		scrollLayout.addView(object);
	}

	// Lays the value chips out in horizontal rows that wrap when their summed width reaches the
	// limit. Like the colour fill, it reads workingElement for the row id and clears old children
	// so manageAttribute can call it again.
	private void element_list_attr_fill(View object, ArrayList<ValueObject> attributeValues, boolean selected) {
		final LinearLayout typeContainer = object.findViewById(R.id.typeContainer);

		if (typeContainer.getChildCount() > 0)
			typeContainer.removeAllViews();

		// Row width limit in pixels is the screen width minus 70, for example 1080 gives 1010.
		int maxWidth = userData.screenWidth - 70;
		int widthSoFar = 0;

		LinearLayout llAlso = new LinearLayout(activity);
		llAlso.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		llAlso.setOrientation(LinearLayout.HORIZONTAL);

		for (int i = 0; i < attributeValues.size(); i++) {
			boolean attrEnabled = true;
			//if there is selected attribute
			if(selected)
				// check disabled values
				if(!validAttrValues.containsKey(
						String.format("%s-%s",
								workingElement.getLd_row_id(),
								attributeValues.get(i).getValId()
								)))
					attrEnabled = false;
			final View type_layout = myInflater.inflate(R.layout.element_one_type, mainViewGroup, false);
			TextView txtType = type_layout.findViewById(R.id.txtType);
			txtType.setText(String.format("%s", attributeValues.get(i).getValName()));
			txtType.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
			GradientDrawable gradientDrawable = (GradientDrawable) txtType.getBackground();
			gradientDrawable.setStroke(2, appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
			gradientDrawable.setColor(Color.TRANSPARENT);

			ViewHolder tags = new ViewHolder();
			tags.position = i;
			tags.id = String.valueOf(workingElement.getLd_row_id());
			txtType.setTag(tags);

			if (attrEnabled) {
				txtType.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ViewHolder tags = (ViewHolder) v.getTag();
						// Same order as the colour click: reset, update the selection, highlight
						// the tapped chip, then recompute the price.
						fillEmptyType(typeContainer);
						manageAttribute(Integer.parseInt(tags.id),
								String.valueOf(attributeValues.get(tags.position).getValId())
						);
						element_list_attr_set_selected(tags.id, String.valueOf(attributeValues.get(tags.position).getValId()), (TextView) v);
						updateProductPrice();
					}
				});
			}else{
				txtType.setAlpha(0.3f);
			}
			// measure(0, 0) passes UNSPECIFIED for both sides, so each chip reports its natural
			// width.
			type_layout.measure(0,0);
			widthSoFar += type_layout.getMeasuredWidth();

			// With limit 1010 and chips 400, 400 and 300 wide, the sum reaches 1100 at the third
			// chip. The current row of two is added, and the third chip starts a new row with
			// widthSoFar = 300. A first chip alone at or over the limit adds an empty row before
			// it.
			if(widthSoFar >= maxWidth){
				typeContainer.addView(llAlso);
				llAlso = new LinearLayout(activity);
				llAlso.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				llAlso.setOrientation(LinearLayout.HORIZONTAL);
				llAlso.addView(type_layout);
				widthSoFar = type_layout.getMeasuredWidth();
			}else{
				llAlso.addView(type_layout);
			}

			element_list_attr_set_selected(
					String.format("%s", workingElement.getLd_row_id()),
					String.format("%s", attributeValues.get(i).getValId()),
					txtType
			);
		}
		// The row still being filled is always added, even when there were no values.
		typeContainer.addView(llAlso);
	}

	// Matches on value id alone, as in the colour version; a hit makes the chip text bold and
	// gives it a 6 px ring in colour 3.
	private void element_list_attr_set_selected(String attrID, String valueID, TextView txtType) {
		try {
			for (int i = 0; i < selectedAttributes.getAttributesArray().size(); i++) {
				HashMap<String, Object> currentHashMap = selectedAttributes.getAttributesArray().get(i);
				if (currentHashMap.get("attrID") != null) {
					if (currentHashMap.get("selectedID").equals(valueID)) {
						// set type to bold
						txtType.setTypeface(null, Typeface.BOLD);
						GradientDrawable gradientDrawable = (GradientDrawable) txtType.getBackground();
						gradientDrawable.setStroke(6, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** This method displays a larg image type element */
	@SuppressWarnings({"deprecation", "static-access"})
	public void element_product_image(){
		View object = myInflater.inflate(R.layout.header_product, mainViewGroup, false);
		object.setTag(elementPosition);
		ImageView imageFile = object.findViewById(R.id.imgProductBox);
		View gradientShade = object.findViewById(R.id.gradientShade);

		try {
			JSONObject biz_lvl_img = workingElement.getLd_sub_images();

			// Same URL rule as element_Image_Free: an absolute http value is loaded directly,
			// otherwise the value is resolved under bizImages.
			if (biz_lvl_img.getString("1").startsWith("http")) {
				imageFile.setTag(biz_lvl_img.getString("1"));
				imageLoader.DisplayLiveFullImage(biz_lvl_img.getString("1"), activity, imageFile);
			} else {
				String imgURL = appHelpers.returnImageURL(
						String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), biz_lvl_img.getString("1")),
						biz_lvl_img.getString("1"));

				imageLoader.DisplayImage(imgURL, activity, imageFile, String.format("bizImages/%s", biz_id),
						320, 177, true);
			}

		} catch (Exception e) {
			if (e.getMessage() != null)
				Log.e("error", e.getMessage());
		}

		// The gradient runs top to bottom from black at alpha 0x80 to fully transparent.
		if(gradientShade != null) {
			// half transparent black fading to transparent
			GradientDrawable gd = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM,
					new int[]{0x80000000, Color.TRANSPARENT}
					);
			gd.setCornerRadius(0f);
			appHelpers.setBackgroundDrawableToObject(gradientShade, gd);
		}

		// Not added to scrollLayout; the view is handed to setMainHeader instead.
		setMainHeader(object, 40);
	}
	
	/** This method displays a product name */
	@SuppressWarnings({"deprecation", "static-access"})
	public void element_product_name() {
		View object = myInflater.inflate(R.layout.element_product_name, mainViewGroup, false);
		object.setTag(elementPosition);
		TextView headerText = object.findViewById(R.id.headerText);
		// ld_desc is the product name, in colour 2; an empty name hides the view.
		if (!appHelpers.isNullOrEmpty(workingElement.getLd_desc())) {
			headerText.setText(workingElement.getLd_desc());
			headerText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		} else
			headerText.setVisibility(View.GONE);
		scrollLayout.addView(object);
	}
	
	/** This method displays a product price */
	@SuppressWarnings({"deprecation", "static-access"})
	public void element_product_price(){
		View object = myInflater.inflate(R.layout.element_product_price, mainViewGroup, false);
		object.setTag(elementPosition);
		TextView priceText = object.findViewById(R.id.priceText);
		TextView originalPriceText = object.findViewById(R.id.originalPriceText);
		// The price is parsed as a float and shown with two decimals in English format, so "12.5"
		// with currency "USD" becomes "12.50 USD".
		priceText.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(workingElement.getLd_price()), workingElement.getLd_currency()));
		priceText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
		// Compares the raw strings, so "12.5" and "12.50" count as different. In that case the
		// price turns red and the old price appears struck through.
		if (workingElement.getLd_price().equals(workingElement.getLd_old_price())) {
			originalPriceText.setVisibility(View.GONE);
		} else {
			priceText.setTextColor(Color.RED);
			originalPriceText.setVisibility(View.VISIBLE);
			originalPriceText.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(workingElement.getLd_old_price()), workingElement.getLd_currency()));
			originalPriceText.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
			originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		scrollLayout.addView(object);
	}
	
	/** This method displays a product description */
	@SuppressWarnings({"deprecation", "static-access"})
	public void element_product_description(){
		View object = myInflater.inflate(R.layout.element_product_description, mainViewGroup, false);
		object.setTag(elementPosition);
		TextView headerText = object.findViewById(R.id.headerText);
		TextView descriptionText = object.findViewById(R.id.descriptionText);
		TextView btnSeeMore = object.findViewById(R.id.btnSeeMore);
		// The header and button texts come from string resources, not from the element.
		headerText.setText(getResources().getString(R.string.menu_label_120));
		headerText.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		btnSeeMore.setText(getResources().getString(R.string.menu_label_325));
		btnSeeMore.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
		if (!appHelpers.isNullOrEmpty(workingElement.getLd_big_info())) {
			descriptionText.setText(workingElement.getLd_big_info());
			descriptionText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

			//minimize description
			descriptionText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					//check if the btnSeeMore can be expandable
					if (expandable) {
						// expandable is a fragment field, so it holds this toggle's state; false
						// here means the text is collapsed.
						expandable = false;
						if(descriptionText.getLineCount()>4) {
							btnSeeMore.setVisibility(View.VISIBLE);
							ObjectAnimator animation = ObjectAnimator.ofInt(descriptionText, "maxLines", 4);
							animation.setDuration(0).start();
						}
					}
					// The listener removes itself, so the line count is checked only on the first
					// layout pass.
					descriptionText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			});

			//toggle description
			btnSeeMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When collapsed, the text opens to 999 lines; otherwise it goes back to 4.
					// Both moves take 100 ms, and the button label switches between the two
					// strings.
					if (!expandable) {
						expandable=true;
						ObjectAnimator animation = ObjectAnimator.ofInt(descriptionText, "maxLines", 999);
						animation.setDuration(100).start();
						btnSeeMore.setText(getResources().getString(R.string.menu_label_380));
					} else{
						expandable=false;
						ObjectAnimator animation = ObjectAnimator.ofInt(descriptionText, "maxLines", 4);
						animation.setDuration(100).start();
						btnSeeMore.setText(getResources().getString(R.string.menu_label_325));
					}
				}});
		} else {
			descriptionText.setVisibility(View.GONE);
		}
		scrollLayout.addView(object);
	}
	
	/** This method displays a shop button */
	public void element_shop_button(){
		// Uses the activity's floating button rather than a view in scrollLayout; onDetach hides
		// it again.
		ImageView floatingButtonIcon = (ImageView) getActivity().findViewById(R.id.floatingButtonIcon);
		RelativeLayout floatingButton = (RelativeLayout) getActivity().findViewById(R.id.floatingButton);
		floatingButton.setVisibility(View.VISIBLE);
		imageLoader.DisplaySVG(
				String.format("%s/templates/%s/add_to_cart.svg",
						appHelpers.getSession("themeUrl", activity),
						BizInfo.BizProperty.themeObject.getBiz_theme_name()
						),
				"add_to_cart.svg", floatingButtonIcon,
				String.format("theme/%s",
						BizInfo.BizProperty.themeObject.getBiz_theme_name()
					), appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),
				50, 50);
		floatingButtonIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// Adding to the cart needs either a non-empty get_owner_zooz_merchant_id() or cash
			// acceptance; otherwise a dialog with the askForMerchant action is shown.
			if (!appHelpers.isNullOrEmpty(BizInfo.BizProperty.get_owner_zooz_merchant_id()) || BizInfo.BizProperty.isAccept_cash()) {
				// More than one variant left means the choice is incomplete, so an error toast is
				// shown. A temp matrix with zero or one variant lets the product through.
				if (tempMatrix.getVariationsArray().size() > 1) {
					// no single variant chosen yet
					appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
							getResources().getString(R.string.menu_label_393), "error");
				} else {
				ArrayList<String> tempArray = new ArrayList<>();
						// Builds a label such as "Size: M, Color: Red" from each registered
						// attribute and its selected value id. An attribute with no selected
						// value gets an empty one.
						for (int i = 0; i < selectedAttributes.getAttributesArray().size(); i++) {
							String attribute = ((PTBizLevelData) selectedAttributes.getAttributesArray().get(i).get("workingElement")).getLd_header();
							String value = "";
							String selectedID = selectedAttributes.getAttributesArray().get(i).get("selectedID").toString();
							String attrID = selectedAttributes.getAttributesArray().get(i).get("attrID").toString();
							for (int x = 0; x < ((PTBizLevelData) selectedAttributes.getAttributesArray().get(i).get("workingElement")).getAttributesValuesArray().size(); x++) {
								int id = ((PTBizLevelData) selectedAttributes.getAttributesArray().get(i).get("workingElement")).getAttributesValuesArray().get(x).getValId();
								// An empty selectedID is tested first so that Integer.parseInt
								// never receives "".
								if (!selectedID.isEmpty() && id == Integer.parseInt(selectedID)) {
									value = ((PTBizLevelData) selectedAttributes.getAttributesArray().get(i).get("workingElement")).getAttributesValuesArray().get(x).getValName();
									break;
								}
							}
							tempArray.add(String.format("%s: %s", attribute, value));
						}
						String selectedVariant = TextUtils.join(", ", tempArray);
						// The product, the joined variant label and the adjusted price go into the
						// order before addToCart, and the cart icon is then animated.
						OrderObject.fillProduct(selectedProduct, selectedVariant, productPriceVariants);
						OrderObject.addToCart();
						animateCartIcon(v);
				}
			} else {
				appHelpers.installDialog(activity, false,
						getResources().getString(R.string.menu_label_330),
						getResources().getString(R.string.menu_label_9),
						"", "askForMerchant");
			}
			}});
	}
	
	/** Product SKU element; displays nothing. */
	public void element_product_sku(){
	}
	// Rewrites the first priceText found in the layout with productPriceVariants and the store
	// currency, for example base 10 plus surcharge 2.5 gives "12.50 USD". A toast appears only
	// when the text actually changed. Without a price element there is nothing to update.
	private void element_shop_button_set_text() {
		TextView priceText = mainLayout.findViewById(R.id.priceText);
		if (priceText != null) {
			String oldPrice = priceText.getText().toString();
			String adjustedPrice = String.format(Locale.ENGLISH, "%.2f %s",
					productPriceVariants, BizInfo.BizProperty.get_ess_currency());
			priceText.setText(adjustedPrice);
			if (!oldPrice.equals(adjustedPrice)) {
				Toast.makeText(getActivity(), getResources().getString(R.string.menu_label_392), Toast.LENGTH_LONG).show();
			}
		}
	}
	/** This method displays a video type element */
	@SuppressLint({"SetJavaScriptEnabled", "DefaultLocale"})
	@SuppressWarnings({"deprecation", "static-access"})
	public void element_Video(){
		View object = myInflater.inflate(R.layout.element_video, mainViewGroup, false);
		object.setTag(elementPosition);
		TextView headerText = object.findViewById(R.id.headerText);
		TextView view = object.findViewById(R.id.descriptionText);
		// ld_desc is both the header text and, below, the share title.
		if (!appHelpers.isNullOrEmpty(workingElement.getLd_desc())) {
			headerText.setText(workingElement.getLd_desc());
			headerText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		} else
			headerText.setVisibility(View.GONE);

		RelativeLayout videoContainer = object.findViewById(R.id.videoContainer);
		videoContainer.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		LinearLayout videoElement = object.findViewById(R.id.videoElement);
		videoElement.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
		ImageView thumbImg = object.findViewById(R.id.thumbImg);
		ImageView shareVideo = object.findViewById(R.id.shareVideo);

		//share
		imageLoader.DisplaySVG(
				String.format("%s/templates/%s/share.svg",
						appHelpers.getSession("themeUrl", activity),
						BizInfo.BizProperty.themeObject.getBiz_theme_name()
				),
				"share.svg", shareVideo,
				String.format("theme/%s",
						BizInfo.BizProperty.themeObject.getBiz_theme_name()
				), BizInfo.BizProperty.themeObject.getBiz_theme_color3(),
				36, 36);

		//share
		final String videoTitle = workingElement.getLd_desc();
		// The tag holds the video URL, read back when share is tapped.
		shareVideo.setTag(workingElement.getLd_big_info());
		shareVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String URL = v.getTag().toString();
				appHelpers.onShareClick(activity, videoTitle, URL, videoTitle, URL);
			}
		});

		try {
			// Sub-image key "1" is the thumbnail URL, and its last path segment becomes the cache
			// file name, so ".../img/thumb.jpg" is stored as "thumb.jpg". A missing key is logged
			// and leaves the placeholder drawable.
			String url = workingElement.getLd_sub_images().get("1").toString();
			String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());

			imageLoader.DisplayImage(workingElement.getLd_sub_images().get("1").toString(), activity, thumbImg,
					String.format("bizImages/%s", biz_id), 320, 177,
					fileName, true, R.drawable.gallery_placeholder);

		} catch (Exception e) {
			if (e.getMessage() != null)
				Log.e("error", e.getMessage());
		}

		thumbImg.setTag(workingElement.getLd_big_info());
		thumbImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String URL = v.getTag().toString();
				// Any URL that contains "youtube", ignoring case, goes to YouTubePlayer; any other
				// URL opens in an ACTION_VIEW intent.
				if(URL.toLowerCase().contains("youtube")){
					YouTubePlayer ytp = new YouTubePlayer();
					ytp.getVideoId(activity,URL);
				}else{
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
					startActivity(browserIntent);
				}
			}
		});

		scrollLayout.addView(object);
	}
	
	// Scales only the alpha channel and keeps the RGB values. For 0xFF336699 with factor 0.5,
	// alpha becomes round(127.5) = 128, giving 0x80336699.
	public int adjustAlpha(int color, float factor) {
		int alpha = Math.round(Color.alpha(color) * factor);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		return Color.argb(alpha, red, green, blue);
	}
	
	/** This method displays an external web link type element */
	@SuppressWarnings({"deprecation", "static-access"})
	public void element_Web_Link(){
		View object = myInflater.inflate(R.layout.element_link, mainViewGroup, false);
		object.setTag(elementPosition);
		TextView headerText = object.findViewById(R.id.headerText);
		TextView descriptionText = object.findViewById(R.id.descriptionText);
		LinearLayout colorShape = object.findViewById(R.id.iconStroke);
		ImageView elementIcon = object.findViewById(R.id.elementIcon);
		//link.svg
		imageLoader.DisplaySVG(
				String.format("%s/templates/%s/link.svg",
						appHelpers.getSession("themeUrl", activity),
						BizInfo.BizProperty.themeObject.getBiz_theme_name()
				),
				"link.svg", elementIcon,
				String.format("theme/%s",
						BizInfo.BizProperty.themeObject.getBiz_theme_name()
				), BizInfo.BizProperty.themeObject.getBiz_theme_color2(),
				36, 36);
		// The icon ring is 6 px in colour 2 with a transparent fill; the map and phone elements
		// draw the same ring.
		GradientDrawable gradientDrawable = (GradientDrawable) colorShape.getBackground();
		gradientDrawable.setStroke(6, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		gradientDrawable.setColor(ContextCompat.getColor(activity, R.color.transparent));

		if (!appHelpers.isNullOrEmpty(workingElement.getLd_desc())) {
			headerText.setText(workingElement.getLd_desc());
			headerText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		} else
			headerText.setVisibility(View.GONE);

		// The URL is shown underlined in colour 3; an empty value hides the link.
		if (!appHelpers.isNullOrEmpty(workingElement.getLd_big_info())) {
			descriptionText.setText(workingElement.getLd_big_info());
			descriptionText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
			descriptionText.setPaintFlags(descriptionText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			descriptionText.setTag(workingElement.getLd_big_info());
		} else
			descriptionText.setVisibility(View.GONE);
		
		//fix url
		final String apiURL = workingElement.getLd_big_info().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
		// set link to text
		descriptionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = apiURL;
				if (url != null) {
					if (!url.startsWith("http://") && !url.startsWith("https://"))
						url = String.format("http://%s", url);
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);
				}
			}
		});
		
		scrollLayout.addView(object);
	}
	
	@SuppressLint("DefaultLocale")
	@SuppressWarnings({"deprecation", "static-access"})
	/** This method displays an google map element */
	public void element_Map(){
		getChildFragmentManager();
		// Uses the same quote unescaping as element_Web_Link. The result goes into the mapAddress
		// field, which the click handler and showMap read.
		String mapLocation = workingElement.getLd_big_info().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
		mapAddress = mapLocation;
		
		View object = myInflater.inflate(R.layout.element_location, mainViewGroup, false);
		object.setTag(elementPosition);
		TextView headerText = object.findViewById(R.id.headerText);
		TextView locationAddress = object.findViewById(R.id.locationAddress);
		TextView descriptionText = object.findViewById(R.id.descriptionText);
		LinearLayout colorShape = object.findViewById(R.id.iconStroke);
		ImageView elementIcon = object.findViewById(R.id.elementIcon);
		//map.svg
		imageLoader.DisplaySVG(
				String.format("%s/templates/%s/map.svg",
						appHelpers.getSession("themeUrl", activity),
						BizInfo.BizProperty.themeObject.getBiz_theme_name()
				),
				"map.svg", elementIcon,
				String.format("theme/%s",
						BizInfo.BizProperty.themeObject.getBiz_theme_name()
				), BizInfo.BizProperty.themeObject.getBiz_theme_color2(),
				36, 36);
		GradientDrawable gradientDrawable = (GradientDrawable) colorShape.getBackground();
		gradientDrawable.setStroke(6, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		gradientDrawable.setColor(ContextCompat.getColor(activity, R.color.transparent));
		
		if (!appHelpers.isNullOrEmpty(workingElement.getLd_desc())) {
			headerText.setText(workingElement.getLd_desc());
			headerText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		} else
			headerText.setVisibility(View.GONE);
		
		if (!appHelpers.isNullOrEmpty(mapAddress)) {
			locationAddress.setText(mapAddress);
			locationAddress.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		} else
			locationAddress.setVisibility(View.GONE);
		
		// The link text is a fixed string resource; the address itself is shown in
		// locationAddress.
		descriptionText.setText(getResources().getString(R.string.menu_label_388));
		descriptionText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
		descriptionText.setPaintFlags(descriptionText.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
		descriptionText.setTag(mapAddress);

		// The tag ends up holding the element position, which the click handler uses to point
		// workingElement back at this element.
		descriptionText.setTag(elementPosition);
		descriptionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// workingElement points at whichever element was handled last, so it is reset to
				// this map element before anything else.
				workingElement = responseLevel.get((int) v.getTag());
				if(!mapAddress.isEmpty()){
					// Permissions are requested with the fragment's requestPermissions and code 1,
					// so the result comes to the fragment. showMap runs only when the check
					// passes, otherwise the user taps again after granting.
					if (!appHelpers.isAmazon() && ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
							|| ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(
								new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
					} else
						showMap();
				}
			}});
		
		scrollLayout.addView(object);
	}
	
	/** This method displays an Phone number type element */
	@SuppressWarnings({"deprecation", "static-access"})
	public void element_Phone(){
		View object = myInflater.inflate(R.layout.element_link, mainViewGroup, false);
		object.setTag(elementPosition);
		TextView headerText = object.findViewById(R.id.headerText);
		TextView descriptionText = object.findViewById(R.id.descriptionText);
		LinearLayout colorShape = object.findViewById(R.id.iconStroke);
		ImageView elementIcon = object.findViewById(R.id.elementIcon);
		//call.svg
		imageLoader.DisplaySVG(
				String.format("%s/templates/%s/call.svg",
						appHelpers.getSession("themeUrl", activity),
						BizInfo.BizProperty.themeObject.getBiz_theme_name()
				),
				"call.svg", elementIcon,
				String.format("theme/%s",
						BizInfo.BizProperty.themeObject.getBiz_theme_name()
				), BizInfo.BizProperty.themeObject.getBiz_theme_color2(),
				36, 36);
		GradientDrawable gradientDrawable = (GradientDrawable) colorShape.getBackground();
		gradientDrawable.setStroke(6, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		gradientDrawable.setColor(ContextCompat.getColor(activity, R.color.transparent));

		if (!appHelpers.isNullOrEmpty(workingElement.getLd_desc())) {
			headerText.setText(workingElement.getLd_desc());
			headerText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		} else {
			headerText.setVisibility(View.GONE);
		}

		if (!appHelpers.isNullOrEmpty(workingElement.getLd_big_info())) {
			descriptionText.setText(workingElement.getLd_big_info());
			descriptionText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
			descriptionText.setPaintFlags(descriptionText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			descriptionText.setTag(workingElement.getLd_big_info());
		} else
			descriptionText.setVisibility(View.GONE);
		
		// The number is captured now, because workingElement will have moved on by the time of the
		// click.
		final String phoneNumber = workingElement.getLd_big_info();
		// set link to text
		descriptionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL dials without confirmation and needs CALL_PHONE. Without it, the
				// request goes through the activity with code 3 and the tap does not retry.
				if (ContextCompat.checkSelfPermission(activity,
						android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

					ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CALL_PHONE},
							3);
				}else{
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					// Builds a tel: URI from the raw field, for example "5551234" becomes
					// "tel:5551234".
					callIntent.setData(Uri.parse(String.format("tel:%s", phoneNumber)));
					startActivity(callIntent);
				}
			}
		});
		
		scrollLayout.addView(object);
	}
	
	/** This method displays a pdf type element */
	@SuppressWarnings({"deprecation", "static-access"})
	public void element_PDF(){
			View object = myInflater.inflate(R.layout.element_pdf, mainViewGroup, false);
			object.setTag(elementPosition);
			TextView headerText = object.findViewById(R.id.headerText);
			TextView descriptionText = object.findViewById(R.id.descriptionText);
			ImageView view = object.findViewById(R.id.elementIcon);

			if (!appHelpers.isNullOrEmpty(workingElement.getLd_header())) {
				headerText.setText(workingElement.getLd_header());
				headerText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
			} else
				headerText.setVisibility(View.GONE);

			// Sub-image key "1" holds the PDF URL. A missing key leaves pdfURL as "", and the
			// download link is then hidden.
			JSONObject images = workingElement.getLd_sub_images();
			String pdfURL = "";
			try {
				pdfURL = images.get("1").toString();
			} catch (Exception ignore) {
			}

			if(!pdfURL.isEmpty()){
				descriptionText.setText(getResources().getString(R.string.menu_label_137));
				descriptionText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
				descriptionText.setTag(workingElement.getLd_big_info());
			}else
				descriptionText.setVisibility(View.GONE);

			String pdfName = workingElement.getLd_desc();

			// Only spaces are percent-encoded; other characters are passed on unchanged.
			final String finalPdfURL = pdfURL.replace(" ", "%20");
			descriptionText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no connection, an error toast is shown and nothing is downloaded.
					if (!appHelpers.isOnline(activity))
						appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
								getResources().getString(R.string.menu_label_230), "error");
					else {
						if (finalPdfURL != null) {
							// The file is stored under the app's download path by its last URL
							// segment, so ".../docs/menu.pdf" becomes "<downloadPath>/menu.pdf".
							if(ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
								String fileName = finalPdfURL.substring(finalPdfURL.lastIndexOf('/') + 1, finalPdfURL.length());
								String downloadPath = String.format("%s/%s", appHelpers.getDownloadPath(), fileName);
								try {
									((extendLayouts) getActivity()).showPB("");

									// Task id DOWNLOAD_FILE sends the result to getJSON, which opens the
									// downloaded PDF.
									downloadClass api = new downloadClass(DOWNLOAD_FILE, Info_Fragment.this, TalnonorApplication.getAppContext());
									api.execute(finalPdfURL, downloadPath);
								} catch (Exception e) {
									((extendLayouts) getActivity()).closePB();
								}
							}else{
								// Asks for storage access with code 3 and shows a no-permission
								// toast; the user has to tap again once it is granted.
								requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
										3);
								Toast.makeText(getActivity(), getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
							}
						}
					}}});
			
			scrollLayout.addView(object);
	}


	/** MUSIC method which has the purpose the fill the elements of the music element */
	@SuppressWarnings({"deprecation", "static-access", "TryFinallyCanBeTryWithResources"})
	private void initializeUIElements(View object) {
		// A maximum of 100 matches the 0 to 100 percentages the buffering listener writes.
		playSeekBar = object.findViewById(R.id.progressBar1);
		playSeekBar.getProgressDrawable().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);
		playSeekBar.setMax(100);

		TextView textSongName = object.findViewById(R.id.textSongName);
		textSongName.setText(workingElement.getLd_desc());
		textSongName.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

		buttonPlay = (ImageView) object.findViewById(R.id.buttonPlay);

		// The play button background is a vertical gradient: darkerColor of colour 1 with factor
		// 0.9f, then colour 1, then colour 4. The gradient is rebuilt at each size change, so it
		// always spans the drawable's height.
		ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
			@Override
			public Shader resize(int width, int height) {
				return new LinearGradient(0, 0, 0, height,
						new int[]{
								appHelpers.darkerColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 0.9f),
								Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),
								Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4())
						}, null, Shader.TileMode.REPEAT);
			}
		};

		PaintDrawable paint = new PaintDrawable();
		paint.setShape(new OvalShape());
		paint.setShaderFactory(shaderFactory);
		LinearLayout baseButton = (LinearLayout) object.findViewById(R.id.playBackGround);
		appHelpers.setBackgroundDrawableToObject(baseButton, paint);

		LinearLayout playConture = (LinearLayout) object.findViewById(R.id.playConture);
		PaintDrawable paint1 = new PaintDrawable();
		paint1.setShape(new OvalShape());
		// The ring and centre ovals use a darker colour 4 and plain colour 4, each applied as an
		// SRC_ATOP colour filter.
		paint1.setColorFilter(
				appHelpers.darkerColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()), 0.9f),
				PorterDuff.Mode.SRC_ATOP);
		appHelpers.setBackgroundDrawableToObject(playConture, paint1);


		LinearLayout playCenter = (LinearLayout) object.findViewById(R.id.playCenter);
		PaintDrawable paint2 = new PaintDrawable();
		paint2.setShape(new OvalShape());
		paint2.setColorFilter(
				Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()),
				PorterDuff.Mode.SRC_ATOP);
		appHelpers.setBackgroundDrawableToObject(playCenter, paint2);


		imageLoader.DisplaySVG(
				String.format("%s/templates/%s/audio_play.svg",
						appHelpers.getSession("themeUrl", activity),
						BizInfo.BizProperty.themeObject.getBiz_theme_name()
				),
				"audio_play.svg", buttonPlay,
				String.format("theme/%s",
						BizInfo.BizProperty.themeObject.getBiz_theme_name()
				), BizInfo.BizProperty.themeObject.getBiz_theme_color3(),
				36, 36);

		buttonStopPlay = (ImageView) object.findViewById(R.id.buttonStopPlay);
		imageLoader.DisplaySVG(
				String.format("%s/templates/%s/audio_pause.svg",
						appHelpers.getSession("themeUrl", activity),
						BizInfo.BizProperty.themeObject.getBiz_theme_name()
				),
				"audio_pause.svg", buttonStopPlay,
				String.format("theme/%s",
						BizInfo.BizProperty.themeObject.getBiz_theme_name()
				), BizInfo.BizProperty.themeObject.getBiz_theme_color3(),
				36, 36);

		// Final copies keep this element's own pause button and progress bar, since the fields are
		// rebound whenever another audio element takes over the player.
		final ImageView elementStopPlay = buttonStopPlay;
		final ProgressBar elementSeekBar = playSeekBar;
		buttonPlay.setTag(elementPosition);
		buttonPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				workingElement = responseLevel.get((int) v.getTag());
				// getBool2() == 1 plays the ld_big_info URL in the app; any other value opens that
				// URL externally.
				if (workingElement.getBool2()==1){
					// A play button other than the bound one means another audio element. Playback
					// is paused, the player released and the fields rebound, and a new player is
					// built from this element's URL. workingElement was reset just above, which is
					// what lets initializeMediaPlayer read the right URL.
					if (v != buttonPlay) {
						stopPlaying();
						((extendLayouts)getActivity()).player.release();
						buttonPlay = (ImageView) v;
						buttonStopPlay = elementStopPlay;
						playSeekBar = elementSeekBar;
						playerStarts = true;
						initializeMediaPlayer();
					}
					startPlaying();
				} else {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(workingElement.getLd_big_info()));
					startActivity(browserIntent);
				}
			}
		});

		// Every pause button acts on the currently bound fields, not on the element it belongs to.
		buttonStopPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopPlaying();
			}
		});
		
	}
	
	/** This method START MUSIC PLAYING  */
	private void startPlaying() {
		// First play, or play after rebinding, prepares asynchronously, and the prepared listener
		// starts playback and swaps the buttons. A play tap while already playing does nothing. A
		// second tap before preparation finishes makes prepareAsync throw IllegalStateException,
		// which is caught here.
		if(playerStarts){
			if(!((extendLayouts)getActivity()).player.isPlaying())
				try {
					((extendLayouts)getActivity()).player.prepareAsync();
					((extendLayouts)getActivity()).player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				        public void onPrepared(MediaPlayer mp) {
				            mp.start();
				            changeToPauseButtons();
				        }
				    });
				} catch (Exception e) {
					e.printStackTrace();
				}
		}else{
			// After a pause or completion, start() resumes; after completion it restarts from the
			// beginning, as MediaPlayer does.
			changeToPauseButtons();
			((extendLayouts)getActivity()).player.start();
		}
	}
	
	/** This method PAUSING THE MUSIC */
	private void stopPlaying() {
		// Acts only while playing. It sets playerStarts to false so the next play tap resumes
		// instead of preparing again.
		if (((extendLayouts)getActivity()).player.isPlaying()) {
			playerStarts=false;
			((extendLayouts)getActivity()).player.pause();
			changeToPlayButtons();
		}
	}
	
	/** This method CHANGE TO PLAY BUTTON */
	private void changeToPlayButtons() {
		// The buttons stay null until an audio element binds them; the catch keeps a null from
		// escaping.
		try{
			buttonStopPlay.setVisibility(View.GONE);
			buttonPlay.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** This method CHANGE TO PAUSE BUTTON */
	private void changeToPauseButtons() {
		try{
			buttonStopPlay.setVisibility(View.VISIBLE);
			buttonPlay.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** This method CUE THE MUSIC PLAYER media preparation prevent blocking the caller's UI thread */
	private void initializeMediaPlayer() {
		((extendLayouts)getActivity()).player = new MediaPlayer();
		((extendLayouts)getActivity()).player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// If setDataSource fails, the player stays idle, and the later prepareAsync throws inside
		// startPlaying's catch.
		try {
			((extendLayouts)getActivity()).player.setDataSource(workingElement.getLd_big_info());
		} catch (Exception e) {
			e.printStackTrace();
		}
		((extendLayouts)getActivity()).player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// The percentage goes to whichever progress bar is bound when the callback fires.
				playSeekBar.setSecondaryProgress(percent);
				Log.i("Buffering", "" + percent);
			}
		});
		((extendLayouts)getActivity()).player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// After completion the next play tap calls start() directly instead of preparing
				// again.
				playerStarts = false;
				changeToPlayButtons();
			}
		});
	}
	
	/** PART from elements related to var and matrixes */
	private void manageAttribute(int attrID, String selectedID) {
		// call manageAttributes without view because it is not necessary
		manageAttribute(attrID, null, selectedID, null, "");
	}

	// The two-argument overload passes a null view, so clicks always take the update branch.
	// Registration happens only during a build, with a view and either no preselection or a single
	// value, and adds one entry to selectedAttributes. An update changes a selection, refilters
	// the master matrix into the temp matrix, fills in values forced by a single remaining
	// variant, rebuilds validAttrValues and redraws the other attribute views.
	private void manageAttribute(int attrID, Object view, String selectedID, ArrayList<ValueObject> attrValues, String eType) {
		// register a new attribute element (nothing preselected or a single value)
		if((selectedID.equals("") || (attrValues != null && attrValues.size() == 1)) && view != null){
			//save view
			HashMap<String, Object> attrData = new HashMap<>();
			// Keeping the view, the value list and the element lets later updates redraw this
			// attribute without building it again.
			attrData.put("view", view);
			attrData.put("attrArray", attrValues);
			attrData.put("selectedID", selectedID);
			attrData.put("selectedType", eType);
			attrData.put("workingElement", workingElement);
			attrData.put("attrID", attrID);
			selectedAttributes.getAttributesArray().add(attrData);
		}else {
			boolean unSelect = false;
			int numberOfElements = 0;
			HashMap<String, Object> attr = new HashMap<>();
			// Finds the registered attribute whose value list contains the clicked id and
			// remembers how many values it has. If the id appears in more than one list, the last
			// match wins.
			for (int i = 0; i < selectedAttributes.getAttributesArray().size(); i++) {
				HashMap<String, Object> currentHashMap = selectedAttributes.getAttributesArray().get(i);
				ArrayList<ValueObject> attrArray = (ArrayList<ValueObject>) currentHashMap.get("attrArray");
				for (int j = 0; j < attrArray.size(); j++) {
					ValueObject currentValue = attrArray.get(j);
					if (currentValue.getValId() == Integer.parseInt(selectedID)) {
						numberOfElements = attrArray.size();
						attr = currentHashMap;
					}
				}
			}
			// Tapping the value that is already selected clears it, but only for attributes with
			// several values; a single-value attribute cannot be cleared. Any other value becomes
			// the new selection.
			if (attr.get("selectedID").equals(selectedID)) {
				if (numberOfElements > 1) {
					attr.put("selectedID", "");
					unSelect = true;
				}
			} else {
				for (int i = 0; i < selectedAttributes.getAttributesArray().size(); i++) {
					HashMap<String, Object> currentHashMap = selectedAttributes.getAttributesArray().get(i);
					// attrID was stored boxed as an Integer, so equals with the boxed int
					// parameter matches.
					if (currentHashMap.get("attrID").equals(attrID)) {
						currentHashMap.put("selectedID", selectedID);
					}
				}
			}
			//clear temp matrix
			tempMatrix.getVariationsArray().clear();

			//compare master and set temp
			for (int i = 0; i < masterMatrix.getVariationsArray().size(); i++) {
				VariationObject masterVariant = masterMatrix.getVariationsArray().get(i);
				ArrayList<HashMap<String, Object>> attributes = masterVariant.getAttributesArray();
				boolean goodToAdd = true;
				for (int x = 0; x < attributes.size(); x++) {
					HashMap<String, Object> oneAttr = attributes.get(x);
					HashMap<String, Object> oneSelected = new HashMap<>();
					for (int j = 0; j < selectedAttributes.getAttributesArray().size(); j++) {
						HashMap<String, Object> currentHashMap = selectedAttributes.getAttributesArray().get(j);
						if (oneAttr.containsKey(String.valueOf(currentHashMap.get("attrID")))) {
							oneSelected = currentHashMap;
						}
					}

					if (oneSelected.size() > 0 && !oneSelected.get("selectedID").equals("")) {
						if (!oneAttr.containsValue(String.valueOf(oneSelected.get("selectedID")))) {
							goodToAdd = false;
						}
					}
				}
				if (goodToAdd) {
					tempMatrix.getVariationsArray().add(masterVariant);
				}
			}

			//autocheck attributes
			if (tempMatrix.getVariationsArray().size() == 1) {
				for (Map<String, Object> var : selectedAttributes.getAttributesArray()) {
					String key = String.valueOf(var.get("attrID"));
					Object value = var.get("selectedID");
					if ("".equals(value)) {
						VariationObject tempVariant = tempMatrix.getVariationsArray().get(0);
						ArrayList<HashMap<String, Object>> attributes = tempVariant.getAttributesArray();
						for (int x = 0; x < attributes.size(); x++) {
							HashMap<String, Object> oneAttr = attributes.get(x);
							if (oneAttr.containsKey(key)) {
								var.put("selectedID", String.valueOf(oneAttr.get(key)));
							}
						}
					}
				}
			}

			//manage valid attributes
			validAttrValues = new HashMap<>();
			for (int i = 0; i < tempMatrix.getVariationsArray().size(); i++) {
				VariationObject tempVariant = tempMatrix.getVariationsArray().get(i);
				ArrayList<HashMap<String, Object>> attributes = tempVariant.getAttributesArray();
				for (int x = 0; x < attributes.size(); x++) {
					HashMap<String, Object> oneAttr = attributes.get(x);
					Map.Entry<String, Object> entry = oneAttr.entrySet().iterator().next();
					validAttrValues.put(
							String.format(
									"%s-%s",
									entry.getKey(),
									entry.getValue()
							), ""
					);
				}
			}

			// The redraws pass selected = true, so values not in validAttrValues are dimmed and
			// lose their listener. The loop leaves workingElement on the last refreshed element.
			for (Map<String, Object> vars : selectedAttributes.getAttributesArray()) {
				String key = vars.get("attrID").toString();
				// refill every other attribute, and the current one only when it was unselected
				if (!key.equals(String.valueOf(attrID)) || unSelect) {
					workingElement = (PTBizLevelData) vars.get("workingElement");
					// We select against workingElement.getLd_type() and then
					// use the appropriate fill function
					switch (workingElement.getLd_type()) {
						case "color_attr":
							element_color_attr_fill((View) vars.get("view"), workingElement.getAttributesValuesArray(), true);
							break;
						case "list_attr":
							element_list_attr_fill((View) vars.get("view"), workingElement.getAttributesValuesArray(), true);
							break;
					}
				}
			}
		}
	}
	
	/** Change price */
	private void updateProductPrice() {
		// One remaining variant adds its surcharge to the base price: base 20 with surcharge "5.5"
		// gives 25.5, shown as "25.50". Zero or several variants fall back to the base price.
		if (tempMatrix.getVariationsArray().size() == 1) {
			VariationObject selectedVariant = tempMatrix.getVariationsArray().get(0);
			productPriceVariants = productPrice + Float.valueOf(selectedVariant.getVariationSurcharge());
		}else {
			productPriceVariants = productPrice;
		}
		element_shop_button_set_text();
	}

	/** pause web views */
	@Override
	public void onPause() {
		// WebView.onPause is called through reflection on each non-null web view field, and
		// failures are only logged; super.onPause runs afterwards.
		if(webView!=null){
		    try {
		        Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
		    } catch(Exception e) {
				if(e.getMessage()!=null)
					Log.e("error", e.getMessage());
		    }
		}
		
		if(webViewAudio!=null){
		    try {
		        Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webViewAudio, (Object[]) null);
		    } catch(Exception e) {
				if(e.getMessage()!=null)
					Log.e("error", e.getMessage());
		    }
		}
		super.onPause();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Undoes the chrome changes onCreateView made for modules 9, 3 and 29. The floating shop
		// button is hidden for every module.
		if(modID.equals("9") || modID.equals("3") || modID.equals("29")) {
			showTopMenuButtons();
			LinearLayout floatingspace = getActivity().findViewById(R.id.floatingspace);
			if (floatingspace != null)
			floatingspace.setVisibility(View.VISIBLE);
		}
		getActivity().findViewById(R.id.floatingButton).setVisibility(View.GONE);
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}

	// Holding the fragment weakly lets it be collected while messages are still queued. A message
	// that arrives after collection or detach, when getActivity() is null, is dropped.
	private static class mainHandler extends Handler {
		private final WeakReference<Info_Fragment> myClassWeakReference;

		public mainHandler(Info_Fragment myClassInstance) {
			myClassWeakReference = new WeakReference<Info_Fragment>(myClassInstance);
		}

		@Override
		public void handleMessage(Message msg) {
			Info_Fragment myClass = myClassWeakReference.get();
			if (myClass != null && myClass.getActivity() != null) {
				// Code 0 means the worker failed, 1 and 2 render from the cache through fillList,
				// and 3 renders the online result. Code 2 logs exceptions from fillList here,
				// while code 1 lets them propagate.
				if (msg.what == 0) {
					appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id),
							myClass.apiError, "error");
					((extendLayouts) myClass.getActivity()).globalGoBack(true);
				}
				if (msg.what == 1) {
					myClass.fillList();
				}
				if (msg.what == 2) {
					try {
						myClass.fillList();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (msg.what == 3) {
					myClass.fillListOnline();
				}
				super.handleMessage(msg);
			}
		}
	}
	
	// Stored as the tag of each attribute value view: the index into the attribute's value list
	// and the row id as text.
	public static class ViewHolder {
		public int position;
		public String id;
	}

	/** getJSON job */
	@Override
	public void getJSON(int task_id, String apiResult){
		super.getJSON(task_id,apiResult);
		// A null result from download task DOWNLOAD_FILE means failure and shows the communication error.
		if(task_id == DOWNLOAD_FILE){
			// A non-null result from the PDF download task is passed to
			// documentsManager.openDocument as a PDF.
			if(apiResult!=null)
				documentsManager.openDocument(apiResult, "pdf", getActivity());
			else
				appHelpers.mess(getActivity(), (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id),
						getResources().getString(R.string.comunication_error), "error");
		}
	}
}
