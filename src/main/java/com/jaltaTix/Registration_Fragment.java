/*
 * Builds and saves a customer registration form whose fields come from the business field list in
 * BizInfo.BizProperty. startCustomers decides between insert and update by looking for a stored
 * customer row, then add_formField inflates one themed view per field and tags it with a
 * ViewHolder. saveCustomer walks those tagged views, validates them and writes the values locally
 * through customerManager, then uploads them on a background thread. Picking a picture fills
 * cutomersBitmap, which the next save stores and uploads. Phone verification runs in a two-step
 * overlay that sends the number, then checks the code through the OnTaskComplete callback. Worker
 * threads report back through mainHandler.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.meldeto.spinnerAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.BizRegistrationFieldsData;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.models.customerManager;
import com.talnonor.R;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

/**
 * Form fragment that listens for date picks from the picker dialog and for customerManager task
 * results, which arrive in getResponse.
 */
public class Registration_Fragment extends extendBaseFragment implements
		DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener, customerManager.OnTaskComplete {

	/**
	 * Request code that getResponse routes to getCustomers; its payload is the customer JSON text
	 * fetched after a code is accepted.
	 */
	private static final int GET_CUSTOMERS = 15;
	/**
	 * Used two ways: as the getResponse code carrying the phone-code verdict, and as the handler
	 * message that means the upload answered "ok".
	 */
	private static final int VALIDATE_PHONE_CODE = 16;
	/**
	 * Created in onCreateView; worker threads post message codes 0, 2 and VALIDATE_PHONE_CODE here
	 * so the UI work runs on the main thread.
	 */
	private mainHandler handler;
	/**
	 * Holds "insert" until startCustomers finds a stored row for the customer and sets "update";
	 * the field builders and saveCustomer branch on this value.
	 */
	String customerState = "insert";
	/**
	 * PICK_IMAGE, PICK_Camera_IMAGE and GALLERY_KITKAT_INTENT_CALLED are the request codes that
	 * onActivityResult forwards to setCustomerImage.
	 */
	public static final int PICK_IMAGE = 3;
	public static final int PICK_Camera_IMAGE = 4;
	/**
	 * Holds one child view per form field, in display order. Each child's tag is its ViewHolder,
	 * which saveCustomer and the country listener read back.
	 */
	LinearLayout customerFieldsList;
	/**
	 * Picture chosen in this session. It stays null until setCustomerImage sets it, and while it
	 * is null saveCustomer skips writing the image file and cust_pic.
	 */
	public Bitmap cutomersBitmap = null;
	/**
	 * The date view whose click opened the picker; btn_date_Select writes the chosen date into it,
	 * so it must be set before the dialog is shown.
	 */
	public TextView prevDate = null;
	/**
	 * Result of getCustRow for this business and customer. In the update state add_formField reads
	 * field values from it by column name.
	 */
	Cursor customerRow;

	/**
	 * These three are set only when a non-admin form has the cust_phone1 field; setValidLine,
	 * afterValidation and afterValidationCode use them.
	 */
	private EditText phoneEditField;
	private TextView validText, verifyPhoneButton;
	private ImageView icon;

	public static final int GALLERY_KITKAT_INTENT_CALLED = 7;
	
	/**
	 * Raw field values keyed by database column. saveCustomer rebuilds the map on each save and
	 * passes it to set_customer for the upload.
	 */
	HashMap<String, String> spiFields;
	
	/**
	 * Fragment-manager tag under which the date picker dialog is shown.
	 */
	public final String DATEPICKER_TAG = "datepicker";

	/**
	 * Inflates the form, stores the shared view, activity and inflater references used by the rest
	 * of the class, and then builds the fields through startCustomers.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		/**
		 * Inflate the details layout for this fragment
		 */

		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment returns the view and the framework attaches
		// it.
		View rootView = inflater.inflate(R.layout.customers, container, false);
		mainLayout = rootView;
		activity = (Activity) rootView.getContext();
		myInflater = inflater;

		imageLoader = new myImageLoader(activity);

		// Handler For this class
		handler = new mainHandler(this);

		fillBundele();

		// Fill needed data from the bundle
		Bundle localBundle = getArguments();

		// check if there is customer_id from the bundle
		if (localBundle.getString("cust_id") != null) {
			// An explicit cust_id argument picks the customer to edit; without it startCustomers
			// falls back to the device id.
			customerID = localBundle.getString("cust_id");
		}

		// to hide The nested Menu
		showNested(false);
		// onDetach shows the app bar again, so it stays hidden only while this form is attached.
		hideAppBar();

		startCustomers();

		return rootView;
	}

	/**
	 * Sets up the save button and decides between insert and update, then adds one view per
	 * configured field in list order and closes the activity's progress indicator.
	 */
	public void startCustomers() {

		setMainLabel(biz_mod_mod_name);

		// if customerID null get the device customer_id
		if (customerID == null) {
			// Example: with no cust_id argument, the form loads and saves the record keyed by
			// userData.deviceID.
			customerID = userData.deviceID;
		}

		// Make the button look like the theme
		TextView okButton = (TextView) mainLayout.findViewById(R.id.btn_ok);
		// The cast needs the button's background to be a GradientDrawable shape so its fill can
		// take the theme colour.
		GradientDrawable bgShape = (GradientDrawable) okButton.getBackground();
		bgShape.setColor(Color.parseColor(BizInfo.BizProperty.themeObject
				.getBiz_theme_color5()));
		okButton.setTextColor(Color.parseColor(appHelpers
				.headerColor(BizInfo.BizProperty.themeObject
						.getBiz_theme_color1())));

		LinearLayout saveLayout = (LinearLayout) mainLayout
				.findViewById(R.id.saveLayout);
		saveLayout.setBackgroundColor(Color
				.parseColor(BizInfo.BizProperty.themeObject
						.getBiz_theme_color4()));

		// Admins get the form without its save bar, so saveCustomer cannot be started from this
		// button.
		if (BizInfo.BizProperty.get_is_admin()) {
			saveLayout.setVisibility(View.GONE);
		}

		db = new dbUtils(getActivity());

		customerRow = customerManager.getCustRow(
				BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
				customerID);

		// Any matching row switches the form to update mode: fields are prefilled from customerRow
		// and the button shows the update label.
		if (customerRow.getCount() > 0) {
			customerState = "update";
			okButton.setText(getResources().getString(R.string.menu_label_177));
		} else {
			okButton.setText(getResources().getString(R.string.menu_label_10));
		}

		// onclick = save the customer
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveCustomer();
			}
		});

		// get the form fields
		customerFieldsList = (LinearLayout) mainLayout
				.findViewById(R.id.listBtnFields);

		ArrayList<BizRegistrationFieldsData> fieldsList = BizInfo.BizProperty
				.get_biz_fields();

		int numberOfFields = fieldsList.size();

		// Fields appear in the same order as get_biz_fields returns them. saveCustomer depends on
		// this order, because it reads the country field before the state field.
		for (int i = 0; i < numberOfFields; i++) {
			BizRegistrationFieldsData bizReg = fieldsList.get(i);
			add_formField(bizReg);
		}

		((extendLayouts) getActivity()).closePB();
	}

	/**
	 * Inflates the layout for one field type, fills it from customerRow in update mode, themes it
	 * and wires its listeners, then appends it to customerFieldsList with its ViewHolder as the
	 * tag.
	 */
	private void add_formField(BizRegistrationFieldsData bizReg) {

		View vi;

		// Stays empty if the type cannot be read, and the layout name is then built from an empty
		// type.
		String cfi_type = "";
		try {
			// The field type selects the layout to inflate
			cfi_type = bizReg.getF_type().trim();
		} catch (Exception e) {
			if (e.getMessage() != null)
				Log.e("error", e.getMessage());
		}

		// The layout name is "customer_" plus the field type. For example, type "date" resolves to
		// the layout customer_date in both the rtl and ltr branches.
		if (appHelpers.getSession("appDir", getActivity()).equals("rtl")) {
			int resourceId = getActivity()
					.getResources()
					.getIdentifier(String.format("customer_%s", cfi_type),
							"layout", getActivity().getPackageName());
			vi = myInflater.inflate(resourceId, null);
		} else {

			int resourceId = getActivity()
					.getResources()
					.getIdentifier(String.format("customer_%s", cfi_type),
							"layout", getActivity().getPackageName());
			vi = myInflater.inflate(resourceId, null);
		}

		// Add new views of form fields
		ViewHolder holder = new ViewHolder();

		// Each layout holds only the widgets its type needs, so the other lookups return null. The
		// type blocks below touch only their own widget.
		holder.textBox = (EditText) vi.findViewById(R.id.textBox);
		holder.textLabel = (TextView) vi.findViewById(R.id.textLabel);
		holder.textReq = (TextView) vi.findViewById(R.id.textReq);
		holder.dateBox = (TextView) vi.findViewById(R.id.dateBox);
		holder.spinnerBox = (Spinner) vi.findViewById(R.id.spinnerBox);
		holder.radioGroupBox = (RadioGroup) vi.findViewById(R.id.radioGroupBox);
		holder.imgBox = (ImageView) vi.findViewById(R.id.imgBox);

		holder.pencil = (ImageView) vi.findViewById(R.id.pencil);

		try {
			// fid, ftype and freq are trimmed copies; saveCustomer and the country listener
			// compare them with "1", "5", "7", "13" and "comment".
			holder.fid = bizReg.getF_id().trim();
			// The field type
			holder.ftype = bizReg.getF_type().trim();
			// required flag
			holder.freq = bizReg.getF_req().trim();
		} catch (Exception e) {
			if (e.getMessage() != null)
				Log.e("error", e.getMessage());
		}

		// Create db connecter
		db = new dbUtils(getActivity());

		// If the field is required put "*"
		if (holder.textReq != null && bizReg.getF_req().equals("1")) {
			holder.textReq.setText("*");
			holder.textReq
					.setTextColor(Color
							.parseColor(BizInfo.BizProperty.themeObject
									.getBiz_theme_color3()));
		}

		if (holder.textLabel != null) {
			// Set label name
			holder.textLabel.setText(bizReg.getF_label());
			// Get database field name
			holder.f_db_name = bizReg.getF_db_name();
			// set file label text color
			holder.textLabel.setTextColor(appHelpers
					.transColor(BizInfo.BizProperty.themeObject
							.getBiz_theme_color2()));
		}

		// Image field: shows any stored picture, exposes the image and greeting views to the
		// activity, and lets non-admins pick a new picture.
		if (holder.ftype.equals("image")) {

			if (customerState.equals("update")) {
				if (!appHelpers.isNullOrEmpty(customerRow.getString(customerRow
						.getColumnIndex(holder.f_db_name)))) {
					// The URL joins the session themeUrl, the business id and the stored file name
					// after one path segment is rewritten. The image is cached under
					// customers/<biz id> at 200x200, with the avatar drawable as fallback.
					try {
						// Display the customer image
						imageLoader
								.DisplayImage(
										appHelpers
												.returnImageURL(String
														.format("%s/%s/%s",
																appHelpers
																		.getSession(
																				"themeUrl",
																				getActivity()),
																BizInfo.BizProperty.bizGeneralInfoData
																		.getBiz_id(),
																customerRow.getString(
																		customerRow
																				.getColumnIndex(holder.f_db_name))
																		.replace(
																				"talnonor-thumbs",
																				"talnonor")),
										customerRow
												.getString(
														customerRow
																.getColumnIndex(holder.f_db_name))
												.replace("talnonor-thumbs",
														"talnonor")),
										getActivity(), holder.imgBox, String
												.format("customers/%s",
														BizInfo.BizProperty.bizGeneralInfoData
																.getBiz_id()),
										200,
										200,
										R.drawable.avatar);
					} catch (Exception e) {
						if (e.getMessage() != null)
							Log.e("error", e.getMessage());
					}
				}
			}

			// Make the image as global image in order to change it when create
			// save image
			((extendLayouts) getActivity()).globalCustomerImage = holder.imgBox;

			((extendLayouts) getActivity()).globalCustomerName = holder.textLabel;

			RelativeLayout floatingWrapper = (RelativeLayout) vi
					.findViewById(R.id.floatingWrapper);

			// Admins cannot change the picture: the floating controls are hidden, and selectImage
			// does nothing for them.
			if (BizInfo.BizProperty.get_is_admin()) {
				floatingWrapper.setVisibility(View.GONE);
			}

			RelativeLayout imgCustLayout = (RelativeLayout) vi
					.findViewById(R.id.imgCustLayout);

			imgCustLayout.setBackgroundColor(Color
					.parseColor(BizInfo.BizProperty.themeObject
							.getBiz_theme_color3()));

			// The greeting is menu_label_232 plus the stored first name. In insert mode the name
			// part is empty, so the text ends in a space.
			if (holder.textLabel != null) {
				// Set label name

				String helloText = String.format("%s %s", getResources()
						.getString(R.string.menu_label_232), customerState
						.equals("update") ? customerRow.getString(customerRow
								.getColumnIndex("cust_first_name")) : "");

				holder.textLabel.setText(helloText);

				holder.textLabel
						.setTextColor(Color
								.parseColor(appHelpers
										.headerColor(BizInfo.BizProperty.themeObject
												.getBiz_theme_color1())));

			}

			String themeName = BizInfo.BizProperty.themeObject
					.getBiz_theme_name();

			LinearLayout pencilColor = (LinearLayout) vi
					.findViewById(R.id.pencilColor);

			if (pencilColor != null) {
				GradientDrawable bgShape1 = (GradientDrawable) pencilColor
						.getBackground();
				bgShape1.setColor(Color
						.parseColor(BizInfo.BizProperty.themeObject
								.getBiz_theme_color3()));
			}

			// The pencil icon is an SVG taken from the theme's template folder and tinted with the
			// header colour of theme colour 1 at 55x70.
			imageLoader
					.DisplaySVG(
							String.format("%s/templates/%s/pencil.svg",
									appHelpers.getSession("themeUrl", activity),
									themeName),
							"pencil.svg",
							holder.pencil,
							String.format("theme/%s", themeName),
							appHelpers.headerColor(BizInfo.BizProperty.themeObject
									.getBiz_theme_color1()), 55, 70);

			RelativeLayout imgWrapper = (RelativeLayout) vi
					.findViewById(R.id.imgWrapper);

			if (imgWrapper != null) {
				// Both the image wrapper and the pencil icon open the picker.
				imgWrapper.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectImage();
					}
				});
			}

			holder.pencil.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectImage();
				}
			});
		}

		// The name, email and phone types share one layout shape: an EditText whose value
		// saveCustomer reads as trimmed text.
		if (holder.ftype.equals("textfieldname")
				|| holder.ftype.equals("textfieldemail")
				|| holder.ftype.equals("textfieldphone")) {

			// If update customer get the info of customer from db
			if (customerState.equals("update")) {
				holder.textBox.setText(customerRow.getString(customerRow
						.getColumnIndex(holder.f_db_name)));

				// For admins, a non-empty email or phone label is coloured, underlined and tagged
				// with the stored value, so the raw value can be read back from the label.
				if (BizInfo.BizProperty.get_is_admin()
						&& (holder.ftype.equals("textfieldemail") || holder.ftype
								.equals("textfieldphone"))) {

					if (!appHelpers.isNullOrEmpty(customerRow
							.getString(customerRow.getColumnIndex(holder.f_db_name)))) {

						holder.textLabel
								.setTextColor(Color
										.parseColor(BizInfo.BizProperty.themeObject
												.getBiz_theme_color3()));
						holder.textLabel
								.setPaintFlags(holder.textLabel.getPaintFlags()
										| Paint.UNDERLINE_TEXT_FLAG);
						holder.textLabel.setTag(customerRow.getString(customerRow.getColumnIndex(holder.f_db_name)));

					}
				}
			}

			holder.textBox.setTextColor(Color
					.parseColor(BizInfo.BizProperty.themeObject
							.getBiz_theme_color2()));

			holder.textBox
					.getBackground()
					.setColorFilter(
							Color.parseColor(BizInfo.BizProperty.themeObject
									.getBiz_theme_color3()),
							PorterDuff.Mode.SRC_IN);

			// A non-admin cannot type the phone directly. The box is disabled and shows the
			// session tempPhoneNumber, and the number can only be changed through the verify
			// overlay below.
			if (holder.f_db_name.equals("cust_phone1")) {
				if (!BizInfo.BizProperty.get_is_admin()) {

					phoneEditField = holder.textBox;

					holder.textBox.setEnabled(false);

					holder.textBox.setTextColor(appHelpers
							.transColor(BizInfo.BizProperty.themeObject
									.getBiz_theme_color2()));

					holder.textBox
							.setText(appHelpers.getSession(
									"tempPhoneNumber", getActivity()));

					validText = (TextView) vi.findViewById(R.id.validText);

					vi.findViewById(R.id.validatePhoneWrapper).setVisibility(
							View.VISIBLE);

					verifyPhoneButton = (TextView) vi
							.findViewById(R.id.verifyPhoneButton);

					verifyPhoneButton
							.setTextColor(Color
									.parseColor(BizInfo.BizProperty.themeObject
											.getBiz_theme_color1()));

					icon = (ImageView) vi.findViewById(R.id.validIcon);

					GradientDrawable searchBackground = (GradientDrawable) verifyPhoneButton
							.getBackground();
					searchBackground.setColor(Color
							.parseColor(BizInfo.BizProperty.themeObject
									.getBiz_theme_color3()));

					// Opens the verification overlay over container_main. credentialsStep starts
					// at 1, so the first verify press sends the number.
					verifyPhoneButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							credentialsStep = 1;

							container_main = (RelativeLayout) getActivity()
									.findViewById(R.id.container_main);

							if (container_main != null) {
								// The overlay is added to container_main only if that container
								// exists in the activity layout. credentialsOpen tells the
								// activity an overlay is showing.
								credentials = myInflater.inflate(
										R.layout.credentials, myContainer, false);

								((extendLayouts) getActivity()).credentialsOpen = true;

								credentials.findViewById(R.id.textDetailsEvents)
										.setVisibility(View.GONE);
								credentials.findViewById(R.id.newCustomerWrapper)
										.setVisibility(View.GONE);
								credentials.findViewById(R.id.buttonsWrapper)
										.setPadding(0, 40, 0, 0);

								final TextView textSentToPhone = (TextView) credentials
										.findViewById(R.id.textSentToPhone);

								final TextView texTypePhoneLabel = (TextView) credentials
										.findViewById(R.id.texTypePhoneLabel);

								texTypePhoneLabel.setText(getResources()
										.getString(R.string.menu_label_408));

								texTypePhoneLabel.setPadding(0, 0, 0, 40);

								TextView btn_not_now = (TextView) credentials
										.findViewById(R.id.btn_not_now);
								btn_not_now.setText(getResources().getString(
										R.string.menu_label_409));

								btn_not_now.setTextColor(Color
										.parseColor(BizInfo.BizProperty.themeObject
												.getBiz_theme_color3()));

								GradientDrawable searchBackground = (GradientDrawable) btn_not_now
										.getBackground();
								searchBackground.setColor(Color
										.parseColor(BizInfo.BizProperty.themeObject
												.getBiz_theme_color4()));

								TextView policyPhone = (TextView) credentials
										.findViewById(R.id.policyPhone);

								policyPhone
										.setText(getResources()
												.getString(
														R.string.policy_phone_number)
												.replace(
														"#biz_name#",
														BizInfo.BizProperty.bizGeneralInfoData
																.getBiz_short_name()));

								// Closes the overlay without changing the session numbers or the
								// valid line.
								btn_not_now
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												container_main
														.removeView(credentials);
												((extendLayouts) getActivity()).credentialsOpen = false;
											}
										});

								final TextView verifyButton = (TextView) credentials
										.findViewById(R.id.verifyButton);

								verifyButton
										.setTextColor(Color
												.parseColor(appHelpers
														.headerColor(BizInfo.BizProperty.themeObject
																.getBiz_theme_color1())));
								verifyButton.setText(getResources().getString(
										R.string.menu_label_410));

								GradientDrawable shape = (GradientDrawable) verifyButton
										.getBackground();
								shape.setColor(Color
										.parseColor(BizInfo.BizProperty.themeObject
												.getBiz_theme_color5()));

								TextView textSentLabel = (TextView) credentials
										.findViewById(R.id.textSentLabel);

								textSentLabel.setText(getResources().getString(
										R.string.menu_label_413));

								final EditText editPhone = (EditText) credentials
										.findViewById(R.id.editPhone);

								editPhone
										.getBackground()
										.setColorFilter(
												Color.parseColor(BizInfo.BizProperty.themeObject
														.getBiz_theme_color3()),
												PorterDuff.Mode.SRC_IN);

								editPhone.setHint("+XXXXXXXXXXXX");

								editPhone.setHintTextColor(appHelpers
										.transColor("#000000", "33"));

								// A single button serves both steps: while credentialsStep is 1 it
								// sends the typed phone number, and after afterValidation sets it
								// to 2 it submits the typed code.
								verifyButton
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {

												appHelpers
														.closeKeyboard(
																activity.getSystemService(Context.INPUT_METHOD_SERVICE),
																editPhone.getWindowToken());

												if (appHelpers
														.isOnline(activity)) {

													if (credentialsStep == 1) {

														phone = editPhone
																.getText()
																.toString();

														// Invalid phone number
														if (!appHelpers
																.checkPhone(phone)) {
															Toast.makeText(
																	getActivity(),
																	getResources()
																			.getString(
																					R.string.menu_label_254),
																	Toast.LENGTH_LONG)
																	.show();
														} else {

															// tempPhoneNumber is stored before the request goes
															// out, so afterValidation and the phone box show
															// this number even though it is not verified yet.
															appHelpers
																	.setSession(
																			"tempPhoneNumber",
																			phone,
																			getActivity());

															textSentToPhone
																	.setText(phone);

															// start sending
															// new thread to
															// the webservice
															new Thread(
																	new Runnable() {
																		public void run() {
																			try {
																				appApi.validate_phone_number(
																						BizInfo.BizProperty.bizGeneralInfoData
																								.getBiz_id(),
																						phone,
																						activity);
																				handler.sendEmptyMessage(2);
																			} catch (Exception e) {
																				if (e.getMessage() != null) {
																					Log.e("error",
																							e.getMessage());
																				}
																				apiError = activity.getResources()
																						.getString(
																								R.string.comunication_error);
																				handler.sendEmptyMessage(0);
																			}
																		}
																	}).start();

														}

													}
													// Enter phone code
													if (credentialsStep == 2) {

														String code = editPhone
																.getText()
																.toString();

														// This fragment is the listener, and getResponse
														// passes the VALIDATE_PHONE_CODE result on to
														// validatePhoneCode.
														customerManager cm = new customerManager(
																Registration_Fragment.this);
														cm.validate_phone_code(
																BizInfo.BizProperty.bizGeneralInfoData
																		.getBiz_id(),
																code);

													}
												} else {
													appHelpers
															.mess(activity,
																	(ViewGroup) activity
																			.findViewById(R.id.custom_toast_layout_id),
																	getResources()
																			.getString(
																					R.string.no_internet),
																	"error");
												}

											}
										});

								container_main.addView(credentials);
							}

						}

					});

					// The line shows valid only in update mode when the stored cust_phone1 equals
					// a non-empty tempPhoneNumber. A null stored phone, an empty session value or
					// insert mode all show it as not valid.
					if (customerState.equals("update") && !appHelpers.getSession("tempPhoneNumber",getActivity()).equals("")) {
						if (customerRow.getString(customerRow.getColumnIndex(holder.f_db_name)) != null) {
							if (customerRow
									.getString(
											customerRow.getColumnIndex(holder.f_db_name))
									.equals(appHelpers.getSession(
											"tempPhoneNumber", getActivity()))) {
								setValidLine(true);
							} else {
								setValidLine(false);
							}
						} else {
							setValidLine(false);
						}

					} else {
						setValidLine(false);
					}

				}

			}
		}

		// Date field: prefilled in update mode. A click opens the picker at the date already in
		// the box, or at today when the box is empty.
		if (holder.ftype.equals("date")) {

			// On date get the date select from the fragent calender
			if (customerState.equals("update")) {
				holder.dateBox.setText(customerRow.getString(customerRow
						.getColumnIndex(holder.f_db_name)));
			}

			holder.dateBox.setTextColor(Color
					.parseColor(BizInfo.BizProperty.themeObject
							.getBiz_theme_color2()));

			holder.dateBox
					.getBackground()
					.setColorFilter(
							Color.parseColor(BizInfo.BizProperty.themeObject
									.getBiz_theme_color3()),
							PorterDuff.Mode.SRC_IN);

			// On ACTION_UP an unfocused view gets performClick, so the first tap opens the picker.
			// Returning false lets the default touch handling continue.
			holder.dateBox.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {

					if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
						if (!view.hasFocus()) {
							view.performClick();
						}
					}

					return false;
				}
			});

			holder.dateBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Remember the tapped view so onDateSet writes into the field that opened the
					// picker.
					prevDate = (TextView) v;

					String qureDta;

					// Only text containing "/" is parsed; any other text, such as an empty box,
					// falls back to today's date from getDateFromTimestamp.
					if (prevDate.getText().toString().contains("/")) {
						qureDta = prevDate.getText().toString();
					} else {

						qureDta = appHelpers.getDateFromTimestamp(System
								.currentTimeMillis() / 1000L);

					}

					final Calendar calendar = Calendar.getInstance();
					int pYear = calendar.get(Calendar.YEAR);
					int pMonth = calendar.get(Calendar.MONTH);
					int pDay = calendar.get(Calendar.DAY_OF_MONTH);

					if (!appHelpers.isNullOrEmpty(qureDta)) {
						// With userData.country "1" the order is month/day/year: "03/14/1990"
						// gives year 1990, month 2 (zero-based) and day 14. Otherwise it is
						// day/month/year, so "14/03/1990" gives the same result.
						String dateParts[] = qureDta.split("/");
						if (userData.country.equals("1")) {
							pYear = Integer.parseInt(dateParts[2]);
							pMonth = Integer.parseInt(dateParts[0]) - 1;
							pDay = Integer.parseInt(dateParts[1]);
						} else {
							pYear = Integer.parseInt(dateParts[2]);
							pMonth = Integer.parseInt(dateParts[1]) - 1;
							pDay = Integer.parseInt(dateParts[0]);
						}

					}


                    // Opens the picker at the parsed date with this fragment as the date listener;
                    // years 1930 to 2028 can be chosen.
                    com.fourmob.datetimepicker.date.DatePickerDialog datePickerDialog = com.fourmob.datetimepicker.date.DatePickerDialog.newInstance(Registration_Fragment.this, pYear, pMonth, pDay, true);
                    datePickerDialog.setVibrate(true);
                    datePickerDialog.setYearRange(1930, 2028);
					datePickerDialog.show(getActivity().getSupportFragmentManager(), DATEPICKER_TAG);



				}
			});

		}

		// Radio field: the stored and saved value is the index of the checked button inside the
		// group.
		if (holder.ftype.equals("radiobox")) {

			// Set the labels of the two radio options
			if (bizReg.getF_id().equals("1")) {
				// Only the field with id "1" gets its two option labels and tints set here; the
				// tint API is used only on Lollipop and later.
				RadioButton rb1 = (RadioButton) holder.radioGroupBox
						.getChildAt(0);
				rb1.setText(getResources().getString(R.string.menu_label_104));
				rb1.setTextColor(Color
						.parseColor(BizInfo.BizProperty.themeObject
								.getBiz_theme_color2()));
				if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP){
					rb1.setButtonTintList(ColorStateList.valueOf(Color.parseColor(BizInfo.BizProperty.themeObject
							.getBiz_theme_color3())));
				}

				RadioButton rb2 = (RadioButton) holder.radioGroupBox
						.getChildAt(1);
				rb2.setText(getResources().getString(R.string.menu_label_105));
				rb2.setTextColor(Color
						.parseColor(BizInfo.BizProperty.themeObject
								.getBiz_theme_color2()));
				
				if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP){
					rb2.setButtonTintList(ColorStateList.valueOf(Color.parseColor(BizInfo.BizProperty.themeObject
							.getBiz_theme_color3())));
				}
			}

			// Get the select value from the customer
			if (customerState.equals("update")) {
				String rbtID = customerRow.getString(customerRow
						.getColumnIndex(holder.f_db_name));
				if (!appHelpers.isNullOrEmpty(rbtID)) {
					// Example: a stored "1" checks the second button in the group.
					int realID = Integer.parseInt(rbtID);
					RadioButton rb = (RadioButton) holder.radioGroupBox
							.getChildAt(realID);
					rb.setChecked(true);
				}
			}
		}

		// Combo field: in update mode both the country and the state field preselect from
		// cust_country and cust_state; in insert mode both start at id 0, the blank row.
		if (holder.ftype.equals("combobox")) {

			int pCountry = 0;
			int pState = 0;

			// Get slect country and state
			if (customerState.equals("update")) {
				pCountry = customerRow.getInt(customerRow
						.getColumnIndex("cust_country"));
				pState = customerRow.getInt(customerRow.getColumnIndex("cust_state"));
			}

			// Fill the country list and set the select one
			if (bizReg.getF_id().equals("7")) {
				fillCountry(pState, pCountry, holder.spinnerBox);
			}

			// Fill the states list and set the select one
			if (bizReg.getF_id().equals("5")) {
				// States are listed only for country id 1. For any other country the required star
				// is cleared, matching fillState, which then offers only the blank row.
				if (holder.textReq != null && pCountry != 1) {
					holder.textReq.setText("");
				}
				fillState(pState, String.valueOf(pCountry), holder.spinnerBox);
			}

		}

		// The tag is what saveCustomer and the country listener read back, so every child added to
		// customerFieldsList must carry a ViewHolder.
		vi.setTag(holder);
		customerFieldsList.addView(vi);

		// After the image field a policy text is added. Its holder has only ftype "comment", so
		// both loops that scan the fields skip it before touching its null members.
		if (holder.ftype.equals("image")) {


			ViewHolder commentHolder = new ViewHolder();
			commentHolder.ftype = "comment";

			vi = myInflater.inflate(R.layout.customer_policy, null);
			vi.setTag(commentHolder);

			TextView policyRegistration = (TextView) vi
					.findViewById(R.id.policyRegistration);

			policyRegistration.setTextColor(appHelpers
					.transColor(BizInfo.BizProperty.themeObject
							.getBiz_theme_color2()));

            // The policy text replaces its #biz_name# placeholder with the business short name.
            policyRegistration.setText(getResources()
                    .getString(R.string.policy_registration)
                    .replace("#biz_name#", BizInfo.BizProperty.bizGeneralInfoData
                            .getBiz_short_name()));

			customerFieldsList.addView(vi);
		}

	}

	/**
	 * Shows whether the phone is verified: the matching label, the button text and a done or error
	 * SVG tinted with a fixed colour at 36x36. It needs validText, verifyPhoneButton and icon to
	 * have been set by the phone field.
	 */
	private void setValidLine(boolean isValid) {
		if (isValid) {
			validText.setText(getResources().getString(R.string.menu_label_419));
			validText.setTextColor(Color.parseColor("#4cc600"));
			verifyPhoneButton.setText(getResources().getString(R.string.menu_label_265));

			imageLoader.DisplaySVG(String.format(
					"%s/templates/%s/done.svg",
					appHelpers.getSession("themeUrl", activity),
					BizInfo.BizProperty.themeObject.getBiz_theme_name()),
					"done.svg",
					icon,
					String.format("theme/%s", BizInfo.BizProperty.themeObject
							.getBiz_theme_name()), "#4cc600", 36, 36);

		} else {
			validText.setText(getResources().getString(R.string.menu_label_418));
			validText.setTextColor(Color.parseColor("#ffe100"));
			verifyPhoneButton.setText(getResources().getString(R.string.menu_label_410));

			imageLoader
					.DisplaySVG(
							String.format(
									"%s/templates/%s/error.svg",
									appHelpers
											.getSession("themeUrl", activity),
									BizInfo.BizProperty.themeObject
											.getBiz_theme_name()),
							"error.svg",
							icon,
							String.format(
									"theme/%s",
									BizInfo.BizProperty.themeObject
											.getBiz_theme_name()),
									"#ffe100", 36, 36);
		}

	}

	/**
	 * For non-admins, opens a content picker for images. Before KitKat it uses a GET_CONTENT
	 * chooser with PICK_IMAGE; from KitKat on it uses OPEN_DOCUMENT with
	 * GALLERY_KITKAT_INTENT_CALLED, whose result setCustomerImage keeps with a persistable
	 * permission.
	 */
	private void selectImage() {

		if(!BizInfo.BizProperty.get_is_admin()){
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent, "Select File"),
						PICK_IMAGE);
			} else {

				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");

				startActivityForResult(intent,
						GALLERY_KITKAT_INTENT_CALLED);
			}
		}
		

	}

	/**
	 * Fills the country spinner from the local Country table and selects settingsCountryID.
	 * Selecting a country refreshes the state field's spinner and its required star.
	 */
	private void fillCountry(final int pStateID, final int settingsCountryID,
			final Spinner spCountry) {

		db = new dbUtils(getActivity());

		String SQL;

		// The union adds a blank row (id 0, empty text) once, taken from the row with country_id
		// 1. The ORDER BY covers the whole union, and since '' sorts before any name the blank row
		// comes first.
		SQL = "SELECT 0 AS _id,'' AS _value FROM Country where country_id = 1  union SELECT country_id AS _id,country_name AS _value FROM Country order by country_name";

		Cursor dt = db.dbGetRows(SQL);

		final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();

		// Each row becomes a map with _id and _value; the adapter shows _value in text1.
		if (dt != null && dt.moveToFirst()) {
			do {
				HashMap<String, String> map = new HashMap<String, String>();

				map.put("_id", dt.getString(0));
				map.put("_value", dt.getString(1));

				MyArrList.add(map);
			} while (dt.moveToNext());
		}

		spinnerAdapter adapter = new spinnerAdapter(getActivity(),
				MyArrList, R.layout.custom_spinner_item_text, new String[] {
						"_value" }, new int[] { R.id.text1 }, false);

		spCountry.setAdapter(adapter);

		spCountry.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_ATOP);

		// cbPosition gets the cursor and the wanted id and returns the index to select. For
		// example, id 0 in insert mode selects the blank row.
		int spinnerPosition = appHelpers
				.cbPosition(dt, String.valueOf(settingsCountryID));

		spCountry.setSelection(spinnerPosition);

		// Hides the soft keyboard when the spinner is touched; returning false keeps the normal
		// dropdown behaviour.
		spCountry.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				appHelpers
						.closeKeyboard(
								getActivity().getSystemService(
										Context.INPUT_METHOD_SERVICE),
								v.getWindowToken());
				return false;
			}
		});

		spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long pID) {

				boolean haveState = false;

				// The selected row view's tag is used as the country id, the same value
				// saveCustomer reads as the spinner's value.
				String id = view.getTag().toString();

				Spinner spState = null;

				// Looks for the state field (fid "5"); its spinner is child 1 of that field's
				// layout. Comment rows are skipped because their fid is null.
				for (int i = 0; i < customerFieldsList.getChildCount(); i++) {
					View child = customerFieldsList.getChildAt(i);

					ViewHolder holder = (ViewHolder) child.getTag();

					if (!holder.ftype.equals("comment")) {
						if (holder.fid.equals("5")) {
							haveState = true;
							final LinearLayout oneField = (LinearLayout) child;

							if (appHelpers.getSession("appDir",
									getActivity()).equals("rtl")) {
								spState = (Spinner) oneField.getChildAt(1);
							} else {
								spState = (Spinner) oneField.getChildAt(1);
							}

							// Only country id 1 lists states, so only there can a required state
							// show the star; any other country clears it.
							if (!id.equals("1")) {
								holder.textReq.setText("");
							} else {
								// required
								if (holder.freq.equals("1")) {
									holder.textReq.setText("*");
								}
							}
						}
					}

				}

				// Nothing happens when the form has no state field. For country 1 the state list
				// keeps the originally loaded pStateID; any other country resets it to 0.
				if (haveState) {
					if (!id.equals("1")) {
						fillState(0, id, spState);
					} else {
						fillState(pStateID, id, spState);
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Loads the state spinner from the local state table and selects settingsStateID. The spinner
	 * is enabled only for country "1", because other countries get just the blank row.
	 */
	private void fillState(int settingsStateID, String settingsCountryID,
			Spinner spState) {

		db = new dbUtils(getActivity());

		// Same layout as the country query: a blank row with id 0, then every state sorted by
		// name.
		String SQL = "SELECT 0 AS _id,'' AS _value FROM state where state_id = 1  union SELECT state_id AS _id,state_name AS _value FROM state order by state_name";

		if (!settingsCountryID.equals("1")) {
			// For other countries only the blank row is left. saveCustomer then stores 0 for the
			// state regardless of what is shown.
			SQL = "SELECT 0 AS _id,'' AS _value FROM state where state_id = 1";
			spState.setEnabled(false);
		} else {
			spState.setEnabled(true);
		}

		Cursor dt = db.dbGetRows(SQL);

		final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();

		if (dt != null && dt.moveToFirst()) {
			do {
				HashMap<String, String> map = new HashMap<String, String>();

				map.put("_id", dt.getString(0));
				map.put("_value", dt.getString(1));

				MyArrList.add(map);
			} while (dt.moveToNext());
		}

		spinnerAdapter adapter = new spinnerAdapter(getActivity(),
				MyArrList, R.layout.custom_spinner_item_text, new String[] {
						"_value" }, new int[] { R.id.text1 }, false);

		spState.setAdapter(adapter);

		spState.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_ATOP);

		int spinnerPosition = appHelpers
				.cbPosition(dt, String.valueOf(settingsStateID));

		spState.setSelection(spinnerPosition);

		spState.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				appHelpers
						.closeKeyboard(
								getActivity().getSystemService(
										Context.INPUT_METHOD_SERVICE),
								v.getWindowToken());
				return false;
			}

		});

	}

	/**
	 * Validates every field in display order and stops at the first failure, before anything is
	 * written. It then saves the customer locally as an update or insert, stores any new picture,
	 * and uploads the values on a background thread.
	 */
	public void saveCustomer() {

		if (!appHelpers.isOnline(getActivity())) {
			appHelpers.mess(
					getActivity(),
					(ViewGroup) mainLayout
							.findViewById(R.id.custom_toast_layout_id),
					getResources().getString(R.string.no_internet),
					"error");
		} else {
			String fCountry = "0";

			// updateSQL holds column=value pairs for an update. insertFields and insertVal are
			// parallel lists of column names and values for an insert, so their items must be
			// added in the same order.
			ArrayList<String> updateSQL = new ArrayList<String>();
			ArrayList<String> insertFields = new ArrayList<String>();
			ArrayList<String> insertVal = new ArrayList<String>();
			spiFields = new HashMap<String, String>();


			db = new dbUtils(getActivity());

			for (int i = 0; i < customerFieldsList.getChildCount(); i++) {
				View child = customerFieldsList.getChildAt(i);
				String fValue = "";
				String errorMess = "";

				ViewHolder holder = (ViewHolder) child.getTag();
				if (!holder.ftype.equals("comment")) {
					String fLabel = holder.textLabel.getText().toString().trim();

					if (holder.ftype.equals("textfieldname")
							|| holder.ftype.equals("textfieldemail")
							|| holder.ftype.equals("textfieldphone")) {
						fValue = holder.textBox.getText().toString().trim();
						errorMess = getResources().getString(
								R.string.menu_label_102).replace("#fname#",
								fLabel);
						
						
						// Single quotes are doubled inside quoted values. Example: the name O'Neil
						// becomes cust_first_name='O''Neil'.
						updateSQL.add(String.format("%s='%s'", holder.f_db_name, fValue.replace("'","''")));
						insertFields.add(holder.f_db_name);
						insertVal.add(String.format("'%s'", fValue.replace("'","''")));
						
						spiFields.put(holder.f_db_name, fValue);
						
					}

					if (holder.ftype.equals("radiobox")) {
						// The checked button's id is mapped back to its index in the group. With
						// no button checked the lookup gives -1, which is turned into "" so the
						// required check can catch it.
						fValue = Integer.toString(holder.radioGroupBox
								.indexOfChild(holder.radioGroupBox
										.findViewById(holder.radioGroupBox
												.getCheckedRadioButtonId())));
						
						if(fValue.equals("-1"))
							fValue="";
						
						errorMess = getResources().getString(
								R.string.menu_label_103).replace("#fname#",
								fLabel);
						
						updateSQL.add(String.format("%s='%s'", holder.f_db_name, fValue));
						insertFields.add(holder.f_db_name);
						insertVal.add(String.format("'%s'", fValue));
						spiFields.put(holder.f_db_name, fValue);
					}

					if (holder.ftype.equals("date")) {
						fValue = holder.dateBox.getText().toString().trim();
						errorMess = getResources().getString(
								R.string.menu_label_102).replace("#fname#",
								fLabel);
						
						updateSQL.add(String.format("%s='%s'", holder.f_db_name, fValue.replace("'","''")));
						insertFields.add(holder.f_db_name);
						insertVal.add(String.format("'%s'", fValue.replace("'","''")));
						spiFields.put(holder.f_db_name, fValue);
					}

					if (holder.ftype.equals("combobox")) {
						// The value is the selected row's tag, i.e. the row id, written unquoted,
						// e.g. cust_country=3.
						fValue = holder.spinnerBox.getSelectedView().getTag()
								.toString();
						
						updateSQL.add(String.format("%s=%s", holder.f_db_name, fValue));
						insertFields.add(holder.f_db_name);
						insertVal.add(String.format("%s", fValue));
						spiFields.put(holder.f_db_name, fValue);
						
						// The SQL pair was already added with "0"; the blank row counts as empty
						// only for the required check below.
						if(fValue.equals("0"))
							fValue="";
						
						// fCountry is known only once the country field has been visited. If the
						// state field came first, fCountry would still be "0" and the state would
						// be treated as belonging to a non-listing country.
						if (holder.fid.equals("7")) {
							fCountry = fValue;
						}
						if (holder.fid.equals("5")) {
							// With no state list, the state value becomes "0", so a required state
							// does not block the save. Example: country 3 with a required state
							// passes this check.
							if (!fCountry.equals("1")) {
								fValue = "0";
							}
						}
						errorMess = getResources().getString(
								R.string.menu_label_103).replace("#fname#",
								fLabel);
					}

					// The email field (fid "13") is rejected only when it is non-empty and fails
					// checkEmail; an empty value falls through to the required check.
					if (holder.fid.equals("13")) {
						if (!appHelpers.checkEmail(fValue) && !fValue.equals("")) {
							errorMess = getResources()
									.getString(R.string.menu_label_25);
							appHelpers
									.mess(getActivity(),
											(ViewGroup) mainLayout
													.findViewById(R.id.custom_toast_layout_id),
											errorMess, "error", false);

							// Focus goes to child 1 of the failing field's layout, the input next
							// to its label, and the save stops.
							final LinearLayout oneField = (LinearLayout) child;
							if (appHelpers.getSession("appDir",
									getActivity()).equals("rtl")) {
								oneField.getChildAt(1).requestFocus();
							} else {
								oneField.getChildAt(1).requestFocus();
							}
							return;
						}
					}

					// errorMess was set by the field's type block; required fields with an empty
					// value stop the save here.
					if (holder.freq.equals("1") && fValue.equals("")) {
						appHelpers.mess(getActivity(),(ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id),errorMess, "error", false);

					
						final LinearLayout oneField = (LinearLayout) child;

						if (appHelpers.getSession("appDir",getActivity()).equals("rtl")) {
							oneField.getChildAt(1).requestFocus();
						} else {
							oneField.getChildAt(1).requestFocus();
						}

						return;
					}
				}
			}

			((extendLayouts) getActivity()).pd = ProgressDialog.show(
					getActivity(), "", getResources()
							.getString(R.string.menu_label_27), true, false);

			// The progress dialog stored in pd is closed by mainHandler when the upload finishes,
			// or directly below when no upload runs.
			if (customerState.equals("update")) {

				String SqlFields = appHelpers.listArrayToSQL(updateSQL);
				// Update customer in the db
				
				customerManager
						.updateCustomerFromString(
								BizInfo.BizProperty.bizGeneralInfoData
										.getBiz_id(), customerID, SqlFields);

				// After an update the greeting is rebuilt from the stored first name, so a changed
				// name shows at once.
				if (((extendLayouts) getActivity()).globalCustomerName != null) {

					String custName = customerManager.getCustFirstName(
							BizInfo.BizProperty.bizGeneralInfoData
									.getBiz_id(), customerID);

					String helloText = String.format("%s %s", getResources()
							.getString(R.string.menu_label_232),
							custName);

					((extendLayouts) getActivity()).globalCustomerName
							.setText(helloText);
				}

			} else {

				// New customers are always inserted with cust_send_email set to 1, added last so
				// both lists stay aligned.
				insertFields.add("cust_send_email");
				insertVal.add("1");
				
				String SqlFields = appHelpers.listArrayToSQL(insertFields);
				String SqlVal = appHelpers.listArrayToSQL(insertVal);

				customerManager.addCustomerFromString(
						BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
						customerID, SqlFields, SqlVal);

			}

			// The picture is written as user_<customerID>.png under customers/<biz id>, and
			// cust_pic points to that name. A failure is only logged, and the rest of the save
			// still runs.
			if (cutomersBitmap != null) {
				try {
					imageLoader
							.SaveBitmap(
									cutomersBitmap,
									String.format(
											"customers/%s",
											BizInfo.BizProperty.bizGeneralInfoData
													.getBiz_id()),
									String.format("user_%s.png", customerID));

					customerManager.updateCustomerFromString(
							BizInfo.BizProperty.bizGeneralInfoData
									.getBiz_id(), customerID,
							String.format("cust_pic='user_%s.png'", customerID));

				} catch (Exception e) {
					if (e.getMessage() != null)
						Log.e("error", e.getMessage());
				}
			}

			// When the isAppetize session flag is "1" the upload is skipped and the dialog is
			// closed here.
			if (!appHelpers.getSession("isAppetize",
					activity).equals("1")) {

				new Thread(new Runnable() {
					public void run() {
						try {

							// If set_customer throws an IOException, apiError keeps its previous
							// value, and the check below decides the handler message from that
							// value.
							apiError = appApi.set_customer(
									cutomersBitmap,
									BizInfo.BizProperty.bizGeneralInfoData
											.getBiz_id(), customerID,spiFields,
									getActivity());

						} catch (IOException e) {
							if (e.getMessage() != null)
								Log.e("error", e.getMessage());
						}
						// "ok" posts VALIDATE_PHONE_CODE, which makes mainHandler set result 123
						// on the activity; anything else posts 0, which shows apiError.
						if (apiError.equals("ok")) {
							handler.sendEmptyMessage(VALIDATE_PHONE_CODE);
						} else {
							handler.sendEmptyMessage(0);
						}
					}
				}).start();
			} else {
				((extendLayouts) getActivity()).pd.dismiss();
			}

            // This toast appears once the save has been started, before the background upload has
            // finished.
            Toast.makeText(getActivity(), getResources().getString(R.string.menu_label_434), Toast.LENGTH_LONG).show();

		}

	}

	/**
	 * Writes the picked date into prevDate with two-digit month and day in the same order the
	 * click handler parses. For example, 1990, month 2 and day 4 give "03/04/1990" when
	 * userData.country is "1" and "04/03/1990" otherwise.
	 */
	public void btn_date_Select(com.fourmob.datetimepicker.date.DatePickerDialog datePickerDialog,int year, int monthOfYear, int dayOfMonth) {

		// The picker's month is zero-based, so 1 is added before formatting.
		int fMonth = monthOfYear + 1;

		if (userData.country.equals("1")) {
			prevDate.setText(String.format(Locale.ENGLISH, "%02d", fMonth)+ "/"
					+ String.format(Locale.ENGLISH, "%02d", dayOfMonth) + "/"
					+ year);
		} else {
			prevDate.setText(String.format(Locale.ENGLISH, "%02d", dayOfMonth)+ "/"
					+ String.format(Locale.ENGLISH, "%02d", fMonth) + "/"
					+ year);
		}

	}

	/**
	 * Runs through handler message 2 after the number was sent. It switches the overlay to code
	 * entry, clears the input, and shows the number as valid only if it equals the last number
	 * whose code was accepted.
	 */
	public void afterValidation() {
		// From now on the overlay's verify button submits a code instead of a number.
		credentialsStep = 2;

		credentials.findViewById(R.id.textDetailsEvents).setVisibility(
				View.GONE);
		credentials.findViewById(R.id.newCustomerWrapper).setVisibility(
				View.GONE);
		credentials.findViewById(R.id.stageTwoWrapper).setVisibility(
				View.VISIBLE);
		((TextView) credentials.findViewById(R.id.texTypePhoneLabel))
				.setText(getResources().getString(R.string.menu_label_414));

		((EditText) credentials.findViewById(R.id.editPhone)).setText("");
		((EditText) credentials.findViewById(R.id.editPhone)).setHint("######");

		if (!appHelpers.getSession("validPhoneNumber", getActivity()).equals("")) {

			if (appHelpers.getSession("validPhoneNumber",
					getActivity()).equals(
							appHelpers.getSession("tempPhoneNumber",
									getActivity()))) {
				setValidLine(true);
			} else {
				setValidLine(false);
			}

		} else {
			setValidLine(false);
		}

		// The disabled phone box shows the number just sent, even before its code is accepted.
		phoneEditField.setText(appHelpers.getSession("tempPhoneNumber",
				getActivity()));

	}

	/**
	 * Acts on the code verdict in responseValidation: "0" only shows a toast and keeps the overlay
	 * open. Any other value records the number as verified, stores it in cust_phone1, closes the
	 * overlay and calls globalGoBack.
	 */
	public void afterValidationCode() {

		if (responseValidation.equals("0")) {
			Toast.makeText(
					getActivity(),
					getResources().getString(
							R.string.menu_label_420),
					Toast.LENGTH_LONG).show();
		} else {

			// validPhoneNumber is what afterValidation later compares with tempPhoneNumber to
			// decide the valid line.
			appHelpers.setSession("validPhoneNumber", phone, getActivity());

			// Same device-id fallback as startCustomers, so the phone is stored on the record this
			// form edits.
			if (customerID == null) {
				customerID = userData.deviceID;
			}

			customerManager.updateCustomerFromString(
					BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
					customerID, String.format("cust_phone1='%s'", phone.replace("'", "''")));

			setValidLine(true);

			phoneEditField.setText(phone);

			Toast.makeText(getActivity(), getResources().getString(R.string.menu_label_419),
					Toast.LENGTH_LONG).show();

			container_main.removeView(credentials);
			((extendLayouts) getActivity()).credentialsOpen = false;

			((extendLayouts) getActivity()).globalGoBack(true);

		}

	}

	private void validatePhoneCode(final String response) {

		responseValidation = response;
		// On success the customer record is reloaded from the server first; afterValidationCode
		// runs once those rows arrive. A wrong code goes to it at once.
		if (responseValidation.equals("1")) {

			bi = new BizInfo(
					BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
					activity);

			customerManager cm = new customerManager(this);
			cm.getCustomersFromServer(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), 1, 0);
		} else afterValidationCode();
	}

	/**
	 * Saves the first row's customer_data from the fetched JSON into the local database, then
	 * finishes with afterValidationCode. A null payload or a JSON error skips only the save.
	 */
	private void getCustomers(JSONObject data) {

		new customerManager();

		if (data != null) {
			try {
				customerManager.saveCustomerToDB(data.getJSONArray("rows")
						.getJSONObject(0).getJSONArray("customer_data"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		afterValidationCode();
	}

	/**
	 * Dispatches customerManager results, but only while the fragment is still attached to an
	 * activity.
	 */
	@Override
	public void getResponse(int requestCode, Object ob) {

		if (getActivity() != null) {

			if (requestCode == VALIDATE_PHONE_CODE) {

				validatePhoneCode((String) ob);
			}
			if (requestCode == GET_CUSTOMERS) {

				String json = (String) ob;

				// An empty payload or "0" counts as no data. A parse failure leaves jsMain null
				// with the same effect, so afterValidationCode still runs in every case.
				if (appHelpers.isNullOrEmpty(json) || json.equals("0")) {
					getCustomers(null);
				} else {
					JSONObject jsMain = null;

					try {
						jsMain = new JSONObject(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					getCustomers(jsMain);
				}

			}

		}
	}

	/**
	 * Turns a picker result into the customer picture. It finds the image's Uri for the request
	 * code, draws it into globalCustomerImage at 200x200, and keeps the bitmap now shown there in
	 * cutomersBitmap for the next save.
	 */
	@SuppressLint("NewApi")
	public void setCustomerImage(int requestCode, int resultCode, Intent data) {
		Uri selectedImageUri = null;

		switch (requestCode) {
		case PICK_IMAGE:
			if (resultCode == Activity.RESULT_OK) {
				selectedImageUri = data.getData();
			}
			break;
		case PICK_Camera_IMAGE:
			if (resultCode == Activity.RESULT_OK) {
				selectedImageUri = ((extendLayouts) getActivity()).imageUri;
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// Any non-OK camera result gets the same toast and leaves the Uri null, so the
				// picture stays unchanged.
				Toast.makeText(getActivity(), "Picture was not taken",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "Picture was not taken",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case GALLERY_KITKAT_INTENT_CALLED:
			if (resultCode == Activity.RESULT_OK) {
				selectedImageUri = data.getData();

				// The persistable read grant keeps the OPEN_DOCUMENT Uri readable beyond this
				// result.
				getActivity().getContentResolver().takePersistableUriPermission(
						selectedImageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

			}
			break;
		}
		if (selectedImageUri != null) {
			try {
				if(requestCode == GALLERY_KITKAT_INTENT_CALLED){
					
					imageLoader.DisplayLocalImage(selectedImageUri, getActivity(),
							((extendLayouts) getActivity()).globalCustomerImage, true, 200, 200);
					
					cutomersBitmap = ((BitmapDrawable) (((extendLayouts) getActivity()).globalCustomerImage).getDrawable()).getBitmap();
					((extendLayouts) getActivity()).globalCustomerImage.setImageBitmap(cutomersBitmap);
				}else{
					// Pre-KitKat results go through the media store's DATA column to get a file
					// path. If the query returns no cursor, the path stays empty.
					String[] filePathColumn = { MediaColumns.DATA };
					String picturePath = "";
					Cursor cursor = getActivity().getContentResolver().query(
							selectedImageUri, filePathColumn, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
	
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						picturePath = cursor.getString(columnIndex);
						cursor.close();
					}
	
					imageLoader.DisplayImageOfline(picturePath,
							((extendLayouts) getActivity()).globalCustomerImage,
							true, true, 200, 200, 0);
	
					cutomersBitmap = ((BitmapDrawable) (((extendLayouts) getActivity()).globalCustomerImage)
							.getDrawable()).getBitmap();
				}

			} catch (Exception e) {
				// Any failure while decoding or displaying is only logged, and cutomersBitmap
				// keeps its previous value.
				Log.e(e.getClass().getName(), e.getMessage(), e);
			}
		}
	}

	/**
	 * Shows the app bar and top menu buttons again, undoing hideAppBar in onCreateView and
	 * hideTopMenuButtons in onResume.
	 */
	@Override
	public void onDetach() {
		showAppBar();
		showTopMenuButtons();
		super.onDetach();
	}

	@Override
	public void onResume() {
		// Runs on every resume, so the top menu buttons stay hidden when the user returns to the
		// form.
		super.onResume();
		// Hide top menu button and The top menu
		hideTopMenuButtons();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {

	}

	/**
	 * The picker reports here and btn_date_Select writes the date into prevDate.
	 */
	@Override
	public void onDateSet(com.fourmob.datetimepicker.date.DatePickerDialog datePickerDialog,
						  int year, int monthOfYear, int dayOfMonth) {
		btn_date_Select(datePickerDialog, year, monthOfYear, dayOfMonth);
	}

	/**
	 * Only the three image request codes are forwarded; all other results are left to the
	 * superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case PICK_IMAGE:
			setCustomerImage(requestCode, resultCode, data);
			break;
		case PICK_Camera_IMAGE:
			setCustomerImage(requestCode, resultCode, data);
			break;
		case GALLERY_KITKAT_INTENT_CALLED:
			setCustomerImage(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * Static, and holding the fragment only through a WeakReference, so queued messages do not
	 * keep a destroyed fragment in memory.
	 */
	private static class mainHandler extends Handler {
		private final WeakReference<Registration_Fragment> myClassWeakReference;

		public mainHandler(Registration_Fragment myClassInstance) {
			myClassWeakReference = new WeakReference<Registration_Fragment>(
					myClassInstance);
		}

		@Override
		public void handleMessage(Message msg) {
			Registration_Fragment myClass = myClassWeakReference.get();
			// Messages that arrive after the fragment is gone or detached are dropped. Otherwise
			// every message first closes the activity's progress indicator.
			if (myClass != null && myClass.getActivity() != null) {
				((extendLayouts) myClass.getActivity()).closePB();
				if (msg.what == 0) {
					appHelpers.mess(
							myClass.getActivity(),
							(ViewGroup) myClass.mainLayout
									.findViewById(R.id.custom_toast_layout_id),
							myClass.apiError, "error");
				}

				if (msg.what == 2) {
					myClass.afterValidation();
				}

				if (msg.what == VALIDATE_PHONE_CODE) {
					// Result code 123 is set on the activity after a successful upload.
					myClass.getActivity().setResult(123, null);
				}

				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Per-field record stored as the field view's tag: its widgets (only those in the chosen
	 * layout are non-null) plus the field id, type, database column and required flag.
	 */
	public static class ViewHolder {

		public EditText textBox;
		TextView dateBox;
		TextView textLabel;
		TextView textReq;

		Spinner spinnerBox;
		RadioGroup radioGroupBox;
		ImageView imgBox;
		ImageView pencil;

		String ftype;
		String fid;
		String f_db_name;
		String freq;

	}

}
