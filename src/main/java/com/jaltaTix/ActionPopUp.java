/*
 * Runs the shop checkout: for the "purchase" layout it builds a cart summary, an optional shipping
 * step and a payment step offering card, PayPal or cash, as the Zooz program and the cash setting
 * allow. Network calls run on background threads and report back through mainHandler by integer
 * code, such as 11 to build the form, 8 for the confirmation and 9 to record the order locally.
 * Card payments go openPayment, AddPaymentMethod, then sale; PayPal goes openPayment,
 * authorizePayment, a web view redirect, then commitPayment; cash skips the provider. The steps
 * share paymentToken, jsMain, items and the static OrderObject.OrdertData, then finishPurchase,
 * setPurchaseCustomer and finishClaim run in that order.
 */
package com.jaltaTix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldeto.AppointmentAdapter;
import com.meldeto.spinnerAdapter;
import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTOrderObject;
import com.models.customerManager;
import com.talnonor.R;
import com.zooz.api.external.control.ControllerConfiguration;
import com.zooz.api.external.requests.AbstractPaymentMethod;
import com.zooz.api.external.requests.AddPaymentMethod;
import com.zooz.api.internal.exceptions.ZoozException;
import com.zooz.common.client.ecomm.beans.client.beans.ClientPaymentMethodDetails;
import com.zooz.common.client.ecomm.beans.responses.AddPaymentMethodResponse;
import com.zooz.common.client.ecomm.beans.responses.ZoozResponseObject;
import com.zooz.common.client.ecomm.beans.server.response.ZoozServerResponse;
import com.zooz.common.client.ecomm.utils.UniqueTransactionId;

import devTools.CCUtils;
import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

import static com.biz.dataManagement.BizInfo.BizProperty;

public class ActionPopUp extends extendLayouts {
	/**
	 * Recreated by startPurchase, fillProductsCart, finishClaim, setPurchaseCustomer, fillCountry
	 * and fillState before they use it, so whichever ran last owns the instance; the cart row
	 * listeners also use it to delete or update tbl_cart rows.
	 */
	dbUtils db;
	/**
	 * customerID comes from the cust_id extra and falls back to userData.deviceID when that extra
	 * is missing, both in startPurchase and in the checkout thread; setPurchaseCustomer overwrites
	 * it with the device id before posting the purchase.
	 */
	String customerID,pushHTML,pushMessage;
	String address="";
	String functionLabel="";
	String pLayout="";
	/**
	 * True only when the express extra is exactly "1"; it hides the summary, billing header and
	 * comments and opens the payment section straight away, and it is passed to the terms page as
	 * express=1 or express=0.
	 */
	boolean express=false;
	/**
	 * Static so the AsyncTask's doInBackground can hand a failure to onPostExecute; doInBackground
	 * clears it to null at the start of each run, so an error from an earlier attempt does not
	 * carry into the next one.
	 */
	private static ZoozException zoozException;
	ScrollView main_scroll;
	myImageLoader imageLoader;

	/**
	 * Every background thread in this activity reports through this handler, so the UI work that
	 * follows a network call always runs on the main thread.
	 */
	private final mainHandler handler = new mainHandler(this);
	public LayoutInflater myInflater;
	ArrayList<HashMap<String, Object>> responseLevel=new ArrayList<>();
	AppointmentAdapter adapter=null;
	LinearLayout productsLayout;
	Spinner spinnerCountry,spinnerState;
	TextView countryShippingLabel,stateShippingLabel,totalToPayLabel;
	/**
	 * cvv is read from the CVV field only when cash is not chosen and is sent both to the provider
	 * and to the purchase API; ip is filled by zoozmakesake from the checkip service and becomes
	 * empty if that lookup fails.
	 */
	private String cvv,ip;
	/**
	 * Holds the parsed response of the latest sale, authorize or commit call; setPurchaseCustomer
	 * reads captureCode, authorizationCode and reconciliationId from its responseObject, so for
	 * card and PayPal it must be set before the purchase is posted.
	 */
	JSONObject jsMain;
	/**
	 * Returned by the openPayment command in postToZooz and reused by AddPaymentMethod, the sale
	 * or authorize request, the PayPal return URL and commitPayment, so each of those has to
	 * follow a successful openPayment.
	 */
	private String paymentToken;
	/**
	 * Filled from AddPaymentMethodResponse on the card path and sent as the card's token both in
	 * the sale request and in the purchase post.
	 */
	private String paymentMethodToken;
	/**
	 * programId and programKey are sent as headers on every zoozRequest call, and programId also
	 * chooses which program zoozGetMerchant inspects.
	 */
	private String programId;
	private String programKey;
	private String merchant_id;
	/**
	 * havePayPal and haveCreditCard start false and are only ever switched on by zoozGetMerchant;
	 * accept_cash is decided once in onCreate.
	 */
	private boolean havePayPal,haveCreditCard,accept_cash;
	String themeNameOrigin,themeName;
	/**
	 * Text of the expiry field after the previous edit, which lets the watcher tell a backspace
	 * over the slash apart from typing a second month digit.
	 */
	String mLastInput = "";
	/**
	 * Server order id returned by set_customer_purchase; finishClaim writes it to ord_server_id,
	 * which works because message 9 is only sent after this assignment.
	 */
	String newOrderId = "";
	/**
	 * Serialized existing order passed as the orderData extra; when present the screen pays that
	 * order instead of the cart, so cash is disabled, email and phone are hidden and not
	 * validated, tbl_cart is left alone and its server id is sent as orderId.
	 */
	PTOrderObject orderData;
	/**
	 * Set by the commitPayment thread in finishPayPal and read by finishPayPal2 on the main
	 * thread; payPalError carries the provider's errorDescription whenever responseStatus is not
	 * "0".
	 */
	boolean payPalCommited=false;
	String payPalError="";
	/**
	 * The three buttons are kept mutually exclusive by hand in the click listeners; the checked
	 * one decides the payment path in the OK listener and the caption text in recalculateOrder.
	 */
	RadioButton cashRB,ccRB,ppRB;
	/**
	 * The redirectUrl from the authorizePayment response, loaded into the web view by
	 * finishPayPal.
	 */
	private String payPalUrl;
	/**
	 * Options returned by get_shipping; each option's index in this array is also the id of its
	 * radio button, which is how the check listener and the refresh logic map a button back to its
	 * option.
	 */
	JSONArray shippingOptions=new JSONArray();
	/**
	 * Stored customer row; a non-zero count both pre-fills the form and makes the checkout update
	 * the local customer instead of adding one.
	 */
	Cursor customerRow;
	/**
	 * Replaced in onCreate with the configured domain; it ends in a slash because zoozRequest
	 * appends "mobile/ZooZPaymentAPI" directly after it.
	 */
	private String zoozServer="https://app.zooz.com/";
	/**
	 * Also replaced in onCreate; it has no trailing slash, since zoozGetMerchant inserts the slash
	 * before "partners".
	 */
	private String ZOOZ_URL_PAPI = "https://api.zooz.com";
	/**
	 * Sent as the Partner-Name header by zoozGetMerchant, with the next field sent as
	 * Partner-Password.
	 */
	private String ZOOZ_USR_PAPI = "YOUR_PARTNER_NAME";
	private String ZOOZ_PAS_PAPI = "YOUR_PARTNER_PASSWORD";
	/**
	 * JSON array built by fillItems from the current products; fillShippingTypes, postToZooz and
	 * setPurchaseCustomer all read it, so fillItems has to run before any of them.
	 */
	private JSONArray items;
	/**
	 * Becomes true in fillProductsCart when any product has toShip "1"; it numbers the billing
	 * step, sends the checkout button to the shipping step and makes checkBillingForm validate the
	 * shipping form too.
	 */
	private boolean haveshipping=false;
	/**
	 * Set when the cart changes through delete or a new quantity; the next fillProductsCart then
	 * rebuilds items and asks the server for shipping options again.
	 */
	boolean needRefreshShipingTypes=false;
	/**
	 * Id of the shipping option that was checked before a refresh, so fillShipmentForm can check
	 * the same option again when the new list arrives.
	 */
	String selectedShippingType="";
	
	/**
	 * Copies intent extras and business settings into fields and, for the purchase layout, learns
	 * which payment methods exist before building the form; theme and header setup then run for
	 * every layout.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The extras bundle and its Layout entry must be present, because both are dereferenced
		// without a null check.
		Bundle b = getIntent().getExtras();
		address=b.getString("Address");
		functionLabel=b.getString("Label");
		pLayout=b.getString("Layout");
		customerID=b.getString("cust_id");
		pushHTML=b.getString("html");
		pushMessage=b.getString("push_message");
		if(b.getString("express")!=null)
			express=b.getString("express").equals("1");
		// A missing or wrongly typed orderData extra leaves orderData null, which means the local
		// cart is being paid.
		try {
			orderData = (PTOrderObject) b.getSerializable("orderData");
		}catch(Exception pError){}
		imageLoader=new myImageLoader(this);
		themeNameOrigin = BizProperty.themeObject.getBiz_theme_name_origin();
		themeName = BizProperty.themeObject.getBiz_theme_name();
		// layoutID and biz_id are inherited from extendLayouts.
		layoutID="0";
		biz_id= BizProperty.bizGeneralInfoData.getBiz_id();
		zoozServer = String.format("https://%s/", getString(R.string.zooz_domain));
		ZOOZ_URL_PAPI = String.format("https://%s", getString(R.string.zooz_domain));
		// ADJUST_RESIZE shrinks the window above the keyboard so the lower form fields stay
		// reachable, and the keyboard starts hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Lets the content draw behind the status bar while keeping insets stable; the translucent
		// status bar color below is set only from Lollipop, where that call exists.
		getWindow().getDecorView().setSystemUiVisibility(
				0
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(Color.parseColor("#99000000"));
		}
		// Only the purchase layout builds the checkout; the theme, header text and background code
		// after this block run for every layout.
		if(pLayout.equals("purchase")) {
			setContentView(R.layout.billing_page);
			// Cash on delivery is offered only when the business accepts cash and the cart is
			// being paid, not an existing order.
			accept_cash = BizProperty.isAccept_cash() && orderData==null;
			main_scroll = (ScrollView) findViewById(R.id.main_scroll);
			// Returning false after re-allowing interception undoes the
			// requestDisallowInterceptTouchEvent(true) set by the scrolling variations text in
			// fillProductsCart, so the outer page scrolls again on its next touch.
			main_scroll.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					main_scroll.requestDisallowInterceptTouchEvent(false);
					return false;
				}
			});
			// Without a merchant id both provider methods stay off and the form is built at once;
			// otherwise the merchant lookup runs off the main thread and message 11 builds the
			// form afterwards.
			if (BizProperty.get_owner_zooz_merchant_id().isEmpty()) {
				havePayPal = false;
				haveCreditCard = false;
				// Built directly on the main thread, so the chooser later offers only cash when
				// cash is accepted.
				startPurchase();
			} else {
				merchant_id = BizProperty.get_owner_zooz_merchant_id();
				programId = BizProperty.get_biz_zooz_unique_id();
				programKey = BizProperty.get_biz_zooz_app_key();
				new Thread(new Runnable() {
					public void run() {
						try {
							zoozGetMerchant();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Sent whether or not the lookup threw, so the form is always built; after
						// a failure both provider flags simply stay false.
						handler.sendEmptyMessage(11);
					}
				}).start();
			}
		}
		// changeThemeMain and themeiml come from extendLayouts; the background image is fetched
		// from the theme URL held in the session.
		changeThemeMain();
		TextView mapAddress=(TextView)findViewById(R.id.textAboutUsHeader);
		mapAddress.setText(functionLabel);
		RelativeLayout container_main = (RelativeLayout) findViewById(R.id.container_main);
		String url=String.format("%s/templates/%s/new_background.jpg",appHelpers.getSession("themeUrl", this),themeNameOrigin);
		themeiml.DisplayImage(url, this, container_main,String.format("theme/%s", themeName), 320, 568);
		View gradientShade=findViewById(R.id.gradientShade);
		if(gradientShade!=null) {
			// Half-transparent black fading to transparent from top to bottom, applied only when
			// the layout contains gradientShade.
			GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x80000000, 0x00000000});
			gd.setCornerRadius(0f);
			appHelpers.setBackgroundDrawableToObject(gradientShade, gd);
		}
	}

	/**
	 * Builds the whole checkout form from OrderObject: wires the accordion sections, the payment
	 * method buttons, each input's label and error styling, and the OK button that starts payment,
	 * then closes the progress dialog. It runs on the main thread, either straight from onCreate
	 * or through message 11.
	 */
	public void startPurchase(){
		db = new dbUtils(this);
		// fillOrder fills OrderObject.OrdertData, from orderData when one was passed; the delete
		// and quantity listeners later call the one-argument form after changing tbl_cart, and
		// every later step reads that static object.
		if(orderData!=null)
			OrderObject.fillOrder(this,orderData);
		else
			OrderObject.fillOrder(this);
		ArrayList<HashMap<String, String>> productsArray=OrderObject.OrdertData.products();
		ImageView closeButton = (ImageView) findViewById(R.id.imgButtonClose);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result code 4 is what every close and back path in this activity returns.
				setResult(4, null);
				finish();
			}
		});
		// With nothing to buy only the empty-cart message is shown, and none of the form below is
		// wired.
		if(productsArray.size()==0){
			TextView nothing_here=(TextView)findViewById(R.id.nothing_here);
			nothing_here.setText(getResources().getString(R.string.menu_label_267));
			nothing_here.setVisibility(View.VISIBLE);
		}
		else{
			final RelativeLayout summeryCollaps=(RelativeLayout)findViewById(R.id.summeryCollaps);
			final LinearLayout shippingCollapse=(LinearLayout)findViewById(R.id.shippingCollapse);
			final LinearLayout finishCollapse=(LinearLayout)findViewById(R.id.finishCollapse);
			final LinearLayout checkout_button_layout=(LinearLayout)findViewById(R.id.checkout_button_layout);
			final RelativeLayout payment_type_button_layout=(RelativeLayout)findViewById(R.id.payment_type_button_layout);
			final LinearLayout shippingLayout=(LinearLayout)findViewById(R.id.shippingLayout);
			final RelativeLayout paymentLayout=(RelativeLayout)findViewById(R.id.paymentLayout);
			final RelativeLayout billingHeaderLayout=(RelativeLayout)findViewById(R.id.billingHeaderLayout);
			// The total separator and checkout button are shown only when there is something to
			// buy.
			findViewById(R.id.totalSaparator).setVisibility(View.VISIBLE);
			checkout_button_layout.setVisibility(View.VISIBLE);
			TextView checkoutBtn=(TextView)findViewById(R.id.checkoutBtn);
			checkoutBtn.setText(getResources().getString(R.string.menu_label_314));
			checkoutBtn.setTextColor(Color.parseColor(appHelpers.headerColor(BizProperty.themeObject.getBiz_theme_color1())));
			GradientDrawable okButton_back = (GradientDrawable) checkoutBtn.getBackground();
			okButton_back.setColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color5()));
			okButton_back.setStroke(1,Color.parseColor(BizProperty.themeObject.getBiz_theme_color5()));
			TextView backShoppingBtn=(TextView)findViewById(R.id.backShoppingBtn);
			backShoppingBtn.setText(getResources().getString(R.string.menu_label_383));
			
			final ImageView arrow_summery_img=(ImageView)findViewById(R.id.arrow_summery_img);
			themeiml.DisplaySVG(String.format("%s/templates/%s/accordeon_arrow.svg",appHelpers.getSession("themeUrl", this),themeName),"accordeon_arrow.svg", arrow_summery_img, String.format("theme/%s", themeName), getResources().getString(R.string.cartBlack),16,16);
			LinearLayout arrow_summery=(LinearLayout)findViewById(R.id.arrow_summery);
			// Toggles the summary section and swaps the arrow between the accordion and up icons,
			// so the icon always shows whether the section is open.
			arrow_summery.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(summeryCollaps.getVisibility()==View.VISIBLE) {
						appHelpers.collapse(summeryCollaps);
						themeiml.DisplaySVG(String.format("%s/templates/%s/accordeon_arrow.svg",appHelpers.getSession("themeUrl", ActionPopUp.this),themeName),"accordeon_arrow.svg", arrow_summery_img, String.format("theme/%s", themeName), getResources().getString(R.string.cartBlack),16,16);
					}
					else{
						appHelpers.expand(summeryCollaps);
						themeiml.DisplaySVG(String.format("%s/templates/%s/arrow_up.svg",appHelpers.getSession("themeUrl", ActionPopUp.this),themeName),"arrow_up.svg", arrow_summery_img, String.format("theme/%s", themeName), getResources().getString(R.string.cartBlack),16,16);
					}
				}
			});
			final ImageView arrow_shipping_img=(ImageView)findViewById(R.id.arrow_shipping_img);
			LinearLayout arrow_shipping=(LinearLayout)findViewById(R.id.arrow_shipping);
			arrow_shipping.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(shippingCollapse.getVisibility()==View.VISIBLE) {
						appHelpers.collapse(shippingCollapse);
						themeiml.DisplaySVG(String.format("%s/templates/%s/accordeon_arrow.svg",appHelpers.getSession("themeUrl", ActionPopUp.this),themeName),"accordeon_arrow.svg", arrow_shipping_img, String.format("theme/%s", themeName), getResources().getString(R.string.cartBlack),16,16);
					}
					else{
						appHelpers.expand(shippingCollapse);
						themeiml.DisplaySVG(String.format("%s/templates/%s/arrow_up.svg",appHelpers.getSession("themeUrl", ActionPopUp.this),themeName),"arrow_up.svg", arrow_shipping_img, String.format("theme/%s", themeName), getResources().getString(R.string.cartBlack),16,16);
					}
				}
			});
			
			backShoppingBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(4, null);
					finish();
				}
			});
	        // Moves from the summary to the next step: with shipping items it opens the shipping
	        // form and its continue button, otherwise it goes straight to the payment section and
	        // its OK button.
	        checkoutBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checkout button is hidden and the summary arrow shown, so the collapsed
					// summary can be reopened later.
					checkout_button_layout.setVisibility(View.GONE);
					arrow_summery.setVisibility(View.VISIBLE);
					appHelpers.collapse(summeryCollaps);
					if(haveshipping){
						shippingLayout.setVisibility(View.VISIBLE);
						payment_type_button_layout.setVisibility(View.VISIBLE);
						appHelpers.expand(shippingCollapse);
					}
					else{
						findViewById(R.id.buttonLayout).setVisibility(View.VISIBLE);
						paymentLayout.setVisibility(View.VISIBLE);
						appHelpers.expand(finishCollapse);
						billingHeaderLayout.requestFocus();
					}
				}
			}); 
	        // Express mode shows only the payment section and the OK button, skipping summary,
	        // billing header and comments.
	        if(express){
				checkout_button_layout.setVisibility(View.GONE);
				findViewById(R.id.buttonLayout).setVisibility(View.VISIBLE);
				findViewById(R.id.finishCollapse).setVisibility(View.VISIBLE);
				findViewById(R.id.summeryLayout).setVisibility(View.GONE);
				findViewById(R.id.billingHeaderLayout).setVisibility(View.GONE);
				paymentLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.commentsLayout).setVisibility(View.GONE);
				billingHeaderLayout.requestFocus();
	        }
			// The continue button uses the same theme colors as the checkout button, which
			// defaultButton restores after an error.
			TextView payment_button=(TextView)findViewById(R.id.payment_button);
			payment_button.setText(getResources().getString(R.string.menu_label_248).toUpperCase());
			payment_button.setTextColor(Color.parseColor(appHelpers.headerColor(BizProperty.themeObject.getBiz_theme_color1())));
			GradientDrawable okButton_back1 = (GradientDrawable) payment_button.getBackground();
			okButton_back1.setColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color5()));
			okButton_back1.setStroke(1,Color.parseColor(BizProperty.themeObject.getBiz_theme_color5()));
	        payment_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On a failed shipping check the button turns orange with an error caption
					// until the next edit calls defaultButton; on success shipping folds away and
					// the payment section opens.
					if(!checkBillingFormShipping()){
						GradientDrawable vButton_back = (GradientDrawable) v.getBackground();
						vButton_back.setColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceOrange));
						((TextView)v).setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.white));
						((TextView)v).setText(getResources().getString(R.string.menu_label_253));
					}
					else {
						payment_type_button_layout.setVisibility(View.GONE);
						findViewById(R.id.buttonLayout).setVisibility(View.VISIBLE);
						appHelpers.collapse(shippingCollapse);
						themeiml.DisplaySVG(String.format("%s/templates/%s/accordeon_arrow.svg",appHelpers.getSession("themeUrl", ActionPopUp.this),themeName),"accordeon_arrow.svg", arrow_shipping_img, String.format("theme/%s", themeName), getResources().getString(R.string.cartBlack),16,16);
						arrow_shipping.setVisibility(View.VISIBLE);
						paymentLayout.setVisibility(View.VISIBLE);
						appHelpers.expand(finishCollapse);
						billingHeaderLayout.requestFocus();
					}
				}
			});

			final TextView terms=(TextView)findViewById(R.id.terms);

			final LinearLayout secondBlockLayout=(LinearLayout)findViewById(R.id.secondBlockLayout);
			LinearLayout payTypeLayout=(LinearLayout)findViewById(R.id.payTypeLayout);
			totalToPayLabel=(TextView)findViewById(R.id.totalToPayLabel);
			TextView labelPowered=(TextView)findViewById(R.id.labelPowered);
			final TextView zoozLink=(TextView)findViewById(R.id.zoozLink);
			final TextView termsLabel=(TextView)findViewById(R.id.termsLabel);
			final CheckBox termsCheckBox=(CheckBox)findViewById(R.id.termsCheckBox);
			final RelativeLayout ccppLayout=(RelativeLayout)findViewById(R.id.ccLayout);
			final RelativeLayout haveCCLayout=(RelativeLayout)findViewById(R.id.haveCCLayout);
			Button cbUseSavedCC=(Button)findViewById(R.id.cbUseSavedCC);
			TextView useSavedCC=(TextView)findViewById(R.id.useSavedCC);
			TextView paymentMethodValue=(TextView)findViewById(R.id.paymentMethodValue);
			paymentMethodValue.setText(getResources().getString(R.string.menu_label_264));
			cbUseSavedCC.setText(getResources().getString(R.string.menu_label_265));
			// Shows the last four digits stored on the order beside the saved-card caption;
			// cbUseSavedCC swaps that panel for the card entry fields.
			useSavedCC.setText(String.format("%s %s",getResources().getString(R.string.menu_label_246),OrderObject.OrdertData.paymentMethodLast4Digits()));
			// Any change to the terms box clears the error look on both buttons and on the terms
			// label that checkBillingForm may have set.
			termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					defaultButton();
					termsLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
				}
			});
			cbUseSavedCC.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ccppLayout.setVisibility(View.VISIBLE);
					haveCCLayout.setVisibility(View.GONE);
				}
			});
			final LinearLayout ccButton=(LinearLayout)findViewById(R.id.ccButton);
			final LinearLayout paypalButton=(LinearLayout)findViewById(R.id.paypalButton);
			LinearLayout cashButton=(LinearLayout)findViewById(R.id.cashButton);
			ccRB=(RadioButton)findViewById(R.id.ccRB);
			ppRB=(RadioButton)findViewById(R.id.ppRB);
			cashRB=(RadioButton)findViewById(R.id.cashRB);
            // setButtonTintList exists only from Lollipop, so older devices keep the default radio
            // color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ccRB.setButtonTintList(ColorStateList.valueOf(Color.parseColor(getResources().getString(R.string.cartBlack))));
                ppRB.setButtonTintList(ColorStateList.valueOf(Color.parseColor(getResources().getString(R.string.cartBlack))));
                cashRB.setButtonTintList(ColorStateList.valueOf(Color.parseColor(getResources().getString(R.string.cartBlack))));
            }
	        // Each method button sets OrderObject's paymentMethodType, rewrites the amount-to-pay
	        // caption with the current Total and currency, and checks only its own radio; only the
	        // card button shows the card fields in secondBlockLayout.
	        ccButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					secondBlockLayout.setVisibility(View.VISIBLE);
					OrderObject.OrdertData.paymentMethodType("CreditCard");
					totalToPayLabel.setText(String.format("%s %s %s %s",getResources().getString(R.string.menu_label_250),String.format("%s %s",
							OrderObject.OrdertData.Total(), OrderObject.OrdertData.Currency()),getResources().getString(R.string.menu_label_271),getResources().getString(R.string.menu_label_246)));
					ccRB.setChecked(true);
					ppRB.setChecked(false);
					cashRB.setChecked(false);
				}
			});                      
			paypalButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					secondBlockLayout.setVisibility(View.GONE);
					OrderObject.OrdertData.paymentMethodType("PayPal");
					totalToPayLabel.setText(String.format("%s %s %s %s",getResources().getString(R.string.menu_label_250),String.format("%s %s",
							OrderObject.OrdertData.Total(), OrderObject.OrdertData.Currency()),getResources().getString(R.string.menu_label_271),"PayPal"));
					ccRB.setChecked(false);
					ppRB.setChecked(true);
					cashRB.setChecked(false);
				}
			});
			cashButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					secondBlockLayout.setVisibility(View.GONE);
					OrderObject.OrdertData.paymentMethodType("Cash");
					totalToPayLabel.setText(String.format("%s %s %s %s",getResources().getString(R.string.menu_label_250),String.format("%s %s",
							OrderObject.OrdertData.Total(), OrderObject.OrdertData.Currency()),getResources().getString(R.string.menu_label_271),getResources().getString(R.string.cash_on_delivery)));
					ccRB.setChecked(false);
					ppRB.setChecked(false);
					cashRB.setChecked(true);
				}
			});
	        // The field references are final so the anonymous listeners below can use them.
	        final TextView emailLabel=(TextView)findViewById(R.id.emailLabel);
			final EditText emailEdit=(EditText)findViewById(R.id.emailEdit);
			final TextView phoneLabel=(TextView)findViewById(R.id.phoneLabel);
			final EditText phoneEdit=(EditText)findViewById(R.id.phoneEdit);
			
			final EditText commentsEdit=(EditText)findViewById(R.id.commentsEdit);

			final TextView ccLabel=(TextView)findViewById(R.id.ccLabel);
			final TextView creditLabel=(TextView)findViewById(R.id.creditLabel);
			final EditText creditEdit=(EditText)findViewById(R.id.creditEdit);
			final TextView nameLabel=(TextView)findViewById(R.id.nameLabel);
			final EditText nameEdit=(EditText)findViewById(R.id.nameEdit);
			final TextView dateLabel=(TextView)findViewById(R.id.dateLabel);
			final EditText dateEdit=(EditText)findViewById(R.id.dateEdit);
			final TextView cvvLabel=(TextView)findViewById(R.id.cvvLabel);
			final EditText cvvEdit=(EditText)findViewById(R.id.cvvEdit);

			final EditText nameShippingEdit=(EditText)findViewById(R.id.nameShippingEdit);
			final TextView nameShippingLabel=(TextView)findViewById(R.id.nameShippingLabel);
			final EditText address1ShippingEdit=(EditText)findViewById(R.id.address1ShippingEdit);
			final TextView address1ShippingLabel=(TextView)findViewById(R.id.address1ShippingLabel);
			final EditText address2ShippingEdit=(EditText)findViewById(R.id.address2ShippingEdit);
			final EditText cityShippingEdit=(EditText)findViewById(R.id.cityShippingEdit);
			final TextView cityShippingLabel=(TextView)findViewById(R.id.cityShippingLabel);
			final EditText zipShippingEdit=(EditText)findViewById(R.id.zipShippingEdit);
			final TextView zipShippingLabel=(TextView)findViewById(R.id.zipShippingLabel);
			// The state and country labels are fields because fillCountry, fillState and their
			// selection listeners recolor them.
			stateShippingLabel=(TextView)findViewById(R.id.stateShippingLabel);
			countryShippingLabel=(TextView)findViewById(R.id.countryShippingLabel);
			final EditText phoneShippingEdit=(EditText)findViewById(R.id.phoneShippingEdit);
			final TextView phoneShippingLabel=(TextView)findViewById(R.id.phoneShippingLabel);
			
			final TextView shippingTypeLabel=(TextView)findViewById(R.id.shippingTypeLabel);
			final TextView shippingTopLabel=(TextView)findViewById(R.id.shippingTopLabel);
			final TextView shippingTopLabel2=(TextView)findViewById(R.id.shippingTopLabel2);
			shippingTypeLabel.setText(getResources().getString(R.string.menu_label_382));
			shippingTopLabel.setText(getResources().getString(R.string.menu_label_364));
			shippingTopLabel2.setText(getResources().getString(R.string.menu_label_364));
			
			
			// The spinners are fields because validation, the OK handler and fillShippingTypes
			// read their selected rows.
			spinnerCountry=(Spinner)findViewById(R.id.spinnerCountry);
			spinnerState=(Spinner)findViewById(R.id.spinnerState);

			// Zero selects the blank first entry of the country and state spinners when the stored
			// row has no value.
			int pStateID=0;
			int settingsCountryID=0;
			if(customerID==null)
				customerID=userData.deviceID;
			customerRow=customerManager.getCustRow(BizProperty.bizGeneralInfoData.getBiz_id(),customerID);
			// Pre-fills billing and shipping fields from the stored customer, showing each
			// floating label only for a field that received text; fillCountry, and through it
			// fillState, is called only inside this branch.
			if(customerRow.getCount()>0){
				if(!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_first_name")))){
					nameEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_first_name")));
					nameLabel.setVisibility(View.VISIBLE);
				}
				if(!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_email")))){
					emailEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_email")));
					emailLabel.setVisibility(View.VISIBLE);
				}
				if(!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_phone1")))){
					phoneEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_phone1")));
					phoneLabel.setVisibility(View.VISIBLE);
				}

				if(!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_ship_name")))){
					nameShippingEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_ship_name")));
					nameShippingLabel.setVisibility(View.VISIBLE);
				}
				if(!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_ship_address1")))){
					address1ShippingEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_ship_address1")));
					address1ShippingLabel.setVisibility(View.VISIBLE);
				}
				if(!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_ship_address2")))){
					address2ShippingEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_ship_address2")));
				}
				if(!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_ship_city")))){
					cityShippingEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_ship_city")));
					cityShippingLabel.setVisibility(View.VISIBLE);
				}
				if(!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_ship_zip")))){
					zipShippingEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_ship_zip")));
					zipShippingLabel.setVisibility(View.VISIBLE);
				}
				if(!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_ship_state"))))
					pStateID=Integer.parseInt(customerRow.getString(customerRow.getColumnIndex("cust_ship_state")));
				if(!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_ship_country"))))
					settingsCountryID=Integer.parseInt(customerRow.getString(customerRow.getColumnIndex("cust_ship_country")));
				fillCountry(pStateID,settingsCountryID,spinnerCountry);
				if(!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_ship_phone")))){
					phoneShippingEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_ship_phone")));
					phoneShippingLabel.setVisibility(View.VISIBLE);
				}
			}
			
			nameShippingLabel.setText(getResources().getString(R.string.menu_label_247));
			nameShippingEdit.setHint(getResources().getString(R.string.menu_label_247));
			nameShippingEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
			nameShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
			// Every text field uses the same pair of listeners: any edit restores both buttons
			// through defaultButton and hides the floating label while the field is empty, and
			// gaining focus darkens the label and resets the underline that a failed check may
			// have turned orange.
			nameShippingEdit.addTextChangedListener(new TextWatcher() {
				@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override public void afterTextChanged(Editable s) {defaultButton();if (nameShippingEdit.getText().toString().equals("")) {nameShippingLabel.setVisibility(View.INVISIBLE);}else{nameShippingLabel.setVisibility(View.VISIBLE);}}
			});
			nameShippingEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						nameShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
						nameShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
					} else nameShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
				}
			});
			// The same label, hint and listener pattern repeats for address, city, zip and phone
			// below.
			address1ShippingLabel.setText(getResources().getString(R.string.menu_label_86));
			address1ShippingEdit.setHint(getResources().getString(R.string.menu_label_310));
			address1ShippingEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
			address1ShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
			address1ShippingEdit.addTextChangedListener(new TextWatcher() {
				@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override public void afterTextChanged(Editable s) {defaultButton();if (address1ShippingEdit.getText().toString().equals("")) {address1ShippingLabel.setVisibility(View.INVISIBLE);}else{address1ShippingLabel.setVisibility(View.VISIBLE);}}
			});
			address1ShippingEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						address1ShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
						address1ShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
					} else address1ShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
				}
			});
			address2ShippingEdit.setHint(getResources().getString(R.string.menu_label_311));
			address2ShippingEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
			address2ShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
			address2ShippingEdit.addTextChangedListener(new TextWatcher() {
				@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
				// Address line two shares line one's label, which stays visible while either line
				// holds text.
				@Override public void afterTextChanged(Editable s) {defaultButton();if (address1ShippingEdit.getText().toString().equals("") && address2ShippingEdit.getText().toString().equals("")) {address1ShippingLabel.setVisibility(View.INVISIBLE);}else{address1ShippingLabel.setVisibility(View.VISIBLE);}}
			});
			// Focus on line two highlights line one's label, since line two has no label of its
			// own.
			address2ShippingEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						address2ShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
						address1ShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
					} else address1ShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
				}
			});
			cityShippingLabel.setText(getResources().getString(R.string.menu_label_87));
			cityShippingEdit.setHint(getResources().getString(R.string.menu_label_87));
			cityShippingEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
			cityShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
			cityShippingEdit.addTextChangedListener(new TextWatcher() {
				@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override public void afterTextChanged(Editable s) {defaultButton();if (cityShippingEdit.getText().toString().equals("")) {cityShippingLabel.setVisibility(View.INVISIBLE);}else{cityShippingLabel.setVisibility(View.VISIBLE);}}
			});
			cityShippingEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						cityShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
						cityShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
					} else cityShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
				}
			});
			zipShippingLabel.setText(getResources().getString(R.string.menu_label_88));
			zipShippingEdit.setHint(getResources().getString(R.string.menu_label_88));
			zipShippingEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
			zipShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
			zipShippingEdit.addTextChangedListener(new TextWatcher() {
				@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override public void afterTextChanged(Editable s) {defaultButton();if (zipShippingEdit.getText().toString().equals("")) {zipShippingLabel.setVisibility(View.INVISIBLE);}else{zipShippingLabel.setVisibility(View.VISIBLE);}}
			});
			zipShippingEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						zipShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
						zipShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
					} else zipShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
				}
			});
			// The spinners get the same placeholder tint; their labels are recolored by the
			// selection listeners set in fillCountry and fillState.
			stateShippingLabel.setText(getResources().getString(R.string.menu_label_13));
			spinnerState.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
			countryShippingLabel.setText(getResources().getString(R.string.menu_label_12));
			spinnerCountry.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
			phoneShippingLabel.setText(getResources().getString(R.string.menu_label_245));
			phoneShippingEdit.setHint(getResources().getString(R.string.menu_label_245));
			phoneShippingEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
			phoneShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
			phoneShippingEdit.addTextChangedListener(new TextWatcher() {
				@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override public void afterTextChanged(Editable s) {defaultButton();if (phoneShippingEdit.getText().toString().equals("")) {phoneShippingLabel.setVisibility(View.INVISIBLE);}else{phoneShippingLabel.setVisibility(View.VISIBLE);}}
			});
			phoneShippingEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						phoneShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
						phoneShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
					} else phoneShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
				}
			});
			
			// Summary and shipping get fixed step numbers here; fillProductsCart numbers billing
			// as step 3 or 2 depending on haveshipping.
			TextView txtSummary=(TextView)findViewById(R.id.txtSummary);
			txtSummary.setText(String.format("1. %s",getResources().getString(R.string.menu_label_305)));
			TextView txtShipping=(TextView)findViewById(R.id.txtShipping);
			txtShipping.setText(String.format("2. %s",getResources().getString(R.string.menu_label_308)));

			// Runs before the payment captions and the OK button are set up because it sets
			// haveshipping and the subtotal, VAT and Total that those captions read.
			fillProductsCart();

			ccLabel.setText(getResources().getString(R.string.menu_label_246));
	        labelPowered.setText(getResources().getString(R.string.menu_label_252));
	        termsLabel.setText(getResources().getString(R.string.menu_label_256));
	        terms.setText(getResources().getString(R.string.menu_label_257));
	        
	        emailLabel.setText(getResources().getString(R.string.menu_label_37));
	        emailEdit.setHint(getResources().getString(R.string.menu_label_37));
			emailEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
			emailEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
	        emailEdit.addTextChangedListener(new TextWatcher() {
	            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
	            @Override public void afterTextChanged(Editable s) {defaultButton();if (emailEdit.getText().toString().equals("")) {emailLabel.setVisibility(View.INVISIBLE);}else{emailLabel.setVisibility(View.VISIBLE);}}
	        });
	        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            @Override
	            public void onFocusChange(View v, boolean hasFocus) {
	                if(hasFocus){
						emailEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
	                    emailLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
	                } else emailLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
	            }
	        });
	        phoneLabel.setText(getResources().getString(R.string.menu_label_245));
	        phoneEdit.setHint(getResources().getString(R.string.menu_label_245));
			phoneEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
			phoneEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
	        phoneEdit.addTextChangedListener(new TextWatcher() {
	            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
	            @Override public void afterTextChanged(Editable s) {defaultButton();if (phoneEdit.getText().toString().equals("")) {phoneLabel.setVisibility(View.INVISIBLE);}else{phoneLabel.setVisibility(View.VISIBLE);}}
	        });
	        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            @Override
	            public void onFocusChange(View v, boolean hasFocus) {
	                if(hasFocus){
						phoneEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
	                    phoneLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
	                } else phoneLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
	            }
	        });                                  
			// Comments have no label or validation; only the underline is tinted.
			commentsEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);

	        creditLabel.setText(getResources().getString(R.string.menu_label_246));
	        creditEdit.setHint(getResources().getString(R.string.menu_label_246));
			creditEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
			creditEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
	        creditEdit.addTextChangedListener(new TextWatcher() {
	            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
	            @Override public void afterTextChanged(Editable s) {defaultButton();if (creditEdit.getText().toString().equals("")) {creditLabel.setVisibility(View.INVISIBLE);}else{creditLabel.setVisibility(View.VISIBLE);}}
	        });
	        creditEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            @Override
	            public void onFocusChange(View v, boolean hasFocus) {
	                if(hasFocus){
						creditEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
	                    creditLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
	                } else creditLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
	            }
	        });
	        nameLabel.setText(getResources().getString(R.string.menu_label_247));
	        nameEdit.setHint(getResources().getString(R.string.menu_label_247));
			nameEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
			nameEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
	        nameEdit.addTextChangedListener(new TextWatcher() {
	            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
	            @Override public void afterTextChanged(Editable s) {defaultButton();if (nameEdit.getText().toString().equals("")) {nameLabel.setVisibility(View.INVISIBLE);}else{nameLabel.setVisibility(View.VISIBLE);}}
	        });
	        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            @Override
	            public void onFocusChange(View v, boolean hasFocus) {
	                if(hasFocus){
						nameEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
	                    nameLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
	                } else nameLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
	            }
	        });
	        // The hint shows the MM/YY shape that the watcher below builds.
	        dateLabel.setText(getResources().getString(R.string.menu_label_249));
	        dateEdit.setHint("MM/YY");
			dateEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
			dateEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
	        // Formats the expiry date as MM/YY while typing and drops past dates
	        dateEdit.addTextChangedListener(new TextWatcher() {
	            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
	            @Override public void afterTextChanged(Editable s) {
	            	defaultButton();if (dateEdit.getText().toString().equals("")) {dateLabel.setVisibility(View.INVISIBLE);}else{dateLabel.setVisibility(View.VISIBLE);}
	            	String input = s.toString();
	                // Typing "1" stays as is because it may become 10 to 12; "12" passes the month
	                // check and becomes "12/"; "13" fails it and loses its last digit, leaving
	                // "1". setText re-enters this watcher, so mLastInput is written at the end of
	                // each call.
	                if ((s.length() == 2 && !mLastInput.endsWith("/"))) {
	                   int month = Integer.parseInt(input);
	                   if (month <= 12) {
	                	   dateEdit.setText(String.format("%s/", dateEdit.getText().toString()));
	                	   dateEdit.setSelection(dateEdit.getText().toString().length());
	                   } else dateEdit.getText().delete(s.length() - 1, s.length());
	             } else if (s.length() == 2 && mLastInput.endsWith("/")) {
	                 // Backspacing "12/" leaves "12" while mLastInput still ends with "/", so the
	                 // digit before the slash goes too, leaving "1" for the user to retype the
	                 // month.
	                 dateEdit.setText(dateEdit.getText().delete(s.length()-1, s.length()).toString());
	            	 dateEdit.setSelection(dateEdit.getText().toString().length());
	             } else if (s.length() == 1) {
	                  // A single digit above 1 cannot start a two-digit month, so "5" becomes
	                  // "05/" and the cursor moves to the end.
	                  int month = Integer.parseInt(input);
	                  if (month > 1) dateEdit.setText("0" + dateEdit.getText().toString() + "/");
	                  dateEdit.setSelection(dateEdit.getText().toString().length());
	             } else if (s.length() == 5) {
                    // Five characters form a full MM/YY; the strict parse gives the first day of
                    // that month, a date already before now loses its last digit so it cannot be
                    // submitted whole, and unparseable text is only logged.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/yy", Locale.getDefault());
                    simpleDateFormat.setLenient(false);
                    try {
                        Date expiry = simpleDateFormat.parse(input);
                        if((expiry.before(new Date()))){
                            dateEdit.setText(dateEdit.getText().delete(s.length() - 1, s.length()).toString());
                            dateEdit.setSelection(dateEdit.getText().toString().length());
                        }
                    }catch(Exception err){
                        err.printStackTrace();
                    }
                 }
	                // Stores the text as it stands after any rewrite above.
	                mLastInput = dateEdit.getText().toString();
	            }
	        });
	        dateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            @Override
	            public void onFocusChange(View v, boolean hasFocus) {
	                if(hasFocus){
						dateEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
	                    dateLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
	                } else dateLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
	            }
	        });
	        cvvLabel.setText(getResources().getString(R.string.cvv));
	        cvvEdit.setHint(getResources().getString(R.string.cvv));
			cvvEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
			cvvEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
	        cvvEdit.addTextChangedListener(new TextWatcher() {
	            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
	            @Override public void afterTextChanged(Editable s) {defaultButton();if (cvvEdit.getText().toString().equals("")) {cvvLabel.setVisibility(View.INVISIBLE);}else{cvvLabel.setVisibility(View.VISIBLE);}}
	        });
	        cvvEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            @Override
	            public void onFocusChange(View v, boolean hasFocus) {
	                if(hasFocus){
						cvvEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
	                    cvvLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
	                } else cvvLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
	            }
	        });
	        // Opens the payment provider's site in the browser when tapped.
	        zoozLink.setClickable(true);
	        zoozLink.setMovementMethod(LinkMovementMethod.getInstance());
	        zoozLink.setPaintFlags(terms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	        zoozLink.setOnClickListener(new View.OnClickListener() {
	             public void onClick(View v) {
	                 String url = "http://zooz.com";
	                 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	                 startActivity(browserIntent);
	             }
	           });
	        terms.setClickable(true);
	        terms.setMovementMethod(LinkMovementMethod.getInstance());
	        terms.setPaintFlags(terms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	        // Shows the shop terms page for this business in a web view inside a dialog, with the
	        // express flag passed as 1 or 0.
	        terms.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
					String url=String.format("%s/MobileShopTerms.php?bizid=%s&express=%s",appHelpers.getSession("talnonorUrl", ActionPopUp.this),BizProperty.bizGeneralInfoData.getBiz_id(),express?"1":"0");
					LayoutInflater inflater = getLayoutInflater();
					final View formView = inflater.inflate(R.layout.mobile_terms, (ViewGroup) findViewById(R.id.container_main), false);
					final AlertDialog alert_d = new AlertDialog.Builder(ActionPopUp.this).setPositiveButton(getResources().getString(R.string.menu_label_9), null).create();
					alert_d.setView(formView, 0, 0, 0, 0);
					alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					alert_d.show();
					// An AlertDialog without its own text input gets FLAG_ALT_FOCUSABLE_IM and
					// FLAG_NOT_FOCUSABLE, which keep the keyboard away from inputs inside the web
					// page; clearing them after show lets the page take input.
					alert_d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
					alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					WebView InnerWV = (WebView)formView.findViewById(R.id.aboutTalnoNorWV);
					InnerWV.setHorizontalScrollBarEnabled(false);
					InnerWV.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
					InnerWV.setScrollbarFadingEnabled(false);     
					WebSettings webSettings = InnerWV.getSettings();
					webSettings.setLoadsImagesAutomatically(true);
					webSettings.setUseWideViewPort(true);
					webSettings.setSupportZoom(true);
					webSettings.setBuiltInZoomControls(true);
					webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
					webSettings.setAppCacheEnabled(false);
					webSettings.setJavaScriptEnabled(true);
					InnerWV.loadUrl(url);
					InnerWV.setInitialScale(50);
					// The positive button is rebound after show so this listener alone handles it
					// and just dismisses the dialog.
					alert_d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
						new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alert_d.dismiss();
						}
					});
				}
			});

			// The OK button uses the same theme colors that defaultButton restores after a failed
			// check.
			final TextView okButton=(TextView)findViewById(R.id.btn_ok_buy);
			okButton.setTextColor(Color.parseColor(appHelpers.headerColor(BizProperty.themeObject.getBiz_theme_color1())));
			GradientDrawable okButton_back2 = (GradientDrawable) okButton.getBackground();
			okButton_back2.setColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color5()));
			okButton_back2.setStroke(1,Color.parseColor(BizProperty.themeObject.getBiz_theme_color5()));
			okButton.setText(getResources().getString(R.string.menu_label_239).toUpperCase());
			// Submits the order: hides the keyboard, refuses when offline, validates, copies the
			// form into OrderObject and then, on a worker thread, saves the customer locally and
			// on the server before choosing the payment path.
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// Offline only shows the no-internet toast; nothing is validated or sent.
					if(!appHelpers.isOnline(ActionPopUp.this)) appHelpers.mess(ActionPopUp.this,(ViewGroup)findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.no_internet),"error");
					else if(checkBillingForm()) {
						// The CVV is kept only when cash is not chosen; it feeds the card details
						// and the sale request.
						if(!cashRB.isChecked()) cvv=cvvEdit.getText().toString();
						OrderObject.OrdertData.CustPhone(phoneEdit.getText().toString());
						OrderObject.OrdertData.CustEmail(emailEdit.getText().toString());
						OrderObject.OrdertData.CustName(nameEdit.getText().toString());

						OrderObject.OrdertData.ShipName(nameShippingEdit.getText().toString());
						OrderObject.OrdertData.ShipAddress1(address1ShippingEdit.getText().toString());
						OrderObject.OrdertData.ShipAddress2(address2ShippingEdit.getText().toString());
						OrderObject.OrdertData.ShipZip(zipShippingEdit.getText().toString());
						OrderObject.OrdertData.ShipCity(cityShippingEdit.getText().toString());
						// Spinner rows carry the database id as their view tag; nothing is stored
						// when no row view is selected.
						if(spinnerCountry.getSelectedView()!=null)
							OrderObject.OrdertData.ShipCountry(spinnerCountry.getSelectedView().getTag().toString());
						if(spinnerState.getSelectedView()!=null)
							OrderObject.OrdertData.ShipState(spinnerState.getSelectedView().getTag().toString());
						OrderObject.OrdertData.ShipPhone(phoneShippingEdit.getText().toString());

						// Comments are stored even when empty.
						OrderObject.OrdertData.setComments(commentsEdit.getText().toString());

						// A non-cancelable progress dialog; mainHandler closes it on whichever
						// message the thread sends.
						pd = ProgressDialog.show(ActionPopUp.this, "", getResources().getString(R.string.menu_label_258), true,false);
						new Thread(new Runnable() {
							public void run() {
								try {
									if (customerID == null)
										customerID = userData.deviceID;
									// Updates the local customer when a stored row was found,
									// otherwise adds one, both from OrderObject's data.
									if (customerRow.getCount() > 0) {
										customerManager.updateCustomerFromOrder(customerID);
									} else {
										customerManager.addCustomerFromOrder(customerID);
									}
									// Only phone, first name and email are sent with set_customer.
									spiFields =new HashMap<>();
									spiFields.put("cust_phone1",OrderObject.OrdertData.CustPhone());
									spiFields.put("cust_first_name",OrderObject.OrdertData.CustName());
									spiFields.put("cust_email",OrderObject.OrdertData.CustEmail());
									apiError = appApi.set_customer(null, BizProperty.bizGeneralInfoData.getBiz_id(), customerID, spiFields, ActionPopUp.this);
									// Only an "ok" from set_customer continues; cash goes straight
									// to finishPurchase through message 8, anything else starts
									// the provider flow in postToZooz, and any exception,
									// including errors thrown inside postToZooz, shows the
									// communication error.
									if (apiError.equals("ok")) {
										if(cashRB.isChecked()){
											OrderObject.OrdertData.paymentMethodType("Cash");
											// fillItems must come before message 8 because
											// setPurchaseCustomer, reached from finishPurchase,
											// posts items.
											fillItems();
											handler.sendEmptyMessage(8);
										}
										else
											postToZooz(OrderObject.OrdertData.Total(),OrderObject.OrdertData.CustName(),OrderObject.OrdertData.CustEmail(), OrderObject.OrdertData.CustPhone(), dateEdit.getText().toString(), creditEdit.getText().toString(),OrderObject.OrdertData.Currency());
									} else {
										handler.sendEmptyMessage(0);
									}
								} catch (Exception e) {
									e.printStackTrace();
									apiError=getResources().getString(R.string.comunication_error);
									handler.sendEmptyMessage(0);
								}
							}
						}).start();
					}
				}
			});
			// The initial choice is card, then PayPal, then cash; the cash radio is the fallback
			// even when cash is not offered.
			if(haveCreditCard){
				totalToPayLabel.setText(String.format("%s %s %s %s",getResources().getString(R.string.menu_label_250),String.format("%s %s",
						OrderObject.OrdertData.Total(), OrderObject.OrdertData.Currency()),getResources().getString(R.string.menu_label_271),getResources().getString(R.string.menu_label_246)));
				ccRB.setChecked(true);
			}
			else if(havePayPal){
				totalToPayLabel.setText(String.format("%s %s %s %s",getResources().getString(R.string.menu_label_250),String.format("%s %s",
						OrderObject.OrdertData.Total(), OrderObject.OrdertData.Currency()),getResources().getString(R.string.menu_label_271),"PayPal"));
				ppRB.setChecked(true);
			}
			else{
				totalToPayLabel.setText(String.format("%s %s %s %s",getResources().getString(R.string.menu_label_250),String.format("%s %s",
						OrderObject.OrdertData.Total(), OrderObject.OrdertData.Currency()),getResources().getString(R.string.menu_label_271),getResources().getString(R.string.cash_on_delivery)));
				cashRB.setChecked(true);
			}
			// Counts offered methods; with exactly one the chooser is hidden and that method is
			// forced. For PayPal alone the count is 1, so OrderObject is set to PayPal and only
			// its radio stays checked.
			int availbleProccesors=0;
			if(havePayPal) availbleProccesors++;
			if(haveCreditCard) availbleProccesors++;
			if(accept_cash) availbleProccesors++;

			if(availbleProccesors==1) {
				payTypeLayout.setVisibility(View.GONE);
				if(havePayPal){
					secondBlockLayout.setVisibility(View.GONE);
					OrderObject.OrdertData.paymentMethodType("PayPal");
					ccppLayout.setVisibility(View.VISIBLE);
					haveCCLayout.setVisibility(View.GONE);
					ccRB.setChecked(false);
					cashRB.setChecked(false);
					ppRB.setChecked(true);
				}
				if(haveCreditCard){
					secondBlockLayout.setVisibility(View.VISIBLE);
					OrderObject.OrdertData.paymentMethodType("CreditCard");
				}
				if(accept_cash){
					secondBlockLayout.setVisibility(View.GONE);
					OrderObject.OrdertData.paymentMethodType("Cash");
					ccppLayout.setVisibility(View.VISIBLE);
					haveCCLayout.setVisibility(View.GONE);
					ccRB.setChecked(false);
					ppRB.setChecked(false);
					cashRB.setChecked(true);
				}
			}
			else{
				// With several methods, buttons for unavailable ones are hidden and OrderObject
				// takes the method whose radio was pre-checked above.
				if(!havePayPal)
					paypalButton.setVisibility(View.GONE);
				else if(ppRB.isChecked())
					OrderObject.OrdertData.paymentMethodType("PayPal");
				if(!haveCreditCard) {
					ccButton.setVisibility(View.GONE);
					secondBlockLayout.setVisibility(View.GONE);
					haveCCLayout.setVisibility(View.GONE);
				}
				else if(ccRB.isChecked())
					OrderObject.OrdertData.paymentMethodType("CreditCard");
				if(!accept_cash)
					cashButton.setVisibility(View.GONE);
				else if(cashRB.isChecked())
					OrderObject.OrdertData.paymentMethodType("Cash");
			}
			// Paying an existing order hides the back-to-shop button and the email and phone
			// fields, matching the skipped email check in checkBillingForm.
			if(orderData!=null){
				findViewById(R.id.backShoppingBtnWrapper).setVisibility(View.GONE);
				findViewById(R.id.emailWrapper).setVisibility(View.GONE);
				findViewById(R.id.phoneWrapper).setVisibility(View.GONE);
			}
			closePB();
		}
	}
	/**
	 * Rebuilds the product rows and the subtotal, VAT and total figures from OrderObject, storing
	 * the figures back on it; the delete and quantity listeners call it again after changing
	 * tbl_cart, so every row and its listeners are recreated on each rebuild.
	 */
	private void fillProductsCart(){
			db = new dbUtils(this);
			productsLayout=(LinearLayout)findViewById(R.id.productsLayout);
			deleteAllElements(productsLayout);
			TextView saleTextView;
			final TextView subTotalLabel=(TextView)findViewById(R.id.subTotalLabel);
			final TextView subTotalLabel2=(TextView)findViewById(R.id.subTotalLabel2);
			final TextView subTotalValue=(TextView)findViewById(R.id.subTotalValue);
			final TextView subTotalValue2=(TextView)findViewById(R.id.subTotalValue2);
			final TextView taxLabel=(TextView)findViewById(R.id.taxLabel);
			final TextView taxLabel2=(TextView)findViewById(R.id.taxLabel2);
			final TextView taxValue=(TextView)findViewById(R.id.taxValue);
			final TextView taxValue2=(TextView)findViewById(R.id.taxValue2);
			final TextView totalLabel=(TextView)findViewById(R.id.totalLabel);
			final TextView totalLabel2=(TextView)findViewById(R.id.totalLabel2);
			final TextView totalValue=(TextView)findViewById(R.id.totalValue);
			final TextView totalValue2=(TextView)findViewById(R.id.totalValue2);
			final TextView taxShippingStatus=(TextView)findViewById(R.id.taxShippingStatus);
			taxShippingStatus.setText(String.format("(%s)",getResources().getString(R.string.menu_label_384)));
			ArrayList<HashMap<String, String>> products=OrderObject.OrdertData.products();
			Float subtotal=0F;
			// An empty cart, for example after deleting the last item, closes the screen with
			// result 4.
			if(products.size()==0){
				setResult(4, null);
				finish();
			}
			else {
				for (int i = 0; i < products.size(); i++) {
                    final HashMap<String,String> product=products.get(i);
					View product_layout;
                    // An existing order uses the request layout, which shows the unit price and a
                    // fixed quantity instead of the editable cart row.
                    if(orderData!=null){
                    	product_layout = getLayoutInflater().inflate(R.layout.layout_shop_request, (ViewGroup) findViewById(R.id.container_main), false);
							TextView numberQuntity=(TextView)product_layout.findViewById(R.id.numberQuntity);
							TextView txtPrice=(TextView)product_layout.findViewById(R.id.txtPrice);
							TextView totalTxtPrice=(TextView)product_layout.findViewById(R.id.totalTxtPrice);
							txtPrice.setText(String.format("%s:",getResources().getString(R.string.menu_label_306)));
							totalTxtPrice.setText(String.format(Locale.ENGLISH,"%.2f %s",Float.parseFloat(product.get("price")),product.get("currency")));
							numberQuntity.setText(product.get("quantity"));
                    }
                    else
						product_layout = getLayoutInflater().inflate(R.layout.layout_shop_product, (ViewGroup) findViewById(R.id.container_main), false);
                    // The row's tag is the product's item_type.
                    product_layout.setTag(product.get("item_type"));
					final ImageView productsImage = (ImageView) product_layout.findViewById(R.id.productsImage);
					// Full URLs are loaded directly; other values are resolved as image names
					// under bizImages for this business.
					if(product.get("productImage").startsWith("http")){
						productsImage.setTag(product.get("productImage"));
						imageLoader.DisplayLiveFullImage(product.get("productImage"), this, productsImage);
					}
					else{
						imageLoader.DisplayImage(product.get("productImage"), this, productsImage, String.format("bizImages/%s", BizProperty.bizGeneralInfoData.getBiz_id()), 43, 27, true);
					}

					TextView txtProductName=(TextView)product_layout.findViewById(R.id.txtProductName);
					txtProductName.setText(appHelpers.stripSlashes(product.get("header")));
					TextView txtVariations=(TextView)product_layout.findViewById(R.id.txtVariations);
					txtVariations.setText(appHelpers.stripSlashes(product.get("variationValues")).replaceAll(", ",System.getProperty("line.separator")));
					txtVariations.setMovementMethod(new ScrollingMovementMethod());
					// Lets the variations text scroll by stopping the outer ScrollView from taking
					// the gesture; main_scroll's own listener re-allows interception on its next
					// touch.
					txtVariations.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							main_scroll.requestDisallowInterceptTouchEvent(true);
							return false;
						}
					});
					TextView txtQuantity=(TextView)product_layout.findViewById(R.id.txtQuantity);
					txtQuantity.setText(String.format("%s:",getResources().getString(R.string.menu_label_307)));
					TextView totalUnitPrice=(TextView)product_layout.findViewById(R.id.totalUnitPrice);
					totalUnitPrice.setText(String.format(Locale.ENGLISH,"%.2f %s",Float.parseFloat(product.get("quantity"))*Float.parseFloat(product.get("price")),product.get("currency")));
					// Adds quantity times unit price; two items at 9.99 add 19.98 to the subtotal.
					subtotal+=Float.parseFloat(product.get("quantity"))*Float.parseFloat(product.get("price"));
					if(product.get("toShip").equals("1")){
						haveshipping=true;
					}
					// Billing becomes step 3 once any product needs shipping, otherwise step 2.
					TextView txtBilling=(TextView)findViewById(R.id.txtBilling);
					if(haveshipping)
						txtBilling.setText(String.format("3. %s",getResources().getString(R.string.menu_label_309)));
					else
						txtBilling.setText(String.format("2. %s",getResources().getString(R.string.menu_label_309)));

					saleTextView=(TextView) product_layout.findViewById(R.id.saleTextView);
					saleTextView.setVisibility(View.VISIBLE);
					saleTextView.setTextColor(Color.WHITE);
					saleTextView.setBackgroundColor(Color.RED);
					saleTextView.setText(getResources().getString(R.string.menu_label_394));
					Float oldPrice;
					// An empty old_price counts as 0, and the sale badge shows only when old_price
					// is non-zero and differs from price: 10 before and 8 now shows it, 0 or 8
					// before hides it.
					if(product.get("old_price").isEmpty()){
						oldPrice=0f;
					}
					else{
						oldPrice=Float.parseFloat(product.get("old_price"));
					}
					if(Float.parseFloat(product.get("price"))!=oldPrice && oldPrice!=0f)
						saleTextView.setVisibility(View.VISIBLE);
					else saleTextView.setVisibility(View.GONE);
					
					TextView productsDelete=(TextView)product_layout.findViewById(R.id.btnDelete);
					productsDelete.setText(getResources().getString(R.string.menu_label_385));
					productsDelete.setTag(product.get("id"));
					// Deletes the row's cart record by its id tag, reloads OrderObject and
					// rebuilds the list, flagging a shipping refresh since the items changed.
					productsDelete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String recordID = v.getTag().toString();
							db.dbExecuteSQL(String.format("delete from tbl_cart where cart_id=%s", recordID));
							OrderObject.fillOrder(ActionPopUp.this);
							needRefreshShipingTypes=true;
							fillProductsCart();
						}
					});

					// Quantities run from 1 to 20; spinner position p stands for quantity p+1, so
					// a stored quantity of 3 selects position 2.
					String values[] ={"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20"};
					Spinner spinnerQuntity=(Spinner)product_layout.findViewById(R.id.spinnerQuntity);
					ArrayAdapter<String> numbers_adapter = new ArrayAdapter<>(this, R.layout.spinner_item_numbers, values);
					spinnerQuntity.setAdapter(numbers_adapter);
					spinnerQuntity.setSelection(Integer.parseInt(product.get("quantity"))-1);
					spinnerQuntity.setTag(product.get("id"));
					spinnerQuntity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						// Skips the selection event fired by the initial setSelection
						int check=0;
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long pID) {
							check++;
							// From the second event on, the chosen position is written back, so
							// picking position 4 stores cart_quantity=5, then the order is
							// reloaded and the list rebuilt.
							if(check>1) {
								String recordID = parent.getTag().toString();
								db.dbExecuteSQL(String.format("update tbl_cart set cart_quantity=%s where cart_id=%s", position + 1, recordID));
								OrderObject.fillOrder(ActionPopUp.this);
								needRefreshShipingTypes=true;
								fillProductsCart();
							}
						}
						@Override public void onNothingSelected(AdapterView<?> parent) {}
					});

					// Rows are appended in product order.
					productsLayout.addView(product_layout);
				}
				subTotalLabel.setText(String.format("%s:",getResources().getString(R.string.menu_label_241)));
				subTotalLabel2.setText(String.format("%s:",getResources().getString(R.string.menu_label_241)));
				subTotalValue.setText(String.format(Locale.ENGLISH,"%.2f %s",subtotal,OrderObject.OrdertData.Currency()));
				subTotalValue2.setText(String.format(Locale.ENGLISH,"%.2f %s",subtotal,OrderObject.OrdertData.Currency()));
				// Figures are kept as two-decimal strings in the English locale so a comma decimal
				// separator never reaches Float.parseFloat later.
				OrderObject.OrdertData.SubTotal(String.format(Locale.ENGLISH,"%.2f",subtotal));
				taxLabel.setText(String.format("%s:",getResources().getString(R.string.menu_label_242)));
				taxLabel2.setText(String.format("%s:",getResources().getString(R.string.menu_label_242)));
				// ess_tax is used as a percentage of the subtotal: 19.98 with a tax of 17 gives
				// 0.1998 × 17 = 3.3966, shown as "+ 3.40" and stored as "3.40".
				taxValue.setText(String.format(Locale.ENGLISH,"+ %.2f %s",(subtotal/100)*Float.parseFloat(BizProperty.get_ess_tax()),OrderObject.OrdertData.Currency()));
				taxValue2.setText(String.format(Locale.ENGLISH,"+ %.2f %s",(subtotal/100)*Float.parseFloat(BizProperty.get_ess_tax()),OrderObject.OrdertData.Currency()));
				OrderObject.OrdertData.vat(String.format(Locale.ENGLISH,"%.2f",(subtotal/100)*Float.parseFloat(BizProperty.get_ess_tax())));
				totalLabel.setText(String.format("%s:",getResources().getString(R.string.menu_label_243)));
				totalLabel2.setText(String.format("%s:",getResources().getString(R.string.menu_label_243)));
				// Total adds the already rounded subtotal and VAT strings, so 19.98 + 3.40 gives
				// 23.38; shipping is added later by recalculateOrder.
				totalValue.setText(String.format(Locale.ENGLISH,"%.2f %s",Float.parseFloat(OrderObject.OrdertData.SubTotal())+Float.parseFloat(OrderObject.OrdertData.vat()),OrderObject.OrdertData.Currency()));
				totalValue2.setText(String.format(Locale.ENGLISH,"%.2f %s",Float.parseFloat(OrderObject.OrdertData.SubTotal())+Float.parseFloat(OrderObject.OrdertData.vat()),OrderObject.OrdertData.Currency()));
				OrderObject.OrdertData.Total(String.format(Locale.ENGLISH,"%.2f",Float.parseFloat(OrderObject.OrdertData.SubTotal()) + Float.parseFloat(OrderObject.OrdertData.vat())));
				// After a cart change, the id of the checked shipping option is remembered, then
				// items are rebuilt and options fetched again so fillShipmentForm can re-check it.
				if(needRefreshShipingTypes){
					RadioGroup radioGroupBox = (RadioGroup) findViewById(R.id.radioGroupBox);
					if(radioGroupBox.getChildCount()>0){
						// Radio ids equal their index in shippingOptions, so the checked child's
						// index selects its option.
						int selectedIndex=radioGroupBox.indexOfChild(findViewById(radioGroupBox.getCheckedRadioButtonId()));
						try {
							selectedShippingType =((JSONObject) shippingOptions.get(selectedIndex)).getString("id");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					fillItems();
					fillShippingTypes();
				}
			}
			// Paying an existing order hides the tax-and-shipping note.
			if(orderData!=null)
				taxShippingStatus.setVisibility(View.GONE);
		
	}
	/**
	 * Switches the page to its confirmation state: shows the success texts, hides every form
	 * section, locks each product row, empties the local cart for cart purchases and then posts
	 * the purchase through setPurchaseCustomer.
	 */
	public void finishPurchase(){
		final LinearLayout okLayout=(LinearLayout)findViewById(R.id.okLayout);
		okLayout.setVisibility(View.VISIBLE);
		final RelativeLayout summeryCollaps=(RelativeLayout)findViewById(R.id.summeryCollaps);
		appHelpers.expand(summeryCollaps);
		final LinearLayout finishButtonLayout=(LinearLayout)findViewById(R.id.finishButtonLayout);
		finishButtonLayout.setVisibility(View.VISIBLE);
		TextView itsworsblack=(TextView)findViewById(R.id.itsworsblack);
		TextView itsworsgreen=(TextView)findViewById(R.id.itsworsgreen);
		TextView congratulation1=(TextView)findViewById(R.id.congratulation1);
		TextView congratulation2=(TextView)findViewById(R.id.congratulation2);
		itsworsblack.setText(getResources().getString(R.string.menu_label_259));
		itsworsgreen.setText(getResources().getString(R.string.menu_label_260));
		congratulation1.setText(getResources().getString(R.string.menu_label_261));
		congratulation2.setText(getResources().getString(R.string.menu_label_262));
		// The session flag requestPayd is set to "1" once payment has succeeded.
		appHelpers.setSession("requestPayd", "1", this);
		findViewById(R.id.close_billing_ok).setVisibility(View.GONE);
		LinearLayout firstBlockLayout=(LinearLayout)findViewById(R.id.firstBlockLayout);
		firstBlockLayout.setVisibility(View.GONE);
		LinearLayout ccppLayout=(LinearLayout)findViewById(R.id.ccppLayout);
		ccppLayout.setVisibility(View.GONE);
		LinearLayout buttonLayout=(LinearLayout)findViewById(R.id.buttonLayout);
		buttonLayout.setVisibility(View.GONE);
		LinearLayout commentsLayout=(LinearLayout)findViewById(R.id.commentsLayout);
		commentsLayout.setVisibility(View.GONE);
		LinearLayout termsLayout=(LinearLayout)findViewById(R.id.termsLayout);
		termsLayout.setVisibility(View.GONE);
		LinearLayout shippingLayout=(LinearLayout)findViewById(R.id.shippingLayout);
		shippingLayout.setVisibility(View.GONE);
		final RelativeLayout billingHeaderLayout=(RelativeLayout)findViewById(R.id.billingHeaderLayout);
		billingHeaderLayout.setVisibility(View.GONE);
		ImageView close_congratulation=(ImageView)findViewById(R.id.close_congratulation);
		close_congratulation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(4, null);
				finish();
			}
		});
		findViewById(R.id.subTotalLayout2).setVisibility(View.GONE);
		findViewById(R.id.arrow_summery).setVisibility(View.GONE);
		// Each product row loses its quantity spinner and delete button so the confirmed order
		// cannot be edited.
		for (int index=0;index < productsLayout.getChildCount();index++) {
			productsLayout.getChildAt(index).findViewById(R.id.spinnerQuntity).setEnabled(false);
			productsLayout.getChildAt(index).findViewById(R.id.btnDelete).setVisibility(View.GONE);
		}
		// The local cart is emptied only for cart purchases; an existing order leaves tbl_cart
		// untouched.
		if(orderData==null)
			db.dbExecuteSQL("delete from tbl_cart");
		// Posting the purchase comes last, after the confirmation is already visible.
		setPurchaseCustomer();
	}
	/**
	 * Shows the provider's PayPal page in the in-page web view and watches its navigation; when it
	 * reaches verify_sale.php, the status query parameter decides between cancelling and
	 * committing.
	 */
	public void finishPayPal(){
		final WebView InnerWV = (WebView)findViewById(R.id.browser);
		InnerWV.setVisibility(View.VISIBLE);
		main_scroll.setVisibility(View.GONE);
		InnerWV.setHorizontalScrollBarEnabled(false);
		InnerWV.setVerticalScrollBarEnabled(true);
		InnerWV.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		InnerWV.setScrollbarFadingEnabled(false);     
		WebSettings webSettings = InnerWV.getSettings();
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setUseWideViewPort(false);
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCacheEnabled(false);
		InnerWV.loadUrl(payPalUrl);
		InnerWV.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view,String url,Bitmap favicon) {
				// Matches any URL containing verify_sale.php, the return target that zoozmakesake
				// set for PayPal.
				if(url.contains("verify_sale.php")){
					Uri u = Uri.parse(url);
					// Status "-1" restores the form and shows a non-cancelable alert whose OK
					// closes the activity.
					if(u.getQueryParameter("status").equals("-1")){
						AlertDialog.Builder lBuilder = new AlertDialog.Builder(ActionPopUp.this);
						lBuilder.setTitle(getResources().getString(R.string.menu_label_272));
						lBuilder.setCancelable(false);
						lBuilder.setMessage(getResources().getString(R.string.menu_label_273));
						lBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface pDialog, int pWhich) {
						        finish();
						    }
						});
							InnerWV.setVisibility(View.GONE);
							main_scroll.setVisibility(View.VISIBLE);
							AlertDialog lDialog = lBuilder.create();
							lDialog.show();
					}
					else{
						// Any other status commits the payment on a worker thread with a fresh
						// unique transaction id; message 12 then finishes on the main thread.
						new Thread(new Runnable() {
							public void run() {
								String uID=UniqueTransactionId.generateId();
								JSONObject comitObject = new JSONObject();
								try {
									comitObject.put("command", "commitPayment");
									comitObject.put("paymentToken", paymentToken);
									comitObject.put("uniqueTransactionID", uID);
									String postData = comitObject.toString();
									StringBuilder zoozResponse=zoozRequest(postData);
									jsMain = new JSONObject(String.valueOf(zoozResponse));
									// responseStatus "0" means the commit succeeded; otherwise the
									// error description is kept for finishPayPal2's toast.
									payPalCommited=jsMain.get("responseStatus").toString().equals("0");
									if(!jsMain.get("responseStatus").toString().equals("0"))
										payPalError=((JSONObject)jsMain.get("responseObject")).get("errorDescription").toString();
									handler.sendEmptyMessage(12);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				}
			}
		});
	}
	/**
	 * Hides the web view again and either records PayPal as the paid type and shows the
	 * confirmation, or shows payPalError.
	 */
	public void finishPayPal2(){
		final WebView InnerWV = (WebView)findViewById(R.id.browser);
		InnerWV.setVisibility(View.GONE);
		main_scroll.setVisibility(View.VISIBLE);
		if(payPalCommited){
			// The paid-type session value is "PayPal" here and "Credit Card" on the card path.
			appHelpers.setSession("requestPaydType", "PayPal", this);
			finishPurchase();
		}
		else
			appHelpers.mess(ActionPopUp.this,(ViewGroup)findViewById(R.id.custom_toast_layout_id),payPalError,"error",false);
	}
	/**
	 * Records the finished purchase locally: one tbl_coupons row per product with item_type "1",
	 * then, for cart purchases only, a tbl_orders row and the link from open cart rows to it; it
	 * sets result 2 and finishes only when closeScreen is true, which message 9 passes as false.
	 */
	private void finishClaim(boolean closeScreen){
		db = new dbUtils(this);
		ArrayList<HashMap<String, String>> products=OrderObject.OrdertData.products();
		for(int i=0;i<products.size();i++){
			HashMap<String,String> product=products.get(i);
			if(product.get("item_type").equals("1")){
				// The stored claimed count is one more than the product's cuponClaimed value, so
				// "4" is saved as 5.
				int claimed=Integer.parseInt(product.get("cuponClaimed"));claimed++;
				String SQL = String.format("INSERT INTO tbl_coupons (cou_id,cou_biz_id,cou_type,cou_laimed,cou_header,cou_image,cou_description,cou_timeLeft,cou_hours,cou_disclaimer,cou_fulldescription,cou_terms,cou_enddate,cou_bizIcon,cou_cat_name,cou_long,cou_lati,cou_call,cou_sms,cou_email,cou_bizShortName,price,vat,item_id,redeem_code ) VALUES ( '%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s',%s,%s,%s,'%s')",
						appHelpers.dbEscapeString(product.get("recordId")),BizProperty.bizGeneralInfoData.getBiz_id(),appHelpers.dbEscapeString(product.get("cuponType")),claimed,appHelpers.dbEscapeString(product.get("header")),appHelpers.dbEscapeString(product.get("productImage")),appHelpers.dbEscapeString(product.get("productDescription")),appHelpers.dbEscapeString(product.get("timeLeft")),appHelpers.dbEscapeString(product.get("hours")),appHelpers.dbEscapeString(product.get("disclaimer")),appHelpers.dbEscapeString(product.get("full_description")),appHelpers.dbEscapeString(product.get("terms")),appHelpers.dbEscapeString(product.get("enddate")),BizProperty.bizGeneralInfoData.getBiz_icon(),"","0","0",appHelpers.dbEscapeString(BizProperty.bizGeneralInfoData.getBiz_office_tele()),appHelpers.dbEscapeString(BizProperty.bizGeneralInfoData.getBiz_mobile_tele()),BizProperty.bizGeneralInfoData.getBiz_email(),appHelpers.dbEscapeString(BizProperty.bizGeneralInfoData.getBiz_short_name()),appHelpers.dbEscapeString(product.get("price")),BizProperty.get_ess_tax(),product.get("item_id"),product.get("redeemCode"));
				db.dbExecuteSQL(SQL);
			}
		}
		String SQL = "";
		if(orderData==null) {
			// datetime('now') is inserted unquoted so the database evaluates it for both the order
			// and status dates; the text values go through dbEscapeString.
			SQL = String.format("INSERT INTO tbl_orders (ord_biz_id,ord_server_id,ord_date,ord_sub_total,ord_vat,ord_total,ord_status,ord_status_date,ord_paymentMethodType,ord_paymentMethodLast4Digits,ord_paymentStatus,ord_sip_name,ord_sip_country,ord_sip_state,ord_sip_city,ord_sip_address1,ord_sip_address2,ord_sip_zip,ord_sip_phone,ord_comments,ord_SippingPrice,ord_ShippingTypeID,ord_ShippingTypeName,ord_ShippingTypeDays) VALUES ( %s,%s,%s,'%s','%s','%s','%s',%s,'%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s')",
					BizProperty.bizGeneralInfoData.getBiz_id(),
					newOrderId,
					"datetime('now')",
					appHelpers.dbEscapeString(OrderObject.OrdertData.SubTotal()),
					appHelpers.dbEscapeString(OrderObject.OrdertData.vat()),
					appHelpers.dbEscapeString(OrderObject.OrdertData.Total()),
					"1",
					"datetime('now')",
					appHelpers.dbEscapeString(OrderObject.OrdertData.paymentMethodType()),
					appHelpers.dbEscapeString(OrderObject.OrdertData.paymentMethodLast4Digits()),
					appHelpers.dbEscapeString(OrderObject.OrdertData.paymentStatus()),
					appHelpers.dbEscapeString(OrderObject.OrdertData.ShipName()),
					appHelpers.dbEscapeString(OrderObject.OrdertData.ShipCountry()),
					appHelpers.dbEscapeString(OrderObject.OrdertData.ShipState()),
					appHelpers.dbEscapeString(OrderObject.OrdertData.ShipCity()),
					appHelpers.dbEscapeString(OrderObject.OrdertData.ShipAddress1()),
					appHelpers.dbEscapeString(OrderObject.OrdertData.ShipAddress2()),
					appHelpers.dbEscapeString(OrderObject.OrdertData.ShipZip()),
					appHelpers.dbEscapeString(OrderObject.OrdertData.ShipPhone()),
					appHelpers.dbEscapeString(OrderObject.OrdertData.getComments()),
					appHelpers.dbEscapeString(String.valueOf(OrderObject.OrdertData.getSippingPrice())),
					appHelpers.dbEscapeString(OrderObject.OrdertData.getShippingTypeID()),
					appHelpers.dbEscapeString(OrderObject.OrdertData.getShippingTypeName()),
					appHelpers.dbEscapeString(OrderObject.OrdertData.getShippingTypeDays()));
			db.dbExecuteSQL(SQL);
			// The new local order is taken as the highest ord_id, and cart rows of this business
			// with cart_order_id 0 are attached to it.
			String lastLocalID = db.dbGetString("select max(ord_id) from tbl_orders");
			db.dbExecuteSQL(String.format("update tbl_cart set cart_order_id=%s where cart_biz_id=%s and cart_order_id=0", lastLocalID, BizProperty.bizGeneralInfoData.getBiz_id()));
		}
		// Result 2 tells the caller a purchase completed.
		setResult(2, null);
		if(closeScreen) finish();
	}
	
	/**
	 * Saves the last card digits and payment type in tbl_settings, then on a worker thread sends
	 * the order, payment references and items to set_customer_purchase; the returned server id
	 * goes to newOrderId and message 9 lets finishClaim store it, while an IOException shows the
	 * communication error.
	 */
	private void setPurchaseCustomer() {
		db = new dbUtils(this);
		customerID=userData.deviceID;
		String updateSQL = String.format("update tbl_settings set USR_CC='%s',USR_PAYMENT_TYPE='%s'",OrderObject.OrdertData.paymentMethodLast4Digits(),OrderObject.OrdertData.paymentMethodType());
		db.dbExecuteSQL(updateSQL);
		new Thread(new Runnable() {
			public void run() {
				try {
					spiFields =new HashMap<>();
					try {
						spiFields.put("reconciliationId","");
						spiFields.put("amount", OrderObject.OrdertData.Total());
						spiFields.put("subTotal", OrderObject.OrdertData.SubTotal());
						spiFields.put("tax", OrderObject.OrdertData.vat());
						spiFields.put("shipCountry", OrderObject.OrdertData.ShipCountry());
						spiFields.put("shipState", OrderObject.OrdertData.ShipState());
						spiFields.put("shipCity", OrderObject.OrdertData.ShipCity());
						spiFields.put("shipLine1", OrderObject.OrdertData.ShipAddress1());
						spiFields.put("shipLine2", OrderObject.OrdertData.ShipAddress2());
						spiFields.put("shipZip", OrderObject.OrdertData.ShipZip());
						spiFields.put("shipName", OrderObject.OrdertData.ShipName());
						spiFields.put("shipPhone", OrderObject.OrdertData.ShipPhone());
						spiFields.put("comments", String.valueOf(OrderObject.OrdertData.getComments()));
						spiFields.put("currency", OrderObject.OrdertData.Currency());
						spiFields.put("paymentMethodType", OrderObject.OrdertData.paymentMethodType());
						spiFields.put("paymentMethodLastDigits", OrderObject.OrdertData.paymentMethodLast4Digits());
						// On the cash path cvv and ip hold whatever an earlier non-cash attempt
						// left, or null if none ran.
						spiFields.put("cvvNumber", cvv);
						spiFields.put("ipAddress", ip);
						spiFields.put("phone", OrderObject.OrdertData.CustPhone());
						spiFields.put("email", OrderObject.OrdertData.CustEmail());
						spiFields.put("name", OrderObject.OrdertData.CustName());
						spiFields.put("items", items.toString());
						spiFields.put("shipMethodId", OrderObject.OrdertData.getShippingTypeID());
						spiFields.put("shipMethodPrice", String.valueOf(OrderObject.OrdertData.getSippingPrice()));
						// For provider payments the capture and authorization codes come from
						// jsMain, each empty when absent; PayPal sends its reconciliationId as the
						// token, a card sends the token from AddPaymentMethod.
						if(!OrderObject.OrdertData.paymentMethodType().equals("Cash")) {
							spiFields.put("captureCode", ((JSONObject)jsMain.get("responseObject")).has("captureCode") ? ((JSONObject) jsMain.get("responseObject")).get("captureCode").toString() : "");
							spiFields.put("processorReferenceId", ((JSONObject)jsMain.get("responseObject")).has("authorizationCode") ? ((JSONObject) jsMain.get("responseObject")).get("authorizationCode").toString() : "");
							if(OrderObject.OrdertData.paymentMethodType().equals("PayPal"))
								spiFields.put("paymentMethodToken", ((JSONObject)jsMain.get("responseObject")).has("reconciliationId") ? ((JSONObject) jsMain.get("responseObject")).get("reconciliationId").toString() : "");
							else
								spiFields.put("paymentMethodToken", paymentMethodToken);
						}
						// An existing order is identified by its server id; cart purchases send an
						// empty orderId.
						if(orderData!=null) spiFields.put("orderId", orderData.getOrderServerID());
						else spiFields.put("orderId", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// getLocales exists from API 24; older versions read the deprecated locale
					// field.
					String localeCountry;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
						localeCountry=getResources().getConfiguration().getLocales().get(0).getCountry();
					else localeCountry=getResources().getConfiguration().locale.getCountry();
					// The returned value is the server's order id, which finishClaim stores.
					newOrderId = appApi.set_customer_purchase(BizProperty.bizGeneralInfoData.getBiz_id(), customerID,localeCountry,spiFields, ActionPopUp.this);
					apiError="ok";
				} catch (IOException e11) {
					apiError = getResources().getString(R.string.comunication_error);
				}
				if (apiError.equals("ok")) {
					handler.sendEmptyMessage(9);
				}
				else {
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	private void deleteAllElements(LinearLayout v) {
		v.removeAllViews();
	}
	/**
	 * Validates the billing form for the OK button: it first resets every label and underline to
	 * the normal look, then marks each failing field orange with a reason so all problems show at
	 * once, and turns the OK button orange when anything failed.
	 */
	private boolean checkBillingForm() {
		boolean checkOK=true;
		TextView emailLabel=(TextView)findViewById(R.id.emailLabel);
		EditText emailEdit=(EditText)findViewById(R.id.emailEdit);
		TextView phoneLabel=(TextView)findViewById(R.id.phoneLabel);
		EditText phoneEdit=(EditText)findViewById(R.id.phoneEdit);
		TextView txtbillingheader=(TextView)findViewById(R.id.commentsLabel);
		EditText txtBillingEdit=(EditText)findViewById(R.id.commentsEdit);
		TextView creditLabel=(TextView)findViewById(R.id.creditLabel);
		EditText creditEdit=(EditText)findViewById(R.id.creditEdit);
		TextView nameLabel=(TextView)findViewById(R.id.nameLabel);
		EditText nameEdit=(EditText)findViewById(R.id.nameEdit);
		TextView dateLabel=(TextView)findViewById(R.id.dateLabel);
		EditText dateEdit=(EditText)findViewById(R.id.dateEdit);
		TextView cvvLabel=(TextView)findViewById(R.id.cvvLabel);
		EditText cvvEdit=(EditText)findViewById(R.id.cvvEdit);
		TextView termsLabel=(TextView)findViewById(R.id.termsLabel);
		CheckBox termsCheckBox=(CheckBox)findViewById(R.id.termsCheckBox);

		emailLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
		emailEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
		emailLabel.setText(getResources().getString(R.string.menu_label_37));

		phoneLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
		phoneEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
		phoneLabel.setText(getResources().getString(R.string.menu_label_245));

		creditLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
		creditEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
		creditLabel.setText(getResources().getString(R.string.menu_label_246));

		nameLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
		nameEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
		nameLabel.setText(getResources().getString(R.string.menu_label_247));
		
		dateLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
		dateEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
		
		cvvLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
		cvvEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
		
		
		termsLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
		// Shipping is checked first so its result seeds checkOK; every later check can only turn
		// it false.
		if(haveshipping)
			checkOK=checkBillingFormShipping();
		if(!termsCheckBox.isChecked()){
			termsLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
			checkOK=false;
		}
		// Email is required and must pass checkEmail only for cart purchases; an empty email gets
		// the required message rather than the invalid one.
		if(orderData==null) {
			if (emailEdit.getText().toString().equals("")) {
				emailLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
				emailEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
				emailLabel.setVisibility(View.VISIBLE);
				emailLabel.setText(String.format("%s - %s", getResources().getString(R.string.menu_label_37), getResources().getString(R.string.menu_label_107)));
				checkOK = false;
			}
			if (!appHelpers.checkEmail(emailEdit.getText().toString()) && !emailEdit.getText().toString().equals("")) {
				emailLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
				emailEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
				emailLabel.setVisibility(View.VISIBLE);
				emailLabel.setText(String.format("%s - %s", getResources().getString(R.string.menu_label_37), getResources().getString(R.string.menu_label_244)));
				checkOK = false;
			}
		}
		// Phone is optional, but a non-empty value has to pass checkPhone.
		if(!appHelpers.checkPhone(phoneEdit.getText().toString())){
			if(!phoneEdit.getText().toString().equals("")){
				phoneLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
				phoneEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
				phoneLabel.setVisibility(View.VISIBLE);
				phoneLabel.setText(String.format("%s - %s", getResources().getString(R.string.menu_label_245), getResources().getString(R.string.menu_label_254)));
				checkOK = false;
			}
		}
		// A name shorter than 4 characters fails, for example "Al".
		if (nameEdit.getText().toString().length()<4) {
			nameLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
			nameEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
			nameLabel.setVisibility(View.VISIBLE);
			nameLabel.setText(String.format("%s - %s",getResources().getString(R.string.menu_label_247),getResources().getString(R.string.menu_label_107)));
			checkOK=false;
		}
		// Card fields are checked only with the card radio checked: at least 4 digits passing
		// CCUtils.validCC, a full 5-character MM/YY and a CVV of at least 3 characters.
		if (ccRB.isChecked()){
			if (creditEdit.getText().toString().length()<4 || !CCUtils.validCC(creditEdit.getText().toString())) {
				creditLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
				creditEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
				creditLabel.setVisibility(View.VISIBLE);
				creditLabel.setText(String.format("%s - %s",getResources().getString(R.string.menu_label_246),getResources().getString(R.string.menu_label_255)));
				checkOK=false;
			}
			
		
			if (dateEdit.getText().toString().length()<5) {
				dateLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
				dateEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
				dateLabel.setVisibility(View.VISIBLE);
				checkOK=false;
			}
			
			
			if (cvvEdit.getText().toString().length()<3) {
				cvvLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
				cvvEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
				cvvLabel.setVisibility(View.VISIBLE);
				checkOK=false;
			}
		
		}
		// A failure paints the OK button orange with an error caption until the next edit calls
		// defaultButton.
		if(!checkOK){
			TextView okButton=(TextView)findViewById(R.id.btn_ok_buy);
			okButton.setText(getResources().getString(R.string.menu_label_253));
			okButton.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.white));
			GradientDrawable okButton_back = (GradientDrawable) okButton.getBackground();
			okButton_back.setColor(ContextCompat.getColor(this, R.color.purchaceOrange));
			okButton_back.setStroke(1,ContextCompat.getColor(this, R.color.purchaceOrange));
		}
		return checkOK;
	}
	/**
	 * Validates the shipping step, marking failures orange and returning false, after copying the
	 * billing name into an empty shipping name.
	 */
	private boolean checkBillingFormShipping() {
		boolean checkOK=true;
		EditText address1ShippingEdit=(EditText)findViewById(R.id.address1ShippingEdit);
		TextView address1ShippingLabel=(TextView)findViewById(R.id.address1ShippingLabel);
		EditText cityShippingEdit=(EditText)findViewById(R.id.cityShippingEdit);
		TextView cityShippingLabel=(TextView)findViewById(R.id.cityShippingLabel);
		TextView stateShippingLabel=(TextView)findViewById(R.id.stateShippingLabel);
		TextView countryShippingLabel=(TextView)findViewById(R.id.countryShippingLabel);
		EditText phoneShippingEdit=(EditText)findViewById(R.id.phoneShippingEdit);
		TextView phoneShippingLabel=(TextView)findViewById(R.id.phoneShippingLabel);

		EditText nameShippingEdit=(EditText)findViewById(R.id.nameShippingEdit);
		EditText nameEdit=(EditText)findViewById(R.id.nameEdit);
		
		address1ShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
		address1ShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
		address1ShippingLabel.setText(getResources().getString(R.string.menu_label_86));
		
		cityShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
		cityShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
		cityShippingLabel.setText(getResources().getString(R.string.menu_label_87));

		stateShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
		stateShippingLabel.setText(getResources().getString(R.string.menu_label_13));
		countryShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
		countryShippingLabel.setText(getResources().getString(R.string.menu_label_12));

		phoneShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
		phoneShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
		phoneShippingLabel.setText(getResources().getString(R.string.menu_label_245));

		if(nameShippingEdit.getText().toString().equals(""))
			nameShippingEdit.setText(nameEdit.getText().toString());
		
		// The shipping phone is optional, but a non-empty value must pass checkPhone.
		if(!appHelpers.checkPhone(phoneShippingEdit.getText().toString())){
			if(!phoneShippingEdit.getText().toString().equals("")){
				phoneShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
				phoneShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
				phoneShippingLabel.setVisibility(View.VISIBLE);
				phoneShippingLabel.setText(String.format("%s - %s", getResources().getString(R.string.menu_label_245), getResources().getString(R.string.menu_label_254)));
				checkOK = false;
			}
		}
		// Address line one needs at least 4 characters and the city at least 2 after trimming, so
		// a city of "  A " fails.
		if (address1ShippingEdit.getText().toString().length()<4) {
			address1ShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
			address1ShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
			address1ShippingLabel.setVisibility(View.VISIBLE);
			address1ShippingLabel.setText(String.format("%s - %s",getResources().getString(R.string.menu_label_86),getResources().getString(R.string.menu_label_107)));
			checkOK=false;
		}
		if (cityShippingEdit.getText().toString().trim().length()<2) {
			cityShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
			cityShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
			cityShippingLabel.setVisibility(View.VISIBLE);
			cityShippingLabel.setText(String.format("%s - %s",getResources().getString(R.string.menu_label_87),getResources().getString(R.string.menu_label_107)));
			checkOK=false;
		}
		// Country id "1" is the only country fillState gives a state list, so it also needs a
		// state other than the blank "0"; a country left at the blank "0" fails.
		if(spinnerCountry.getSelectedView().getTag().toString().equals("1")){
			if(spinnerState.getSelectedView().getTag().toString().equals("0")){
				stateShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
				spinnerState.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
				stateShippingLabel.setText(String.format("%s - %s", getResources().getString(R.string.menu_label_13), getResources().getString(R.string.menu_label_107)));
				checkOK = false;
			}
		}
		if(spinnerCountry.getSelectedView().getTag().toString().equals("0")){
			countryShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
			spinnerCountry.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
			countryShippingLabel.setText(String.format("%s - %s",getResources().getString(R.string.menu_label_12),getResources().getString(R.string.menu_label_107)));
			checkOK=false;
		}
		return checkOK;
	}
	/**
	 * Restores the OK button and, when present, the shipping continue button to their theme colors
	 * and captions after a failed check painted them orange; every edit and selection listener
	 * calls it.
	 */
	private void defaultButton(){
		TextView okButton=(TextView)findViewById(R.id.btn_ok_buy);
		okButton.setText(getResources().getString(R.string.menu_label_239).toUpperCase());
		okButton.setTextColor(Color.parseColor(appHelpers.headerColor(BizProperty.themeObject.getBiz_theme_color1())));
		GradientDrawable okButton_back = (GradientDrawable) okButton.getBackground();
		okButton_back.setColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color5()));
		okButton_back.setStroke(1,Color.parseColor(BizProperty.themeObject.getBiz_theme_color5()));
		TextView payment_button=(TextView)findViewById(R.id.payment_button);
		if(payment_button!=null){
			payment_button.setText(getResources().getString(R.string.menu_label_248).toUpperCase());
			payment_button.setTextColor(Color.parseColor(appHelpers.headerColor(BizProperty.themeObject.getBiz_theme_color1())));
			GradientDrawable okButton_back1 = (GradientDrawable) payment_button.getBackground();
			okButton_back1.setColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color5()));
			okButton_back1.setStroke(1,Color.parseColor(BizProperty.themeObject.getBiz_theme_color5()));
		}
	}
	/**
	 * Sends the card's AddPaymentMethod request off the main thread; onPostExecute runs on the
	 * main thread, so on success it starts another thread, because zoozmakesake does network I/O.
	 */
	private class ZoozPostExecute extends AsyncTask<AbstractPaymentMethod, Void, ZoozServerResponse<? extends ZoozResponseObject>> {
		@Override
		protected ZoozServerResponse<? extends ZoozResponseObject> doInBackground(AbstractPaymentMethod... params) {
			ZoozServerResponse<? extends ZoozResponseObject> zoozServerResponse = null;
			AbstractPaymentMethod paymentMethodRequest = params[0];
			zoozException = null;
			try {
				// This is the library request's own call to the provider, not the activity method
				// of the same name.
				zoozServerResponse = paymentMethodRequest.postToZooz();
			} catch (ZoozException e) {
				zoozException = e;
			}
			return zoozServerResponse;
		}

		@Override
		protected void onPostExecute(ZoozServerResponse<? extends ZoozResponseObject> zoozServerResponse) {
			// A thrown ZoozException shows its description through message 0, while a non-zero
			// responseStatus shows the response's error through message 13.
			if (zoozException != null) {
				apiError=zoozException.getErrorDescription();
				handler.sendEmptyMessage(0);
			} else {
				if (zoozServerResponse.getResponseStatus() == 0) {
					new Thread(new Runnable() {
						public void run() {
							// Keeps the card token, type and last four digits on the order for the
							// sale request and the purchase post.
							AddPaymentMethodResponse addPaymentMethodResponse = (AddPaymentMethodResponse) zoozServerResponse.getResponseObject();
							paymentMethodToken = addPaymentMethodResponse.getPaymentMethodToken();
							OrderObject.OrdertData.paymentMethodType(addPaymentMethodResponse.getPaymentMethodType());
							OrderObject.OrdertData.paymentMethodLast4Digits(addPaymentMethodResponse.getLastFourDigits());
							zoozmakesake();
						}
					}).start();
				}
				else {
					apiError=zoozServerResponse.getResponseObject().getErrorDescription();
					handler.sendEmptyMessage(13);
				}
			}
		}
	}
	/**
	 * Runs on the checkout worker thread: gets the customer number from the app server, builds
	 * items and an openPayment request with amount, currency, invoice, shipping and user details,
	 * and on success registers the card through ZoozPostExecute or goes straight to zoozmakesake
	 * for PayPal. A failed openPayment sends 13; thrown exceptions reach the caller.
	 */
	private void postToZooz(final String amount,final String custName,final String custEmail,final String custPhone,String expdate,String creditNumber,String currencyCode) throws Exception {
		String localeCountry;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			localeCountry=getResources().getConfiguration().getLocales().get(0).getCountry();
		else localeCountry=getResources().getConfiguration().locale.getCountry();
		spiFields =new HashMap<>();
		spiFields.put("cust_first_name",custName);
		spiFields.put("cust_email",custEmail);
		spiFields.put("cust_phone1",custPhone);
		spiFields.put("country",localeCountry);
		// The customer number comes back as a string and is parsed as an integer below.
		String custID=appApi.get_customer_number(BizProperty.bizGeneralInfoData.getBiz_id(), userData.deviceID, spiFields, this);
		fillItems();

		JSONObject invoiceDetails = new JSONObject();
		invoiceDetails.put("number", "");
		invoiceDetails.put("additionalDetails", "");
		// The invoice items are the same JSON array that setPurchaseCustomer later posts.
		invoiceDetails.put("items", items);

		JSONObject shippingDetails = new JSONObject();
		shippingDetails.put("amount", OrderObject.OrdertData.getSippingPrice());
		shippingDetails.put("method", OrderObject.OrdertData.getShippingTypeName());

		invoiceDetails.put("shippingDetails", shippingDetails);
		JSONObject userDetails = new JSONObject();
		userDetails.put("firstName", custName);
		// The customer number minus 10000 goes in additionalDetails, so "10523" gives "523"; a
		// non-numeric number throws NumberFormatException to the caller.
		userDetails.put("additionalDetails",String.valueOf(Integer.parseInt(custID)-10000));

		JSONObject paymentDetails = new JSONObject();
		paymentDetails.put("amount", amount);
		paymentDetails.put("currencyCode", currencyCode);
		paymentDetails.put("invoice", invoiceDetails);
		paymentDetails.put("user", userDetails);

		JSONObject customerDetails = new JSONObject();
		customerDetails.put("customerLoginID", custID);
		// Removes backslash escapes before quotes in the short name, so \' becomes ' and \"
		// becomes ".
		customerDetails.put("customerLoginName", BizProperty.bizGeneralInfoData.getBiz_short_name().replaceAll("\\\\'","'").replaceAll("\\\\\"","\""));

		JSONObject openPayment = new JSONObject();
		openPayment.put("command", "openPayment");
		openPayment.put("paymentDetails", paymentDetails);
		openPayment.put("customerDetails", customerDetails);
		String postData = openPayment.toString();
		StringBuilder zoozResponse=zoozRequest(postData);
		// This local jsMain hides the field, so the field keeps the later sale or authorize
		// response that setPurchaseCustomer reads.
		JSONObject jsMain = new JSONObject(String.valueOf(zoozResponse));
		if(jsMain.get("responseStatus").toString().equals("0")){
			paymentToken =((JSONObject)jsMain.get("responseObject")).get("paymentToken").toString();
			if(OrderObject.OrdertData.paymentMethodType().equals("CreditCard")){
				Context context=getApplicationContext();
				ControllerConfiguration configuration = new ControllerConfiguration(zoozServer, programId, paymentToken,context);
				// The expiry "MM/YY" splits into month and year, so "09/27" gives "09" and "27";
				// this relies on checkBillingForm having required 5 characters.
				String[] dateParts=expdate.split("/");
				ClientPaymentMethodDetails paymentMethodDetails = new ClientPaymentMethodDetails(custName, dateParts[0],dateParts[1], cvv, creditNumber);
				paymentMethodDetails.setUserIdNumber(custID);

				AddPaymentMethod addPaymentMethod = new AddPaymentMethod(paymentToken,custEmail,null, paymentMethodDetails, true,configuration);

				ZoozPostExecute zoozpost = new ZoozPostExecute();
				zoozpost.execute(addPaymentMethod);
			}
			else{
				// PayPal needs no card registration, so it moves straight to the authorize
				// request.
				zoozmakesake();
			}
		}
		else {
			apiError = ((JSONObject) jsMain.get("responseObject")).get("errorDescription").toString();
			handler.sendEmptyMessage(13);
		}
	}
	/**
	 * Rebuilds items from scratch with one JSON object per product, copying name, quantity, price
	 * and identifiers; a failed put is logged and the partly filled object is still added.
	 */
	private void fillItems(){
		items =new JSONArray();
		ArrayList<HashMap<String,String>> products=OrderObject.OrdertData.products();
		for(int i=0;i<products.size();i++){
			HashMap<String, String> product=products.get(i);
			JSONObject item = new JSONObject();
			try {
				item.put("name",product.get("header"));
				item.put("quantity",product.get("quantity"));
				// totalPrice and price both receive the unit price.
				item.put("totalPrice",product.get("price"));
				item.put("price",product.get("price"));
				item.put("item_id",product.get("item_id"));
				item.put("redeemCode",product.get("redeemCode"));
				item.put("item_type",product.get("item_type"));
				item.put("recordId",product.get("recordId"));
				item.put("productSKU",product.get("productSKU"));
				item.put("variationValues",product.get("variationValues"));
				item.put("redeemCode",product.get("redeemCode"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			items.put(item);
		}
	}
	/**
	 * Asks the server for shipping options for the selected country on a worker thread, sending
	 * VAT and the items built by fillItems; a successful parse replaces shippingOptions and
	 * message 2 rebuilds the radio list, while failures are only logged. Nothing happens when no
	 * country row is selected.
	 */
	private void fillShippingTypes(){
		new Thread(new Runnable() {
			public void run() {
				if(spinnerCountry.getSelectedView()!=null) {
					spiFields = new HashMap<>();
					spiFields.put("tax", OrderObject.OrdertData.vat());
					spiFields.put("shipCountry", spinnerCountry.getSelectedView().getTag().toString());
					spiFields.put("items", items.toString());
					try {
						// The response must parse as a JSON array; anything else throws and leaves
						// the previous options in place.
						shippingOptions = new JSONArray(appApi.get_shipping(BizProperty.bizGeneralInfoData.getBiz_id(), customerID, spiFields, ActionPopUp.this));
						handler.sendEmptyMessage(2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	/**
	 * Rebuilds the shipping radio list from shippingOptions; the listener is attached first
	 * because RadioGroup fires it when a checked button is added, which applies that option's
	 * price, id, days and name to OrderObject and recalculates the total.
	 */
	private void fillShipmentForm(){
		RadioGroup radioGroupBox = (RadioGroup) findViewById(R.id.radioGroupBox);
		// Old buttons are removed first so ids 0 to n-1 stay unique within the group.
		radioGroupBox.removeAllViews();
        radioGroupBox.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				JSONObject oneOption;
				try {
					// Because button ids are indexes, i selects the chosen option; an option with
					// a non-numeric price throws and the change is silently ignored.
					oneOption = (JSONObject) shippingOptions.get(i);
					OrderObject.OrdertData.setSippingPrice(Float.parseFloat(oneOption.getString("price")));
					OrderObject.OrdertData.setShippingTypeID(oneOption.getString("id"));
					OrderObject.OrdertData.setShippingTypeDays(oneOption.getString("time"));
					OrderObject.OrdertData.setShippingTypeName(oneOption.getString("name"));
					recalculateOrder();
				}catch (Exception e){}
			}
        });
		if(shippingOptions.length()>0) {
			findViewById(R.id.shippingTopLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.shippingTopLayout2).setVisibility(View.VISIBLE);
			findViewById(R.id.shippingTypeLayout).setVisibility(View.VISIBLE);
			for(int i=0;i<shippingOptions.length();i++){
				try {
					JSONObject oneOption =(JSONObject) shippingOptions.get(i);
					RadioButton rb = new RadioButton(this);
					// The caption shows the option's name, price with the order currency and
					// delivery time.
					rb.setText(String.format("%s: %s %s (%s %s)",oneOption.getString("name"),oneOption.getString("price"),OrderObject.OrdertData.Currency(),oneOption.getString("time"),getResources().getString(R.string.menu_label_381)));
					rb.setTextColor(Color.parseColor(getResources().getString(R.string.cartBlack)));
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						rb.setButtonTintList(ColorStateList.valueOf(Color.parseColor(getResources().getString(R.string.cartBlack))));
					}
					// The view id doubles as the index into shippingOptions
					rb.setId(i);
					// The first option is checked by default and the previously chosen id, if
					// found later, takes over, since RadioGroup keeps only the last checked child.
					if(i==0 || selectedShippingType.equals(oneOption.getString("id")))
						rb.setChecked(true);
					radioGroupBox.addView(rb);
				}catch (Exception e){}
			}
		}
		else{
			// Without options the shipping fields are cleared and the total recalculated with zero
			// shipping.
			OrderObject.OrdertData.setSippingPrice(0f);
			OrderObject.OrdertData.setShippingTypeID("");
			OrderObject.OrdertData.setShippingTypeDays("");
			OrderObject.OrdertData.setShippingTypeName("");
			findViewById(R.id.shippingTypeLayout).setVisibility(View.GONE);
			findViewById(R.id.shippingTopLayout).setVisibility(View.GONE);
			findViewById(R.id.shippingTopLayout2).setVisibility(View.GONE);
			recalculateOrder();
		}
	}

	/**
	 * Recomputes the payable total as subtotal plus VAT plus shipping, for example 19.98 + 3.40 +
	 * 5.00 = 28.38, shows it and the shipping line, stores it as OrderObject's Total and rewrites
	 * the amount-to-pay caption for the checked method.
	 */
	private void recalculateOrder(){
		final TextView totalValue=(TextView)findViewById(R.id.totalValue);
		final TextView totalValue2=(TextView)findViewById(R.id.totalValue2);
		final TextView shippingTopValue=(TextView)findViewById(R.id.shippingTopValue);
		final TextView shippingTopValue2=(TextView)findViewById(R.id.shippingTopValue2);
		// Both the shown and the stored totals use the English locale so the decimal separator
		// stays a dot.
		String calculatedTotal=String.format(Locale.ENGLISH,"%.2f %s",Float.parseFloat(OrderObject.OrdertData.SubTotal())+Float.parseFloat(OrderObject.OrdertData.vat()) +OrderObject.OrdertData.getSippingPrice(),OrderObject.OrdertData.Currency());
		String calculatedTotalAmount=String.format(Locale.ENGLISH,"%.2f",Float.parseFloat(OrderObject.OrdertData.SubTotal()) + Float.parseFloat(OrderObject.OrdertData.vat())+OrderObject.OrdertData.getSippingPrice());
		totalValue.setText(calculatedTotal);
		totalValue2.setText(calculatedTotal);
		shippingTopValue.setText(String.format(Locale.ENGLISH,"+ %.2f %s",OrderObject.OrdertData.getSippingPrice() ,OrderObject.OrdertData.Currency()));
		shippingTopValue2.setText(String.format(Locale.ENGLISH,"+ %.2f %s",OrderObject.OrdertData.getSippingPrice() ,OrderObject.OrdertData.Currency()));
		OrderObject.OrdertData.Total(calculatedTotalAmount);
		// The setChecked calls re-assert the current radio; only the caption changes.
		if(ccRB.isChecked()){
			totalToPayLabel.setText(String.format("%s %s %s %s",getResources().getString(R.string.menu_label_250),String.format("%s %s",
					OrderObject.OrdertData.Total(), OrderObject.OrdertData.Currency()),getResources().getString(R.string.menu_label_271),getResources().getString(R.string.menu_label_246)));
			ccRB.setChecked(true);
		}
		else if(ppRB.isChecked()){
			totalToPayLabel.setText(String.format("%s %s %s %s",getResources().getString(R.string.menu_label_250),String.format("%s %s",
					OrderObject.OrdertData.Total(), OrderObject.OrdertData.Currency()),getResources().getString(R.string.menu_label_271),"PayPal"));
			ppRB.setChecked(true);
		}
		else{
			totalToPayLabel.setText(String.format("%s %s %s %s",getResources().getString(R.string.menu_label_250),String.format("%s %s",
					OrderObject.OrdertData.Total(), OrderObject.OrdertData.Currency()),getResources().getString(R.string.menu_label_271),getResources().getString(R.string.cash_on_delivery)));
			cashRB.setChecked(true);
		}
	}
	/**
	 * Posts a JSON command to the provider's mobile payment API with this program's id and key as
	 * headers and returns the whole response body joined without line breaks; HttpURLConnection
	 * throws when an error status body is read, so callers get an exception instead of error JSON.
	 */
	private StringBuilder zoozRequest(String  postData) throws Exception {
		URL obj = new URL(String.format("%smobile/ZooZPaymentAPI",zoozServer));
		HttpURLConnection con = (HttpURLConnection) obj.openConnection();
		con.setRequestMethod("POST");
		con.setRequestProperty("User-Agent", "Mozilla/5.0");
		con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
		con.setRequestProperty("programId", programId);
		con.setRequestProperty("programKey", programKey);
		con.setRequestProperty("ZooZResponseType", "JSon");
		con.setRequestProperty("Content-Type", "application/json");
		con.setDoOutput(true);
		// The body is written with the platform's default charset.
		OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
		wr.write(postData);
		wr.flush();
		wr.close();
		BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
		String inputLine;
		StringBuilder response = new StringBuilder();
		while ((inputLine = in.readLine()) != null)	response.append(inputLine);
		in.close();
		return response;
	}
	/**
	 * Sends the payment command for the opened payment: a card sale with token, CVV and client IP,
	 * or a PayPal authorizePayment whose redirect target is the verify_sale.php page that
	 * finishPayPal watches. Success sends 8 for a card or stores redirectUrl and sends 10 for
	 * PayPal; a provider error sends 13 and an exception sends 0.
	 */
	private void zoozmakesake(){
		try{
			// The client's public IP is the first line from the checkip service; on any failure it
			// is empty and the request still proceeds.
			URL whatismyip = new URL(String.format("https://%s/checkip", getString(R.string.checkip_domain)));
			BufferedReader in = new BufferedReader(new InputStreamReader(whatismyip.openStream()));
			ip = in.readLine();
		}
		catch(Exception e){
			ip="";
			e.printStackTrace();
		}
		try{
			final JSONObject paymentMethodDetails = new JSONObject();
			if(OrderObject.OrdertData.paymentMethodType().equals("CreditCard")){
				paymentMethodDetails.put("cvvNumber",cvv);
				paymentMethodDetails.put("redirectUrl", "");
				// 3-D Secure authorization is turned off for the card sale.
				paymentMethodDetails.put("authorize3DSecure",false);
			}
			else{
				// PayPal returns to verify_sale.php with this business id and the payment token.
				paymentMethodDetails.put("redirectUrl", String.format("%s/checkout/verify_sale.php?bizid=%s&pytoken=%s",appHelpers.getSession("talnonorUrl", ActionPopUp.this),BizProperty.bizGeneralInfoData.getBiz_id(),paymentToken));
				paymentMethodDetails.put("allowPayPalCreditCardPayment",true);
			}
			final JSONObject paymentMethod = new JSONObject();
			if(OrderObject.OrdertData.paymentMethodType().equals("CreditCard")){
				paymentMethod.put("paymentMethodToken", paymentMethodToken);
				paymentMethod.put("paymentMethodType", OrderObject.OrdertData.paymentMethodType());
				paymentMethod.put("paymentMethodDetails", paymentMethodDetails);
			}
			else{
				paymentMethod.put("paymentMethodType", OrderObject.OrdertData.paymentMethodType());
				paymentMethod.put("paymentMethodDetails", paymentMethodDetails);
			}
			final JSONObject authorizeRequest = new JSONObject();
			if(OrderObject.OrdertData.paymentMethodType().equals("CreditCard")){
				authorizeRequest.put("command", "sale");
				authorizeRequest.put("paymentToken", paymentToken);
				authorizeRequest.put("ipAddress", ip);
				authorizeRequest.put("paymentMethod", paymentMethod);
			}
			else{
				authorizeRequest.put("command", "authorizePayment");
				authorizeRequest.put("paymentToken", paymentToken);
				authorizeRequest.put("paymentMethod", paymentMethod);
			}
			String postData = authorizeRequest.toString();
			StringBuilder zoozResponse=zoozRequest(postData);
			jsMain = new JSONObject(String.valueOf(zoozResponse));
			// responseStatus "0" means the sale or authorization went through.
			if(jsMain.get("responseStatus").toString().equals("0")){
				if(OrderObject.OrdertData.paymentMethodType().equals("CreditCard")){
					appHelpers.setSession("requestPaydType", "Credit Card", this);
					handler.sendEmptyMessage(8);
				}
                else{
					// PayPal's redirectUrl is the page finishPayPal loads through message 10.
					payPalUrl =((JSONObject)jsMain.get("responseObject")).get("redirectUrl").toString();
					handler.sendEmptyMessage(10);
                }
			}
			else {
				apiError = ((JSONObject) jsMain.get("responseObject")).get("errorDescription").toString();
				handler.sendEmptyMessage(13);
			}
		} catch (Exception e) {
			// A thrown exception's message becomes the toast text through message 0.
			apiError=e.getMessage();
			handler.sendEmptyMessage(0);
			e.printStackTrace();
		}
	}
	// Reads the merchant's published program and flags which payment methods it accepts
	private void zoozGetMerchant() throws Exception{
		// Partner headers authenticate the merchant lookup; a matching program whose processors
		// list "Pay Pal" enables PayPal, and "Visa", "MasterCard" or "American express" enables
		// card.
		URL obj = new URL(String.format("%s/partners/merchants/%s",ZOOZ_URL_PAPI,merchant_id));
		HttpURLConnection con = (HttpURLConnection) obj.openConnection();
		con.setRequestMethod("GET");
		con.setRequestProperty("Partner-Name", ZOOZ_USR_PAPI);
		con.setRequestProperty("Partner-Password", ZOOZ_PAS_PAPI);
		con.setRequestProperty("ZooZResponseType", "JSon");
		con.setRequestProperty("Content-Type", "application/json");
		// Any HTTP or JSON error propagates to onCreate's thread, which logs it and still sends
		// message 11.
		BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
		String inputLine;
		StringBuilder response = new StringBuilder();
		while ((inputLine = in.readLine()) != null)	response.append(inputLine);
		in.close();
		JSONObject jsMain = new JSONObject(String.valueOf(response));
		JSONArray jsPrograms=jsMain.getJSONArray("programs");
		for(int i=0;i<jsPrograms.length();i++){
			JSONObject jsOneProgram=jsPrograms.getJSONObject(i);
			if(jsOneProgram.getString("programId").equals(programId) && jsOneProgram.getString("status").equals("Published")){
				JSONArray jsProcessors=jsOneProgram.getJSONArray("processors");
				for(int x=0;x<jsProcessors.length();x++){
					JSONArray acceptablePaymentMethods=jsProcessors.getJSONObject(x).getJSONArray("acceptablePaymentMethods");
					for(int y=0;y<acceptablePaymentMethods.length();y++){
						if(((JSONObject)acceptablePaymentMethods.get(y)).getString("displayName").equals("Pay Pal"))
							havePayPal=true;
						if((((JSONObject)acceptablePaymentMethods.get(y)).getString("displayName").equals("Visa") || ((JSONObject)acceptablePaymentMethods.get(y)).getString("displayName").equals("MasterCard") || ((JSONObject)acceptablePaymentMethods.get(y)).getString("displayName").equals("American express")))
							haveCreditCard=true;
					}
				}
			}
		}
	}
	/**
	 * Fills the country spinner with a blank id 0 entry plus every country, selects the stored
	 * country, and on each selection refreshes shipping and the state spinner.
	 */
	private void fillCountry(int pStateID,int settingsCountryID,Spinner spCountry){
		db = new dbUtils(this);
		// The first SELECT yields the blank row once, provided a country with id 1 exists.
		String SQL = "SELECT 0 AS _id,'' AS _value FROM Country where country_id = 1  union SELECT country_id AS _id,country_name AS _value FROM Country order by country_name";
		Cursor dt = db.dbGetRows(SQL);
		ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
		if (dt != null && dt.moveToFirst()) {
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				// Each map holds the id and display name; the listeners read the id back from the
				// selected row view's tag.
				map.put("_id", dt.getString(0));
				map.put("_value", dt.getString(1));
				MyArrList.add(map);
			} while (dt.moveToNext());
		}
		spinnerAdapter adapter = new spinnerAdapter(this, MyArrList, R.layout.custom_spinner_item_text, new String[] { "_value" }, new int[] { R.id.text1 }, true);
		spCountry.setAdapter(adapter);
		// The position cbPosition returns for the stored id is selected; with id 0 that is the
		// blank entry.
		int spinnerPosition = appHelpers.cbPosition(dt, String.valueOf(settingsCountryID));
		spCountry.setSelection(spinnerPosition);
		// Touching the spinner closes the keyboard and returns false so the spinner still opens.
		spCountry.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				appHelpers.closeKeyboard(getSystemService(Context.INPUT_METHOD_SERVICE), v.getWindowToken());
				return false;
			}
		});
		spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long pID) {
				Spinner spState = (Spinner)findViewById(R.id.spinnerState);
				String id=view.getTag().toString();
				defaultButton();
				// A blank country shows the tax and shipping note; a real one hides it and
				// rebuilds items before fetching shipping, since fillShippingTypes sends items.
				if(id.equals("0")){
					findViewById(R.id.taxShippingStatus).setVisibility(View.VISIBLE);
					countryShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
				}
				else{
					findViewById(R.id.taxShippingStatus).setVisibility(View.GONE);
					fillItems();
					fillShippingTypes();
					countryShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
					spinnerCountry.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
				}
				// The state spinner is refilled on every country change, reselecting the state
				// stored on the customer.
				fillState(pStateID,id,spState);
			}
			@Override public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	/**
	 * Fills the state spinner for the given country id: country "1" gets a blank entry plus all
	 * states and is enabled, any other gets only the blank entry and is disabled.
	 */
	private void fillState(int settingsStateID,String settingsCountryID,Spinner spState){
		db = new dbUtils(this);
		String  SQL = "SELECT 0 AS _id,'' AS _value FROM state where state_id = 1  union SELECT state_id AS _id,state_name AS _value FROM state order by state_name";
		// Other countries get only the blank entry, which is why checkBillingFormShipping asks for
		// a state only when the country is "1".
		if(!settingsCountryID.equals("1")){
			SQL = "SELECT 0 AS _id,'' AS _value FROM state where state_id = 1";
			spState.setEnabled(false);
		}
		else{
			spState.setEnabled(true);
		}
		Cursor dt = db.dbGetRows(SQL);
		ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
		if (dt != null && dt.moveToFirst()) {
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("_id", dt.getString(0));
				map.put("_value", dt.getString(1));
				MyArrList.add(map);
			} while (dt.moveToNext());
		}
		spinnerAdapter adapter = new spinnerAdapter(this, MyArrList, R.layout.custom_spinner_item_text, new String[] { "_value" }, new int[] { R.id.text1 }, true);
		spState.setAdapter(adapter);
		// The stored state id is selected by the position cbPosition returns.
		int spinnerPosition = appHelpers.cbPosition(dt, String.valueOf(settingsStateID));
		spState.setSelection(spinnerPosition);
		spState.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				appHelpers.closeKeyboard(getSystemService(Context.INPUT_METHOD_SERVICE), v.getWindowToken());
				return false;
			}
		});
		spState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long pID) {
				// Any state pick restores the buttons; a real state darkens the label and resets
				// the spinner tint that checkBillingFormShipping may have turned orange.
				String id=view.getTag().toString();
				defaultButton();
				if(id.equals("0")){
					stateShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
				}
				else{
					stateShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
					spinnerState.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
				}
			}
			@Override public void onNothingSelected(AdapterView<?> parent) {}
		});
	}

	/**
	 * Static with a weak reference so queued messages do not keep a finished activity alive; a
	 * message arriving after the activity is gone is dropped.
	 */
	private static class mainHandler extends Handler {
        private final WeakReference<ActionPopUp> myClassWeakReference;
        public mainHandler(ActionPopUp myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            ActionPopUp myClass = myClassWeakReference.get();
        	if (myClass != null) {
				// The progress dialog is closed on every message, so each worker's final message
				// also ends the spinner.
				myClass.closePB();
				// Codes: 0 and 13 toast apiError, 1 and 7 finish with results 1 and 3, 2 rebuilds
				// shipping options, 8 shows the confirmation, 9 records the order locally, 10
				// opens PayPal, 11 builds the form and 12 finishes PayPal.
				if (msg.what == 0)
					appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
				if (msg.what == 1) {
					myClass.setResult(1, null);
					myClass.finish();
				}
				if (msg.what == 2)
					myClass.fillShipmentForm();
				if (msg.what == 7) {
					myClass.setResult(3, null);
					myClass.finish();
				}
				if (msg.what == 8)
					myClass.finishPurchase();
				if (msg.what == 9)
					myClass.finishClaim(false);
				if (msg.what == 10)
					myClass.finishPayPal();
				if (msg.what == 11)
					myClass.startPurchase();
				if (msg.what == 12)
					myClass.finishPayPal2();
				if (msg.what == 13)
					appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error", false);
				super.handleMessage(msg);
			}
        }
    }
	
    @Override
    public void onPause(){
        super.onPause();
    }
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Back returns result 4 like the close buttons and clears the inherited setMenuButtons flag
     * before the default handling.
     */
    @Override
	public void onBackPressed() {
		setResult(4, null);
		setMenuButtons=false;
		super.onBackPressed();
	}
}
