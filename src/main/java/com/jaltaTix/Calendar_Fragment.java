/*
 * Builds the appointment-search screen: a tab host whose first tab holds employee and meeting-type
 * spinners plus a date button, and whose second tab lists classes loaded from the server. onCreate
 * resolves any preselected employee and meeting-type ids, or the business defaults when opened as
 * the main menu. onCreateView inflates the layout and, when online, fillInfo wires the tabs and
 * starts two loads. getData runs on a background thread, refills employeesArray and
 * appointmentTypesArray, and posts to mainHandler, which rebuilds both spinners on the UI thread;
 * changing a spinner to a different id reruns getData, so the other list is filtered by the new
 * choice. Picking a date or pressing search calls searchAppointments, which hands the chosen ids
 * and date to another fragment through changeFragment, and tapping a class opens its detail view.
 */
package com.jaltaTix;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.meldeto.ClassesAdapter;
import com.meldeto.employeeAdapter;
import com.meldeto.meetingAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTCalendarClass;
import com.biz.dataManagement.PTEmployee;
import com.biz.dataManagement.PTMeetingDetail;
import com.biz.dataManagement.PTMeetingObject;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.models.calendarManager;
import com.talnonor.R;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import devTools.apiClass;
import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

import user.userData;

/**
 * Implements the date-picker callback to fill the date button and the JSON callback to receive the
 * class list; the time-picker and calendarManager callbacks are empty.
 */
public class Calendar_Fragment extends extendBaseFragment implements DatePickerDialog.OnDateSetListener,  TimePickerDialog.OnTimeSetListener,apiClass.OnJsonComplete, calendarManager.OnResponse  {

    private static final int CLOSE_SET_MEETING = 1;
    private static final int CLOSE_KEYBOARD = 2;
    private static final int ADD_TO_LOCAL_CALENDAR = 3;
    private static final int RESPONSE_GET_MEETINGS = 4;
    private CheckBox checkBoxSaveLocal;
    private ListView listClasses;
    /**
     * Holds "-1" when nothing is preselected. fillMeetingsCB resets both ids to "-1" after its one
     * automatic search, so later spinner refreshes don't search again.
     */
    private String preSelectedMeetingTypeId;
    private String preSelectedEmployeeId;
    private float resultLayoutHeight;
    private boolean isResultLayoutVisible;
    private boolean inProgressEmployee;
    private boolean inProgressMeeting;
    private boolean isLayoutReady;
    /**
     * Current meeting type. It is null until set by a preselection, a server match in getData or
     * the first spinner callback; an empty id means the blank first entry, which counts as no
     * filter.
     */
    private PTMeetingDetail meetingDetailSelected;
    private LinearLayout resultLayout;
    private int employeesLayoutInitialHeight;
    private int meetingsLayoutInitialHeight;
    /**
     * Current employee, with the same life cycle as meetingDetailSelected: null, then a
     * placeholder or server entry, where an empty id means no filter.
     */
    private PTEmployee employeSelected;
    private String selectingObject;
    private ArrayList<HashMap<String, String>> responseData;
    /**
     * Both lists always start with a blank entry whose id is empty, so index 0 in either spinner
     * means no choice.
     */
    private ArrayList<PTEmployee> employeesArray;
    private ArrayList<PTMeetingDetail> appointmentTypesArray;
    private HashMap<String, Object> newEventRsponse;
    ArrayList<PTMeetingObject> responseLevel;

    /**
     * Carries getData results from the worker thread to the UI thread.
     */
    private final mainHandler handler = new mainHandler(this);
    ClassesAdapter classAdapter = null;
    public final String DATEPICKER_TAG = "datepicker";
    /**
     * Timestamp string of the picked date, empty until a date is chosen; searchAppointments passes
     * it as selected_dates.
     */
    private String selectedDate;
    /**
     * The date button last tapped. btn_date_Select writes the formatted date into it, so it must
     * be set before the picker reports back.
     */
    private TextView prevDate;

    TabHost host;
    LinearLayout imageLayout;
    myImageLoader imageLoader;
    ListView list;
    final int OpeningReasonAddMeeting = 2;
    public Calendar_Fragment(){
        this.selectingObject = "";
        this.inProgressEmployee = false;
        this.inProgressMeeting = false;
        this.responseLevel = new ArrayList<>();
        this.responseData = new ArrayList<>();
        this.employeesArray = new ArrayList<>();
        this.appointmentTypesArray = new ArrayList<>();
        this.selectedDate = "";
        this.prevDate = null;
        this.lastTab = 0;
    }

    private TextView changeMeetingButton;
    private TextView changeEmployeeButton;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle data = getArguments();
        // A missing argument becomes "-1", the value that means no preselection throughout the
        // class.
        preSelectedEmployeeId = data.getString("preSelectedEmployeeId") == null ? "-1" : data.getString("preSelectedEmployeeId");
        preSelectedMeetingTypeId = data.getString("preSelectedMeetingTypeId") == null ? "-1" : data.getString("preSelectedMeetingTypeId");
        fillBundele();
        // modID "0" marks opening as the main menu. The module id becomes 17, and the header,
        // default employee and default meeting type come from the business settings, replacing any
        // ids from the arguments.
        if(modID.equals("0")){
            modID = "17";
            biz_mod_mod_name = BizInfo.BizProperty.get_biz_menu_header();
            preSelectedEmployeeId = BizInfo.BizProperty.get_biz_cal_def_employee();
            preSelectedMeetingTypeId = BizInfo.BizProperty.get_biz_cal_def_meeting();
            isMainMenu = true;
        }
        // A placeholder carrying only the id lets getData filter by it before the real entry
        // arrives. getData then swaps in the server object whose id matches.
        if(!preSelectedMeetingTypeId.equals("-1")) {
            PTMeetingDetail meet = new PTMeetingDetail();
            meet.setName("");
            meet.setMeetingId(preSelectedMeetingTypeId);
            meetingDetailSelected = meet;
        }
        if(!preSelectedEmployeeId.equals("-1")) {
            PTEmployee emp = new PTEmployee();
            emp.setName("");
            emp.setEmployeeId(preSelectedEmployeeId);
            emp.setEmployeePic("");
            employeSelected = emp;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        //Init mainLayout and inflater
        View view = inflater.inflate(R.layout.addappointment, container, false);
        mainLayout = view;
        myInflater = inflater;
        myContainer = container;
        db = new dbUtils(activity);
        imageLoader = new myImageLoader(activity);

        customerID = userData.deviceID;

        showNested(false);
        getActivity().findViewById(R.id.floatingButton).setVisibility(View.GONE);
        //Fill the general information
        if (appHelpers.isOnline(activity)) {
            if(!isMainMenu) fillCustData(false);
            fillInfo();
        } else {
            TextView noInternetText = (TextView) mainLayout.findViewById(R.id.noInternetText);
            noInternetText.setVisibility(View.VISIBLE);
            noInternetText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            noInternetText.setText(getResources().getString(R.string.menu_label_374));
            mainLayout.findViewById(R.id.searchWrapper).setVisibility(View.GONE);
            ((extendLayouts)getActivity()).closePB();
        }

        // Calendar read and write are requested together, with request code 2, if either one is
        // missing.
        if (    ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR)    != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR)   != PackageManager.PERMISSION_GRANTED)
        {
            requestPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 2);
        }

        if(isMainMenu){
            fillLogo();
        }

        return view;
    }
    int lastTab;

    /**
     * Fill the general information
     */
    private void fillInfo() {
        TextView selectApoitmentsTXT = (TextView)mainLayout.findViewById(R.id.selectApoitmentsTXT);
        LinearLayout layout = (LinearLayout)mainLayout.findViewById(R.id.searchWrapper);
        LinearLayout imageMainLogoShade = (LinearLayout) mainLayout.findViewById(R.id.imageMainLogoShade);

        host = (TabHost) mainLayout.findViewById(R.id.tabHost);
        host.setup();
        host.getTabWidget().setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        // Tab 0 holds the appointment search and tab 1 the class list; lastTab and onResume rely
        // on this order.
        TabHost.TabSpec spec = host.newTabSpec("appointment");
        spec.setContent(R.id.tabHome);
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.menu_label_442)));
        host.addTab(spec);

        spec = host.newTabSpec("class");
        spec.setContent(R.id.tabCalendar);
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.menu_label_443)));
        host.addTab(spec);

        // Stores the current tab so onResume can restore it, and recolors the indicators.
        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                lastTab = host.getCurrentTab();
                SetTabColors();
            }
        });
        SetTabColors();
        if (appHelpers.isNullOrEmpty(biz_mod_mod_name)) biz_mod_mod_name = BizInfo.BizProperty.get_biz_menu_header();
        setMainLabel(biz_mod_mod_name);
        // As main menu, both tab indicators are hidden, so only the current tab shows: the
        // appointments tab, unless it was switched earlier.
        if(isMainMenu){
            host.getTabWidget().getChildAt(0).setVisibility(View.GONE);

            host.getTabWidget().getChildAt(1).setVisibility(View.GONE);
            host.getTabWidget().setBackgroundColor(Color.TRANSPARENT);

            selectApoitmentsTXT.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            selectApoitmentsTXT.setText(String.format("%s:",getResources().getString(R.string.menu_label_217)));

            imageMainLogoShade.setVisibility(View.VISIBLE);
        }

        resultLayout = (LinearLayout) mainLayout.findViewById(R.id.resultLayout);
        TextView searchButton = (TextView) mainLayout.findViewById(R.id.searchButton);
        TextView appointmentWithText = (TextView) mainLayout.findViewById(R.id.appointmentWithText);
        TextView appointmentTypeText = (TextView) mainLayout.findViewById(R.id.appointmentTypeText);
        LinearLayout seperator  = (LinearLayout) mainLayout.findViewById(R.id.seperator);
        LinearLayout seperator_two =(LinearLayout) mainLayout.findViewById(R.id.seperator_two);

        appointmentWithText.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        appointmentWithText.setText(getResources().getString(R.string.menu_label_213));
        appointmentTypeText.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        appointmentTypeText.setText(getResources().getString(R.string.menu_label_214));
        seperator.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        seperator_two.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        searchButton.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        searchButton.setText(getResources().getString(R.string.menu_label_80));
        GradientDrawable searchBackground = (GradientDrawable) searchButton.getBackground();
        searchBackground.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));




        // Searching needs an employee or a meeting type; searchAppointments checks this and
        // reports the error itself.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchAppointments();
            }
        });


        ColorDrawable devider = new ColorDrawable(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // A divider height of 0 sets the divider drawable but lets it take no space.
        listClasses = (ListView)mainLayout.findViewById(R.id.listClasses);
        listClasses.setDivider(devider);
        listClasses.setDividerHeight(0);

        final TextView btn_dates = (TextView)mainLayout.findViewById(R.id.btn_dates);
        btn_dates.setText(getResources().getString(R.string.menu_label_216));
        btn_dates.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        GradientDrawable searchBackground1 = (GradientDrawable) btn_dates.getBackground();
        searchBackground1.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

        btn_dates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text holds a date only after a pick, detected by the "/"; otherwise
                // the helper's date for the current time seeds the picker. Parsing expects the
                // same field order that btn_date_Select writes: country "1" gives month/day/year,
                // and any other country gives day/month/year. The month is made zero-based for the
                // picker, so text starting "03/05/" under country "1" opens month index 2, day 5.
                prevDate = (TextView) v;
                String qureDta = "";
                if (prevDate.getText().toString().contains("/"))
                    qureDta = prevDate.getText().toString();
                else
                    qureDta = appHelpers.getDateFromTimestamp(System.currentTimeMillis() / 1000L);
                // The current calendar date is used only if qureDta turns out empty.
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                if (!appHelpers.isNullOrEmpty(qureDta)) {
                    String[] Dta = qureDta.split("/");
                    if (userData.country.equals("1")) {
                        year = Integer.parseInt(Dta[2]);
                        month = Integer.parseInt(Dta[0]) - 1;
                        day = Integer.parseInt(Dta[1]);
                    } else {
                        year = Integer.parseInt(Dta[2]);
                        month = Integer.parseInt(Dta[1]) - 1;
                        day = Integer.parseInt(Dta[0]);
                    }
                }
                // The picker reports back to this fragment through onDateSet.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(Calendar_Fragment.this, year, month, day, true);
                datePickerDialog.setVibrate(true);
                datePickerDialog.setYearRange(1930, 2028);
                datePickerDialog.show(getActivity().getSupportFragmentManager(), DATEPICKER_TAG);

            }
        });

        btn_dates.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Each text change, which here comes from btn_date_Select, stores the date as a
            // timestamp and runs a search at once. Picking a date therefore both sets the filter
            // and navigates.
            @Override
            public void afterTextChanged(Editable s) {
                selectedDate = appHelpers.getTimestampFromDate(s.toString()).toString();
                searchAppointments();
            }
        });



        // With no preselection, both lists are fetched unfiltered; otherwise getData filters each
        // list by the other's current choice.
        getData(preSelectedEmployeeId.equals("-1") && preSelectedMeetingTypeId.equals("-1"));

        TextView textClassList= (TextView)mainLayout.findViewById(R.id.textClassList);
        textClassList.setText(getResources().getString(R.string.menu_label_445));
        textClassList.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // Request id 2 marks the class list, and getJSON handles only that id.
        if (appHelpers.isOnline(getContext())) {
            ((extendLayouts) getActivity()).showPB(getResources().getString(R.string.menu_label_234));
            apiClass api = new apiClass(2, this, getContext());
            String apiURL = String.format("%s/api/user_class.php?action=%s&bizid=%s",
                    appHelpers.getSession("talnonorUrl", getContext()),
                    ("getClasses"),
                    BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
            api.execute(new String[]{apiURL, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()});
        }else
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
    }

    /**
     * Turns the JSON array into classes through calendarManager and shows them. Tapping a row
     * opens a class-detail fragment and passes the class object as card_data.
     */
    private void fillClasses(JSONArray data){
        final ArrayList<PTCalendarClass> classArray = calendarManager.getClassesFromJson(data);
        classAdapter = new ClassesAdapter(getActivity(), classArray, R.layout.classes_selector);
        listClasses.setAdapter(classAdapter);
        classAdapter.notifyDataSetChanged();
        listClasses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PTCalendarClass item =  classArray.get(position);

                Bundle bundle = new Bundle();
                bundle.putString("Label", item.getClass_name());
                bundle.putString("Layout", "class");
                bundle.putString("ms_view_type", "Class_Info");
                bundle.putString("modID", modID);
                bundle.putString("biz_id", biz_id);
                bundle.putString("biz_num_mod", biz_num_mod);
                // Backslash-escaped quotes in the name are unescaped for the header: \' becomes '
                // and \" becomes ".
                bundle.putString("biz_mod_mod_name", item.getClass_name().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                bundle.putSerializable("card_data", item);

                ((extendLayouts) getActivity()).changeFragment(bundle);
            }
        });
    }

    /**
     * Runs both server calls on a new thread. It reads meetingDetailSelected and employeSelected
     * as filters and writes the two lists and possibly those same selections. Results reach the UI
     * only through the handler: message 1 on success, or message 2 with apiError on any exception.
     */
    private void getData(final Boolean ignoreFilters) {


        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Employees are fetched first, filtered by the selected meeting type unless
                    // ignoreFilters is set. A returned id equal to preSelectedEmployeeId replaces
                    // the placeholder selection.
                    responseData = appApi.get_employees(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
                            ignoreFilters ? "" : (meetingDetailSelected != null ? meetingDetailSelected.getMeetingId() : ""),
                            getActivity());
                    // The list is cleared and refilled in place, with the blank entry first.
                    employeesArray.clear();
                    PTEmployee emp = new PTEmployee();
                    emp.setName("");
                    emp.setEmployeeId("");
                    emp.setEmployeePic("");
                    employeesArray.add(emp);
                    for (int i = 0; i < responseData.size(); i++) {
                        HashMap<String, String> dictionary = responseData.get(i);
                        PTEmployee object = new PTEmployee();
                        object.setName(dictionary.get("_value"));
                        object.setEmployeeId(dictionary.get("_id"));
                        object.setEmployeePic(dictionary.get("_pic"));
                        employeesArray.add(object);
                        if(dictionary.get("_id").equals(preSelectedEmployeeId))
                            employeSelected = object;
                    }
                    // Meeting types are fetched second, so the filter uses the employee just
                    // matched above; a preselected employee with id 5 limits the types to those
                    // returned for 5.
                    responseData = appApi.get_meet_types(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
                            ignoreFilters ? "" : (employeSelected != null ? employeSelected.getEmployeeId() : ""),
                            getActivity());
                    appointmentTypesArray.clear();
                    PTMeetingDetail mObject = new PTMeetingDetail();
                    mObject.setName("");
                    mObject.setMeetingId("");
                    appointmentTypesArray.add(mObject);
                    for (int i = 0; i < responseData.size(); i++) {
                        HashMap<String, String> dictionary = responseData.get(i);
                        PTMeetingDetail object = new PTMeetingDetail();
                        object.setName(dictionary.get("_value"));
                        object.setMeetingId(dictionary.get("_id"));
                        appointmentTypesArray.add(object);
                        if(dictionary.get("_id").equals(preSelectedMeetingTypeId))
                            meetingDetailSelected = object;
                    }
                    ((extendLayouts) getActivity()).closePB();
                    // The spinners are rebuilt only from the handler, on the UI thread.
                    handler.sendEmptyMessage(1);
                }catch(Exception e){
                    e.printStackTrace();
                    if (e.getMessage() != null) Log.e("Error", e.getMessage());
                    // apiError is stored before message 2 because the handler shows this text.
                    apiError = activity.getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }
    /**
     * Rebuilds the employee spinner from employeesArray. It selects the entry whose id matches
     * employeSelected, or index 0 when nothing matches or nothing is selected.
     */
    private void fillEmployeeCB(){
        final Spinner spinnerEmployee = (Spinner)mainLayout.findViewById(R.id.spinnerEmployee);

        try {
            // Reflection on the private mPopup field sets the dropdown height to 700 pixels. If
            // the field is missing or of another type, the default height stays.
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);

            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinnerEmployee);
            popupWindow.setHeight(700);

        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            // silently fail...
        }
        // Tints the spinner with theme color 3 and its popup background with theme color 4.
        spinnerEmployee.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_ATOP);
        final Drawable spinnerBackground = ContextCompat.getDrawable(getActivity(), R.drawable.spinner_background);
        spinnerBackground.setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()), PorterDuff.Mode.SRC_ATOP);
        spinnerEmployee.setPopupBackgroundDrawable(spinnerBackground);


        int spinnerPosition = 0;
        if(employeSelected != null) {
            for (int i = 0; i < employeesArray.size(); ++i)
                if(employeesArray.get(i).getEmployeeId().equals(employeSelected.getEmployeeId())){
                    spinnerPosition = i;
                    break;
                }
        }

        // The adapter also receives the selected position.
        employeeAdapter adapter = new employeeAdapter(getActivity(), employeesArray, spinnerPosition);
        spinnerEmployee.setAdapter(adapter);
        // Setting the selection fires onItemSelected with the same id, which the id comparison
        // below ignores, so a rebuild doesn't start another load.
        spinnerEmployee.setSelection(spinnerPosition);

        spinnerEmployee.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long pID) {
                // The first callback with no selection adopts the blank entry without loading.
                // Later changes of id store the new employee and reload both lists filtered by it.
                if(employeSelected!= null){
                    if(!employeSelected.getEmployeeId().equals(employeesArray.get(position).getEmployeeId())) {
                        selectingObject = "employee";
                        employeSelected = employeesArray.get(position);
                        getData(false);
                    }
                }else {
                    employeSelected = employeesArray.get(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Rebuilds the meeting-type spinner the same way as fillEmployeeCB, then runs the one
     * automatic search for a preselection.
     */
    private void fillMeetingsCB(){
        final Spinner spinnerMeeting = (Spinner)mainLayout.findViewById(R.id.spinnerMeeting);

        // Same 700-pixel dropdown height as the employee spinner, skipped silently when reflection
        // fails.
        try {
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);

            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinnerMeeting);
            popupWindow.setHeight(700);

        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            // silently fail...
        }

        spinnerMeeting.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_ATOP);
        final Drawable spinnerBackground = ContextCompat.getDrawable(getActivity(), R.drawable.spinner_background);
        spinnerBackground.setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()), PorterDuff.Mode.SRC_ATOP);
        spinnerMeeting.setPopupBackgroundDrawable(spinnerBackground);

        // Index 0, the blank entry, stays selected unless an id matches meetingDetailSelected.
        int spinnerPosition = 0;
        if(meetingDetailSelected != null) {
            for (int i = 0; i < appointmentTypesArray.size(); ++i)
                if(appointmentTypesArray.get(i).getMeetingId().equals(meetingDetailSelected.getMeetingId())){
                    spinnerPosition = i;
                    break;
                }
        }

        meetingAdapter adapter = new meetingAdapter(getActivity(), appointmentTypesArray, spinnerPosition);
        spinnerMeeting.setAdapter(adapter);
        spinnerMeeting.setSelection(spinnerPosition);

        spinnerMeeting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long pID) {
                // As with employees, a change to a different id stores the type and reloads both
                // lists, and the first callback with no selection adopts the blank entry.
                if(meetingDetailSelected != null) {
                    if (!meetingDetailSelected.getMeetingId().equals(appointmentTypesArray.get(position).getMeetingId())){
                        selectingObject = "meeting";
                        meetingDetailSelected = appointmentTypesArray.get(position);
                        getData(false);
                    }
                }else { meetingDetailSelected = appointmentTypesArray.get(0); }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Runs after both spinners are rebuilt for message 1, so a preselected id already resolved
        // by getData triggers one search. Resetting both ids to "-1" keeps later reloads from
        // searching again.
        if(!preSelectedEmployeeId.equals("-1") || !preSelectedMeetingTypeId.equals("-1")) {
            searchAppointments();
            preSelectedEmployeeId = "-1";
            preSelectedMeetingTypeId = "-1";
        }
    }
    /**
     * Needs a network connection and at least one non-empty id, where the blank entries count as
     * empty; otherwise only an error message appears. On success it opens the Class_Set_Meeting
     * view with emp_id, meet_id and selected_dates, and selected_dates may be empty.
     */
    private void searchAppointments(){
        // A selection may not be set yet; treat it as empty
        String employeeId = employeSelected != null ? employeSelected.getEmployeeId() : "";
        String meetingId = meetingDetailSelected != null ? meetingDetailSelected.getMeetingId() : "";
        if (!appHelpers.isOnline(getActivity())) {
            appHelpers.mess(getActivity(), (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        } else if (employeeId.isEmpty() && meetingId.isEmpty()) {
            appHelpers.mess(getActivity(), (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_328), "error");
        } else {
            fromPush = "0";

            Bundle bundle = new Bundle();
            bundle.putString("Label", "");
            bundle.putString("Layout", "class");
            bundle.putString("ms_view_type", "Class_Set_Meeting");
            bundle.putString("modID", modID);
            bundle.putString("biz_id", biz_id);
            bundle.putString("biz_num_mod", biz_num_mod);
            bundle.putString("biz_mod_mod_name", "");
            bundle.putString("emp_id", employeeId);
            bundle.putString("meet_id", meetingId);
            bundle.putString("selected_dates", selectedDate);

            ((extendLayouts) getActivity()).changeFragment(bundle);
        }
    }

    /**
     * Writes the picked date into prevDate, adding 1 to the zero-based month and padding month and
     * day to two digits. Month index 2 and day 5 give "03/05/" plus the year for country "1", and
     * "05/03/" plus the year otherwise. Locale.ENGLISH keeps ASCII digits, so the click handler
     * can split and parse the text back.
     */
    public void btn_date_Select(DatePickerDialog datePickerDialog, int year, int month, int day) {
        month++;
        if (userData.country.equals("1"))
            prevDate.setText(String.format(Locale.ENGLISH, "%02d", month) + "/" + String.format(Locale.ENGLISH, "%02d", day) + "/" + year);
        else
            prevDate.setText(String.format(Locale.ENGLISH, "%02d",day) + "/" + String.format(Locale.ENGLISH, "%02d",month) + "/" + year);
    }

    /**
     * Dims every tab's text to 70% opacity and clears its indicator bar, then gives the current
     * tab full opacity and a bar in theme color 5.
     */
    private void SetTabColors() {
        for (int i = 0; i < host.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) host.getTabWidget().getChildAt(i).findViewById(R.id.textView);

            tv.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
            tv.setAlpha(0.7f);

            ((LinearLayout) host.getTabWidget().getChildAt(i).findViewById(R.id.indicator)).setBackgroundColor(Color.TRANSPARENT);
        }
        // This must follow the loop, or the loop would undo the highlight.
        TextView tv = (TextView) host.getCurrentTabView().findViewById(R.id.textView);
        tv.setAlpha(1);
        tv.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));

        LinearLayout indicator = (LinearLayout) host.getCurrentTabView().findViewById(R.id.indicator);
        indicator.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));

    }

    /**
     * Inflates a tab label against myContainer for its layout params, so onCreateView must have
     * set myContainer first.
     */
    private View getTabIndicator(String title) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tab_layout_no_img, myContainer, false);
        //Each tab takes half of the screen width
        ((FrameLayout.LayoutParams) view.getLayoutParams()).width = userData.screenWidth / 2;
        TextView tv = (TextView) view.findViewById(R.id.textView);
        tv.setText(title);
        return view;
    }

    /**
     * Tab 0 is the default, so only a later tab is restored, and only after fillInfo has built
     * host.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.lastTab != 0 && host != null)
            host.setCurrentTab(this.lastTab);
    }

    @Override
    public void sendResponse(int requestCode, Object object) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Pauses webView and webViewAudio, when set, by calling WebView.onPause through reflection.
     * Any failure is only logged, and super.onPause runs last either way.
     */
    @Override public void onPause() {
        if (webView != null) {
            try {
                Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
            } catch (Exception e) {
                if (e.getMessage() != null) Log.e("error", e.getMessage());
            }
        }
        if (webViewAudio != null) {
            try {
                Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webViewAudio, (Object[]) null);
            } catch (Exception e) {
                if (e.getMessage() != null) Log.e("error", e.getMessage());
            }
        }
        super.onPause();
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        btn_date_Select(datePickerDialog, year, month, day);
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
    }

    /**
     * Handles only id 2, the class-list request from fillInfo: it parses the response as a JSON
     * array and passes it to fillClasses.
     */
    @Override
    public void getJSON(int id, String response) {
        if (id == 2) {
            JSONArray jsMain = null;
            try {
                jsMain = new JSONArray(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            fillClasses(jsMain);
        }
    }

    /**
     * Holds the fragment weakly so queued messages don't keep it alive. Messages are dropped once
     * the fragment is collected or no longer attached to an activity.
     */
    private static class mainHandler extends Handler {

        private final WeakReference<Calendar_Fragment> myClassWeakReference;

        public mainHandler(Calendar_Fragment myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            Calendar_Fragment myClass = myClassWeakReference.get();

            if(myClass != null && myClass.getActivity() != null) {

                // Message 0 shows a communication error and, unless this is the main menu, leaves
                // the screen.
                if (msg.what == 0){
                    ((extendLayouts) myClass.getActivity()).closePB();
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.getResources().getString(R.string.comunication_error), "error");
                    if(!myClass.isMainMenu) ((extendLayouts)myClass.getActivity()).globalGoBack(true);
                }
                // Message 1 means getData succeeded; employees are rebuilt before meeting types,
                // so fillMeetingsCB's automatic search sees both selections settled.
                if(msg.what == 1){
                    myClass.fillEmployeeCB();
                    myClass.fillMeetingsCB();
                }
                // Message 2 shows the apiError text that getData stored.
                if (msg.what == 2){
                    ((extendLayouts) myClass.getActivity()).closePB();
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error", false);
                }
                super.handleMessage(msg);
            }
        }
    }
}
