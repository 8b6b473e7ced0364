/*
 * Builds a custom form from field definitions sent by the server and submits the user's answers.
 * onCreateView reads the form id and an optional filled-form id from the arguments, styles the
 * activity's shared save bar, and calls fillInfo, which asks formsManager for the fields. The
 * reply arrives in getResponse with GET_FIELDS, and fillList turns each field into a view inside
 * scrollLayout. Tapping save collects the values through formsManager.saveForm and posts them with
 * apiClass under SAVE_FORM; getJSON then closes progress, thanks the user and goes back. A
 * formDataId of "0" means a new entry; any other value makes the fields view-only, and onResume
 * shows the save bar only for "0".
 */
package com.jaltaTix;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.geo.mapsv2.MapFragment;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTField;
import com.biz.dataManagement.VariationMatrixObject;
import com.biz.dataManagement.VariationObject;
import com.google.android.gms.maps.GoogleMap;
import com.models.formsManager;
import com.talnonor.R;

import devTools.KeyboardUtil;
import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomForms_Fragment extends extendBaseFragment implements android.view.View.OnClickListener, formsManager.OnTaskComplete{

    private Location location;

    FragmentManager fm;
    MapFragment mMapFragment;
    View mapScrollView;
    LinearLayout scrollLayout;
    LinearLayout.LayoutParams layoutParams;
    ViewGroup mainViewGroup;

    String formId;
    /**
     * Stays "0" unless the arguments carry "form_data_id"; fillList and onResume compare against
     * "0" to tell a new entry from an existing one.
     */
    String formDataId = "0";

    ArrayList<PTField> fieldsList = new ArrayList<PTField>();
    ArrayList<PTBizLevelData> responseLevel = new ArrayList<PTBizLevelData>();
    ArrayList<PTBizLevelData> selectedProductArray = new ArrayList<PTBizLevelData>();
    boolean playerStarts = true;

    String mColor = "FFFFFF";


    VariationObject selectedAttributes = new VariationObject();
    HashMap<String, String> validAttrValues = new HashMap<String, String>();

    private VariationMatrixObject masterMatrix;
    private VariationMatrixObject tempMatrix;

    PTBizLevelData selectedProduct = new PTBizLevelData();

    float productPrice = 0, productPriceVariants = 0;

    private GoogleMap mMap;

    int run = 1;

    TextView btn_addToChart;
    ImageView buttonPlay;
    ImageView buttonStopPlay;
    ImageView playStroke;
    ProgressBar playSeekBar;

    myWebViewClient mWebViewClient;

    /**
     * Request codes that tell the callbacks apart: getResponse acts only on GET_FIELDS, and
     * getJSON acts only on SAVE_FORM.
     */
    private static final int GET_FIELDS = 1;
    private static final int SAVE_FORM = 2;

    int elementPosition = 0;
    boolean expandable = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = inflater.inflate(R.layout.frame_form, container, false);
        mainViewGroup = container;
        activity = (Activity) mainLayout.getContext();
        myInflater = inflater;
        db = new dbUtils(activity);
        showNested(false);

        Bundle args = getArguments();
        // getArguments is used without a null check, so the fragment must be created with
        // arguments. "row_id" is the form id used both to fetch the fields and to save the
        // answers.
        formId = args.getString("row_id");
        if(args.containsKey("form_data_id"))
            formDataId = args.getString("form_data_id");

        // The save bar belongs to the activity's layout, not the fragment's, so it is found
        // through getActivity. Color.parseColor throws IllegalArgumentException if a theme color
        // string is malformed.
        LinearLayout l = (LinearLayout)getActivity().findViewById(R.id.saveMainLayout);
        l.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

        scrollLayout = (LinearLayout)mainLayout.findViewById(R.id.main_scroll);

        // Resizing the window for the soft keyboard, together with KeyboardUtil enabled over
        // scrollLayout, lets the fields keep their place while the keyboard is open.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        KeyboardUtil keyboardUtil = new KeyboardUtil(getActivity(), scrollLayout);
        keyboardUtil.enable();

        TextView okButton = (TextView)getActivity().findViewById(R.id.btnSaveMainLayout);
        GradientDrawable bgShape = (GradientDrawable)okButton.getBackground();
        bgShape.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
        okButton.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        okButton.setText(getResources().getString(R.string.menu_label_226));
        // The fragment handles its own save button; onClick dispatches on the view id.
        okButton.setOnClickListener(this);

        fillBundele();
        fillInfo();

        return mainLayout;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSaveMainLayout:
                // The button is disabled to block repeated submits. It is enabled again on the
                // offline path, on the rejected-input path, or in getJSON once the SAVE_FORM reply
                // arrives.
                view.setClickable(false);
                if(appHelpers.isOnline(getContext())) {
                    ((extendLayouts)getActivity()).showPB("");

                    appHelpers.closeKeyboard(getActivity().getSystemService(activity.INPUT_METHOD_SERVICE), view.getWindowToken());

                    formsManager formManager = new formsManager(getActivity(), this);
                    // saveForm returns "-1" when the entered values cannot be submitted. In that
                    // case nothing is sent, the button is re-enabled, progress is closed and the
                    // required-fields message is shown.
                    String postData = formManager.saveForm(scrollLayout, fieldsList);
                    if(!postData.equals("-1")) {

                        apiClass api = new apiClass(SAVE_FORM, this, getContext());
                        // The service URL comes from the "talnonorUrl" session value; the form id
                        // and business id go in the query and the field data goes as the post
                        // body.
                        String apiURL = String.format("%s/api/user_forms.php?action=%s&formid=%s&bizid=%s", appHelpers.getSession("talnonorUrl", getContext()), "saveCustomForm", formId, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                        // Besides the URL, the business id and the collected post data are passed
                        // to the request as separate parameters.
                        api.execute(apiURL, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), postData);
                    }
                    else{
                        view.setClickable(true);
                        ((extendLayouts)getActivity()).closePB();
                        appHelpers.mess(getActivity(),(ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.fill_required_fields), "error", false);
                    }
                }
                else{
                    view.setClickable(true);
                    appHelpers.mess(getActivity(),(ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                }
                break;
            default:
                break;
        }
    }
    private void fillInfo()
    {
        setMainLabel(biz_mod_mod_name);
        formsManager formManager = new formsManager(getActivity(), this);
        formManager.getFieldsFromServer(formId, formDataId);
    }

    /**
     * Runs from getResponse once the field definitions have been parsed. It sets the header and
     * description, then appends one view per field to scrollLayout.
     */
    private void fillList(JSONObject forms)
    {
        TextView headerText = (TextView)mainLayout.findViewById(R.id.headerText);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            headerText.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);

        headerText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        TextView descriptionText = (TextView)mainLayout.findViewById(R.id.descriptionText);
        descriptionText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        try {
            // If "fields", "header" or "description" is missing, the exception is only printed.
            // Lines after the one that threw are skipped, so a missing "fields" also leaves the
            // header and description unset.
            fieldsList = formsManager.getFields(forms.getJSONArray("fields"));
            headerText.setText(forms.getString("header"));
            descriptionText.setText(forms.getString("description"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        formsManager formManager = new formsManager(getActivity(), this);

        // Each field's type string selects its view. A type outside the five cases adds no view,
        // but the field stays in fieldsList, which saveForm later receives.
        for (PTField field : fieldsList)
        {
            // When an existing entry is opened, every field is marked view-only before its view is
            // built.
            if(!formDataId.equals("0"))
                field.setViewForm(true);

            switch (field.getType())
            {
                case "TEXT":
                    scrollLayout.addView(formManager.addTextField(field));
                    break;
                case "PARAGRAPH":
                    scrollLayout.addView(formManager.addBigField(field));
                    break;
                case "DATE":
                    // Unlike the other field builders, the date builder also receives this
                    // fragment.
                    scrollLayout.addView(formManager.addDateField(field, this));
                    break;
                case "CHECKBOX":
                    scrollLayout.addView(formManager.addCheckBoxField(field));
                    break;
                case "COMBO":
                    scrollLayout.addView(formManager.addComboField(field));
                    break;
            }
        }

        ((extendLayouts)getActivity()).closePB();
    }

    @Override
    public void getResponse(int method, Object jsonString) {

        // Only GET_FIELDS replies are handled here. A body that is not valid JSON is printed, and
        // no fields are built.
        if(method == GET_FIELDS) {
            try {
                JSONObject jsMain = new JSONObject(jsonString.toString());
                fillList(jsMain);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onPause() {
        // The shared save bar is hidden on pause and, for activity layout "1", the bottom bar is
        // shown again. onResume undoes this only for new entries.
        getActivity().findViewById(R.id.saveMainLayout).setVisibility(View.GONE);
        if(((extendLayouts)getActivity()).layoutID.equals("1"))
               showBottomBar();

        super.onPause();
    }

    @Override
    public void onResume() {
        if(formDataId.equals("0")) {
            getActivity().findViewById(R.id.saveMainLayout).setVisibility(View.VISIBLE);
            if (((extendLayouts) getActivity()).layoutID.equals("1"))
                hideBottomBar();
        }
        super.onResume();
    }

    @Override
    public void getJSON(int method, String jsonString) {
        // The base handling runs first, and closePB runs before the switch, so progress closes for
        // every reply method.
        super.getJSON(method, jsonString);
        ((extendLayouts)getActivity()).closePB();
        switch (method)
        {
            case SAVE_FORM:

                TextView okButtone = (TextView)getActivity().findViewById(R.id.btnSaveMainLayout);
                okButtone.setClickable(true);
                ((extendLayouts)getActivity()).closePB();
                // After the thank-you message, globalGoBack leaves the form.
                appHelpers.mess(getActivity(),(ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getActivity().getString(R.string.thank_you_filling_form), "error", false);
                ((extendLayouts)getActivity()).globalGoBack(true);
                break;
        }
    }
}
