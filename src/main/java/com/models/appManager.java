package com.models;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.CustomerGroup;
import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.PTBill;
import com.biz.dataManagement.PTBizThemeObject;
import com.biz.dataManagement.PTCalendarClass;
import com.biz.dataManagement.PTComboElement;
import com.biz.dataManagement.PTEmployee;
import com.biz.dataManagement.PTField;
import com.biz.dataManagement.PTPlan;
import com.biz.dataManagement.PTCouponObject;
import com.biz.dataManagement.PTLoyaltyObject;
import com.biz.dataManagement.PTProductObject;
import com.biz.dataManagement.PTService;
import com.biz.dataManagement.PTStatsEntry;
import com.biz.dataManagement.PTStatsInstall;
import com.biz.dataManagement.PTStatsLocation;
import com.biz.dataManagement.PTStatsTopPages;
import com.biz.dataManagement.PTWorkHours;
import com.global.TalnonorApplication;
import com.meldeto.formSpinnerAdapter;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form engine of the admin app (extendAdminFragment). fillFieldsArray turns a form into
 * masterFieldsArray, fillView draws one field row from the layout its uiElement names and tags the
 * input with the field's serverName, saveForm reads the rows back into a post body, and
 * updateBizData copies saved app details into the PTAppData.
 *
 * A form from the server is {"fields":[{...}, ...]}; each field object carries the PTField keys:
 * row_id, type, label, value, uiElement, postName, serverName, required, viewForm and comboData
 * (a list of {"id","value","extraData"}), plus an optional dependsOn naming the serverName of a
 * switch the field is shown with. Forms edited from an object (the app data, an employee, a
 * group...) are built here from that object.
 *
 * Field types: text, email, phone, number, url (layout form_text_field), textarea
 * (form_textarea_field), combo (form_combo_field), switch (form_switch_field), image
 * (form_image_field: the picture at the value's address; extendAdminFragment lets a picture be
 * picked in its place) and value, a hidden value that has no row and is posted as it is.
 */
public class appManager {

    private static final String TAG = "appManager";

    private static final String FIELD_TEXT = "form_text_field";
    private static final String FIELD_TEXTAREA = "form_textarea_field";
    private static final String FIELD_COMBO = "form_combo_field";
    private static final String FIELD_SWITCH = "form_switch_field";

    /** The screen view of the form being shown; set by extendAdminFragment.fillFormUi. */
    public static View masterView;
    /** The container the field rows were added to; hideElements looks the switches up in it. */
    public static LinearLayout dataLayout;
    /** Width in pixels the field rows have; combo drop-downs open this wide. */
    public static int layoutWrapperWidth = 0;
    /**
     * The fields of the form on screen, in row and post order. Every fillFieldsArray call clears
     * it, so only one form is live at a time.
     */
    public static ArrayList<PTField> masterFieldsArray = new ArrayList<>();
    /** The saved state of the form screen being shown (set by AddressFragment.onCreateView). */
    public static Bundle savedInstanceState;
    /**
     * Rows shown only while a switch is on: the row view and the serverName of that switch.
     * fillView registers the rows, hideElements applies the rule.
     */
    public static HashMap<View, String> hideElements = new LinkedHashMap<>();

    /** dependsOn of each field of masterFieldsArray that has one. */
    private static final Map<PTField, String> fieldDependsOn = new IdentityHashMap<>();

    /**
     * Fills masterFieldsArray for form. json is the server's answer ({"fields":[...]} or the bare
     * array), or the object the form edits: PTAppData for contactInfo, address and brand,
     * PTEmployee, CustomerGroup, PTService, CategoryObject, PTCalendarClass or PTProductObject.
     * Anything else leaves the form empty.
     */
    public static void fillFieldsArray(String form, Object json) {
        masterFieldsArray.clear();
        // This is cleared with the fields so that no dependency of the last form carries over. The
        // map is by identity, so each entry belongs to that exact PTField whatever its equals and
        // hashCode do.
        fieldDependsOn.clear();
        // A null object leaves the form empty.
        if (json == null) {
            return;
        }
        if (json instanceof JSONObject) {
            JSONArray fields = ((JSONObject) json).optJSONArray("fields");
            if (fields != null) {
                addServerFields(fields);
            } else {
                // An answer without "fields" also leaves the form empty.
                Log.w(TAG, String.format("%s: the answer has no fields", form));
            }
        } else if (json instanceof JSONArray) {
            addServerFields((JSONArray) json);
        } else if (json instanceof PTAppData) {
            addAppDataFields(form, (PTAppData) json);
        } else if (json instanceof PTEmployee) {
            PTEmployee employee = (PTEmployee) json;
            // A "value" field has no row. saveForm finds no view tagged be_id and posts the id
            // unchanged as employeeid.
            addField("value", "employeeid", "be_id", 0, employee.getEmployeeId(), false);
            addField("text", "be_name", R.string.form_label_name, employee.getName(), true);
            addField("text", "be_job", R.string.form_label_position, employee.getPosition(), false);
            addField("email", "be_mail", R.string.form_label_email, employee.getEmail(), false);
            addField("phone", "be_phone", R.string.form_label_phone, employee.getPhone(), false);
            // Switches hold "1" or "0", the values that isOn and readValue use.
            addField("switch", "be_active", R.string.form_label_active, employee.isActive() ? "1" : "0", false);
            if (employee.getWorkHours() != null) {
                // the days and hours the employee works (a new one starts with the business's)
                addWeekFields(employee.getWorkHours());
            }
        } else if (json instanceof CustomerGroup) {
            CustomerGroup group = (CustomerGroup) json;
            addField("value", "groupid", "cg_id", 0, group.getId(), false);
            addField("text", "cg_name", R.string.form_label_group_name, group.getName(), true);
            addField("textarea", "cg_description", R.string.form_label_description, group.getDescription(), false);
        } else if (json instanceof PTService) {
            PTService service = (PTService) json;
            addField("value", "serviceid", "bmt_id", 0, String.valueOf(service.getBmt_id()), false);
            addField("text", "bmt_name", R.string.form_label_service_name, service.getBmt_name(), true);
            addField("textarea", "bmt_desc", R.string.form_label_description, service.getBmt_desc(), false);
            addField("number", "bmt_capacity", R.string.form_label_capacity, String.valueOf(service.getBmt_capacity()), false);
            addField("switch", "bmt_active", R.string.form_label_active, service.isBmt_active() ? "1" : "0", false);
        } else if (json instanceof CategoryObject) {
            CategoryObject category = (CategoryObject) json;
            addField("value", "categoryid", "id", 0, String.valueOf(category.getId()), false);
            addField("text", "name", R.string.form_label_category_name, category.getName(), true);
        } else if (json instanceof PTCalendarClass) {
            PTCalendarClass cclass = (PTCalendarClass) json;
            addField("value", "classid", "recordID", 0, cclass.getRecordID(), false);
            addField("text", "class_name", R.string.form_label_class_name, cclass.getClass_name(), true);
            addField("textarea", "class_description", R.string.form_label_description, cclass.getClass_description(), false);
            addField("number", "class_cap", R.string.form_label_capacity, String.valueOf(cclass.getClass_total_positions()), true);
        } else if (json instanceof PTCouponObject) {
            PTCouponObject coupon = (PTCouponObject) json;
            addField("value", "couponid", "id", 0, coupon.getRecordId(), false);
            addField("text", "md_head", R.string.form_label_title, coupon.getHeader(), true);
            addField("textarea", "md_desc", R.string.form_label_description, coupon.getShortDescription(), false);
            // the kind of coupon; a discount (1) is a percent (discount type 0) or an amount (1) off
            addField("radio", "coupon_type", R.string.form_label_coupon_type, coupon.getCouponTypeId().isEmpty() ? "1" : coupon.getCouponTypeId(), true);
            // The choices go on the field just added. options numbers them 1, 2 and 3 in this
            // order.
            masterFieldsArray.get(masterFieldsArray.size() - 1).setComboData(options(
                    R.string.coupon_type_discount, R.string.coupon_type_two_for_one, R.string.coupon_type_free));
            // fillView sets the discount row's discountType spinner from this field, found as
            // "coupon_discount" + "_type". The spinner carries the same tag, so saveForm reads it
            // back into this field.
            addField("value", "coupon_discount_type", 0, coupon.getDiscountId().equals("1") ? "1" : "0", false);
            addField("discount", "coupon_discount", R.string.form_label_discount, coupon.getValue(), false);
            // "1_coupon_type" is the tag fillView gives the radio button of choice 1. The discount
            // row therefore shows only while the discount choice is checked.
            fieldDependsOn.put(masterFieldsArray.get(masterFieldsArray.size() - 1), "1_coupon_type");
            addField("text", "1_valid_field", R.string.form_label_valid_from, appHelpers.getFormatedDateSQL(coupon.getStartDate()), true);
            addField("text", "2_valid_field", R.string.form_label_valid_to, appHelpers.getFormatedDateSQL(coupon.getDate()), true);
            addField("url", "md_info1", R.string.form_label_terms_link, coupon.getTermsLink(), false);
            // The price must be empty or a number; otherwise Float.parseFloat throws
            // NumberFormatException. A price of 0 counts as not sold.
            boolean sold = !appHelpers.isNullOrEmpty(coupon.getPrice()) && Float.parseFloat(coupon.getPrice()) > 0;
            addField("switch", "sell_coupon", R.string.form_label_sell_coupon, sold ? "1" : "0", false);
            // The price is required only while sell_coupon is on, since saveForm never requires a
            // field whose switch is off.
            addField("number", "coupon_price", R.string.form_label_price, sold ? coupon.getPrice() : "", true);
            fieldDependsOn.put(masterFieldsArray.get(masterFieldsArray.size() - 1), "sell_coupon");
            addField("switch", "md_bool2", R.string.form_label_active, coupon.isActive() ? "1" : "0", false);
        } else if (json instanceof PTLoyaltyObject) {
            PTLoyaltyObject card = (PTLoyaltyObject) json;
            addField("value", "cardid", "id", 0, card.getCard_id(), false);
            addField("combo", "md_program_type", R.string.form_label_program_type, card.getProgram_type(), true);
            ArrayList<PTComboElement> programs = options(R.string.program_type_plus, R.string.program_type_discount, R.string.program_type_gift);
            String[] programIds = {"plus", "discount", "gift"};
            // The ids are replaced by these words, so the card's program type must be plus,
            // discount or gift to be preselected.
            for (int i = 0; i < programs.size(); i++) programs.get(i).setId(programIds[i]);
            masterFieldsArray.get(masterFieldsArray.size() - 1).setComboData(programs);
            addField("text", "md_head", R.string.form_label_title, card.getHeader(), true);
            addField("textarea", "md_desc", R.string.form_label_description, card.getDescription(), false);
            addField("textarea", "md_disclaimer", R.string.form_label_disclaimer, card.getDisclaimer(), false);
            addField("text", "1_valid_field", R.string.form_label_valid_from, appHelpers.getFormatedDateSQL(card.getValid_from()), true);
            addField("text", "2_valid_field", R.string.form_label_valid_to, appHelpers.getFormatedDateSQL(card.getValid_to()), true);
        } else if (json instanceof PTProductObject) {
            PTProductObject product = (PTProductObject) json;
            addField("value", "productid", "id", 0, product.getRecordId(), false);
            addField("text", "md_head", R.string.form_label_product_name, product.getProductName(), true);
            addField("number", "md_original_price", R.string.form_label_price, product.getOriginalPrice(), false);
            addField("text", "md_sku", R.string.form_label_sku, product.getProductSKU(), false);
            addField("textarea", "md_desc", R.string.form_label_description, product.getFulldescription(), false);
        } else {
            // Any other object leaves the form empty.
            Log.w(TAG, String.format("%s: no fields for %s", form, json.getClass().getSimpleName()));
        }
    }

    /**
     * Fills one inflated field row: label, required marker, and the input (R.id.fieldInput) by
     * its kind: text box, spinner of comboData, or switch. The input is tagged with the field's
     * serverName and the label with "label_" + serverName; a viewForm field is read-only.
     */
    public static View fillView(View inflatedRow, PTField field, final Activity activity) {
        String label = labelText(field.getLabel(), activity);
        TextView fieldLabel = (TextView) inflatedRow.findViewById(R.id.fieldLabel);
        if (fieldLabel != null) {
            fieldLabel.setText(label);
            // markField finds the label by this tag, e.g. "label_biz_city", to colour it.
            fieldLabel.setTag(String.format("label_%s", field.getServerName()));
        }
        View fieldRequired = inflatedRow.findViewById(R.id.fieldRequired);
        if (fieldRequired != null) {
            // The marker is hidden on a view-only form, since saveForm never requires its fields.
            fieldRequired.setVisibility(field.isRequired() && !field.isViewForm() ? View.VISIBLE : View.GONE);
        }
        View input = inflatedRow.findViewById(R.id.fieldInput);
        Spinner discountType = (Spinner) inflatedRow.findViewById(R.id.discountType);
        if (discountType != null) {
            // the coupon's discount row: textBuy is the value, discountType the kind (the "_type" field)
            input = inflatedRow.findViewById(R.id.textBuy);
            discountType.setTag(field.getServerName() + "_type");
            for (PTField other : masterFieldsArray) {
                if (other.getServerName().equals(field.getServerName() + "_type")) {
                    // The spinner shows 1 when the "_type" value is "1" and 0 otherwise. If
                    // several fields match, the last one wins.
                    discountType.setSelection(other.getValue().equals("1") ? 1 : 0);
                }
            }
        }
        // Order matters here. CompoundButton and EditText are both TextViews, so they are tested
        // before the plain TextView branch.
        if (input instanceof RadioGroup) {
            // one button per choice, tagged "<id>_<serverName>"
            RadioGroup group = (RadioGroup) input;
            for (PTComboElement option : field.getComboData()) {
                RadioButton button = new RadioButton(activity);
                // check works by view id, so each button needs an id that is unique in the group.
                button.setId(View.generateViewId());
                button.setText(option.getValue());
                // For example, "1_coupon_type". readValue keeps the part before the first "_", so
                // a choice id must not contain one.
                button.setTag(String.format("%s_%s", option.getId(), field.getServerName()));
                group.addView(button);
                if (option.getId().equals(field.getValue())) {
                    // The button is checked only after addView, since the group looks it up among
                    // its children.
                    group.check(button.getId());
                }
            }
        } else if (input instanceof Spinner) {
            fillCombo((Spinner) input, field, activity);
        } else if (input instanceof CompoundButton) {
            ((CompoundButton) input).setChecked(isOn(field.getValue()));
        } else if (input instanceof EditText) {
            EditText textBox = (EditText) input;
            // The layout's multi-line flag is kept, so a text area stays one whatever the type.
            int multiLine = textBox.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            // For example, a number field in a text-area layout gets TYPE_CLASS_NUMBER |
            // TYPE_NUMBER_FLAG_DECIMAL | TYPE_TEXT_FLAG_MULTI_LINE.
            textBox.setInputType(inputType(field.getType()) | multiLine);
            textBox.setText(field.getValue());
            textBox.setHint(label);
        } else if (input instanceof TextView) {
            ((TextView) input).setText(field.getValue());
        } else if (input instanceof ImageView) {
            new myImageLoader(activity).DisplayLiveImage(field.getValue(), activity, (ImageView) input, 110, 110);
        }
        if (input != null) {
            // saveForm and hideElements find inputs by this tag with findViewWithTag, which
            // returns the first match, so serverNames must differ within a form.
            input.setTag(field.getServerName());
            input.setEnabled(!field.isViewForm());
        }
        String controller = fieldDependsOn.get(field);
        if (controller != null) {
            // Rows are registered one at a time here; hideElements applies the rule once all rows
            // are in the layout.
            hideElements.put(inflatedRow, controller);
        }
        return inflatedRow;
    }

    /**
     * Shows each row of hideElements only while its switch (found by tag in dataLayout) is on,
     * and keeps it so as the switch changes. A row whose switch is not in the form stays hidden.
     */
    public static void hideElements() {
        // Without dataLayout the whole screen view is searched.
        View root = dataLayout != null ? dataLayout : masterView;
        final Map<CompoundButton, ArrayList<View>> rowsBySwitch = new LinkedHashMap<>();
        for (Map.Entry<View, String> entry : hideElements.entrySet()) {
            View controller = root == null ? null : root.findViewWithTag(entry.getValue());
            // Rows are grouped per switch because setOnCheckedChangeListener keeps only one
            // listener; a listener per row would leave only the last row following its switch. Any
            // listener the switch had before is replaced.
            if (controller instanceof CompoundButton) {
                ArrayList<View> rows = rowsBySwitch.get(controller);
                if (rows == null) {
                    rows = new ArrayList<>();
                    rowsBySwitch.put((CompoundButton) controller, rows);
                }
                rows.add(entry.getKey());
            } else {
                // A row whose switch is absent, or is not a CompoundButton, stays hidden for good.
                entry.getKey().setVisibility(View.GONE);
            }
        }
        for (Map.Entry<CompoundButton, ArrayList<View>> entry : rowsBySwitch.entrySet()) {
            final ArrayList<View> rows = entry.getValue();
            // The current state is applied now; later changes come through the listener.
            showRows(rows, entry.getKey().isChecked());
            entry.getKey().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A radio button is unchecked when another choice is picked, which also fires
                    // this and hides the rows again.
                    showRows(rows, isChecked);
                }
            });
        }
    }

    /**
     * Reads every field of masterFieldsArray back from formView (each input found by its
     * serverName tag; a field without a view keeps its value) and returns
     * "postName=value&..." with URL-encoded values. A required field left empty (a combo on an
     * empty or "0" id) is marked in red and the result is "-1". A field whose switch is off is
     * never required. Every field's value is updated either way.
     */
    public static String saveForm(View formView, String form) {
        boolean canSave = true;
        StringBuilder postData = new StringBuilder();
        for (PTField field : masterFieldsArray) {
            // A field with no serverName is not looked up and posts its stored value.
            View input = field.getServerName().isEmpty() ? null : formView.findViewWithTag(field.getServerName());
            String value = readValue(input, field);
            // A spinner on id "0" counts as empty, e.g. a leading "choose" entry.
            boolean empty = value.trim().isEmpty() || (input instanceof Spinner && value.equals("0"));
            boolean missing = field.isRequired() && !field.isViewForm() && empty && isShown(formView, field);
            if (input != null) {
                // Every found input is marked, so a field fixed since the last try loses its red.
                markField(formView, input, field, missing);
            }
            if (missing) {
                // The loop goes on, so every missing field is marked in one pass.
                canSave = false;
                Log.w(TAG, String.format("%s: %s is required", form, field.getServerName()));
            }
            // The value is kept even when the save fails, so a redrawn form shows what was typed.
            field.setValue(value);
            // A field without a postName, such as the images, is read but not posted.
            if (!field.getPostName().isEmpty()) {
                if (postData.length() > 0) {
                    postData.append('&');
                }
                // Only the value is encoded; e.g. "a b&c" is sent as a+b%26c. Post names are used
                // as they stand.
                postData.append(field.getPostName()).append('=').append(encode(value));
            }
        }
        // "-1" means a required field is empty. A form with nothing to post gives "", not "-1".
        return canSave ? postData.toString() : "-1";
    }

    /**
     * After a save of the contactInfo, address, brand or getSettings form, copies the saved field
     * values into appData by their serverName (biz_phone1, biz_city, biz_name, currency...).
     */
    public static void updateBizData(String form, PTAppData appData) {
        // Other forms hold no app details, and their fields are left alone.
        switch (form) {
            case "contactInfo":
            case "address":
            case "brand":
            case "getSettings":
                break;
            default:
                return;
        }
        for (PTField field : masterFieldsArray) {
            String value = field.getValue();
            switch (field.getServerName()) {
                case "biz_name": appData.setName(value); break;
                case "biz_copyright": appData.setBiz_copyright(value); break;
                case "biz_phone1": appData.setBiz_phone1(value); break;
                case "biz_phone2": appData.setBiz_phone2(value); break;
                case "biz_email": appData.setBiz_email(value); break;
                case "biz_website": appData.setBiz_website(value); break;
                case "biz_facebook_page": appData.setBiz_facebook_page(value); break;
                case "biz_twitter": appData.setBiz_twitter(value); break;
                case "biz_google_plus": appData.setBiz_google_plus(value); break;
                case "biz_instagram": appData.setBiz_instagram(value); break;
                case "biz_yelp": appData.setBiz_yelp(value); break;
                case "biz_country": appData.setBiz_country(value); break;
                case "biz_state": appData.setBiz_state(value); break;
                case "biz_city": appData.setBiz_city(value); break;
                case "biz_street": appData.setBiz_street(value); break;
                case "biz_street_number": appData.setBiz_street_number(value); break;
                case "biz_zip": appData.setBiz_zip(value); break;
                case "currency": appData.setCurrency(value); break;
                case "currencySymbol": appData.setSymbol(value); break;
                case "currencySymbolId": appData.setSymbolId(value); break;
                // A field with any other serverName is not copied.
                default: break;
            }
        }
    }

    /**
     * True when this device manages bizId: the admin sign-in lists every app of the account in
     * tbl_Biz_Admin (adminManager.getBizListFromJson).
     */
    public static boolean isAdmin(String bizId) {
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        // The id is bound as an argument, not written into the SQL text.
        return db.dbGetInt("SELECT count(*) FROM tbl_Biz_Admin WHERE ba_biz_id = ?", bizId) > 0;
    }

    private static void addServerFields(JSONArray fields) {
        for (int i = 0; i < fields.length(); i++) {
            // A non-object entry is skipped, but the default row_id below still counts it.
            JSONObject jField = fields.optJSONObject(i);
            if (jField == null) {
                continue;
            }
            PTField field = new PTField();
            // Without row_id, a field is numbered by its place in the array, from 1.
            field.setRow_id(jField.optString("row_id", String.valueOf(i + 1)));
            field.setType(jField.optString("type", "text"));
            field.setLabel(appHelpers.apiNullClear(jField.optString("label")));
            field.setValue(appHelpers.apiNullClear(jField.optString("value")));
            field.setPostName(jField.optString("postName"));
            // Without serverName, the field is tagged under its postName.
            field.setServerName(jField.optString("serverName", field.getPostName()));
            // Without uiElement, the layout follows the type; e.g. "combo" gives form_combo_field.
            field.setUiElement(jField.optString("uiElement", uiElementFor(field.getType())));
            // "1", or "true" in any case, turns these on. Anything else, or a missing key, leaves
            // them off.
            field.setRequired(isOn(jField.optString("required")));
            field.setViewForm(isOn(jField.optString("viewForm")));
            ArrayList<PTComboElement> comboData = new ArrayList<>();
            JSONArray jCombo = jField.optJSONArray("comboData");
            if (jCombo != null) {
                for (int x = 0; x < jCombo.length(); x++) {
                    JSONObject jElement = jCombo.optJSONObject(x);
                    if (jElement == null) {
                        continue;
                    }
                    PTComboElement element = new PTComboElement();
                    element.setId(jElement.optString("id"));
                    element.setValue(jElement.optString("value"));
                    element.setExtraData(appHelpers.apiNullClear(jElement.optString("extraData")));
                    comboData.add(element);
                }
            }
            field.setComboData(comboData);
            // The field is shown, and required, only while the switch named here is on.
            String dependsOn = jField.optString("dependsOn");
            if (!dependsOn.isEmpty()) {
                fieldDependsOn.put(field, dependsOn);
            }
            masterFieldsArray.add(field);
        }
    }

    private static void addAppDataFields(String form, PTAppData appData) {
        switch (form) {
            case "contactInfo":
                addField("phone", "biz_phone1", R.string.form_label_phone, appData.getBiz_phone1(), false);
                addField("phone", "biz_phone2", R.string.form_label_phone2, appData.getBiz_phone2(), false);
                addField("email", "biz_email", R.string.form_label_email, appData.getBiz_email(), false);
                addField("url", "biz_website", R.string.form_label_website, appData.getBiz_website(), false);
                addField("url", "biz_facebook_page", R.string.form_label_facebook, appData.getBiz_facebook_page(), false);
                addField("url", "biz_twitter", R.string.form_label_twitter, appData.getBiz_twitter(), false);
                addField("url", "biz_google_plus", R.string.form_label_google_plus, appData.getBiz_google_plus(), false);
                addField("url", "biz_instagram", R.string.form_label_instagram, appData.getBiz_instagram(), false);
                addField("url", "biz_yelp", R.string.form_label_yelp, appData.getBiz_yelp(), false);
                break;
            case "address":
                addField("text", "biz_country", R.string.form_label_country, appData.getBiz_country(), false);
                addField("text", "biz_state", R.string.form_label_state, appData.getBiz_state(), false);
                addField("text", "biz_city", R.string.form_label_city, appData.getBiz_city(), true);
                addField("text", "biz_street", R.string.form_label_street, appData.getBiz_street(), true);
                addField("text", "biz_street_number", R.string.form_label_street_number, appData.getBiz_street_number(), false);
                addField("text", "biz_zip", R.string.form_label_zip, appData.getBiz_zip(), false);
                break;
            case "brand":
                addField("text", "biz_name", R.string.form_label_app_name, appData.getName(), true);
                addField("text", "biz_copyright", R.string.form_label_copyright, appData.getBiz_copyright(), false);
                // posted only once a picture is picked (as Base64, extendAdminFragment.onActivityResult)
                addField("image", "", "biz_icon", R.string.form_label_icon, imageUrl("icon", appData.getIconImageName()), false);
                addField("image", "", "biz_logo", R.string.form_label_logo, imageUrl("bizImages", appData.getBiz_logo()), false);
                addField("image", "", "biz_splash", R.string.form_label_splash, imageUrl("bizImages", appData.getBiz_splash()), false);
                break;
            case "workingHours":
                addWeekFields(appData.getWorking_howrs());
                break;
            default:
                // Other forms get no fields from the app data.
                Log.w(TAG, String.format("%s: no fields for the app data", form));
                break;
        }
    }

    /** Per day: open or closed, and the opening and closing times while open. */
    private static void addWeekFields(ArrayList<PTWorkHours> week) {
        for (PTWorkHours day : week) {
            // For example, day 1 gives day_active_1, day_start_1 and day_end_1.
            String active = "day_active_" + day.getDay_no();
            addField("switch", active, 0, day.getDay_is_active(), false);
            // The day's name is set after adding, since addField takes only a string resource and
            // 0 leaves the label empty.
            masterFieldsArray.get(masterFieldsArray.size() - 1).setLabel(day.getDay_name());
            addField("text", "day_start_" + day.getDay_no(), R.string.form_label_opens, day.getDay_start_hour(), true);
            // Opening and closing times are required only while the day's switch is on.
            fieldDependsOn.put(masterFieldsArray.get(masterFieldsArray.size() - 1), active);
            addField("text", "day_end_" + day.getDay_no(), R.string.form_label_closes, day.getDay_end_hour(), true);
            fieldDependsOn.put(masterFieldsArray.get(masterFieldsArray.size() - 1), active);
        }
    }

    /** The address of an app's image: a file name under talnonorUrl's folder, or a full address; "" for none. */
    private static String imageUrl(String folder, String name) {
        // A null or empty name gives "", and the image row shows nothing.
        if (appHelpers.isNullOrEmpty(name)) return "";
        // For example, folder "icon" and name "a.png" give <talnonorUrl>/icon/a.png before
        // returnImageURL.
        return appHelpers.returnImageURL(String.format("%s/%s/%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), folder, name), name);
    }

    /** Adds a field posted and tagged under the same name. */
    private static void addField(String type, String name, int label, String value, boolean required) {
        addField(type, name, name, label, value, required);
    }

    /** Adds a field; label 0 leaves it without one (hidden values). */
    private static void addField(String type, String postName, String serverName, int label, String value, boolean required) {
        PTField field = new PTField();
        // row_id is the field's place counted from 1, taken before the field is added.
        field.setRow_id(String.valueOf(masterFieldsArray.size() + 1));
        field.setType(type);
        field.setUiElement(uiElementFor(type));
        field.setPostName(postName);
        field.setServerName(serverName);
        Context context = TalnonorApplication.getAppContext();
        // Without an application context the field gets no label.
        field.setLabel(label == 0 || context == null ? "" : context.getString(label));
        field.setValue(appHelpers.apiNullClear(value));
        field.setRequired(required);
        masterFieldsArray.add(field);
    }

    /** Choices numbered from 1, named by the given strings. */
    private static ArrayList<PTComboElement> options(int... names) {
        ArrayList<PTComboElement> options = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            PTComboElement option = new PTComboElement();
            // Ids follow the argument order from 1: options(a, b, c) gives "1", "2" and "3".
            option.setId(String.valueOf(i + 1));
            option.setValue(TalnonorApplication.getAppContext().getString(names[i]));
            options.add(option);
        }
        return options;
    }

    /** The row layout of a field type; a hidden value has none. */
    private static String uiElementFor(String type) {
        switch (type) {
            case "textarea":
                return FIELD_TEXTAREA;
            case "combo":
                return FIELD_COMBO;
            case "switch":
                return FIELD_SWITCH;
            case "radio":
                return "form_radio_field";
            case "discount":
                return "form_coupon_discount_field";
            case "image":
                return "form_image_field";
            case "value":
                // A hidden value has no layout and so no row.
                return "";
            default:
                // text, email, phone, number, url and any unknown type use the one-line text row.
                return FIELD_TEXT;
        }
    }

    private static int inputType(String type) {
        switch (type) {
            case "email":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case "phone":
                return InputType.TYPE_CLASS_PHONE;
            case "number":
                // Decimals are allowed, e.g. a price of 9.90.
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            case "url":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
            default:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }
    }

    /** A label may name a string resource (e.g. "form_label_email"); otherwise it is shown as is. */
    private static String labelText(String label, Activity activity) {
        // Only lower-case names such as "form_label_email" are looked up. "Email", or a name with
        // no resource (getIdentifier gives 0), is shown as it is.
        if (label.matches("[a-z][a-z0-9_]*")) {
            int resID = activity.getResources().getIdentifier(label, "string", activity.getPackageName());
            if (resID > 0) {
                return activity.getResources().getString(resID);
            }
        }
        return label;
    }

    private static void fillCombo(Spinner spinner, PTField field, final Activity activity) {
        ArrayList<PTComboElement> comboData = field.getComboData();
        int selected = 0;
        boolean hasImages = false;
        for (int i = 0; i < comboData.size(); i++) {
            // The last element whose id equals the value is selected; if none matches, the first
            // is.
            if (comboData.get(i).getId().equals(field.getValue())) {
                selected = i;
            }
            if (!comboData.get(i).getExtraData().isEmpty()) {
                // One element with extraData is enough to choose the adapter variant with images.
                hasImages = true;
            }
        }
        final formSpinnerAdapter adapter = hasImages
                ? new formSpinnerAdapter(activity, comboData, selected, true)
                : new formSpinnerAdapter(activity, comboData, selected);
        spinner.setAdapter(adapter);
        spinner.setSelection(selected);
        if (layoutWrapperWidth > 0) {
            spinner.setDropDownWidth(layoutWrapperWidth);
        }
        // The drop-down highlights the current choice.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                adapter.selID = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Opening the list closes the keyboard a text field may have left open.
        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                appHelpers.closeKeyboard(activity.getSystemService(Context.INPUT_METHOD_SERVICE), v.getWindowToken());
                // Returning false lets the spinner still handle the touch and open.
                return false;
            }
        });
    }

    private static String readValue(View input, PTField field) {
        if (input instanceof RadioGroup) {
            View checked = input.findViewById(((RadioGroup) input).getCheckedRadioButtonId());
            // The tag is "<id>_<serverName>", so "1_coupon_type" gives "1". A group with nothing
            // checked gives "".
            return checked == null ? "" : checked.getTag().toString().split("_")[0];
        }
        if (input instanceof CompoundButton) {
            // CompoundButton is tested before TextView, which it extends.
            return ((CompoundButton) input).isChecked() ? "1" : "0";
        }
        if (input instanceof Spinner) {
            Object item = ((Spinner) input).getSelectedItem();
            // A spinner whose items are not PTComboElement gives its position as text.
            return item instanceof PTComboElement ? ((PTComboElement) item).getId() : String.valueOf(((Spinner) input).getSelectedItemPosition());
        }
        if (input instanceof TextView) {
            return ((TextView) input).getText().toString();
        }
        // An image input, or no view at all, keeps the stored value.
        return field.getValue();
    }

    /** False when the field depends on a switch of formView that is off. */
    private static boolean isShown(View formView, PTField field) {
        String controller = fieldDependsOn.get(field);
        if (controller == null) {
            return true;
        }
        View switchView = formView.findViewWithTag(controller);
        // A missing switch counts as off, as it does in hideElements.
        return switchView instanceof CompoundButton && ((CompoundButton) switchView).isChecked();
    }

    private static void markField(View formView, View input, PTField field, boolean missing) {
        Context context = input.getContext();
        // Only an input directly inside a fieldWrapper gets the background; the label is coloured
        // either way.
        if (input.getParent() instanceof View && ((View) input.getParent()).getId() == R.id.fieldWrapper) {
            ((View) input.getParent()).setBackgroundResource(missing ? R.color.adminFormFieldError : R.color.adminFormFieldBackground);
        }
        View label = formView.findViewWithTag(String.format("label_%s", field.getServerName()));
        if (label instanceof TextView) {
            ((TextView) label).setTextColor(ContextCompat.getColor(context, missing ? R.color.adminFormErrorText : R.color.adminFormBorder));
        }
    }

    private static void showRows(ArrayList<View> rows, boolean show) {
        for (View row : rows) {
            row.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private static boolean isOn(String value) {
        // value must not be null; "TRUE" also counts.
        return value.equals("1") || value.equalsIgnoreCase("true");
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is a formal fallback.
            return value;
        }
    }
    /**
     * The dashboard's chart data, put for "##data##" in the charts/*.txt pages: a JSON object of
     * "labels" (the x axis) and "series", each a name and one number per label, e.g.
     * {"labels":["2024-06-01"],"series":[{"name":"Android","values":[3]},{"name":"iOS","values":[1]}]}.
     */
    private static String chartData(ArrayList<String> labels, String[] names, ArrayList<String[]> rows) {
        JSONObject chart = new JSONObject();
        try {
            chart.put("labels", new JSONArray(labels));
            JSONArray series = new JSONArray();
            for (int i = 0; i < names.length; i++) {
                JSONArray values = new JSONArray();
                for (String[] row : rows) {
                    // Each row must have one entry per series name; row[i] is series i's value for
                    // that row's label.
                    values.put(chartNumber(row[i]));
                }
                series.put(new JSONObject().put("name", names[i]).put("values", values));
            }
            chart.put("series", series);
        } catch (org.json.JSONException e) {
            // On a JSON error, the chart is returned as far as it got.
            Log.e("appManager", "chart data", e);
        }
        return chart.toString();
    }

    /** A figure of the server's stats as a number; an empty or unreadable one counts 0. */
    private static double chartNumber(String value) {
        try {
            // A null value throws NullPointerException, which is also caught, so it too counts as
            // 0.
            return Double.parseDouble(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Installs per day, Android and iOS. */
    public static String getInstallsChartData(ArrayList<PTStatsInstall> stats) {
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String[]> rows = new ArrayList<>();
        for (PTStatsInstall day : stats) {
            labels.add(day.getdDate());
            rows.add(new String[]{day.getAndroid(), day.getiOS()});
        }
        return chartData(labels, new String[]{"Android", "iOS"}, rows);
    }

    /** Installs per city. */
    public static String getLocationChartData(ArrayList<PTStatsLocation> stats) {
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String[]> rows = new ArrayList<>();
        for (PTStatsLocation city : stats) {
            labels.add(city.getCity_name());
            rows.add(new String[]{city.getVol()});
        }
        return chartData(labels, new String[]{"Installs"}, rows);
    }

    /** Entries into the app per period (xAxis), Android and iOS. */
    public static String getEntriesChartData(ArrayList<PTStatsEntry> stats) {
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String[]> rows = new ArrayList<>();
        for (PTStatsEntry entry : stats) {
            labels.add(entry.getxAxis());
            rows.add(new String[]{entry.getAndroid(), entry.getiOS()});
        }
        return chartData(labels, new String[]{"Android", "iOS"}, rows);
    }

    /** Visits per screen (module). */
    public static String getTopScreenChartData(ArrayList<PTStatsTopPages> stats) {
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String[]> rows = new ArrayList<>();
        for (PTStatsTopPages page : stats) {
            labels.add(page.getMod_name());
            rows.add(new String[]{page.getVol()});
        }
        return chartData(labels, new String[]{"Visits"}, rows);
    }

    /**
     * The themes of app_admin getThemes: one object each, with the keys of the theme settings
     * (biz_theme_id, biz_theme_name, biz_theme_font ... biz_theme_color7) and preview_images, a
     * list of image addresses (or bizImages file names) shown when the theme is opened.
     */
    public static ArrayList<PTBizThemeObject> getThemeData(JSONArray jsThemes) {
        ArrayList<PTBizThemeObject> themes = new ArrayList<>();
        if (jsThemes == null) {
            return themes;
        }
        for (int i = 0; i < jsThemes.length(); i++) {
            JSONObject jTheme = jsThemes.optJSONObject(i);
            if (jTheme == null) {
                continue;
            }
            PTBizThemeObject theme = new PTBizThemeObject();
            theme.setBiz_theme_id(text(jTheme, "biz_theme_id"));
            theme.setBiz_theme_name(text(jTheme, "biz_theme_name"));
            theme.setBiz_theme_transparent(text(jTheme, "biz_theme_transparent"));
            theme.setBiz_theme_font(text(jTheme, "biz_theme_font"));
            theme.setBiz_theme_font_color(text(jTheme, "biz_theme_font_color"));
            theme.setBiz_theme_head_color(text(jTheme, "biz_theme_head_color"));
            theme.setBiz_theme_feel(text(jTheme, "biz_theme_feel"));
            theme.setBiz_theme_bckg_type(text(jTheme, "biz_theme_bckg_type"));
            theme.setBiz_theme_tabbar_type(text(jTheme, "biz_theme_tabbar_type"));
            theme.setBiz_theme_shade_type(text(jTheme, "biz_theme_shade_type"));
            theme.setBiz_theme_navbar_type(text(jTheme, "biz_theme_navbar_type"));
            theme.setBiz_theme_sidebar_type(text(jTheme, "biz_theme_sidebar_type"));
            theme.setBiz_theme_magic_type(text(jTheme, "biz_theme_magic_type"));
            theme.setBiz_theme_shadow_alpha(text(jTheme, "biz_theme_shadow_alpha"));
            theme.setBiz_theme_icon_type(text(jTheme, "biz_theme_icon_type"));
            theme.setBiz_theme_color1(text(jTheme, "biz_theme_color1"));
            theme.setBiz_theme_color2(text(jTheme, "biz_theme_color2"));
            theme.setBiz_theme_color3(text(jTheme, "biz_theme_color3"));
            theme.setBiz_theme_color4(text(jTheme, "biz_theme_color4"));
            theme.setBiz_theme_color5(text(jTheme, "biz_theme_color5"));
            theme.setBiz_theme_color6(text(jTheme, "biz_theme_color6"));
            theme.setBiz_theme_color7(text(jTheme, "biz_theme_color7"));
            ArrayList<String> previews = new ArrayList<>();
            JSONArray jPreviews = jTheme.optJSONArray("preview_images");
            if (jPreviews != null) {
                for (int p = 0; p < jPreviews.length(); p++) {
                    // Blank entries are dropped, so a theme's first preview is never blank.
                    String image = appHelpers.apiNullClear(jPreviews.optString(p)).trim();
                    if (!image.isEmpty()) {
                        previews.add(image);
                    }
                }
            }
            theme.setPreviewImages(previews);
            themes.add(theme);
        }
        return themes;
    }

    /**
     * The choices of a theme filter (getThemes' colors or styles): {"id","value"} objects, the id
     * sent back as filter_value and the value shown. Null (no answer yet) gives an empty list.
     */
    public static ArrayList<PTComboElement> getStylesFromJson(JSONArray jsStyles) {
        ArrayList<PTComboElement> styles = new ArrayList<>();
        if (jsStyles == null) {
            return styles;
        }
        for (int i = 0; i < jsStyles.length(); i++) {
            JSONObject jStyle = jsStyles.optJSONObject(i);
            if (jStyle == null) {
                continue;
            }
            PTComboElement element = new PTComboElement();
            element.setId(text(jStyle, "id"));
            element.setValue(text(jStyle, "value"));
            element.setExtraData(text(jStyle, "extraData"));
            styles.add(element);
        }
        return styles;
    }

    /**
     * The business categories of the local table tbl_category, by id, named in the session's
     * language (cat_name_eng, cat_name_heb or cat_name_rus; English when the language is none of
     * these).
     */
    public static ArrayList<PTComboElement> getCategoryDataFromDB() {
        ArrayList<PTComboElement> categories = new ArrayList<>();
        Context context = TalnonorApplication.getAppContext();
        String lang = appHelpers.getSession("lang", context);
        // Only these three values reach the SQL below, so the column is always cat_name_eng,
        // cat_name_heb or cat_name_rus.
        if (!lang.equals("heb") && !lang.equals("rus")) {
            lang = "eng";
        }
        dbUtils db = new dbUtils(context);
        android.database.Cursor rows = db.dbGetRows(String.format(
                "SELECT cat_id, cat_name_%s FROM tbl_category ORDER BY cat_id", lang));
        try {
            // Rows are read before moving, so the cursor must already stand on its first row.
            if (rows.getCount() > 0) {
                do {
                    PTComboElement category = new PTComboElement();
                    category.setId(rows.getString(0));
                    // A null name shows as empty.
                    category.setValue(rows.isNull(1) ? "" : rows.getString(1));
                    categories.add(category);
                } while (rows.moveToNext());
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            rows.close();
        }
        return categories;
    }

    /**
     * Plans of app_admin: {"plan_id","plan_name","plan_price","plan_group","is_annual"} objects
     * ("1" or true for a yearly plan), in the server's order. currentOnly keeps only the plans the
     * business is on (is_current "1" or true), as the billing screen shows them.
     */
    public static ArrayList<PTPlan> getPlans(JSONArray jsPlans, boolean currentOnly) {
        ArrayList<PTPlan> plans = new ArrayList<>();
        if (jsPlans == null) {
            return plans;
        }
        for (int i = 0; i < jsPlans.length(); i++) {
            JSONObject jPlan = jsPlans.optJSONObject(i);
            // Non-object entries are skipped. With currentOnly, so is every plan not marked
            // current.
            if (jPlan == null || (currentOnly && !isOn(text(jPlan, "is_current")))) {
                continue;
            }
            PTPlan plan = new PTPlan();
            plan.setPlan_id(text(jPlan, "plan_id"));
            plan.setPlan_name(text(jPlan, "plan_name"));
            plan.setPlan_price(text(jPlan, "plan_price"));
            plan.setPlan_group(text(jPlan, "plan_group"));
            plan.setIs_annual(isOn(text(jPlan, "is_annual")));
            plans.add(plan);
        }
        return plans;
    }

    /**
     * Billing history lines: {"invoice_ref","charge_date","total_price","payment_method",
     * "payment_status"} objects, payment_status "0" for a payment that failed or is still due.
     */
    public static ArrayList<PTBill> getBillingHistory(JSONArray jsBills) {
        ArrayList<PTBill> bills = new ArrayList<>();
        if (jsBills == null) {
            return bills;
        }
        for (int i = 0; i < jsBills.length(); i++) {
            JSONObject jBill = jsBills.optJSONObject(i);
            if (jBill == null) {
                continue;
            }
            PTBill bill = new PTBill();
            bill.setInvoice_ref(text(jBill, "invoice_ref"));
            bill.setCharge_date(text(jBill, "charge_date"));
            bill.setTotal_price(text(jBill, "total_price"));
            bill.setPayment_method(text(jBill, "payment_method"));
            bill.setPayment_status(text(jBill, "payment_status"));
            bills.add(bill);
        }
        return bills;
    }

    /** A value of a server object as text; a missing key or JSON null gives "". */
    private static String text(JSONObject json, String key) {
        // isNull is true both for a missing key and for JSON null, so both give "".
        return json.isNull(key) ? "" : appHelpers.apiNullClear(json.optString(key));
    }
}
