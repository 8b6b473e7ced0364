/*
 * Builds dynamic forms from server field definitions and reads them back for saving.
 * getFieldsFromServer requests the definitions and passes the raw reply text to the OnTaskComplete
 * listener, and getFields turns a parsed JSON array into PTField objects. The add*Field methods
 * inflate one themed row per field, tagging each input "field_<row_id>" and each label
 * "label_<row_id>", and saveForm later finds the inputs by those same tags, checks required ones
 * and builds the post string. Date fields share the prevDate member: a tap records which box
 * opened the picker, and onDateSet writes the chosen date back into that box, in the same
 * country-dependent slash order that saveForm parses.
 */
package com.models;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldeto.spinnerAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTComboElement;
import com.biz.dataManagement.PTField;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.global.TalnonorApplication;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import user.userData;

public class formsManager implements DatePickerDialog.OnDateSetListener,apiClass.OnJsonComplete {
    /**
     * Used for inflating rows, showing the offline message and reaching the keyboard service; only
     * the two-argument constructor sets it, so the add*Field methods and getFieldsFromServer need
     * that constructor.
     */
    private Activity activity;
    private OnTaskComplete listener;
    /**
     * Request code handed to apiClass and passed back through getJSON to the listener.
     */
    private static final int GET_FIELDS = 1;
    private final String DATEPICKER_TAG = "datepicker";
    /**
     * Date box most recently tapped. It stays null until a date field is clicked, and onDateSet
     * writes into whichever box it holds at that moment, so only the target of the latest opened
     * picker is remembered.
     */
    private TextView prevDate = null;


    /**
     * Leaves activity and listener null; getFields and saveForm use neither, so they still work on
     * such an instance.
     */
    public formsManager() {
    }

    public formsManager(Activity ac,OnTaskComplete callback) {
        listener=(OnTaskComplete)callback;
        activity=ac;
    }

    /**
     * activity stays null here, so this instance cannot inflate rows or show the offline message.
     */
    public formsManager(OnTaskComplete callback) {
        listener=(OnTaskComplete)callback;
    }

    /**
     * Receives the request code and the raw server output as a String.
     */
    public static interface OnTaskComplete{
        public void getResponse(int r,Object o);
    }

    /**
     * Connectivity is checked first; when offline the no-internet message is shown and the
     * listener is never called. Otherwise the URL is built from the stored server base, the
     * getFieldsList action, the current business id, formId and formDataId, and the reply arrives
     * later through getJSON with GET_FIELDS.
     */
    public void getFieldsFromServer(String formId,String formDataId){

        if(appHelpers.isOnline(TalnonorApplication.getAppContext())){
            apiClass api=new apiClass(GET_FIELDS,this, TalnonorApplication.getAppContext());
            String apiURL=String.format("%s/api/user_forms.php?action=%s&bizid=%s&formid=%s&formDataId=%s"
                    ,appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext())
                    ,"getFieldsList"
                    ,BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()
                    ,formId,formDataId);
            api.execute(apiURL,null);
        }else{
            appHelpers.mess(
                    activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet),
                    "error");
        }

    }

    /**
     * Each array entry becomes one PTField, in order. fld_id, fld_type, fld_label and fld_required
     * must be present; if any read fails, the catch drops that entry and the loop goes on with the
     * next. fld_value and combo_data are optional, and every returned field gets a combo list,
     * empty when combo_data is absent. An empty array gives an empty list.
     */
    public static ArrayList<PTField> getFields(JSONArray fields){

        ArrayList<PTField> data=new ArrayList<PTField>();

        for(int i=0; i<fields.length(); i++){
            try{

                JSONObject fieldsData = fields.getJSONObject(i);

                PTField formField = new PTField();
                formField.setRow_id(fieldsData.getString("fld_id"));
                formField.setType(fieldsData.getString("fld_type"));
                formField.setLabel(fieldsData.getString("fld_label"));

                //SET FIELD VALUE
                if(fieldsData.has("fld_value")){
                    formField.setValue(fieldsData.getString("fld_value"));
                }

                // Only the exact string "1" marks a field required; "0", "true" or an empty string
                // give false.
                formField.setRequired(fieldsData.getString("fld_required").equals("1") ? true : false);
                ArrayList<PTComboElement> comboArray=new ArrayList<PTComboElement>();
                if(fieldsData.has("combo_data")) {
                    JSONArray comboValues = fieldsData.getJSONArray("combo_data");
                    // A bad combo element throws out of the whole entry, so the field itself is
                    // dropped, not just that option.
                    for (int x = 0; x < comboValues.length(); x++) {
                        JSONObject cbValue = comboValues.getJSONObject(x);
                        PTComboElement comboValue = new PTComboElement();
                        comboValue.setId(cbValue.getString("value_id"));
                        comboValue.setValue(cbValue.getString("value_label"));
                        comboArray.add(comboValue);
                    }
                }

                formField.setComboData(comboArray);
                data.add(formField);

            }catch(Exception e){
                e.printStackTrace();
            }



        }

        return data;

    }

    /**
     * In view mode the stored value is shown and the box disabled; otherwise the box starts empty
     * and a required field gets a star in theme color 3. The tags set at the end are the only link
     * saveForm has to this row, so they must keep the field_ and label_ prefixes and the row id.
     */
    public View addTextField(PTField field){

        ViewHolder holder = new ViewHolder();

        View vi= LayoutInflater.from(activity).inflate(R.layout.customer_textfieldname, null);
        holder.textBox = (EditText) vi.findViewById(R.id.textBox);
        holder.textLabel = (TextView) vi.findViewById(R.id.textLabel);
        holder.textReq = (TextView) vi.findViewById(R.id.textReq);

        if(field.isViewForm()){
            holder.textBox.setText(field.getValue());
            holder.textBox.setEnabled(false);
        }

        if(field.isRequired()&&!field.isViewForm()){
            holder.textReq.setText("*");
            holder.textReq.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        }

        holder.textLabel.setText(field.getLabel());
        holder.textLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        holder.textLabel.setTag(String.format("label_%s", field.getRow_id()));
        holder.textBox.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // SRC_IN tints the background drawable with theme color 3; saveForm swaps this filter to
        // red for a missing required value and back again once it is filled.
        holder.textBox.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);
        holder.textBox.setTag(String.format("field_%s",field.getRow_id()));

        return vi;

    }

    /**
     * Same setup as addTextField on the multi-line layout; saveForm reads it under PARAGRAPH as an
     * EditText, so the layout's textBox must stay an EditText.
     */
    public View addBigField(PTField field){

        ViewHolder holder = new ViewHolder();

        View vi= LayoutInflater.from(activity).inflate(R.layout.customer_bigtext, null);
        holder.textBox = (EditText) vi.findViewById(R.id.textBox);
        holder.textLabel = (TextView) vi.findViewById(R.id.textLabel);
        holder.textReq = (TextView) vi.findViewById(R.id.textReq);

        if(field.isViewForm()){
            holder.textBox.setText(field.getValue());
            holder.textBox.setEnabled(false);
        }

        if(field.isRequired()&&!field.isViewForm()){
            holder.textReq.setText("*");
            holder.textReq.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        }

        holder.textLabel.setText(field.getLabel());
        holder.textLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        holder.textLabel.setTag(String.format("label_%s", field.getRow_id()));
        holder.textBox.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        holder.textBox.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);
        holder.textBox.setTag(String.format("field_%s",field.getRow_id()));

        return vi;

    }

    public View addDateField(final PTField field, final Fragment masterFragment){

        ViewHolder holder = new ViewHolder();

        View vi= LayoutInflater.from(activity).inflate(R.layout.customer_date, null);
        holder.dateBox = (TextView) vi.findViewById(R.id.dateBox);
        holder.textLabel = (TextView) vi.findViewById(R.id.textLabel);
        holder.textReq = (TextView) vi.findViewById(R.id.textReq);

        if(field.isViewForm()){
            // An empty value or "0000-00-00" leaves the box blank, so a later saveForm sends an
            // empty string for it; any other value gets a midnight time appended before
            // formatting.
            if(!field.getValue().isEmpty() && !field.getValue().equals("0000-00-00")){
                holder.dateBox.setText(appHelpers.getFormatedDateSQL(String.format("%s 00:00:00",field.getValue())));
            }
            holder.dateBox.setEnabled(false);
        }

        if(field.isRequired()&&!field.isViewForm()){
            holder.textReq.setText("*");
            holder.textReq.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        }

        holder.textLabel.setText(field.getLabel());
        holder.textLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        holder.textLabel.setTag(String.format("label_%s", field.getRow_id()));
        holder.dateBox.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        holder.dateBox.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);
        holder.dateBox.setTag(String.format("field_%s", field.getRow_id()));

        holder.dateBox.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                // A tap on an unfocused field opens the picker right away
                if( event.getAction() == MotionEvent.ACTION_UP )
                    if(!v.hasFocus()){
                            v.performClick();
                    }
                // Returning false keeps the default touch handling, including focus changes, in
                // place.
                return false;
            }
        });

        holder.dateBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Recording the tapped box is what lets onDateSet, which receives no view, know
                // where to write.
                prevDate=(TextView)v;
                // A box without a slash, such as a blank one, falls back to today's date from the
                // helper; the split below assumes that result uses the same slash order as the
                // country setting.
                String qureDta="";
                if(prevDate.getText().toString().contains("/")){
                    qureDta=prevDate.getText().toString();
                }else{
                    qureDta=appHelpers.getDateFromTimestamp(System.currentTimeMillis()/1000);
                }

                int pMonth=0;
                int pDay=0;
                int pYear=0;

                // These Calendar values survive only if qureDta turns out empty.
                Calendar calendar = Calendar.getInstance();
                pYear = calendar.get(calendar.YEAR);
                pMonth = calendar.get(calendar.MONTH);
                pDay = calendar.get(calendar.DAY_OF_MONTH);

                if(!appHelpers.isNullOrEmpty(qureDta)){
                    String[] dateParts=qureDta.split("/");
                    // With country "1" the text is read as month/day/year, with any other value as
                    // day/month/year. Calendar months are zero-based, so a month part of 03
                    // becomes 2.
                    if(userData.country.equals("1")){
                        pYear=Integer.parseInt(dateParts[2]);
                        pMonth=Integer.parseInt(dateParts[0]) - 1;
                        pDay=Integer.parseInt(dateParts[1]);
                    }else{
                        pYear=Integer.parseInt(dateParts[2]);
                        pMonth=Integer.parseInt(dateParts[1]) - 1;
                        pDay=Integer.parseInt(dateParts[0]);
                    }
                }

                final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(formsManager.this,pYear,pMonth,pDay, true);
                datePickerDialog.setVibrate(true);
                // The picker offers years 1930 through 2028 only; the tag names the dialog in the
                // fragment manager.
                datePickerDialog.setYearRange(1930, 2028);
                datePickerDialog.show(masterFragment.getActivity().getSupportFragmentManager(), DATEPICKER_TAG);
            }
        });

        return vi;

    }

    /**
     * The label is the checkbox's own text, so no label_ tag or required star is set, and saveForm
     * never validates a checkbox. In view mode "1" checks it, any other non-empty value unchecks
     * it, and an empty value leaves the layout default.
     */
    public View addCheckBoxField(PTField field){

        ViewHolder holder = new ViewHolder();

        View vi= LayoutInflater.from(activity).inflate(R.layout.customer_checkbox, null);
        holder.checkBox = (CheckBox) vi.findViewById(R.id.checkBox);

        if(field.isViewForm()){
            if(!field.getValue().isEmpty()){
                holder.checkBox.setChecked(field.getValue().equals("1") ? true : false);
            }
            holder.checkBox.setEnabled(false);
        }

        holder.checkBox.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        holder.checkBox.setText(field.getLabel());

        // setButtonTintList exists from API 21, so older devices keep the default box color.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.checkBox.setButtonTintList(ColorStateList.valueOf(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3())));
        }
        holder.checkBox.setTag(String.format("field_%s", field.getRow_id()));

        return vi;

    }

    public View addComboField(PTField field){

        ViewHolder holder = new ViewHolder();

        View vi= LayoutInflater.from(activity).inflate(R.layout.customer_combobox, null);
        holder.spinnerBox = (Spinner) vi.findViewById(R.id.spinnerBox);
        holder.textLabel = (TextView) vi.findViewById(R.id.textLabel);
        holder.textReq = (TextView) vi.findViewById(R.id.textReq);

        if(field.isRequired()&&!field.isViewForm()){
            holder.textReq.setText("*");
            holder.textReq.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        }

        holder.textLabel.setText(field.getLabel());
        holder.textLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        holder.textLabel.setTag(String.format("label_%s", field.getRow_id()));

        // Each option becomes a map with _id and _value; the adapter shows _value in text1, while
        // saveForm reads _id back from the selected map.
        ArrayList<HashMap<String,String>> MyArrList = new ArrayList<HashMap<String,String>>();
        int selectedPosition = 0;
        int i=0;
        // selectedPosition moves only in view mode, to the last option whose id equals the stored
        // value; with no match it stays 0, the first option. For example, ids 5, 7, 9 with value
        // "7" give position 1.
        if(field.getComboData().size()>0){

            for(PTComboElement element : field.getComboData()){
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("_id", element.getId());
                map.put("_value", element.getValue());
                MyArrList.add(map);
                if(field.isViewForm()){
                    if(!field.getValue().isEmpty() && field.getValue().equals(element.getId())){
                        selectedPosition=i;
                    }
                }
                i++;
            }

        }

        spinnerAdapter adapter= new spinnerAdapter(activity, MyArrList,
                R.layout.custom_spinner_item_text,new String[] {"_value"}, new int[] {R.id.text1}, false);

        holder.spinnerBox.setAdapter(adapter);
        holder.spinnerBox.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_ATOP);
        holder.spinnerBox.setTag(String.format("field_%s", field.getRow_id()));
        holder.spinnerBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides a soft keyboard left open by a text field; returning false still lets the
                // spinner open its list.
                appHelpers.closeKeyboard(activity.getSystemService(Context.INPUT_METHOD_SERVICE),v.getWindowToken());
                return false;
            }
        });

        // The selection is applied after setAdapter, since setSelection indexes into the adapter's
        // items.
        if(field.isViewForm()){
            if(!field.getValue().isEmpty()){
                holder.spinnerBox.setSelection(selectedPosition);
            }
            holder.spinnerBox.setEnabled(false);
        }

        return vi;

    }


    /**
     * Returns the encoded post string, or "-1" if any required field is empty or cannot be read; an
     * optional field that cannot be read is left out. Every field is
     * still checked and recolored, so all missing fields are flagged in one pass, and each PTField
     * value is overwritten even when the save is refused.
     */
    public String saveForm(View v,ArrayList<PTField> masterFieldsArray){

        // Only ever set to false, never back, so one failing required field refuses the whole
        // save.
        boolean canSave=true;
        JSONObject jData= new JSONObject();

            for(PTField field : masterFieldsArray){
            try{

                // A field with no matching view, or with a type outside the four cases below, is
                // left out of jData and cannot block the save.
                View formField=v.findViewWithTag(String.format("field_%s",field.getRow_id()));
                TextView formLabel=(TextView)v.findViewWithTag(String.format("label_%s",field.getRow_id()));

                if(formField!=null){

                    switch(field.getType()){
                        case "TEXT" :
                        case "PARAGRAPH" :

                            // Text of only spaces counts as empty for the required check, but the
                            // untrimmed text is what gets stored and sent.
                            if(field.isRequired() && appHelpers.isNullOrEmpty(((EditText) formField).getText().toString().trim())){
                                canSave=false;
                                formLabel.setTextColor(ContextCompat.getColor(TalnonorApplication.getAppContext(), R.color.red));
                                ((EditText) formField).getBackground().setColorFilter(ContextCompat.getColor(TalnonorApplication.getAppContext(), R.color.red), PorterDuff.Mode.SRC_IN);
                            }else{
                                formLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                                ((EditText) formField).getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);
                            }
                            field.setValue(((EditText) formField).getText().toString());
                            // Each value is URI-encoded on its own before it goes into the JSON
                            // object.
                            jData.put(field.getRow_id(), Uri.encode(field.getValue()));
                            break;

                        case "DATE" :

                            if(field.isRequired() && appHelpers.isNullOrEmpty(((TextView) formField).getText().toString().trim())){
                                canSave=false;
                                formLabel.setTextColor(ContextCompat.getColor(TalnonorApplication.getAppContext(), R.color.red));
                                ((TextView) formField).getBackground().setColorFilter(ContextCompat.getColor(TalnonorApplication.getAppContext(), R.color.red), PorterDuff.Mode.SRC_IN);
                            }else{
                                formLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                                ((TextView) formField).getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);
                            }

                            // Display text is turned into year-month-day using the same country
                            // rule as the picker, and anything after a space is dropped. With
                            // country "1", MM/DD/YYYY becomes YYYY-MM-DD; otherwise DD/MM/YYYY
                            // becomes YYYY-MM-DD. An empty box is stored as an empty string, and
                            // text with fewer than three slash parts throws into the catch.
                            String dateValue=((TextView) formField).getText().toString();
                            if(!dateValue.isEmpty()){
                                String[] sqlDate=dateValue.split(" ");
                                String[] dateParts=sqlDate[0].split("/");
                                if(userData.country.equals("1")){
                                    dateValue=String.format("%s-%s-%s",dateParts[2],dateParts[0],dateParts[1]);
                                }else{
                                    dateValue=String.format("%s-%s-%s",dateParts[2],dateParts[1],dateParts[0]);
                                }

                            }
                            field.setValue(dateValue);
                            jData.put(field.getRow_id(), Uri.encode(field.getValue()));
                            break;

                        case "COMBO" :

                            // An option whose _id is "0" acts as the no-choice entry: a required
                            // combo left on it blocks the save, while an optional one sends "0".
                            if(field.isRequired() &&
                                            ((HashMap<String,String>)((Spinner) formField).
                                                getItemAtPosition(((Spinner) formField).
                                                     getSelectedItemPosition())).get("_id").equals("0")

                                    ){
                                canSave=false;
                                formLabel.setTextColor(ContextCompat.getColor(TalnonorApplication.getAppContext(), R.color.red));
                                ((Spinner) formField).getBackground().setColorFilter(ContextCompat.getColor(TalnonorApplication.getAppContext(), R.color.red), PorterDuff.Mode.SRC_IN);
                            }else{
                                formLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                                ((Spinner) formField).getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);
                            }
                            // With an empty option list the selected item is null, and the
                            // resulting exception lands in the catch below.
                            field.setValue(((HashMap<String,String>)((Spinner) formField).getItemAtPosition(((Spinner) formField).getSelectedItemPosition())).get("_id").toString());
                            jData.put(field.getRow_id(), Uri.encode(field.getValue()));
                            break;

                        case "CHECKBOX" :

                            // A checkbox always yields "1" or "0" and is never treated as missing.
                            field.setValue(((CheckBox) formField).isChecked() ? "1" : "0");
                            jData.put(field.getRow_id(), Uri.encode(field.getValue()));
                            break;

                    }

                }

            }catch(Exception e){
                // Any exception while reading a field, such as a tag on an unexpected view type or
                // a missing label, skips that field and blocks the save only when the field is
                // required. Fields handled earlier keep their new colors and values.
                if(field.isRequired())
                    canSave=false;
            }

        }

        return canSave? userData.getPostStringJson(jData,true) : "-1";

    }

    /**
     * Reached from the picker opened in addDateField, since this object is passed to it as the
     * listener.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year,
                          int month, int day) {
        btn_date_Select(year,month,day);
    }

    /**
     * The picker month is zero-based, so one is added; month and day are zero-padded with English
     * digits so saveForm can split and reorder them. For example, month 0 and day 5 give "01/05/"
     * then the year with country "1", and "05/01/" otherwise.
     */
    private void btn_date_Select(int year,int month,int day) {
        int fMonth=month+1;

        if(userData.country.equals("1")){
            prevDate.setText(String.format(Locale.ENGLISH, "%02d", fMonth)+"/"
                                +String.format(Locale.ENGLISH, "%02d", day)+"/"+year);
        }else{
            prevDate.setText(String.format(Locale.ENGLISH, "%02d", day)+"/"
                                +String.format(Locale.ENGLISH, "%02d", fMonth)+"/"+year);
        }

    }

    /**
     * Passes every request code and the raw output on unchanged; parsing is left to the listener,
     * for example through getFields.
     */
    @Override
    public void getJSON(int requestCode,String output) {
        listener.getResponse(requestCode, output);
    }

    /**
     * Groups the views of one inflated row while it is configured; it is not stored on the view,
     * so it lives only for a single add*Field call.
     */
    public static class ViewHolder {
        public EditText textBox;
        TextView textLabel;
        TextView textReq;
        TextView dateBox;
        CheckBox checkBox;
        Spinner spinnerBox;
    }

}
