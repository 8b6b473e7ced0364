/*
 * Shows one calendar class on an admin screen with two tabs: a details form and a list of the
 * class's dated sessions. onCreate takes the class from the "class_data" argument, and
 * onCreateView builds the tabs and calls fillData, which fills the form through fillFormUi and
 * binds the dates list. Adding or editing a date goes through the date and time pickers, which
 * write display text and a server-format tag into whichever prevDate/prevTime pair is active.
 * saveDate then sends those tags with calendarManager.addClassDate, and fillList applies the JSON
 * reply to classesData. A record ID of "0" marks a class not yet saved: the dates tab stays
 * disabled until getJSON receives the new ID and switches to it.
 */
package com.lormeDex;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.meldeto.ClassDatesAdapter;
import com.biz.dataManagement.PTCalendarClass;
import com.biz.dataManagement.PTCalendarClassDate;
import com.biz.dataManagement.PTCustomer;
import com.biz.dataManagement.PTField;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.global.ScrollViewListener;
import com.models.appManager;
import com.models.calendarManager;
import com.models.customerManager;
import com.models.shopManager;
import com.talnonor.R;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import devTools.appHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

import user.userData;

/**
 * Listens for clicks, scrolling of the details pane, picker results and manager replies; all of
 * these act on the shared fields below, chiefly cclass, classesData, prevDate/prevTime and
 * lastPosition.
 */
public class ClassFragment extends extendAdminFragment implements View.OnClickListener,
        ScrollViewListener, customerManager.OnTaskComplete, shopManager.OnTaskComplete, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, calendarManager.OnResponse {

    private ImageView dot0, dot1, appIcon;
    /**
     * Adapter position of the date row last reported by the item listener. fillList (on an edit)
     * and updateConnectedCustomers change the date at this index; it is 0 until a row is clicked.
     */
    private int lastPosition;
    private String mainLabel;
    /**
     * The date and time fields being edited. They point to the inline add box after fillDates and
     * btnOkAdd, to the popup fields while a date is edited, and to whichever field onClick
     * received. The text holds the display form and the tag holds the value sent to the server.
     */
    private TextView prevDate, prevTime;
    public static int RETURN_FROM_SCANNER = 1;
    /**
     * Dates of the class as returned by cclass.getDates(). fillList edits and appends to it and
     * the adapter shows it, so every change is followed by notifyDataSetChanged.
     */
    ArrayList<PTCalendarClassDate> classesData;
    /**
     * Request code that sendResponse routes to fillList.
     */
    private static final int RESPONSE_ADD_DATE               = 17;
    RecyclerView list;
    ClassDatesAdapter adapterClasDates = null;
    Bundle bundle;
    PTCalendarClass cclass;
    private boolean statsLoaded;
    private float lastX;
    /**
     * lastDateID is "0" when adding a date and the row's record ID when editing one; saveDate
     * passes it to addClassDate. host holds the two tabs, index 0 for details and 1 for dates.
     */
    String lastDateID;    TabHost host;
    /**
     * Tab to show. onCreateView restores it when the view is rebuilt, and saveButtonStatus reads
     * it to hide the save button on the dates tab.
     */
    int lastTab = 0;
    private ViewFlipper viewFlipper;
    /**
     * Set by saveDate; tells fillList whether the reply updates the row at lastPosition or is a
     * new date to append.
     */
    boolean dateIsUpdate;
    private String workingOn = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a PTCalendarClass under "class_data"; with no arguments, bundle
        // is null and the next line throws.
        bundle = getArguments();
        cclass = (PTCalendarClass) bundle.getSerializable("class_data");

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view and myViewGroup are assigned first because the helpers below find their widgets
        // through view, and getTabIndicator inflates against myViewGroup.
        view = inflater.inflate(R.layout.admin_preview_class_fragment, container, false);
        myViewGroup = container;
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp)getActivity()).setInnerFragmetUI(false, true);
        setLabel();
        setSpaceHeight();
        ((MyApp)getActivity()).mAdd.setVisible(false);
        ((MyApp)getActivity()).hideFAB();
        // setup() must run before tabs are added to a TabHost found by ID.
        host = (TabHost) view.findViewById(R.id.tabHost);
        host.setup();
        TabHost.TabSpec spec;

        spec = host.newTabSpec("details");
        spec.setContent(R.id.tabDetails);
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.menu_label_397)));
        host.addTab(spec);
        spec = host.newTabSpec("dates");
        spec.setContent(R.id.tabDates);
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.manage_dates)));
        host.addTab(spec);
        // A tab change records the new index and clears savedLocal, then refreshes the save button
        // and the tab colours.
        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                lastTab = host.getCurrentTab();
                savedLocal = false;
                saveButtonStatus();
            }
        });



        // set active tab
        host.setCurrentTab(lastTab);
        // Called directly because setCurrentTab does not fire the listener when lastTab is 0, the
        // tab already current after addTab.
        saveButtonStatus();

        // Scrolling the details pane reports to onScrollChanged, which toggles the shade and
        // header the same way the dates list's scroll listener does.
        ScrollViewExt statsScroll = (ScrollViewExt) view.findViewById(R.id.statsScroll);
        statsScroll.setScrollViewListener(this);


        ((MyApp) getActivity()).formeSaved = false;
        fillData();

        ((MyApp)getActivity()).displayIconAndLabel(false);








        // Tapping the collapsed add box is handled in onClick, which expands it.
        LinearLayout addNewInnerLayout = (LinearLayout) view.findViewById(R.id.addNewInnerLayout);
        addNewInnerLayout.setOnClickListener(this);




       return view;
    }

    /**
     * A new class (record ID "0") has no name yet, so the "title" argument labels the screen
     * instead.
     */
    public void setLabel(){
        ((MyApp)getActivity()).showFinalLabel(
                cclass.getRecordID().equals("0") ? bundle.getString("title") : cclass.getClass_name()
        );
    }
    /**
     * Tab 1 is the dates list, where dates are saved through their own OK buttons, so the form's
     * save button and bottom shade are hidden there.
     */
    private void saveButtonStatus() {
        if (lastTab==1)
            hideSaveButton();
        else
            showSaveButton();

        SetTabColors();
    }
    /**
     * Resets every tab to the dimmed state first and then highlights only the current one, so a
     * single pass also undoes the previous tab's highlight.
     */
    private void SetTabColors(){
        for(int i=0; i< host.getTabWidget().getChildCount(); i++)
        {
            TextView tv = (TextView) host.getTabWidget().getChildAt(i).findViewById(R.id.textView);
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
            tv.setAlpha(0.4f);

            LinearLayout indicator = (LinearLayout) host.getTabWidget().getChildAt(i).findViewById(R.id.indicator);
            indicator.setBackgroundColor(Color.TRANSPARENT);
        }
        TextView tv = (TextView) host.getCurrentTabView().findViewById(R.id.textView);
        tv.setAlpha(1.0f);
        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));

        LinearLayout indicator = (LinearLayout) host.getCurrentTabView().findViewById(R.id.indicator);
        indicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));
    }
    /**
     * Each indicator is set to half the screen width so the two tabs share the row equally.
     */
    private View getTabIndicator(String title) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tab_layout_no_img, myViewGroup, false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.width = userData.screenWidth/2;

        TextView tv = (TextView) view.findViewById(R.id.textView);
        tv.setTypeface(fontOpenSansSemiBold);
        tv.setText(title);

        return view;
    }
    private void fillData() {

        // The save button is also clicked on release when it lacks focus, the same way
        // setListeners handles the date fields.
        LinearLayout btn_save_form = (LinearLayout) view.findViewById(R.id.btn_save_form);
        btn_save_form.setOnClickListener(this);
        btn_save_form.setOnTouchListener(new View.OnTouchListener() {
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

        // Details are filled first; fillDetails disables the dates tab for a new class, and
        // fillDates then binds the class's dates.
        fillDetails();
        fillDates();

    }
    /**
     * workingOnForm selects the branch in getJSON that handles this form's save reply.
     */
    private void fillDetails() {

        workingOnForm = "classDetails";
        saveAction = "setClassDetails";
        LinearLayout tabHomeContent = (LinearLayout) view.findViewById(R.id.tabHomeContent);
        fillFormUi(cclass, tabHomeContent);
        // For an unsaved class the button reads "next" and the dates tab is disabled, because
        // addClassDate sends the class's record ID; getJSON enables the tab after the first save.
        if (cclass.getRecordID().equals("0")) {
            ((TextView)view.findViewById(R.id.saveText)).setText(getResources().getString(R.string.next));
            host.getTabWidget().getChildTabViewAt(1).setEnabled(false);
        }
    }
    /**
     * Binds classesData to the list through ClassDatesAdapter, whose listener reports row actions
     * as a message string. It also wires the inline add box, whose date and time fields become the
     * initial prevDate/prevTime.
     */
    private void fillDates(){

        classesData = cclass.getDates();

        adapterClasDates = new ClassDatesAdapter(getActivity(),
                classesData,
                R.layout.classes_dates_admin_selector, new ClassDatesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PTCalendarClassDate item, int position, String message) {
                // Position -1 carries an error in message: it is looked up as a string resource
                // name, and the raw text is shown when no such resource exists.
                if(position == -1){
                    int resId = getActivity().getResources().getIdentifier(
                            message, "string", getActivity().getPackageName());
                    appHelpers.mess(getActivity(),
                            (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),
                            resId != 0 ? getResources().getString(resId) : message,
                            "error", false);
                }else{
                    // Recorded so that a later edit reply (fillList) or updateConnectedCustomers
                    // targets this row; any open inline add box is closed first.
                    lastItem= item;
                    lastPosition = position;
                    closeDateBox();
                    if(message.equals("deleted"))
                        appHelpers.showSnackBar(view, getResources().getString(R.string.date_deleted));
                    if(message.equals("cantDeleteDate"))
                        appHelpers.mess(getActivity(),
                                (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                getResources().getString(R.string.cant_delete_date),
                                "error", false);
                    // Editing reuses the add flow in a popup. The popup's fields share the inline
                    // fields' IDs and become prevDate/prevTime, so onClick and the pickers act on
                    // them.
                    if(message.equals("editDate")){

                        ((MyApp)getActivity()).openPopUp("", true);
                        ((MyApp)getActivity()).showFloatingButton = false;
                        LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);
                        // With attachToRoot true, inflate returns popupData itself, so the lookups
                        // below search the whole popup.
                        LinearLayout admin_popup_text = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                                R.layout.admin_popup_date, popupData, true);
                        prevDate = (TextView) admin_popup_text.findViewById(R.id.textBoxDate);
                        prevTime = (TextView) admin_popup_text.findViewById(R.id.textBoxTime);
                        setListeners();
                        // The tag is built by taking the slash-separated parts as month, day and
                        // year and joining them as year-month-day, the same order btn_date_Select
                        // writes.
                        String dateName = appHelpers.getDateFromTimestamp(Long.valueOf(item.getDate()), true);
                        String[] dateList = dateName.split("/");
                        prevDate.setTag(String.format("%s-%s-%s", dateList[2],dateList[0],dateList[1]));
                        prevDate.setText(appHelpers.getDateFromTimestamp(Long.valueOf(item.getDate())));
                        // The start time is read as 24-hour hours and minutes. Country "1" shows
                        // it in 12-hour form, other countries show it unchanged, and the tag keeps
                        // the original value for saving.
                        String[] fullDate = item.getStartTime().split(":");
                        if(userData.country.equals("1")){
                            Calendar  mcurrentTime = Calendar.getInstance();
                            mcurrentTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(fullDate[0]));
                            mcurrentTime.set(Calendar.MINUTE, Integer.parseInt(fullDate[1]));
                            // Calendar.HOUR runs from 0 to 11, so a start of 14:30 shows as 02:30
                            // PM.
                            prevTime.setText(String.format(Locale.ENGLISH, "%02d:%02d %s",
                                    mcurrentTime.get(Calendar.HOUR),
                                    mcurrentTime.get(Calendar.MINUTE),
                                    mcurrentTime.get(Calendar.AM_PM) == 0 ? "AM" : "PM"));
                        }else
                            prevTime.setText(item.getStartTime());

                        prevTime.setTag(item.getStartTime());
                        ImageView btnOkPopUp = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);
                        btnOkPopUp.setVisibility(View.VISIBLE);
                        appHelpers.changePngColor(btnOkPopUp, ContextCompat.getColor(getContext(), R.color.adminBlueDark));
                        appHelpers.changePngColor((ImageView)getActivity().findViewById(R.id.btnClosePopUp),ContextCompat.getColor(getContext(), R.color.adminBlueDark));
                        btnOkPopUp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Capturing the row's ID makes saveDate send an update for this
                                // date instead of adding a new one.
                                lastDateID = item.getRecordID();
                                saveDate(true);
                            }
                        });


                    }
                }
            }
        });
        list = (RecyclerView)view.findViewById(R.id.listDates);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapterClasDates);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // An offset of 0 means the list is at its top, so the shade is hidden and the
                // header expanded; otherwise the header collapses by the scroll offset.
                if(recyclerView.computeVerticalScrollOffset() == 0){
                    hideShade();
                    expendCustData();

                }else {
                    displayShade();
                    collapseCustData(recyclerView.computeVerticalScrollOffset());
                }
            }
        });
        // A class with no dates shows the placeholder instead of the list; fillList's add branch
        // and getJSON switch them back.
        if(classesData.size() == 0){
            view.findViewById(R.id.listDates).setVisibility(View.GONE);
            view.findViewById(R.id.noDates).setVisibility(View.VISIBLE);

        }

        appHelpers.changePngColor((ImageView)view.findViewById(R.id.addImage),ContextCompat.getColor(getContext(), R.color.adminBlueDark));
        ImageView btnCloseAdd = (ImageView)view.findViewById(R.id.btnCloseAdd);
        ImageView btnOkAdd = (ImageView)view.findViewById(R.id.btnOkAdd);
        appHelpers.changePngColor(btnCloseAdd, ContextCompat.getColor(getContext(), R.color.adminBlueDark));
        appHelpers.changePngColor(btnOkAdd, ContextCompat.getColor(getContext(), R.color.adminBlueDark));
        // The inline add box's fields are the default targets of the pickers and of saveDate.
        prevDate = (TextView) view.findViewById(R.id.textBoxDate);
        prevTime = (TextView) view.findViewById(R.id.textBoxTime);
        setListeners();

        btnCloseAdd.setOnClickListener(this);
        btnOkAdd.setOnClickListener(this);


    }
    /**
     * Both fields open pickers through onClick. The touch listeners click an unfocused field on
     * release and return false, so the view's normal touch handling still runs. This is called
     * again whenever prevDate/prevTime are repointed, as with the popup.
     */
    private void setListeners(){
        prevDate.setOnClickListener(this);
        prevTime.setOnClickListener(this);



        prevDate.setOnTouchListener(new View.OnTouchListener() {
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
        prevTime.setOnTouchListener(new View.OnTouchListener() {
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
    }
    /**
     * saveButtonStatus chooses between this and showSaveButton according to the tab.
     */
    private void hideSaveButton() {
        setSpaceHeight(1);
        view.findViewById(R.id.bottom_shade).setVisibility(View.GONE);
        view.findViewById(R.id.saveButtonLayout).setVisibility(View.GONE);
    }
    private void showSaveButton() {
        setSpaceHeight();
        view.findViewById(R.id.bottom_shade).setVisibility(View.VISIBLE);
        view.findViewById(R.id.saveButtonLayout).setVisibility(View.VISIBLE);
    }
    /**
     * month arrives zero-based, so 1 is added. The text follows the country setting, MM/DD/YYYY
     * for country "1" and DD/MM/YYYY otherwise, which onClick parses back; the tag is
     * year-month-day without padding. For example, 2024, 2, 5 gives the text 03/05/2024 for
     * country "1" and the tag 2024-3-5.
     */
    private void btn_date_Select(DatePickerDialog datePickerDialog, int year, int month, int day){

        int fMonth = month+1;
        if(userData.country.equals("1"))
            prevDate.setText(
                    String.format(Locale.ENGLISH,"%02d", fMonth) + "/" +
                            String.format(Locale.ENGLISH,"%02d", day) + "/" +
                            year);
        else
            prevDate.setText(
                    String.format(Locale.ENGLISH,"%02d", day) + "/" +
                            String.format(Locale.ENGLISH,"%02d", fMonth) + "/" +
                            year);
        prevDate.setTag(String.format("%s-%s-%s", year,fMonth,day));
    }
    /**
     * Applies an addClassDate reply. Code "1" with dateIsUpdate rewrites the row at lastPosition
     * and closes the popup; code "1" without it builds a new date from the reply's "data" ID and
     * appends it. Any other code shows the "message" field, translated when it names a string
     * resource.
     */
    private void fillList(JSONObject data){
        try {
            if(data.getString("code").equals("1")){
                if(dateIsUpdate){
                    classesData.get(lastPosition).setStartTimeStamp(data.getString("start_timestamp"));
                    classesData.get(lastPosition).setEndTimeStamp(data.getString("end_timestamp"));
                    classesData.get(lastPosition).setDate(data.getString("start_date"));
                    // The start time comes from the time field's tag, the 24-hour value that was
                    // sent, not from the reply.
                    classesData.get(lastPosition).setStartTime(prevTime.getTag().toString());
                    adapterClasDates.notifyDataSetChanged();
                    prevDate.setText("");
                    prevTime.setText("");
                    ((MyApp) getActivity()).closePopUp();
                }else {
                    String newDateId = data.getString("data");
                    PTCalendarClassDate newDate = new PTCalendarClassDate();
                    newDate.setClass_id(cclass.getRecordID());
                    newDate.setCustomers(new ArrayList<PTCustomer>());
                    newDate.setRecordID(newDateId);
                    newDate.setTaken_slots(0);
                    // A new date starts with no customers, zero taken slots and every place of the
                    // class free.
                    newDate.setPlacesLeft(cclass.getClass_total_positions());
                    newDate.setStartTimeStamp(data.getString("start_timestamp"));
                    newDate.setEndTimeStamp(data.getString("end_timestamp"));
                    newDate.setDate(data.getString("start_date"));
                    newDate.setStartTime(prevTime.getTag().toString());
                    classesData.add(newDate);
                    adapterClasDates.notifyDataSetChanged();
                    // closeDateBox runs after the time tag has been read; it resets the inline box
                    // and clears its text. The list then scrolls to the appended row at index size
                    // - 1.
                    closeDateBox();
                    list.smoothScrollToPosition(classesData.size() - 1);
                    appHelpers.showSnackBar(view, getResources().getString(R.string.date_added));
                    view.findViewById(R.id.listDates).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.noDates).setVisibility(View.GONE);
                }
            }else {
                int resId = getActivity().getResources().getIdentifier(
                        data.getString("message"), "string", getActivity().getPackageName());

                appHelpers.mess(getActivity(),
                        (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),
                        resId != 0 ? getResources().getString(resId) : data.getString("message"),
                        "error", false);
            }
        } catch (JSONException e) {
            // A reply missing an expected field is printed and otherwise ignored, so the list
            // stays as it was.
            e.printStackTrace();

        }
    }
    /**
     * Acts only while the add box is open. It reverses the 160 to 950 height animation that
     * onClick starts, swaps the fields back for the add button, and clears the field text and red
     * error backgrounds; tags are left unchanged.
     */
    private void closeDateBox(){
        if(expandable){
            LinearLayout addNewLayout = (LinearLayout) view.findViewById(R.id.addNewLayout);
            appHelpers.animateViewHeight(950, 160, 400, addNewLayout);
            view.findViewById(R.id.addNewInnerLayout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.fieldsWrapper).setVisibility(View.GONE);
            expandable = false;
            prevDate.setText("");
            prevTime.setText("");
            ((LinearLayout)prevDate.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
            ((LinearLayout)prevTime.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);

        }
    }
    /**
     * Checks that both fields show text, marking empty ones red, then sends the date tag, time
     * tag, class ID, duration units and lastDateID through calendarManager.addClassDate.
     * sendResponse passes RESPONSE_ADD_DATE replies to fillList, which reads dateIsUpdate, so the
     * flag is stored before the request is made.
     */
    private void saveDate(boolean update){

        dateIsUpdate = update;
        boolean canSave = true;

        // Re-attaches the click and touch listeners to whichever fields prevDate/prevTime
        // currently point to.
        setListeners();
        ((LinearLayout)prevDate.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
        ((LinearLayout)prevTime.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);

        // Both checks always run, so every empty field is marked, not just the first.
        if (prevDate.getText().toString().isEmpty()) {
            ((LinearLayout)prevDate.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
            canSave = false;
        }
        if (prevTime.getText().toString().isEmpty()) {
            ((LinearLayout)prevTime.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
            canSave = false;
        }

        if (canSave) {
            ((MyApp) getActivity()).showPB("");
            calendarManager gm = new calendarManager(getActivity(), this);
            gm.addClassDate(
                    prevDate.getTag().toString(),
                    prevTime.getTag().toString(),
                    cclass.getRecordID(),
                    cclass.getDuration_units(),
                    lastDateID);
        }else{
            appHelpers.mess(getActivity(),
                    (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.fill_required_fields),
                    "error", false);
        }

    }
    /**
     * Keeps only the customers flagged as group-connected and stores them, with their count as
     * taken slots, on the row at lastPosition. For example, 5 customers of which 2 are connected
     * give 2 taken slots. lastPosition must index a row of classesData, normally the one last
     * clicked.
     */
    public void updateConnectedCustomers(ArrayList<PTCustomer> customers){
        int totalConnected = 0;
        ArrayList<PTCustomer> newArray = new ArrayList<>();
        for(PTCustomer customer : customers){
            if(customer.isGroup_connected()) {
                newArray.add(customer);
                totalConnected++;
            }
        }
        classesData.get(lastPosition).setCustomers(newArray);
        classesData.get(lastPosition).setTaken_slots(totalConnected);
        adapterClasDates.notifyDataSetChanged();
    }

    /**
     * Undoes the screen changes made in onCreateView: hides the label and shows the add item
     * again.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp)getActivity()).hideFinalLabel();
        ((MyApp)getActivity()).mAdd.setVisible(true);
    }


    /**
     * Row last reported by the item listener, recorded together with lastPosition.
     */
    private PTCalendarClassDate lastItem;
    /**
     * True while the inline add box is expanded; prevents expanding it or collapsing it twice.
     */
    boolean expandable = false;
    /**
     * Handles each view ID in turn. Every ID other than the save button also reaches super.onClick
     * afterwards, while the save button reaches it only when the capacity check passes.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()== R.id.addNewInnerLayout) {
            if(!expandable){
                LinearLayout addNewLayout = (LinearLayout) view.findViewById(R.id.addNewLayout);
                appHelpers.animateViewHeight(160, 950, 400, addNewLayout);
                view.findViewById(R.id.addNewInnerLayout).setVisibility(View.GONE);
                view.findViewById(R.id.fieldsWrapper).setVisibility(View.VISIBLE);
                expandable = true;
            }
        }
        if(v.getId()== R.id.btnCloseAdd) {
            closeDateBox();
        }
        // Preloads the picker from the field's tag when the field already shows a time, otherwise
        // from the current time text given by getTimeFromTimestamp. If that value is empty, the
        // device's current hour and minute are kept.
        if(v.getId()==R.id.textBoxTime){
            prevTime = (TextView) v;
            String qureTime;
            if(prevTime.getText().toString().contains(":"))
                qureTime = prevTime.getTag().toString();
            else
                qureTime = appHelpers.getTimeFromTimestamp(System.currentTimeMillis()/1000, false, true);
            Calendar  mcurrentTime = Calendar.getInstance();
            int pHour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            int pMinute = mcurrentTime.get(Calendar.MINUTE);

            if(!appHelpers.isNullOrEmpty(qureTime)){
                String[] timeParts = qureTime.split(":");
                pHour = Integer.parseInt(timeParts[0]);
                pMinute = Integer.parseInt(timeParts[1]);
            }

            // The picker runs in 24-hour mode for every country except "1".
            TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(ClassFragment.this, pHour, pMinute, !userData.country.equals("1"), true);
            timePickerDialog.setVibrate(true);
            timePickerDialog.show(getActivity().getSupportFragmentManager(), "timepicker");

        }

        // Parses the field's display text back into year, month and day in the country order
        // btn_date_Select wrote, subtracting 1 for the zero-based month. For example, 03/15/2024
        // with country "1" gives 2024, 2, 15. Text without a slash is replaced by today's date
        // from getDateFromTimestamp and parsed the same way.
        if(v.getId()==R.id.textBoxDate){

            prevDate = (TextView) v;
            String qureDta;
            if(prevDate.getText().toString().contains("/"))
                qureDta = prevDate.getText().toString();
            else
                qureDta = appHelpers.getDateFromTimestamp(System.currentTimeMillis()/1000);
            Calendar  mcurrentTime = Calendar.getInstance();
            int pYear = mcurrentTime.get(Calendar.YEAR);
            int pMonth = mcurrentTime.get(Calendar.MONTH);
            int pDay = mcurrentTime.get(Calendar.DAY_OF_MONTH);

            if(!appHelpers.isNullOrEmpty(qureDta)){
                String[] dateParts = qureDta.split("/");
                if(userData.country.equals("1")) {
                    pYear = Integer.parseInt(dateParts[2]);
                    pMonth = Integer.parseInt(dateParts[0])-1;
                    pDay = Integer.parseInt(dateParts[1]);
                }else {
                    pYear = Integer.parseInt(dateParts[2]);
                    pMonth = Integer.parseInt(dateParts[1])-1;
                    pDay = Integer.parseInt(dateParts[0]);
                }
            }
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(ClassFragment.this, pYear, pMonth, pDay, true);
            datePickerDialog.setVibrate(true);
            datePickerDialog.setYearRange(1930, 2028);
            datePickerDialog.show(getActivity().getSupportFragmentManager(), "datepicker");

        }
        // Adding always uses ID "0" and points prevDate/prevTime back at the inline fields,
        // because an earlier edit popup may have left them on the popup's fields.
        if(v.getId()== R.id.btnOkAdd) {

            lastDateID = "0";
            prevDate = (TextView) view.findViewById(R.id.textBoxDate);
            prevTime = (TextView) view.findViewById(R.id.textBoxTime);
            saveDate(false);

        }
        // The capacity field, found by its "class_cap" tag, must be neither empty nor "0".
        // Otherwise it is marked red, the button is made clickable again and super.onClick is
        // skipped.
        if(v.getId() == R.id.btn_save_form){
            TextView formField = (TextView)view.findViewWithTag("class_cap");
            String class_cap = formField.getText().toString();
            if(class_cap.equals("0") || class_cap.isEmpty()){
                v.setClickable(true);
                ((LinearLayout) ((EditText)formField).getParent()).setBackgroundResource(R.drawable.rounded_red_background);
                appHelpers.mess(getActivity(),
                        (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                        getResources().getString(R.string.fill_required_fields),
                        "error", false);
            }else{
                ((LinearLayout) ((EditText)formField).getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
                super.onClick(v);
            }
        }else
            super.onClick(v);
    }


    /**
     * Mirrors the dates list's scroll listener for the details pane: at y 0 the shade is hidden
     * and the header expanded, otherwise the header collapses by y.
     */
    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {


        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));
        if(y == 0) {
            hideShade();
            expendCustData();
        }else {
            displayShade();
            collapseCustData(y);
        }
        View view = (View) scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
                .getScrollY()));
    }

    /**
     * Runs only while the fragment is attached, because it needs the activity. It always closes
     * the progress bar; for request code 0, ob is an error text, which is shown, and the save
     * button is made clickable again.
     */
    @Override
    public void getResponse(int requestCode, Object ob) {
        if(getActivity() != null) {
            ((MyApp) getActivity()).closePB();
            if (requestCode == 0) {
                appHelpers.mess(getActivity(),
                        (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                        (String) ob,
                        "error", false);
                view.findViewById(R.id.btn_save_form).setClickable(true);

            }
        }
    }

    /**
     * Forwards the picked date; month is still zero-based here.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        btn_date_Select(datePickerDialog, year, month, day);
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {

        // snap to the five-minute grid: round down, except one past the grid rounds up
        int min = minute % 5;
        if (min != 0) {
            // For example, 21 leaves a remainder of 1 and becomes 20 + 5 = 25, while 23 leaves 3
            // and becomes 20.
            min = minute - min + ((min == 1) ? 5 : 0);
            // Only 56 reaches 60 here (55 plus 5). It wraps to 0 and moves to the next hour, so
            // 10:56 becomes 11:00. 23:56 becomes 23:55, as the date is picked apart and stays.
            if (min == 60) {
                if (hourOfDay < 23) {
                    min = 0;
                    hourOfDay++;
                } else
                    min = 55;
            }

            minute = min;
        }

        // Country "1" shows 12-hour text; for example, 14:05 shows as 02:05 PM.
        if(userData.country.equals("1")){
            Calendar  mcurrentTime = Calendar.getInstance();
            mcurrentTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mcurrentTime.set(Calendar.MINUTE, minute);
            prevTime.setText(String.format(Locale.ENGLISH, "%02d:%02d %s",
                    mcurrentTime.get(Calendar.HOUR),
                    mcurrentTime.get(Calendar.MINUTE),
                    mcurrentTime.get(Calendar.AM_PM) == 0 ? "AM" : "PM"));
        }else
            prevTime.setText(String.format(Locale.ENGLISH, "%02d:%02d", hourOfDay, minute));
        // The tag always keeps the zero-padded 24-hour form, 14:05 in the example above; saveDate
        // sends it and fillList stores it as the start time.
        prevTime.setTag(String.format(Locale.ENGLISH, "%02d:%02d", hourOfDay, minute));
    }

    /**
     * Ignored once the fragment is detached. Only RESPONSE_ADD_DATE replies are parsed; a reply
     * that is not valid JSON is printed and dropped, leaving the list unchanged.
     */
    @Override
    public void sendResponse(int requestCode, Object ob) {
        if (getActivity() == null)
            return;
        ((MyApp) getActivity()).closePB();
        if (requestCode == RESPONSE_ADD_DATE) {
        try {
            JSONObject jsMain = new JSONObject(ob.toString());
            fillList(jsMain);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    }
    /**
     * Runs the inherited handling first, then reacts to the details form's save reply. Code "1"
     * turns the button into an update button. For a class still at ID "0" it also adopts the
     * server's ID, capacity and duration units, writes the ID into every master field of type
     * "value", relabels the screen from the "class_name" field, then enables and opens the dates
     * tab. Any other code shows a communication error.
     */
    @Override
    public void getJSON(int requestCode, String json) {
        super.getJSON(requestCode, json);
        try {
            JSONObject jsMain = new JSONObject(json);

            switch (workingOnForm){
                case "classDetails":
                    if(jsMain.getString("code").equals("1")) {
                        ((TextView)view.findViewById(R.id.saveText)).setText(getResources().getString(R.string.forms_update));
                        if (cclass.getRecordID().equals("0")) {
                            cclass.setRecordID(jsMain.getString("data"));
                            cclass.setClass_total_positions(jsMain.getInt("class_cap"));
                            cclass.setDuration_units(jsMain.getString("duration_units"));
                            for(PTField field: appManager.masterFieldsArray){
                                if(field.getType().equals("value"))
                                    field.setValue(jsMain.getString("data"));

                                if(field.getServerName().equals("class_name")){

                                    ((MyApp)getActivity()).showFinalLabel(field.getValue());

                                }
                            }
                            view.findViewById(R.id.listDates).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.noDates).setVisibility(View.GONE);
                            // Switching tabs fires the tab listener, which hides the save button
                            // for the dates tab and recolours the tabs.
                            host.getTabWidget().getChildTabViewAt(1).setEnabled(true);
                            lastTab = 1;
                            host.setCurrentTab(lastTab);
                        }
                        appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved));
                    }else
                        appHelpers.mess(getActivity(),
                                (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),
                                getResources().getString(R.string.comunication_error),
                                "error", false);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
