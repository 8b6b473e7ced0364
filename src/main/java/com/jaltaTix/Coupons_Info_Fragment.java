/*
 * Shows one coupon's details inside a host activity that it always casts to extendLayouts, and
 * lets the user claim it. When opened from a push, onCreateView fetches the coupon list on a
 * background thread and posts message 4, so startCoupon runs on the main thread with the first
 * entry; otherwise the coupon comes from the arguments and startCoupon runs at once. startCoupon
 * fills the views and looks up the redeem code in the local tbl_coupons table to choose between
 * the claim button and the code/QR panel. btn_claim either sends a free claim to the server, after
 * which the handler inserts or deletes the tbl_coupons row, or adds a priced coupon to the cart.
 * Worker threads never touch views: they set fields such as apiError, redeemDate and
 * responseCouponsArray and post message codes 0 to 4 to mainHandler.
 */
package com.jaltaTix;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo.BizProperty;
import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTCouponObject;
import com.global.QRCodeHelper;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

import user.userData;

public class Coupons_Info_Fragment extends extendBaseFragment {

	/*
	 * Variable for this specific class
	 */
	private final mainHandler handler = new mainHandler(this);
	/**
	 * Coupon being shown, set from the "coupon_data" argument or from the first fetched entry;
	 * startCoupon and btn_claim dereference it, so it must be set before either runs.
	 */
	PTCouponObject responseCoupons;
	ArrayList<HashMap<String, Object>> responseLevel = new ArrayList<HashMap<String, Object>>();
	LinkedList<HashMap<String, String>> responseNews = new LinkedList<HashMap<String, String>>();
	/**
	 * These views are looked up on the host activity, not in this fragment's layout, so they
	 * outlive the fragment; onDetach clears them.
	 */
	TextView cuponCodeNumber, cuponCodeLabel, unclaimBtn;
	ImageView qrCode;
	RelativeLayout floatingButton, cuponCodeLayout;
	/**
	 * Code shown as text and encoded by drawQR; startCoupon resets it to empty and fills it only
	 * for a stored coupon, and btn_claim builds it for a free claim.
	 */
	String redeemCode;
	int position;
	/**
	 * Redeem time as a numeric string, read from tbl_coupons or the server; Long.valueOf parses
	 * it, so it must be empty or digits.
	 */
	String redeemDate;
	/**
	 * True means the full description may be collapsed; the first layout pass clears it, and the
	 * see-more button toggles it.
	 */
	boolean expandable = true;
	RelativeLayout main_transparent;
	/**
	 * Filled only by the push path; message 4 shows its first entry.
	 */
	ArrayList<PTCouponObject> responseCouponsArray = new ArrayList<PTCouponObject>();

	/*
	 * Functions Overrides
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		mainLayout = inflater.inflate(R.layout.frame_cupon_full, container,
				false);
		activity = (Activity) mainLayout.getContext();
		myInflater = inflater;
		db = new dbUtils(activity);
		ordObject = new OrderObject(activity);
		// Copied from the host here and written back in onPause, so a claim made on this screen
		// reaches the host.
		workingOnLocal = ((extendLayouts) getActivity()).workingOnLocal;

		showNested(false);
        hideTopMenuButtons();

		Bundle bundle = getArguments();
		// Only the exact value "1" takes the fetch path; getArguments must not be null, or
		// getString throws.
		if (bundle.getString("frompush") != null
				&& bundle.getString("frompush").equals("1")) {
			fillBundele();
			new Thread(new Runnable() {
				public void run() {
					try {
						// Runs off the main thread, so the list is stored in a field and shown
						// only once message 4 reaches the handler.
						responseCouponsArray = appApi.get_coupons(biz_id, "-1", "",
								md_parent, activity);
						handler.sendEmptyMessage(4);
					} catch (Exception e) {
						// Any failure, not only I/O, becomes the communication error; message 0
						// shows it and leaves the screen.
						apiError = activity.getResources().getString(
								R.string.comunication_error);
						handler.sendEmptyMessage(0);
					}
				}
			}).start();

		} else {
			responseCoupons = (PTCouponObject) bundle
					.getSerializable("coupon_data");

			// The coupon is already in hand, so the screen is filled synchronously with no handler
			// round trip.
			startCoupon();
		}
		return mainLayout;
	}

	/**
	 * Fills every view from responseCoupons and decides the claimed or unclaimed state; it touches
	 * views, so it must run on the main thread, either from onCreateView or from message 4.
	 */
	public void startCoupon() {
		myImageLoader ImageLoader = new myImageLoader(activity);
		TextView cuponClaimed = (TextView) mainLayout
				.findViewById(R.id.cuponClaimed);
		TextView cuponHeader = (TextView) mainLayout
				.findViewById(R.id.cuponHeader);
		TextView cuponShortDescription = (TextView) mainLayout
				.findViewById(R.id.cuponShortDescription);
		TextView timeLeft = (TextView) mainLayout.findViewById(R.id.timeLeft);
		TextView timeLabel = (TextView) mainLayout.findViewById(R.id.timeLabel);
		TextView hours = (TextView) mainLayout.findViewById(R.id.hours);
		TextView hoursLabel = (TextView) mainLayout
				.findViewById(R.id.hoursLabel);
		TextView disclaimer = (TextView) mainLayout.findViewById(R.id.disclaimer);
		TextView disclaimerLabel = (TextView) mainLayout
				.findViewById(R.id.disclaimerLabel);
		TextView full_description = (TextView) mainLayout.findViewById(R.id.full_description);
		TextView full_descriptionLabel = (TextView) mainLayout
				.findViewById(R.id.full_descriptionLabel);
		TextView terms = (TextView) mainLayout.findViewById(R.id.terms);
		TextView termsLabel = (TextView) mainLayout
				.findViewById(R.id.termsLabel);

		// Looked up on the activity because the code panel belongs to the host layout; startCoupon
		// stores these in fields so the handler and onDetach can reach them.
		cuponCodeNumber = (TextView) getActivity().findViewById(
				R.id.cuponCodeNumber);
		qrCode = (ImageView) getActivity().findViewById(R.id.qrCode);
		cuponCodeLabel = (TextView) getActivity()
				.findViewById(R.id.cuponCodeLabel);

		ImageView imageFile, cuponCut;
		TextView cuponType, btnSeeMore;
		View gradientShade, seperetLine, header_view;
		TextView okButton = (TextView) mainLayout.findViewById(R.id.btn_ok);
		TextView unclaimBtn = (TextView) getActivity().findViewById(R.id.unclaimBtn);

		ImageView floatingButtonIcon = (ImageView) getActivity().findViewById(
				R.id.floatingButtonIcon);
		floatingButton = (RelativeLayout) getActivity().findViewById(
				R.id.floatingButton);
		main_transparent = (RelativeLayout) mainLayout
				.findViewById(R.id.main_transparent);
		btnSeeMore = (TextView) mainLayout.findViewById(R.id.btnSeeMore);
		LinearLayout floatingspace = (LinearLayout) getActivity().findViewById(
				R.id.floatingspace);
		// The floatingspace strip is hidden while this screen is open; onDetach makes it visible
		// again.
		if (floatingspace != null) {
			floatingspace.setVisibility(View.GONE);
		}

		header_view = myInflater.inflate(R.layout.header_coupon, null, false);
		imageFile = (ImageView) header_view.findViewById(R.id.imgProductBox);
		cuponType = (TextView) header_view.findViewById(R.id.cuponType);
		gradientShade = header_view.findViewById(R.id.gradientShade);
		if (gradientShade != null) {
			// Shade over the header image, from half-opaque black (alpha 0x80) at the top to
			// transparent at the bottom.
			GradientDrawable gd = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0x80000000, Color.TRANSPARENT });
			gd.setCornerRadius(0f);
			appHelpers.setBackgroundDrawableToObject(gradientShade, gd);
		}
		setMainHeader(header_view, 0);
		cuponCut = (ImageView) mainLayout.findViewById(R.id.cuponCut);
		seperetLine = mainLayout.findViewById(R.id.seperetLine);

		// An empty type hides the badge; the text and colours below are still set, at no visible
		// cost.
		if (responseCoupons.getType().trim().equals("")) {
			cuponType.setVisibility(View.GONE);
		}
		cuponType.setText(String.format("%s", responseCoupons.getType().trim()));
		cuponType.setTextColor(Color.parseColor(appHelpers.headerColor(BizProperty.themeObject.getBiz_theme_color1())));
		cuponType.setBackgroundColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));
		// Each replaceAll pair drops a backslash in front of a quote, so It\'s becomes It's; the
		// same unescaping is used for every server text in this class.
		cuponClaimed.setText(String.format("%s  %s ",
				responseCoupons.getNumberOfClaims().trim()
						.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""),
				getResources().getString(R.string.menu_label_116)));
		cuponClaimed.setTextColor(appHelpers.transColor(BizProperty.themeObject
						.getBiz_theme_color2()));
		cuponHeader.setText(String.format("%s", responseCoupons.getHeader()
				.trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
		cuponHeader.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));

		cuponShortDescription.setText(String.format("%s", responseCoupons
				.getShortDescription().trim().replaceAll("\\\\'", "'")
				.replaceAll("\\\\\"", "\"")));
		cuponShortDescription
				.setTextColor(Color.parseColor(BizProperty.themeObject
						.getBiz_theme_color2()));

		floatingButtonIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_claim();
			}
		});

		setMainLabel(String.format("%s",
				responseCoupons.getHeader().trim().replaceAll("\\\\'", "'")
						.replaceAll("\\\\\"", "\"")));
		timeLabel.setText(getResources().getString(R.string.menu_label_117));
		hoursLabel.setText(getResources().getString(R.string.menu_label_118));
		disclaimerLabel.setText(getResources().getString(R.string.menu_label_119));
		full_descriptionLabel.setText(getResources().getString(R.string.menu_label_120));
		termsLabel.setText(getResources().getString(R.string.menu_label_121));

		// Expected as yyyy-MM-dd; any other form fails the parse below.
		String elementDescription = responseCoupons.getDate().trim();
		
		// Number of stored rows with this redeem code, as a string. A null code looks up "-1".
		// Only "1" counts as claimed: "0" or any larger count takes the unclaimed branch.
		String exist = db.dbGetString(String.format("select count(redeem_code) from  tbl_coupons where redeem_code = '%s'",responseCoupons.getRedeem_code()!=null?responseCoupons.getRedeem_code().replace("'", "''"):"-1"));
		Calendar today = Calendar.getInstance();
		Calendar thatDay = Calendar.getInstance();
		// Defaults to now, so if parsing fails thatDay equals today, mins is 0 and the label keeps
		// the menu_label_122 text.
		Date mDate = today.getTime();

		SimpleDateFormat sdf;
		sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

		try {
			mDate = sdf.parse(elementDescription);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The claim icon is a themed SVG loaded from the theme URL and drawn at 50 by 50.
		ImageLoader.DisplaySVG(String.format("%s/templates/%s/claim.svg",
				appHelpers.getSession("themeUrl", activity), BizProperty.themeObject.getBiz_theme_name()), "claim.svg", floatingButtonIcon,
				String.format("theme/%s", BizProperty.themeObject.getBiz_theme_name()),
				appHelpers.headerColor(BizProperty.themeObject.getBiz_theme_color1()), 50, 50);

		thatDay.setTime(mDate);
		String dtData = getResources().getString(R.string.menu_label_122);
		timeLeft.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
		
		// Minutes from now to the start of the parsed day, because the parsed date has no time
		// part; integer division truncates toward zero, so a past date gives zero or less and
		// skips the countdown.
		long mins = ((thatDay.getTimeInMillis() - today.getTimeInMillis()) / 1000 / 60);
		mins = Math.round(mins);
		// Each unit takes the previous one and divides it down, truncating. For example, now at
		// 10:00 and a date three days ahead give 3720 minutes, then 62 hours, then 2 days, shown
		// as "2 days (date)". Exactly 1 of a unit gets no "s".
		if (mins > 0) {
			timeLeft.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
			String multyTime = "";
			if(mins>1) multyTime = "s";
			dtData = String.format("%s minute%s", mins,multyTime);
			if (mins>=60){
				mins = Math.round((mins/60));
				if(mins>1) multyTime = "s";
					else multyTime = "";
				dtData = String.format("%s hour%s", mins,multyTime);
				if (mins>=24){
					mins = Math.round((mins/24));
					if(mins>1) multyTime = "s";
					else multyTime = "";
					dtData = String.format("%s day%s", mins,multyTime);
				}
			}
			DateFormat df;
			// Country "1" gets month-first dates; every other value gets day-first.
			if (userData.country.equals("1"))
				df = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
			else
				df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

			dtData = String.format("%s (%s)", dtData, df.format(mDate));
		}

		redeemCode = "";
		cuponCodeLayout = (RelativeLayout) getActivity().findViewById(
				R.id.cuponCodeLayout);
		
		// Claimed: the code panel replaces the claim button, and the content's bottom margin grows
		// to clear the panel (220dp, or 300dp when the host layoutID is "1").
		if (exist.equals("1")) {
			// workingOnLocal is 1 after a claim made on this screen, and then the claim count is
			// hidden.
			if (workingOnLocal == 1)
				cuponClaimed.setVisibility(View.GONE);
			cuponCodeLayout.setVisibility(View.VISIBLE);
			floatingButton.setVisibility(View.GONE);
			int extraMargin = 220;
			if (((extendLayouts) getActivity()).layoutID.equals("1"))
				extraMargin = 300;
			((FrameLayout.LayoutParams) main_transparent.getLayoutParams()).bottomMargin = appHelpers.convertDpToPx(extraMargin);
			redeemCode = responseCoupons.getRedeem_code();
			redeemDate = db.dbGetString(String.format(
					"select redeem_date from  tbl_coupons where redeem_code = '%s'",
					String.valueOf(responseCoupons.getRedeem_code()).replace("'", "''")));
			cuponCodeLabel.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));

			cuponCodeNumber.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
			// A stored redeem time means the coupon is already used, so the panel shows that time
			// instead of the code, and the QR is hidden.
			if (!redeemDate.equals("")) {
				cuponCodeNumber.setText(appHelpers.getDateFromTimestamp(Long
						.valueOf(redeemDate)));
				cuponCodeLabel.setText(getResources().getString(R.string.menu_label_269));
				floatingButton.setVisibility(View.INVISIBLE);
				qrCode.setVisibility(View.GONE);
			} else if (appHelpers.isOnline(activity)) {
				new Thread(new Runnable() {
					public void run() {
						String rDate = "";
						try {
							rDate = appApi.get_is_redeemed(redeemCode,
									activity);
						} catch (IOException e) {

						}
						if (!rDate.equals("")) {
							// The server's redeem time is saved locally so the next open can skip
							// this request; message 2 then shows it.
							db.dbExecuteSQL(String
									.format("update tbl_coupons set redeem_date='%s' where redeem_code = '%s'",
											rDate.replace("'", "''"),
											String.valueOf(responseCoupons.getRedeem_code()).replace("'", "''")));
							redeemDate = rDate;
							handler.sendEmptyMessage(2);
						} else
							handler.sendEmptyMessage(3);
					}
				}).start();
			} else {
				// Offline and not known to be redeemed: the code and its QR are shown straight
				// away.
				cuponCodeNumber.setText(redeemCode);
				cuponCodeLabel.setText(getResources().getString(R.string.menu_label_123));
				drawQR();
			}
		} else {
			// Not claimed: the claim button shows, and a smaller 100dp margin keeps content clear
			// of it.
			cuponCodeLayout.setVisibility(View.GONE);
			floatingButton.setVisibility(View.VISIBLE);
			((FrameLayout.LayoutParams) main_transparent.getLayoutParams()).bottomMargin = appHelpers.convertDpToPx(100);
		}

		timeLeft.setText(String.format("%s", dtData));
		// Fill Timer data
		timeLabel.setTextColor(appHelpers.transColor(BizProperty.themeObject
				.getBiz_theme_color2()));
		

		seperetLine.setBackgroundColor(appHelpers.transColor(BizProperty.themeObject
				.getBiz_theme_color2()));
		// Hours, disclaimer, description and terms follow one rule: an empty value hides both the
		// value and its label.
		if (responseCoupons.getHours().equals("")) {
			hours.setVisibility(View.GONE);
			hoursLabel.setVisibility(View.GONE);
		} else {
			hours.setText(String.format("%s",
					responseCoupons.getHours().trim().replaceAll("\\\\'", "'")
							.replaceAll("\\\\\"", "\"")));
			hours.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
			hoursLabel.setTextColor(appHelpers.transColor(BizProperty.themeObject
					.getBiz_theme_color2()));
		}
		// Fill Disclaimer data
		if (responseCoupons.getDisclaimer().equals("")) {
			disclaimer.setVisibility(View.GONE);
			disclaimerLabel.setVisibility(View.GONE);
		} else {
			disclaimer.setText(String
					.format("%s",
							responseCoupons.getDisclaimer().trim()
									.replaceAll("\\\\'", "'")
									.replaceAll("\\\\\"", "\"")));
			disclaimer.setTextColor(Color.parseColor(BizProperty.themeObject
							.getBiz_theme_color2()));
			disclaimerLabel.setTextColor(appHelpers.transColor(BizProperty.themeObject
					.getBiz_theme_color2()));
		}
		// Fill Description data

		if (responseCoupons.getFulldescription().equals("")) {
			full_description.setVisibility(View.GONE);
			full_descriptionLabel.setVisibility(View.GONE);
		} else {
			full_description.setText(String.format("%s",
					responseCoupons.getFulldescription().trim()
							.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));

			full_description.setTextColor(Color.parseColor(BizProperty.themeObject
					.getBiz_theme_color2()));
			full_descriptionLabel.setTextColor(appHelpers
					.transColor(BizProperty.themeObject
							.getBiz_theme_color2()));
			
			btnSeeMore.setText(getResources().getString(R.string.menu_label_325));
			btnSeeMore.setTextColor(Color.parseColor(BizProperty.themeObject
					.getBiz_theme_color3()));
					
			// Line counts exist only after layout, so the check waits for the first global layout.
			// Only that first pass, while expandable is still true, collapses text over 4 lines
			// and shows see-more. The listener then removes itself.
			full_description.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						
						@Override
						public void onGlobalLayout() {
							// Called when the view has got dimension
							// coordinates. We can enable now.
							if (expandable) {
								expandable = false;
								if (full_description.getLineCount() > 4) {
									btnSeeMore.setVisibility(View.VISIBLE);
									// A zero-duration animator applies maxLines 4 at once.
									ObjectAnimator
											.ofInt(full_description, "maxLines",
													4).setDuration(0).start();
								}
							}

							// Remove the callback so it doesn't get executed
							// over
							// and over
							full_description.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
					});

						
			// Expandable false means collapsed: a click expands to 999 lines, effectively no
			// limit, and a second click collapses back to 4. Each change animates over 100 ms, and
			// the label swaps between menu_label_380 and menu_label_325.
			btnSeeMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!expandable) {
						expandable = true;
						ObjectAnimator mAnimation = ObjectAnimator.ofInt(
								full_description, "maxLines", 999);
						mAnimation.setDuration(100).start();
						btnSeeMore.setText(getResources().getString(R.string.menu_label_380));
					} else {
						expandable = false;
						ObjectAnimator mAnimation = ObjectAnimator.ofInt(
								full_description, "maxLines", 4);
						mAnimation.setDuration(100).start();
						btnSeeMore.setText(getResources().getString(R.string.menu_label_325));
					}
				}
			});
		}
		// Fill Terms data
		if (responseCoupons.getTermsLink().equals("")) {
			terms.setVisibility(View.GONE);
			termsLabel.setVisibility(View.GONE);
		} else {
			terms.setClickable(true);
			terms.setMovementMethod(LinkMovementMethod.getInstance());
			// Final so the click listener below can capture it.
			final String apiURL = responseCoupons.getTermsLink().trim()
					.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");

			terms.setText(apiURL);
			terms.setPaintFlags(terms.getPaintFlags()
					| Paint.UNDERLINE_TEXT_FLAG);
			terms.setTextColor(Color.parseColor(BizProperty.themeObject
							.getBiz_theme_color3()));
			termsLabel.setTextColor(appHelpers.transColor(BizProperty.themeObject
					.getBiz_theme_color2()));

			terms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = apiURL;
					if (url != null) {
						if (!url.startsWith("http://")
								&& !url.startsWith("https://"))
							url = String.format("http://%s", url);
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(browserIntent);
					}
				}
			});
		}

		// The image comes from the talnonorUrl bizImages folder, is cached under bizImages/<biz
		// id> and is requested at 300 by 188.
		ImageLoader.DisplayImage(appHelpers.returnImageURL(String.format(
				"%s/bizImages/%s",
				appHelpers.getSession("talnonorUrl", activity), responseCoupons
						.getCouponImageName().trim()), responseCoupons
				.getCouponImageName().trim()), activity, imageFile,
				String.format("bizImages/%s",
								BizProperty.bizGeneralInfoData.getBiz_id()),
				300, 188, false);

		okButton.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));
		// For a stored coupon the claim button stays hidden, and the unclaim button shows only
		// when the price is exactly "0".
		if (exist.equals("1")) {
			floatingButton.setVisibility(View.GONE);
			if (responseCoupons.getPrice().equals("0")) unclaimBtn.setVisibility(View.VISIBLE);
			else unclaimBtn.setVisibility(View.GONE);
		}
		
		// A price of "0" gets the menu_label_270 text; any other string is shown with the currency
		// appended.
		if (responseCoupons.getPrice().equals("0"))
			okButton.setText(getResources().getString(R.string.menu_label_270));
		else
			okButton.setText(String.format("%s %s", responseCoupons.getPrice(), BizProperty.get_ess_currency()));

		// btn_claim reads this tag as the coupon id, so claiming needs startCoupon to have run
		// first.
		floatingButton.setTag(responseCoupons.getRecordId());


		((extendLayouts) this.getActivity()).closePB();
	}

	/**
	 * Runs from the floating claim icon. Free coupons, with price exactly "0", are claimed through
	 * the server; any other price goes to the cart unless the business flag marks an admin.
	 */
	public void btn_claim() {

		final String itemName;
		final String couponID;

		// Offline only shows the error toast: no dialog opens and no state changes.
		if (!appHelpers.isOnline(activity)) {
			appHelpers.mess(activity,
					(ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id),
					getResources().getString(R.string.menu_label_230), "error");
		} else {
			couponID = floatingButton.getTag().toString();
			((extendLayouts) this.getActivity()).pd = ProgressDialog.show(
					activity, "", getResources().getString(R.string.menu_label_26), true,
					false);

			if (responseCoupons.getPrice().equals("0")) {

				final HashMap<String, String> spiFields = new HashMap<String, String>();
				Long tsLong = System.currentTimeMillis() / 1000;
				// An existing redeem code is reused. Otherwise the code is the record id plus the
				// last 8 digits of the current Unix seconds, so record 57 at seconds "1234567890"
				// gets "5734567890". This needs at least 8 digits.
				if (responseCoupons.getRedeem_code()!=null && !responseCoupons.getRedeem_code().equals("")){
					redeemCode = responseCoupons.getRedeem_code();
				}else
				redeemCode = String.format("%s%s",
						responseCoupons.getRecordId(), tsLong.toString()
								.substring(tsLong.toString().length() - 8));

				itemName = responseCoupons.getHeader().trim()
						.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
				// Order fields sent with the claim: one free unit of this item, carrying the
				// redeem code.
				spiFields.put("itmName", itemName);
				spiFields.put("quantity", "1");
				spiFields.put("price", "0");
				spiFields.put("item_id", String.valueOf(responseCoupons
						.getItem_id()));
				spiFields.put("redeemCode", redeemCode);

				new Thread(new Runnable() {
					public void run() {
						try {
							// The server's answer goes into apiError; only the exact string "ok"
							// counts as success (message 1). Any other text is shown as the error
							// by message 0.
							apiError = appApi.claim_coupon(BizProperty.bizGeneralInfoData
											.getBiz_id(), couponID, spiFields,
									"0", BizProperty.get_ess_currency(), redeemCode, activity);
						} catch (IOException e) {
							apiError = activity.getResources().getString(
									R.string.comunication_error);
						}
						if (apiError.equals("ok"))
							handler.sendEmptyMessage(1);
						else
							handler.sendEmptyMessage(0);
					}
				}).start();
			} else {

				// Admin users get a snackbar and nothing is added to the cart.
				if (BizProperty.get_is_admin()){
					((extendLayouts) this.getActivity()).closePB();
					appHelpers.showSnackBar(getActivity().findViewById(R.id.container_main), getResources().getString(R.string.real_customers));
				}
				else {
					// fillProductCoupon must run before addToCart so that the cart receives this
					// coupon.
					OrderObject.fillProductCoupon(responseCoupons);
					OrderObject.addToCart();
					updateCartIcon();
					((extendLayouts) this.getActivity()).closePB();
					Intent i = new Intent(activity, ActionPopUp.class);
					Bundle b = new Bundle();
					b.putString("Label", getResources().getString(R.string.menu_label_240));
					b.putString("Layout", "purchase");
					i.putExtras(b);
					// Request code 1; onActivityResult acts on the result code only.
					startActivityForResult(i, 1);
					activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
				}
			}
		}
	}

	/*
	 * Handles the results posted by the worker threads
	 */
	private static class mainHandler extends Handler {
		/**
		 * A weak reference, so a pending message does not keep a closed fragment alive. Each
		 * message is dropped once the fragment is collected or has no activity.
		 */
		private final WeakReference<Coupons_Info_Fragment> myClassWeakReference;

		public mainHandler(Coupons_Info_Fragment myClassInstance) {
			myClassWeakReference = new WeakReference<Coupons_Info_Fragment>(
					myClassInstance);
		}

		@Override
		public void handleMessage(Message msg) {
			String SQL;
			Coupons_Info_Fragment myClass = myClassWeakReference.get();
			if (myClass != null && myClass.getActivity() != null) {
				// Error: shows apiError, closes the progress dialog and leaves the screen.
				if (msg.what == 0) {
					appHelpers.mess(myClass.activity,
							(ViewGroup) myClass.mainLayout
									.findViewById(R.id.custom_toast_layout_id),
							myClass.apiError, "error");
					((extendLayouts) myClass.getActivity()).closePB();
					((extendLayouts) myClass.getActivity()).globalGoBack(true);

				}

				// The server accepted the claim. With no local row for the coupon's redeem code,
				// the handler inserts one; with any row present, it deletes the row for that code.
				// In both cases the screen closes after 2 seconds.
				if (msg.what == 1) {
					myClass.db = new dbUtils(myClass.activity);
					if (myClass.db.dbGetString(
							String.format("select count(redeem_code) from  tbl_coupons where redeem_code = '%s'",
											myClass.responseCoupons.getRedeem_code()!=null?myClass.responseCoupons.getRedeem_code().replace("'", "''"):"-1"))
							.equals("0")) {

						// The server's claim count plus one is stored; parseInt throws if the
						// count is not an integer string.
						int claimed = Integer.parseInt(myClass.responseCoupons
								.getNumberOfClaims());
						claimed++;
						// Text columns are unescaped and then get their single quotes doubled
						// inside quoted literals. Price, vat and item_id go through sqlNumber, so
						// they may appear unquoted. The redeem code is the field built by
						// btn_claim.
						SQL = String
								.format("INSERT INTO tbl_coupons "
										+ "(cou_id,cou_biz_id,cou_type,cou_laimed,cou_header,cou_image,cou_description,"
										+ "cou_timeLeft,cou_hours,cou_disclaimer,cou_fulldescription,cou_terms,cou_enddate,"
										+ "cou_bizIcon,cou_cat_name,cou_long,cou_lati,cou_call,cou_sms,cou_email,cou_bizShortName,"
										+ "price,vat,item_id,redeem_code ) "
										+ "VALUES "
										+ "( '%s','%s','%s','%s','%s','%s','%s','%s','%s',"
										+ "'%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s',"
										+ "'%s',%s,%s,%s,'%s')",
										myClass.responseCoupons
												.getRecordId()
												.trim()
												.replaceAll("\\\\'", "'")
												.replaceAll("\\\\\"", "\"")
												.replaceAll("'", "''"),
										myClass.responseCoupons
												.getBizId()
												.trim()
												.replaceAll("\\\\'", "'")
												.replaceAll("\\\\\"", "\"")
												.replaceAll("'", "''"),
										myClass.responseCoupons.getType()
												.replace("'", "''"),
										claimed,
										myClass.responseCoupons
												.getHeader()
												.trim()
												.replaceAll("\\\\'", "'")
												.replaceAll("\\\\\"", "\"")
												.replaceAll("'", "''"),
										myClass.responseCoupons
												.getCouponImageName()
												.trim()
												.replaceAll("\\\\'", "'")
												.replaceAll("\\\\\"", "\"")
												.replaceAll("'", "''"),
										myClass.responseCoupons
												.getShortDescription()
												.trim()
												.replaceAll("\\\\'", "'")
												.replaceAll("\\\\\"", "\"")
												.replaceAll("'", "''"),
										myClass.responseCoupons
												.getTimeLeft()
												.trim()
												.replaceAll("\\\\'", "'")
												.replaceAll("\\\\\"", "\"")
												.replaceAll("'", "''"),
										myClass.responseCoupons
												.getHours()
												.trim()
												.replaceAll("\\\\'", "'")
												.replaceAll("\\\\\"", "\"")
												.replaceAll("'", "''"),
										myClass.responseCoupons
												.getDisclaimer()
												.trim()
												.replaceAll("\\\\'", "'")
												.replaceAll("\\\\\"", "\"")
												.replaceAll("'", "''"),
										myClass.responseCoupons
												.getFulldescription()
												.trim()
												.replaceAll("\\\\'", "'")
												.replaceAll("\\\\\"", "\"")
												.replaceAll("'", "''"),
										myClass.responseCoupons
												.getTermsLink()
												.trim()
												.replaceAll("\\\\'", "'")
												.replaceAll("\\\\\"", "\"")
												.replaceAll("'", "''"),
										myClass.responseCoupons
												.getDate()
												.trim()
												.replaceAll("\\\\'", "'")
												.replaceAll("\\\\\"", "\"")
												.replaceAll("'", "''"),
										myClass.responseCoupons
												.getIconImageName()
												.trim()
												.replaceAll("\\\\'", "'")
												.replaceAll("\\\\\"", "\"")
												.replaceAll("'", "''"),
										myClass.responseCoupons
												.getCategoryName()
												.trim()
												.replaceAll("\\\\'", "'")
												.replaceAll("\\\\\"", "\"")
												.replaceAll("'", "''"),
										myClass.responseCoupons
												.getLongi()
												.trim()
												.replaceAll("\\\\'", "'")
												.replaceAll("\\\\\"", "\"")
												.replaceAll("'", "''"),
										myClass.responseCoupons
												.getLati()
												.trim()
												.replaceAll("\\\\'", "'")
												.replaceAll("\\\\\"", "\"")
												.replaceAll("'", "''"),
										myClass.responseCoupons
												.getPhone()
												.trim()
												.replaceAll("\\\\'", "'")
												.replaceAll("\\\\\"", "\"")
												.replaceAll("'", "''"),
										myClass.responseCoupons
												.getSms()
												.trim()
												.replaceAll("\\\\'", "'")
												.replaceAll("\\\\\"", "\"")
												.replaceAll("'", "''"),
										myClass.responseCoupons
												.getEmail()
												.trim()
												.replaceAll("\\\\'", "'")
												.replaceAll("\\\\\"", "\"")
												.replaceAll("'", "''"),
										BizProperty.bizGeneralInfoData
												.getBiz_short_name()
														.trim()
														.replaceAll("\\\\'","'")
														.replaceAll("\\\\\"","\"")
														.replaceAll("'", "''"),
										sqlNumber(myClass.responseCoupons.getPrice()),
										sqlNumber(myClass.responseCoupons.getVat()),
										sqlNumber(myClass.responseCoupons.getItem_id()),
										String.valueOf(myClass.redeemCode).replace("'", "''"));
						appHelpers
								.mess(myClass.activity,
										(ViewGroup) myClass.mainLayout
												.findViewById(R.id.custom_toast_layout_id),
										myClass.getResources().getString(R.string.menu_label_228), "error");
						// Marks that a claim was made here; onPause hands this to the host.
						myClass.workingOnLocal = 1;

						// Delayed 2 seconds so the toast can be seen first; the check inside skips
						// the back step if the fragment has lost its activity by then.
						myClass.handler.postDelayed(new Runnable() {
							public void run() {
								if (myClass.getActivity() == null)
									return;
								((extendLayouts) myClass.getActivity())
										.globalGoBack(true);
							}
						}, 2000);

					} else {
						SQL = String.format(
								"delete from tbl_coupons where redeem_code = '%s'",
								myClass.responseCoupons.getRedeem_code().trim().replace("'", "''"));
						appHelpers.mess(myClass.activity,
								(ViewGroup) myClass.mainLayout
										.findViewById(R.id.custom_toast_layout_id),
								myClass.getResources().getString(R.string.menu_label_198), "error");

						myClass.handler.postDelayed(new Runnable() {
							public void run() {
								if (myClass.getActivity() == null)
									return;
								// Result 1 tells whatever started the host activity that the
								// coupon was removed.
								myClass.activity.setResult(1, null);

								((extendLayouts) myClass.getActivity())
										.globalGoBack(true);
							}
						}, 2000);

					}

					// Runs whichever statement the branch above built, on the main thread.
					myClass.db.dbExecuteSQL(SQL);
					myClass.qrCode.setVisibility(View.GONE);

					((extendLayouts) myClass.getActivity()).closePB();
				}
				// Server reported a redeem time, stored by the worker in redeemDate: it is shown
				// in place of the code, and the QR is hidden.
				if (msg.what == 2) {

					TextView cuponCodeNumber = (TextView) myClass
							.getActivity().findViewById(R.id.cuponCodeNumber);
					TextView cuponCodeLabel = (TextView) myClass.getActivity()
							.findViewById(R.id.cuponCodeLabel);
					cuponCodeNumber.setText(appHelpers
							.getDateFromTimestamp(Long
									.valueOf(myClass.redeemDate)));
					cuponCodeLabel.setText(myClass.getResources().getString(R.string.menu_label_269));
					myClass.qrCode.setVisibility(View.GONE);
				}
				
				
				// Not redeemed, or the check failed: the code is shown with its QR.
				if (msg.what == 3) {

					TextView cuponCodeNumber = (TextView) myClass
							.getActivity().findViewById(R.id.cuponCodeNumber);
					TextView cuponCodeLabel = (TextView) myClass.getActivity()
							.findViewById(R.id.cuponCodeLabel);
					
					cuponCodeNumber.setText(myClass.redeemCode);
					cuponCodeLabel.setText(myClass.getResources().getString(R.string.menu_label_123));
					myClass.drawQR();
				}
				
				// Message 4: the push path loaded the coupon list. Only the first entry is shown,
				// and an empty list closes the screen.
				if (msg.what == 4) {
					if (myClass.responseCouponsArray.isEmpty()) {
						((extendLayouts) myClass.getActivity()).closePB();
						((extendLayouts) myClass.getActivity()).globalGoBack(true);
						return;
					}
					myClass.responseCoupons = myClass.responseCouponsArray.get(0);
					myClass.startCoupon();		
					 
				}
				
				// Reached only when the fragment is still attached; the early return for an empty
				// list skips it.
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Turns a value into an SQL literal. Null gives NULL, text that BigDecimal accepts (such as
	 * "12.50", "-3" or "1E3") is used as is, and anything else is quoted with its quotes doubled,
	 * so "N/A" gives 'N/A' and an empty string gives ''.
	 */
	private static String sqlNumber(Object value) {
		if (value == null)
			return "NULL";
		String text = String.valueOf(value).trim();
		try {
			// The parse serves only as a check; the trimmed text, not the BigDecimal, is returned.
			new BigDecimal(text);
			return text;
		} catch (NumberFormatException e) {
			return String.format("'%s'", text.replace("'", "''"));
		}
	}

	/**
	 * Encodes redeemCode as a QR at error-correction level M with no margin. qrCode must already
	 * have been found by startCoupon.
	 */
	private void drawQR() {
		qrCode.setVisibility(View.VISIBLE);
		QRCodeHelper qrh = new QRCodeHelper();
		qrh.setErrorCorrectionLevel(ErrorCorrectionLevel.M);
		qrh.setMargin(0);
		qrh.setContent(redeemCode);
		Bitmap qrImage = qrh.generate();

		qrCode.setImageBitmap(qrImage);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		// Hands the claim flag to the host so the next screen sees it.
		super.onPause();
		((extendLayouts) getActivity()).workingOnLocal = workingOnLocal;
	}

	@Override
	public void onDetach() {
		// The code panel, floatingspace and floating button belong to the host, so they are reset
		// here; otherwise the next screen would show this coupon's code.
		super.onDetach();
		// Null when startCoupon never ran, for example when the push fetch had not finished.
		if (cuponCodeLayout != null) {
			cuponCodeLayout.setVisibility(View.GONE);
			cuponCodeNumber.setText("");
			cuponCodeLabel.setText("");
		}
		LinearLayout floatingspace = (LinearLayout) getActivity().findViewById(R.id.floatingspace);
		if (floatingspace != null) {
			floatingspace.setVisibility(View.VISIBLE);
		}
        showTopMenuButtons();
		getActivity().findViewById(R.id.floatingButton).setVisibility(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results 2 and 4 from the purchase popup refresh the cart badge and leave this screen;
		// any other result leaves it open.
		if (resultCode == 2 || resultCode == 4) {
			((extendLayouts) getActivity()).updateCartIcon();
			((extendLayouts) getActivity()).globalGoBack(true);
		}
	}
}
