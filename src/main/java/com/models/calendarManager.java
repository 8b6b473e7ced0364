/*
 * Connects booking screens to the server. It fills a booking details panel for either a meeting
 * slot or a class date, and sends booking and admin requests through apiClass, each tagged with a
 * request code. Each asynchronous reply comes back through getJSON, which routes it by that code
 * to the OnResponse listener. A successful meeting booking is written to the local tbl_events
 * table and, if the user ticked the box, copied into the device calendar; static helpers turn
 * server JSON arrays and local rows into model lists. The fields meetID, empID, dateParts, the
 * detail views and the checkbox are set by fillSetMeeting or fillSetClass and read again when the
 * reply arrives, so a fill method must run before its booking reply is handled.
 */
package com.models;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormeDex.MyApp;
import com.biz.dataManagement.PTCalendarClass;
import com.biz.dataManagement.PTCalendarClassDate;
import com.biz.dataManagement.PTCustomer;
import com.biz.dataManagement.PTEmployee;
import com.biz.dataManagement.PTMeetingObject;
import com.biz.dataManagement.PTService;
import com.jaltaTix.extendLayouts;
import com.global.TalnonorApplication;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.biz.dataManagement.BizInfo.BizProperty;
import static devTools.appHelpers.converLocalTimeToUtcTime;
import static devTools.appHelpers.getSession;
import static devTools.appHelpers.isOnline;
import static devTools.appHelpers.mess;
import static devTools.appHelpers.metaData;
import static devTools.appHelpers.setReminder;
import static devTools.appHelpers.startOfDay;
import static devTools.appHelpers.transColor;
import static user.userData.getDeviceId;
import static user.userData.getPostStringJson;

/**
 * Implements OnJsonComplete so that each apiClass built here calls back getJSON with the request
 * code it was given. The same codes are passed as the first argument of sendResponse, so the
 * listener can tell which reply it is receiving.
 */
public class calendarManager implements apiClass.OnJsonComplete{

    /**
     * CLOSE_SET_MEETING and CLOSE_KEYBOARD are never given to apiClass. They go to the listener
     * only as interface signals: close the details panel, or hide the keyboard.
     */
    private static final int CLOSE_SET_MEETING = 1;
    private static final int CLOSE_KEYBOARD = 2;
    private static final int RESPONSE_SET_MEETING = 3;
    private static final int RESPONSE_GET_MEETINGS = 4;
    private static final int SET_CLASSES_SESSION = 5;

    /**
     * Codes from GET_EMPLOYEES through DELETE_DATE belong to admin requests. getJSON forwards each
     * reply to the listener as the raw JSON string, with no parsing.
     */
    private static final int GET_EMPLOYEES = 6;
    private static final int DELETE_EMPLOYEE = 7;
    private static final int SAVE_EMPLOYEE_SERVICE = 8;
    private static final int ACTIVATE_EMPLOYEE = 9;
    private static final int GET_SERVICES = 10;
    private static final int ACTIVATE_SERVICE = 11;
    private static final int DELETE_SERVICE = 12;
    private static final int SAVE_SERVICE_EMPLOYEE = 13;
    private static final int GET_CLASSES = 14;
    private static final int DELETE_CLASS = 15;
    private static final int HIDE_CLASS = 16;
    private static final int RESPONSE_ADD_DATE = 17;
    private static final int DELETE_DATE = 18;

    /**
     * Meeting type id and employee id, read from the view tags when the meeting booking button is
     * pressed; afterMeetingSet writes them into tbl_events once the server accepts.
     */
    private String meetID;
    private String empID;
    /**
     * Two-element array of start and end timestamps in seconds, split from a "start,end" string.
     * For example "1700000000,1700003600" becomes ["1700000000","1700003600"]. Both booking
     * buttons set it, and afterMeetingSet and addToLocalCalendarDo read it after the reply.
     */
    private String[] dateParts;
    /**
     * Kept as fields rather than locals because the reply handlers read their text and tags after
     * the click handler has returned.
     */
    private TextView textDetailsMeeting;
    private TextView textDetailsWith;
    private EditText edittextRequest;
    /**
     * Null when the no-argument constructor is used; the admin forwarding branches in getJSON and
     * the offline branches of the save methods check for null before calling it.
     */
    private OnResponse listener;
    /**
     * Cast to extendLayouts by the booking paths and getJSON, and to MyApp by the admin requests,
     * so it must be the matching subclass for the methods in use.
     */
    private Activity activity;
    /**
     * Read only by addToLocalCalendar, to decide whether to copy a confirmed booking into the
     * device calendar.
     */
    private CheckBox checkBoxSaveLocal;

    /**
     * Leaves listener and activity null, so any method that touches the activity, its views or the
     * listener needs the two-argument constructor instead.
     */
    public  calendarManager(){

    }
    /**
     * Stores the reply callback and the activity whose views, resources and progress indicators
     * the instance methods use.
     */
    public  calendarManager(Activity act,OnResponse onResponse){
        listener=onResponse;
        activity=act;
    }

    /**
     * Callback for results and UI signals. The object is null, a Boolean, a meeting list, a
     * JSONObject or a raw JSON string, depending on the code.
     */
    public interface OnResponse {
        public void sendResponse(int requestCode, Object object);
    }

    /**
     * Fills the panel from a meeting slot, applies the theme colours and wires both buttons. The
     * booking button posts to set_meeting.php with code RESPONSE_SET_MEETING, and getJSON passes
     * the parsed result to afterMeetingSet.
     */
    public void fillSetMeeting(LinearLayout masterView,PTMeetingObject item){
        final LinearLayout appDetais = (LinearLayout) masterView.findViewById(R.id.appDetais);
        myImageLoader imageLoader = new myImageLoader(activity);

        TextView txtDateDetails = (TextView) appDetais.findViewById(R.id.txtDateDetails);
        TextView txtTimeDetails = (TextView) appDetais.findViewById(R.id.txtTimeDetails);
        textDetailsMeeting = (TextView) appDetais.findViewById(R.id.textDetailsMeeting);
        textDetailsWith = (TextView) appDetais.findViewById(R.id.textDetailsWith);
        edittextRequest = (EditText) appDetais.findViewById(R.id.edittextRequest);
        final TextView btn_setmeet = (TextView) appDetais.findViewById(R.id.btn_setmeet);
        ImageView detailsEmployeePic = (ImageView) appDetais.findViewById(R.id.detailsEmployeePic);

        // The start and end timestamps are strings parsed with Long.valueOf; a non-numeric value
        // throws NumberFormatException out of this method before any button is wired.
        txtDateDetails.setText(appHelpers.getDateFromTimestamp(Long.valueOf(item.getStartTimeStamp())));
        txtTimeDetails.setText(String.format("%s - %s", appHelpers.getTimeFromTimestamp(Long.valueOf(item.getStartTimeStamp())), appHelpers.getTimeFromTimestamp(Long.valueOf(item.getEndTimeStamp()))));

        textDetailsMeeting.setText(item.getMeetingTypeName());
        textDetailsWith.setText(item.getEmployeName());
        edittextRequest.setText("");

        // A failure loading the employee picture is only logged, so the rest of the panel is still
        // filled and usable.
        try {
            imageLoader.DisplayImage(item.getEmployePic(),
                    activity, detailsEmployeePic, String.format("bizImages/%s", BizProperty.bizGeneralInfoData.getBiz_id()),
                    100, 100, R.drawable.avatar);
        } catch (Exception e) {
            if (e.getMessage() != null)
                Log.e("error", e.getMessage());
        }

        // Theme colours go through Color.parseColor, which throws IllegalArgumentException for a
        // string it cannot parse; the same holds for every themed view below.
        txtDateDetails.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
        txtTimeDetails.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
        textDetailsMeeting.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
        textDetailsWith.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
        edittextRequest.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));

        // The cast requires the field's background to be a GradientDrawable (a shape drawable);
        // any other drawable type throws ClassCastException here.
        GradientDrawable searchBackground = (GradientDrawable) edittextRequest.getBackground();
        searchBackground.setColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color4()));
        searchBackground.setStroke(2, transColor(BizProperty.themeObject.getBiz_theme_color2()));

        // The tags carry the ids the click handler reads back. The click handler rebuilds the
        // "start,end" string from item directly rather than from this tag.
        btn_setmeet.setTag(String.format("%s,%s", item.getStartTimeStamp(), item.getEndTimeStamp()));
        textDetailsMeeting.setTag(item.getMeetingTypeId());
        textDetailsWith.setTag(item.getEmployeId());
        // Captured here so addToLocalCalendar can still read the tick state when the server reply
        // arrives later.
        checkBoxSaveLocal = (CheckBox) appDetais.findViewById(R.id.checkBoxSaveLocal);

        // Recolours the panel's own shape background with the first theme colour; this also
        // requires it to be a GradientDrawable.
        GradientDrawable searchBackground1 = (GradientDrawable) appDetais.getBackground();
        searchBackground1.setColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color1()));

        TextView textDetailsEvents = (TextView) appDetais.findViewById(R.id.textDetailsEvents);
        // Label text comes from the application context's resources here, while fillSetClass reads
        // the same labels through the activity.
        textDetailsEvents.setText(TalnonorApplication.getAppContext().getResources().getString(R.string.menu_label_218));
        textDetailsEvents.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));

        TextView textDetailsMeetingLabel = (TextView) appDetais.findViewById(R.id.textDetailsMeetingLabel);
        textDetailsMeetingLabel.setText(String.format("%s:", TalnonorApplication.getAppContext().getResources().getString(R.string.menu_label_400)));
        textDetailsMeetingLabel.setTextColor(transColor(BizProperty.themeObject.getBiz_theme_color2()));

        TextView textDetailsWithLabel = (TextView) appDetais.findViewById(R.id.textDetailsWithLabel);
        textDetailsWithLabel.setText(String.format("%s:", TalnonorApplication.getAppContext().getResources().getString(R.string.menu_label_209)));
        textDetailsWithLabel.setTextColor(transColor(BizProperty.themeObject.getBiz_theme_color2()));


        TextView txtDateDetailsLabel = (TextView) appDetais.findViewById(R.id.txtDateDetailsLabel);
        txtDateDetailsLabel.setText(String.format("%s:", TalnonorApplication.getAppContext().getResources().getString(R.string.menu_label_398)));
        txtDateDetailsLabel.setTextColor(transColor(BizProperty.themeObject.getBiz_theme_color2()));

        TextView txtTimeDetailsLabel = (TextView) appDetais.findViewById(R.id.txtTimeDetailsLabel);
        txtTimeDetailsLabel.setText(String.format("%s:", TalnonorApplication.getAppContext().getResources().getString(R.string.menu_label_399)));
        txtTimeDetailsLabel.setTextColor(transColor(BizProperty.themeObject.getBiz_theme_color2()));

        TextView textSpecReq = (TextView) appDetais.findViewById(R.id.textSpecReq);
        textSpecReq.setText(TalnonorApplication.getAppContext().getResources().getString(R.string.menu_label_219));
        textSpecReq.setTextColor(transColor(BizProperty.themeObject.getBiz_theme_color2()));

        TextView txtAddToCalendar = (TextView) appDetais.findViewById(R.id.txtAddToCalendar);
        txtAddToCalendar.setText(TalnonorApplication.getAppContext().getResources().getString(R.string.menu_label_235));
        txtAddToCalendar.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));

        final TextView btn_close = (TextView) appDetais.findViewById(R.id.btn_close);
        btn_close.setText(TalnonorApplication.getAppContext().getResources().getString(R.string.menu_label_60));
        btn_close.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));
        // Only signals the listener; hiding the panel is left to whoever handles
        // CLOSE_SET_MEETING.
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.sendResponse(CLOSE_SET_MEETING,null);
            }
        });

        btn_setmeet.setText(TalnonorApplication.getAppContext().getResources().getString(R.string.menu_label_236));
        btn_setmeet.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));
        btn_setmeet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent before the connectivity check, so the keyboard signal goes out even when
                // the request is not sent.
                listener.sendResponse(CLOSE_KEYBOARD,null);
                if (isOnline(TalnonorApplication.getAppContext())) {
                    ((extendLayouts)activity).pd = ProgressDialog.show(activity, "", activity.getResources().getString(R.string.menu_label_258), true, false);
                    // Copied into fields so afterMeetingSet can store them after the asynchronous
                    // reply, when this handler has long returned.
                    meetID = textDetailsMeeting.getTag().toString();
                    empID = textDetailsWith.getTag().toString();
                    // Always yields exactly two parts because both values are joined with a single
                    // comma, e.g. "1700000000,1700003600".
                    String times = String.format("%s,%s", item.getStartTimeStamp(), item.getEndTimeStamp());
                    dateParts = times.split(",");

                    try {
                        // metaData is turned into a string and parsed as an int. A non-numeric
                        // value throws, the catch below logs it, and no request is sent.
                        int metaDataUserId = Integer.parseInt(metaData("user_id", 0, TalnonorApplication.getAppContext()).toString());

                        // Request body fields: business id, the device id as customer id, the
                        // chosen employee and meeting type, the type's display name, the slot
                        // bounds in seconds, the user's free text, and the user id as a string.
                        JSONObject parent = new JSONObject();
                        parent.put("bizid", BizProperty.bizGeneralInfoData.getBiz_id());
                        parent.put("custid", getDeviceId());
                        parent.put("emp_id", empID);
                        parent.put("meet_type", meetID);
                        parent.put("meet_name", textDetailsMeeting.getText());
                        parent.put("start_time", dateParts[0]);
                        parent.put("end_time", dateParts[1]);
                        parent.put("custom_text", edittextRequest.getText().toString());
                        parent.put("appid", String.valueOf(metaDataUserId));

                        // getPostStringJson turns the object into the POST body. apiClass then
                        // receives an array of URL, business id and body.
                        String postData = getPostStringJson(parent, true);

                        apiClass api = new apiClass(RESPONSE_SET_MEETING, calendarManager.this, TalnonorApplication.getAppContext());
                        // The server base URL is read from the session value "talnonorUrl" on
                        // every request in this class.
                        String apiURL = String.format("%s/api/set_meeting.php", getSession("talnonorUrl", TalnonorApplication.getAppContext()));
                        api.execute(new String[]{apiURL, BizProperty.bizGeneralInfoData.getBiz_id(), postData});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    // When offline, the user sees an error message and no request or progress
                    // dialog is started.
                    mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
                }
            }
        });
    }
    /**
     * Fills the same panel for one class date and wires its buttons. The booking button sends a
     * GET to user_class.php with the class id, date record id and URL-encoded comments, and the
     * reply arrives as SET_CLASSES_SESSION.
     */
    public void fillSetClass(LinearLayout masterView,PTCalendarClassDate clickedCard){
        final LinearLayout appDetais = (LinearLayout) masterView.findViewById(R.id.appDetais);
        myImageLoader imageLoader = new myImageLoader(activity);

        TextView txtDateDetails = (TextView) appDetais.findViewById(R.id.txtDateDetails);
        TextView txtTimeDetails = (TextView) appDetais.findViewById(R.id.txtTimeDetails);
        textDetailsMeeting = (TextView) appDetais.findViewById(R.id.textDetailsMeeting);
        textDetailsWith = (TextView) appDetais.findViewById(R.id.textDetailsWith);
        edittextRequest = (EditText) appDetais.findViewById(R.id.edittextRequest);
        final TextView btn_setmeet = (TextView) appDetais.findViewById(R.id.btn_setmeet);
        ImageView detailsEmployeePic = (ImageView) appDetais.findViewById(R.id.detailsEmployeePic);
        // Captured first so addToLocalCalendar can read the tick state when the
        // SET_CLASSES_SESSION reply arrives.
        checkBoxSaveLocal = (CheckBox) appDetais.findViewById(R.id.checkBoxSaveLocal);

        // The date is parsed as a long timestamp, while start and end times are shown as the
        // strings the server sent, joined with a dash.
        txtDateDetails.setText(appHelpers.getDateFromTimestamp(Long.valueOf(clickedCard.getDate())));
        txtTimeDetails.setText(String.format("%s-%s",clickedCard.getStartTime(),clickedCard.getEndTime()));
        textDetailsMeeting.setText(clickedCard.getClass_name());
        textDetailsWith.setText(clickedCard.getEmployee_name());
        edittextRequest.setText("");
        // Puts the cursor in the request field so the user can type comments straight away.
        edittextRequest.requestFocus();
        try {
            imageLoader.DisplayImage(clickedCard.getEmployee_pic(),
                    activity, detailsEmployeePic, String.format("bizImages/%s", BizProperty.bizGeneralInfoData.getBiz_id()),
                    100, 100, R.drawable.avatar);
        } catch (Exception e) {
            if (e.getMessage() != null)
                Log.e("error", e.getMessage());
        }

        txtDateDetails.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
        txtTimeDetails.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
        textDetailsMeeting.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
        textDetailsWith.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
        edittextRequest.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));

        GradientDrawable searchBackground = (GradientDrawable) edittextRequest.getBackground();
        searchBackground.setColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color4()));
        searchBackground.setStroke(2, transColor(BizProperty.themeObject.getBiz_theme_color2()));

        TextView textDetailsEvents = (TextView) appDetais.findViewById(R.id.textDetailsEvents);
        // The heading uses a different label from the meeting panel; the remaining labels match
        // fillSetMeeting but are read through the activity's resources.
        textDetailsEvents.setText(activity.getResources().getString(R.string.menu_label_452));
        textDetailsEvents.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));

        TextView textDetailsMeetingLabel = (TextView) appDetais.findViewById(R.id.textDetailsMeetingLabel);
        textDetailsMeetingLabel.setText(String.format("%s:", activity.getResources().getString(R.string.menu_label_400)));
        textDetailsMeetingLabel.setTextColor(transColor(BizProperty.themeObject.getBiz_theme_color2()));

        TextView textDetailsWithLabel = (TextView) appDetais.findViewById(R.id.textDetailsWithLabel);
        textDetailsWithLabel.setText(String.format("%s:", activity.getResources().getString(R.string.menu_label_209)));
        textDetailsWithLabel.setTextColor(transColor(BizProperty.themeObject.getBiz_theme_color2()));


        TextView txtDateDetailsLabel = (TextView) appDetais.findViewById(R.id.txtDateDetailsLabel);
        txtDateDetailsLabel.setText(String.format("%s:", activity.getResources().getString(R.string.menu_label_398)));
        txtDateDetailsLabel.setTextColor(transColor(BizProperty.themeObject.getBiz_theme_color2()));

        TextView txtTimeDetailsLabel = (TextView) appDetais.findViewById(R.id.txtTimeDetailsLabel);
        txtTimeDetailsLabel.setText(String.format("%s:", activity.getResources().getString(R.string.menu_label_399)));
        txtTimeDetailsLabel.setTextColor(transColor(BizProperty.themeObject.getBiz_theme_color2()));

        TextView textSpecReq = (TextView) appDetais.findViewById(R.id.textSpecReq);
        textSpecReq.setText(activity.getResources().getString(R.string.menu_label_219));
        textSpecReq.setTextColor(transColor(BizProperty.themeObject.getBiz_theme_color2()));

        TextView txtAddToCalendar = (TextView) appDetais.findViewById(R.id.txtAddToCalendar);
        txtAddToCalendar.setText(activity.getResources().getString(R.string.menu_label_235));
        txtAddToCalendar.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));

        final TextView btn_close = (TextView) appDetais.findViewById(R.id.btn_close);
        btn_close.setText(activity.getResources().getString(R.string.menu_label_60));
        btn_close.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.sendResponse(CLOSE_SET_MEETING,null);
            }
        });

        btn_setmeet.setText(activity.getResources().getString(R.string.menu_label_236));
        btn_setmeet.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));
        btn_setmeet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.sendResponse(CLOSE_KEYBOARD,null);
                // dateParts is set before the connectivity check, so it is in place when a code
                // "1" reply triggers addToLocalCalendar.
                String times = String.format("%s,%s", clickedCard.getStartTimeStamp(), clickedCard.getEndTimeStamp());
                dateParts = times.split(",");
                if (isOnline(TalnonorApplication.getAppContext())) {
                    ((extendLayouts)activity).showPB(activity.getResources().getString(R.string.menu_label_27));

                    apiClass api = new apiClass(SET_CLASSES_SESSION,calendarManager.this, TalnonorApplication.getAppContext());
                    try {
                    // Only the comments are URL-encoded as UTF-8, e.g. "need mat" becomes
                    // "need+mat". The business, class and date ids are placed in the URL as they
                    // are.
                    String apiURL = String.format("%s/api/user_class.php?action=%s&bizid=%s&classId=%s&dateId=%s&comments=%s", getSession("talnonorUrl", TalnonorApplication.getAppContext()), "setClassesDates", BizProperty.bizGeneralInfoData.getBiz_id(),clickedCard.getClass_id(),clickedCard.getRecordID(),URLEncoder.encode(edittextRequest.getText().toString(),"utf-8"));
                    api.execute(new String[]{apiURL, BizProperty.bizGeneralInfoData.getBiz_id()});
                    }catch (Exception e){

                    }
                }else{
                    mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
                }
            }
        });
    }

    /**
     * Runs after a confirmed booking. It always shows the confirmation message, inserts a device
     * calendar event when the box is ticked and a calendar permission is held, and finally tells
     * the listener to close the panel, passing true.
     */
    private void addToLocalCalendar() {
        boolean saveLocal = checkBoxSaveLocal.isChecked();
        Toast.makeText(activity, activity.getResources().getString(R.string.menu_label_225), Toast.LENGTH_LONG).show();

        if (saveLocal) {
            // Either the read or the write calendar permission passes this gate;
            // addToLocalCalendarDo checks the write permission again before inserting.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                addToLocalCalendarDo();
            }
        }
        // Sent whether or not an event was inserted, so the panel closes after every successful
        // booking.
        listener.sendResponse(CLOSE_SET_MEETING,true);
    }

    private void addToLocalCalendarDo(){
        addToLocalCalendarDo(true);
    }
    /**
     * Converts the booked slot to milliseconds and picks a target calendar from the calendar
     * provider, falling back to id 1 if none qualifies. It then inserts an event titled with the
     * meeting or class name, with alarm enabled, and adds a reminder through setReminder.
     */
    private void addToLocalCalendarDo(boolean goBack) {
        // dateParts hold seconds, so each value is multiplied by 1000 before
        // converLocalTimeToUtcTime, e.g. "1700000000" becomes 1700000000000 ms.
        Long startTime = converLocalTimeToUtcTime(Long.parseLong(dateParts[0]) * 1000);
        Long endTime = converLocalTimeToUtcTime(Long.parseLong(dateParts[1]) * 1000);
        // Used here only to name the columns looked up below; the query itself passes null and so
        // gets every column.
        String projection[] = {"_id", "calendar_displayName", "ownerAccount", "account_name"};
        Uri calendars = Uri.parse("content://com.android.calendar/calendars");

        // No selection is given, so the cursor covers every calendar visible on the device.
        Cursor managedCursor = activity.getContentResolver().query(calendars, null, null, null, null);

        // Zero means no calendar has been chosen yet; the loop keeps only the first match.
        int defaultID = 0;

        // With a null cursor or no rows, nothing is inserted and the method simply returns.
        if (managedCursor != null && managedCursor.getCount() > 0) {
            if (managedCursor.moveToFirst()) {
                String calID;
                String ownerAccount;
                String account_name;
                // Column positions are looked up once, outside the loop, and reused for every row.
                int idCol = managedCursor.getColumnIndex(projection[0]);
                int ownerAccountCol = managedCursor.getColumnIndex(projection[2]);
                int account_nameCol = managedCursor.getColumnIndex(projection[3]);

                do {
                    calID = managedCursor.getString(idCol);
                    ownerAccount = managedCursor.getString(ownerAccountCol);
                    account_name = managedCursor.getString(account_nameCol);

                    // the first calendar owned by its own account becomes the target
                    if (defaultID == 0 && ownerAccount != null && account_name != null) {
                        if (ownerAccount.equals(account_name)) {
                            defaultID = Integer.parseInt(calID);
                        }
                    }
                } while (managedCursor.moveToNext());
                managedCursor.close();
            }

            // This instance is used only to read the device's default time zone id for the event.
            Calendar cal = Calendar.getInstance();

            // When no calendar has an owner account equal to its account name, the event goes to
            // calendar id 1.
            if (defaultID == 0)
                defaultID = 1;

            ContentResolver cr = activity.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.DTSTART, startTime);
            values.put(CalendarContract.Events.DTEND, endTime);
            values.put(CalendarContract.Events.TITLE, textDetailsMeeting.getText().toString());
            // The description puts the employee name on the first line and the user's request text
            // on the second.
            values.put(CalendarContract.Events.DESCRIPTION, String.format("%s\n%s", textDetailsWith.getText(), edittextRequest.getText()));
            values.put(CalendarContract.Events.CALENDAR_ID, defaultID);
            values.put(CalendarContract.Events.HAS_ALARM, 1);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, cal.getTimeZone().getID());
            // The insert happens only with the write permission; without it the method returns
            // silently and the booking is still reported as closed.
            int permissionCheck = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_CALENDAR);

            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
                if (uri != null) {
                    // The provider returns the new event's URI, and its last path segment is the
                    // numeric event id that setReminder needs. setReminder is called with 15.
                    Long eventID = Long.parseLong(uri.getLastPathSegment());
                    setReminder(cr, eventID, 15);
                }
            }
        }
    }
    /**
     * Same as get_events(false): upcoming local events for the current business, starting today.
     */
    public static ArrayList<PTMeetingObject>  get_events(){
        return get_events(false);
    }
    /**
     * Reads tbl_events for the current business. By default it returns rows whose start is at or
     * after startOfDay(), in ascending start order. With forPersonalZone it drops the date filter
     * and returns the five earliest rows by start time.
     */
    public static ArrayList<PTMeetingObject>  get_events(boolean forPersonalZone){
        ArrayList<PTMeetingObject> meetingObjectsArray = new ArrayList<>();
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        Long startOfDay = startOfDay();

        // The business id and day start are formatted straight into the SQL text; both are
        // expected to be numeric.
        String SQL= String.format("SELECT * FROM tbl_events where meet_biz_id=%s and meet_start_timestamp >= %s order by meet_start_timestamp",
                BizProperty.bizGeneralInfoData.getBiz_id(),startOfDay
        );

        if(forPersonalZone){
            SQL =String.format("SELECT * FROM tbl_events where meet_biz_id=%s order by meet_start_timestamp limit 5",
                    BizProperty.bizGeneralInfoData.getBiz_id());
        }
        // With no rows the list is returned empty; otherwise each row is copied column by column
        // into a new PTMeetingObject.
        Cursor dt = db.dbGetRows(SQL);
        if (dt.getCount()> 0) {
            dt.moveToFirst();
            do {
                PTMeetingObject oneEvent =new PTMeetingObject();
                oneEvent.setMeetingId(dt.getString(dt.getColumnIndex("meet_id")));
                oneEvent.setSecondaryId(dt.getString(dt.getColumnIndex("meet_secondary_id")));
                oneEvent.setEmployeId(dt.getString(dt.getColumnIndex("meet_emp_id")));
                oneEvent.setEmployeName(dt.getString(dt.getColumnIndex("meet_emp_name")));
                oneEvent.setMeetingTypeId(dt.getString(dt.getColumnIndex("meet_type_id")));
                oneEvent.setMeetingTypeName(dt.getString(dt.getColumnIndex("meet_type_name")));
                oneEvent.setStartTimeStamp(dt.getString(dt.getColumnIndex("meet_start_timestamp")));
                oneEvent.setEndTimeStamp(dt.getString(dt.getColumnIndex("meet_end_timestamp")));
                oneEvent.setName(dt.getString(dt.getColumnIndex("meet_cust_name")));
                oneEvent.setEmployePic(dt.getString(dt.getColumnIndex("meet_emp_pic")));
                meetingObjectsArray.add(oneEvent);
            } while(dt.moveToNext());
        }
        return meetingObjectsArray;
    }

    /**
     * Converts each array element with getEventFromJson. An element that is not a JSON object is
     * logged and skipped, so the result can be shorter than the input.
     */
    public static  ArrayList<PTMeetingObject> getMeetingList(JSONArray data){
        ArrayList<PTMeetingObject> meetingObjectsArray = new ArrayList<>();

        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject jsEvent = data.getJSONObject(i);
                meetingObjectsArray.add(getEventFromJson(jsEvent));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return meetingObjectsArray;
    }
    /**
     * meet_id, meet_secondary_id and meet_cust_name are optional; the other keys are required. A
     * missing required key stops filling but still returns the object: if meet_type_id is absent,
     * the employee id and name are set, while the type, timestamps and picture stay unset.
     */
    public static PTMeetingObject getEventFromJson(JSONObject data){
        PTMeetingObject oneEvent =new PTMeetingObject();
        try {
            if (data.has("meet_id")){
                oneEvent.setMeetingId(data.getString("meet_id"));
            }
            if (data.has("meet_secondary_id")){
                oneEvent.setSecondaryId(data.getString("meet_secondary_id"));
            }
            oneEvent.setEmployeId(data.getString("meet_emp_id"));
            oneEvent.setEmployeName(data.getString("meet_emp_name"));
            oneEvent.setMeetingTypeId(data.getString("meet_type_id"));
            oneEvent.setMeetingTypeName(data.getString("meet_type_name"));
            oneEvent.setStartTimeStamp(data.getString("meet_start_timestamp"));
            oneEvent.setEndTimeStamp(data.getString("meet_end_timestamp"));
            if (data.has("meet_cust_name")){
                oneEvent.setName(data.getString("meet_cust_name"));
            }
            oneEvent.setEmployePic(data.getString("meet_emp_pic"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return oneEvent;
    }

    /**
     * Code "0" means the booking was accepted. The row is then stored in tbl_events and the device
     * calendar step runs. Any other code shows an error whose text is the string resource named
     * "menu_label_" followed by localized_no.
     */
    private void afterMeetingSet(HashMap<String,Object> responseHash){
        if (!responseHash.get("code").toString().equals("0")) {
            int resId=activity.getResources().getIdentifier("menu_label_"+responseHash.get("localized_no").toString(), "string", activity.getPackageName());
            mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(resId), "error",false);
        } else {
            // save to local db
            dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
            // "insert or replace" overwrites any row with the same meeting id. Ids and timestamps
            // go through sqlEscapeString, which adds its own quotes, while the two names are
            // quoted in the format and have single quotes doubled, e.g. O'Neil becomes 'O''Neil'.
            // meet_secondary_id is always 0 and the customer name empty.
            String SQLupdateString = String.format("insert or replace into tbl_events (meet_id,meet_secondary_id, meet_biz_id, meet_emp_id , meet_emp_name , meet_type_id , meet_type_name , meet_start_timestamp , meet_end_timestamp, meet_cust_name) values (%s,0,%s,%s,'%s',%s,'%s',%s,%s,'%s')",
                    DatabaseUtils.sqlEscapeString(String.valueOf(responseHash.get("meeting_id"))),
                    BizProperty.bizGeneralInfoData.getBiz_id(),
                    DatabaseUtils.sqlEscapeString(String.valueOf(empID)),
                    textDetailsWith.getText().toString().replace("'", "''"),
                    DatabaseUtils.sqlEscapeString(String.valueOf(meetID)),
                    textDetailsMeeting.getText().toString().replace("'", "''"),
                    DatabaseUtils.sqlEscapeString(String.valueOf(dateParts[0])),
                    DatabaseUtils.sqlEscapeString(String.valueOf(dateParts[1])), "");
            db.dbExecuteSQL(SQLupdateString);
            // Runs only after the row is written, and ends by sending CLOSE_SET_MEETING to the
            // listener.
            addToLocalCalendar();
        }
    }

    /**
     * Parses classes without attaching any employee or service lists.
     */
    public static ArrayList<PTCalendarClass> getClassesFromJson(JSONArray jsData){
        return getClassesFromJson(jsData,null,null);
    }
        /**
         * Builds PTCalendarClass objects from the server array. One try block wraps the whole
         * loop, so the first element with a missing required key ends parsing: if the second of
         * three lacks class_name, only the first is returned.
         */
        public static ArrayList<PTCalendarClass> getClassesFromJson(JSONArray jsData,ArrayList<PTEmployee> employees,ArrayList<PTService> services){
        ArrayList<PTCalendarClass> classArray = new ArrayList<>();
        try {
            for (int i = 0; i < jsData.length(); i++) {
                JSONObject jsOneClass = jsData.getJSONObject(i);

                PTCalendarClass oneClass = new PTCalendarClass();

                oneClass.setRecordID(jsOneClass.getString("recordID"));
                oneClass.setClass_name(jsOneClass.getString("class_name"));
                oneClass.setClass_description(jsOneClass.getString("class_description"));
                oneClass.setClass_total_positions(jsOneClass.getInt("class_total_positions"));
                // Only the exact string "1" gives true; any other value gives false.
                oneClass.setBased_on_service(jsOneClass.getString("based_on_service").equals("1"));
                oneClass.setService_id(jsOneClass.getString("service_id"));
                oneClass.setClass_duration(jsOneClass.getString("class_duration"));
                oneClass.setDuration_units(jsOneClass.getString("duration_units"));
                oneClass.setEmployee_id(jsOneClass.getString("employee_id"));
                oneClass.setEmployee_name(jsOneClass.getString("employee_name"));
                oneClass.setEmployee_email(jsOneClass.getString("employee_email"));
                oneClass.setEmployee_pic(jsOneClass.getString("employee_pic"));
                // When class_visible is absent, the visible flag keeps whatever default
                // PTCalendarClass gives it.
                if (jsOneClass.has("class_visible")){
                    oneClass.setVisible(jsOneClass.getString("class_visible").equals("1"));
                }

                // The same employees list object is attached to every class in the result.
                if (employees!=null)
                    oneClass.setEmployees(employees);
                // Dates are parsed after the class fields are set, because getClassDatesFromJson
                // copies the class's id, name, employee and total positions into each date.
                if (jsOneClass.has("dates"))
                oneClass.setDates(
                        getClassDatesFromJson(jsOneClass.getJSONArray("dates"),oneClass));
                if (services!=null)
                    oneClass.setServices(services);


                classArray.add(oneClass);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return classArray;
    }
    /**
     * Builds the bookable dates of one class, copying the class's id, name and employee details
     * onto each date. As in getClassesFromJson, a single try block around the loop means a bad
     * element ends parsing and the dates built so far are returned.
     */
    public static ArrayList<PTCalendarClassDate> getClassDatesFromJson(JSONArray jsData,PTCalendarClass pClass){
        ArrayList<PTCalendarClassDate> classArray = new ArrayList<>();
        try {
            for (int i = 0; i < jsData.length(); i++) {
                JSONObject jsOneClass = jsData.getJSONObject(i);
                PTCalendarClassDate oneClass = new PTCalendarClassDate();
                oneClass.setRecordID(jsOneClass.getString("ccd_id"));
                oneClass.setEmployee_name(pClass.getEmployee_name());
                oneClass.setEmployee_pic(pClass.getEmployee_pic());
                oneClass.setDate(jsOneClass.getString("start_date"));
                oneClass.setStartTime(jsOneClass.getString("start_time"));
                oneClass.setEndTime(jsOneClass.getString("end_time"));
                oneClass.setClass_id(pClass.getRecordID());
                oneClass.setClass_name(pClass.getClass_name());
                oneClass.setStartTimeStamp(jsOneClass.getString("start_timestamp"));
                oneClass.setEndTimeStamp(jsOneClass.getString("end_timestamp"));
                oneClass.setTaken_slots(jsOneClass.getInt("taken_slots"));
                // Places left is total positions minus taken slots, e.g. 12 positions with 9 taken
                // gives 3.
                int places = pClass.getClass_total_positions()-oneClass.getTaken_slots();
                oneClass.setPlacesLeft(places);
                // The customer picture list is optional; without it setCustomers is not called.
                if (jsOneClass.has("customersPics"))
                oneClass.setCustomers(getCustomersFromJson(jsOneClass.getJSONArray("customersPics")));
                classArray.add(oneClass);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return classArray;
    }

    /**
     * Keeps only the "pic" field of each customer entry. A missing key ends the loop and returns
     * the customers built so far.
     */
    public static ArrayList<PTCustomer> getCustomersFromJson(JSONArray jsData){
        ArrayList<PTCustomer> custArray = new ArrayList<>();
        try {
            for (int i = 0; i < jsData.length(); i++) {
                JSONObject jsOneCustomer = jsData.getJSONObject(i);

                PTCustomer oneCustomer = new PTCustomer();

                oneCustomer.setCust_pic(jsOneCustomer.getString("pic"));

                custArray.add(oneCustomer);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return custArray;
    }
    /**
     * Requests meeting slots for an employee and meeting type from a given date; the reply arrives
     * as RESPONSE_GET_MEETINGS and becomes a list for the listener. The parameters are placed in
     * the URL without encoding.
     */
    public void getMeetingsListFromServer(String workerID,String meetType,String timestamp){
        if (isOnline(TalnonorApplication.getAppContext())) {
            try {
                Calendar cal = Calendar.getInstance();
                // getOffset returns milliseconds for the current instant, daylight saving
                // included, and is divided down to seconds: at UTC+2, 7200000 ms becomes 7200.
                int offset	=	cal.getTimeZone().getOffset(cal.getTimeInMillis())/1000;
                apiClass api = new apiClass(RESPONSE_GET_MEETINGS, calendarManager.this, TalnonorApplication.getAppContext());
                String apiURL = String.format("%s/api/get_meetings_list.php?bizid=%s&emp_id=%s&meet_type=%s&date_from=%s&offset=%s",
                        getSession("talnonorUrl", TalnonorApplication.getAppContext()), BizProperty.bizGeneralInfoData.getBiz_id(),
                        workerID, meetType, timestamp,offset);
                api.execute(new String[]{apiURL, BizProperty.bizGeneralInfoData.getBiz_id()});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Admin requests send MyApp's app id as bizid, not the BizProperty business id used by booking
     * calls, and pass null as apiClass's second parameter.
     */
    public void getEmployeesFromServer() {
        if (isOnline(TalnonorApplication.getAppContext())) {
            apiClass api = new apiClass(GET_EMPLOYEES, calendarManager.this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s", getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "getEmployeesList", ((MyApp)activity).appData.getAppId());
            api.execute(new String[]{apiURL,null});
        } else {
            mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }
    /**
     * Same pattern as getEmployeesFromServer; the reply is forwarded raw as GET_SERVICES.
     */
    public void getServicesFromServer() {
        if (isOnline(TalnonorApplication.getAppContext())) {
            apiClass api = new apiClass(GET_SERVICES, calendarManager.this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s", getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "getServicesList", ((MyApp)activity).appData.getAppId());
            api.execute(new String[]{apiURL,null});
        } else {
            mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Shows MyApp's progress indicator before sending; getJSON's closePB call runs when the reply
     * arrives.
     */
    public void deleteEmployee(String employeeId) {
        if (isOnline(TalnonorApplication.getAppContext())) {
            ((MyApp)activity).showPB("");
            apiClass api = new apiClass(DELETE_EMPLOYEE, calendarManager.this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&employeeid=%s", getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "deleteEmployee", ((MyApp)activity).appData.getAppId(),employeeId);
            api.execute(new String[]{apiURL,null});
        } else {
            mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }
    /**
     * The int service id is formatted into the URL as a decimal number.
     */
    public void deleteService(int serviceId) {
        if (isOnline(TalnonorApplication.getAppContext())) {
            ((MyApp)activity).showPB("");
            apiClass api = new apiClass(DELETE_SERVICE, calendarManager.this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&serviceid=%s", getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "deleteService", ((MyApp)activity).appData.getAppId(),serviceId);
            api.execute(new String[]{apiURL,null});
        } else {
            mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * The active value is sent exactly as given in be_active; the caller chooses its format.
     */
    public void setEmployeeActive(String employeeId,String active) {
        if (isOnline(TalnonorApplication.getAppContext())) {
            apiClass api = new apiClass(ACTIVATE_EMPLOYEE, calendarManager.this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&employeeid=%s&be_active=%s", getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "employeeStatus", ((MyApp)activity).appData.getAppId(),employeeId,active);
            api.execute(new String[]{apiURL,null});
        } else {
            mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }

    }

    /**
     * Same as setEmployeeActive but for a service, sending bmt_active.
     */
    public void setServiceActive(int serviceId,String active) {
        if (isOnline(TalnonorApplication.getAppContext())) {
            apiClass api = new apiClass(ACTIVATE_SERVICE, calendarManager.this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&serviceid=%s&bmt_active=%s", getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "serviceStatus", ((MyApp)activity).appData.getAppId(),serviceId,active);
            api.execute(new String[]{apiURL,null});
        } else {
            mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }

    }

    /**
     * be_id, be_name and be_pic are required, and the other fields are read only when present. The
     * try sits inside the loop, so an element missing a required key is skipped entirely and the
     * rest are still parsed.
     */
    public static  ArrayList<PTEmployee> getEmployees(JSONArray employees){
        ArrayList<PTEmployee> data = new ArrayList<>();
        for (int i = 0; i < employees.length(); i++) {
            try {
                JSONObject groupData = employees.getJSONObject(i);
                PTEmployee employee = new PTEmployee();
                employee.setEmployeeId(groupData.getString("be_id"));
                employee.setName(groupData.getString("be_name"));
                employee.setEmployeePic(groupData.getString("be_pic"));
                if (groupData.has("be_mail"))
                    employee.setEmail(groupData.getString("be_mail"));
                if (groupData.has("be_job"))
                    employee.setPosition(groupData.getString("be_job"));
                if (groupData.has("be_phone"))
                    employee.setPhone(groupData.getString("be_phone"));
                // Only the exact string "1" marks the employee active.
                if (groupData.has("be_active"))
                    employee.setActive(groupData.getString("be_active").equals("1"));
                // Work hours and linked services are handed to the employee as raw JSON arrays,
                // not parsed here.
                if (groupData.has("work_hours"))
                    employee.setWorkHours(groupData.getJSONArray("work_hours"));
                if (groupData.has("services"))
                    employee.setServices(groupData.getJSONArray("services"));
                data.add(employee);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }
    /**
     * bmt_id and bmt_name are required, and every other field is optional. org.json's getInt also
     * accepts numeric strings, e.g. "42" for bmt_id. A failing element is skipped while the loop
     * continues.
     */
    public static  ArrayList<PTService> getServices(JSONArray services){
        ArrayList<PTService> data = new ArrayList<>();
        for (int i = 0; i < services.length(); i++) {
            try {
                JSONObject serviceData = services.getJSONObject(i);
                PTService service = new PTService();
                service.setBmt_id(serviceData.getInt("bmt_id"));
                service.setBmt_name(serviceData.getString("bmt_name"));
                if (serviceData.has("bmt_desc"))
                service.setBmt_desc(serviceData.getString("bmt_desc"));
                if (serviceData.has("bmt_size"))
                service.setBmt_size(serviceData.getInt("bmt_size"));
                if (serviceData.has("bmt_duration"))
                service.setBmt_duration(serviceData.getString("bmt_duration"));
                if (serviceData.has("bmt_mobile_active"))
                service.setBmt_mobile_active(serviceData.getString("bmt_mobile_active").equals("1"));
                if (serviceData.has("bmt_capacity"))
                service.setBmt_capacity(serviceData.getInt("bmt_capacity"));
                if (serviceData.has("bmt_color"))
                service.setBmt_color(serviceData.getString("bmt_color"));
                if (serviceData.has("bmt_active"))
                service.setBmt_active(serviceData.getString("bmt_active").equals("1"));
                if (serviceData.has("employee"))
                service.setEmployee(serviceData.getJSONArray("employee"));

                data.add(service);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Sends one {bmt_id, checked} entry per service, where checked is whether it is linked to the
     * employee, as the form body "data=<json array>". An empty list sends "data=[]". When offline
     * it reports through the listener with code 0 and the no-internet text, not a message on
     * screen.
     */
    public void seveEmployeeServiceServer(String bizId, String employeeId, ArrayList<PTService> services) {
        if (isOnline(TalnonorApplication.getAppContext())) {
            JSONArray dataToSave = new JSONArray();
            if (services.size() > 0) {
                for (int i = 0; i < services.size(); i++) {
                    PTService service = services.get(i);
                    JSONObject oneService = new JSONObject();
                    try {
                        oneService.put("bmt_id", service.getBmt_id());
                        oneService.put("checked", service.isConnected_to_employee());
                        dataToSave.put(oneService);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The JSON text is placed in the form body without URL encoding.
            String postData = String.format("data=%s", dataToSave.toString());
            apiClass api = new apiClass(SAVE_EMPLOYEE_SERVICE, calendarManager.this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&employeeid=%s",
                    getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "saveEmployeeService", bizId, employeeId);
            api.execute(new String[]{apiURL, bizId, postData});
        }else{
            if (listener !=null)
                listener.sendResponse(0,TalnonorApplication.getAppContext().getResources().getString(R.string.no_internet));
        }

    }
    /**
     * Mirror of seveEmployeeServiceServer for one service: each employee becomes {bm_id, checked},
     * where checked is whether that employee is linked to the service.
     */
    public void seveServiceEmployeeServer(String bizId, int serviceId, ArrayList<PTEmployee> employees) {
        if (isOnline(TalnonorApplication.getAppContext())) {
            JSONArray dataToSave = new JSONArray();
            if (employees.size() > 0) {
                for (int i = 0; i < employees.size(); i++) {
                    PTEmployee service = employees.get(i);
                    JSONObject oneService = new JSONObject();
                    try {
                        oneService.put("bm_id", service.getEmployeeId());
                        oneService.put("checked", service.isConnectedToService());
                        dataToSave.put(oneService);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            String postData = String.format("data=%s", dataToSave.toString());
            apiClass api = new apiClass(SAVE_SERVICE_EMPLOYEE, calendarManager.this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&serviceid=%s",
                    getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "saveServiceEmployee", bizId, serviceId);
            api.execute(new String[]{apiURL, bizId, postData});
        }else{
            if (listener !=null)
                listener.sendResponse(0,TalnonorApplication.getAppContext().getResources().getString(R.string.no_internet));
        }

    }

    /**
     * Fetches the admin class list; the reply is forwarded raw as GET_CLASSES for the caller to
     * parse, e.g. with getClassesFromJson.
     */
    public void getClassesFromServer() {
        if (isOnline(TalnonorApplication.getAppContext())) {
            apiClass api = new apiClass(GET_CLASSES, calendarManager.this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s", getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "getClassesList", ((MyApp)activity).appData.getAppId());
            api.execute(new String[]{apiURL,null});
        } else {
            mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Posts a new or edited class date. Unlike the other senders, it does no connectivity check
     * and shows no progress indicator. The URL uses MyApp's app id, while apiClass's second
     * parameter is the BizProperty business id.
     */
    public void addClassDate(String pDate,String pTime,String classID,String duration,String dateID) {
        try {
            JSONObject parent = new JSONObject();
            parent.put("date", pDate);
            parent.put("time", pTime);
            parent.put("class_id", classID);
            parent.put("durtion",duration);
            parent.put("id",dateID);

            String postData = getPostStringJson(parent, true);

            apiClass api = new apiClass(RESPONSE_ADD_DATE, calendarManager.this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s", getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "addClassDate", ((MyApp)activity).appData.getAppId());
            api.execute(new String[]{apiURL, BizProperty.bizGeneralInfoData.getBiz_id(), postData});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    

    /**
     * Deletes one class by id; the raw reply reaches the listener as DELETE_CLASS.
     */
    public void deleteClass(String classId) {
        if (isOnline(TalnonorApplication.getAppContext())) {
            ((MyApp)activity).showPB("");
            apiClass api = new apiClass(DELETE_CLASS, calendarManager.this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&classid=%s", getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "deleteClass", ((MyApp)activity).appData.getAppId(),classId);
            api.execute(new String[]{apiURL,null});
        } else {
            mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }
    /**
     * Deletes one class date by id; the raw reply reaches the listener as DELETE_DATE.
     */
    public void deleteDate(String dateId) {
        if (isOnline(TalnonorApplication.getAppContext())) {
            ((MyApp)activity).showPB("");
            apiClass api = new apiClass(DELETE_DATE, calendarManager.this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&dateid=%s", getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "deleteDate", ((MyApp)activity).appData.getAppId(),dateId);
            api.execute(new String[]{apiURL,null});
        } else {
            mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * status is sent as tostate exactly as given; the raw reply reaches the listener as
     * HIDE_CLASS.
     */
    public void hideClass(String classId,String status) {

        if (isOnline(TalnonorApplication.getAppContext())) {
            ((MyApp)activity).showPB("");
            apiClass api = new apiClass(HIDE_CLASS, calendarManager.this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&classid=%s&tostate=%s", getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "hideClass", ((MyApp)activity).appData.getAppId(),classId,status);
            api.execute(new String[]{apiURL,null});
        } else {
            mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Called by apiClass for every request. It first tries to close the activity's progress
     * indicator, ignoring any failure such as the activity not being an extendLayouts. Each code
     * then has its own independent if, so exactly one branch matches.
     */
    @Override
    public void getJSON(int requestCode, String json) {
        try
        {
            ((extendLayouts)activity).closePB();
        }catch (Exception e){

        }

        // A reply with code 0 is turned into a fixed failure result, code "10" with localized_no
        // "85". afterMeetingSet therefore takes its error branch and shows that message.
        if (requestCode == 0) {
            HashMap<String, Object> responseHash = new HashMap<>();
            responseHash.put("code", "10");
            responseHash.put("meeting_id", "0");
            responseHash.put("localized_no", "85");
            afterMeetingSet(responseHash);
        }

        // Reads code, meeting_id and localized_no from the "result" object. If any is missing, the
        // JSONException is only logged and the listener hears nothing.
        if (requestCode == RESPONSE_SET_MEETING) {
            HashMap<String, Object> responseHash = new HashMap<>();
            try {
                JSONObject jsMain = new JSONObject(json);
                responseHash.put("code", jsMain.getJSONObject("result").getString("code"));
                responseHash.put("meeting_id", jsMain.getJSONObject("result").getString("meeting_id"));
                responseHash.put("localized_no", jsMain.getJSONObject("result").getString("localized_no"));

                afterMeetingSet(responseHash);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A body of "0", or an empty JSON object, yields one placeholder meeting whose employee id
        // is "error". An empty string yields an empty list, and otherwise the "rows" array is
        // parsed. A parse failure still sends the list built so far.
        if (requestCode == RESPONSE_GET_MEETINGS) {
            ArrayList<PTMeetingObject> meetingList = new ArrayList<>();
            if (json.equalsIgnoreCase("0")){
                PTMeetingObject data = new PTMeetingObject();
                data.setEmployeId("error");
                meetingList.add(data);
            }else
            if (!json.equals("")) {
                try {
                    JSONObject jsMain = new JSONObject(json);
                    if (jsMain.length() == 0) {
                        PTMeetingObject data = new PTMeetingObject();
                        data.setEmployeId("error");
                        meetingList.add(data);
                    } else {
                        JSONArray jsMeetingsList = jsMain.getJSONArray("rows");
                         meetingList = getMeetingList(jsMeetingsList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            listener.sendResponse(RESPONSE_GET_MEETINGS,meetingList);
        }
        // Code "1" adds the class to the device calendar, which also sends CLOSE_SET_MEETING, and
        // the parsed object is then forwarded. A reply that is not valid JSON only sends
        // CLOSE_SET_MEETING with null.
        if (requestCode == SET_CLASSES_SESSION) {
            try {
                JSONObject data = new JSONObject(json);
                if (data.getString("code").equals("1"))
                    addToLocalCalendar();
                listener.sendResponse(SET_CLASSES_SESSION,data);
            } catch (JSONException e) {
                listener.sendResponse(CLOSE_SET_MEETING,null);
                e.printStackTrace();
            }
        }
        // From here on each admin reply is forwarded unchanged as its JSON string, and only when a
        // listener is set.
        if(requestCode ==GET_EMPLOYEES){
        if (listener !=null)
            listener.sendResponse(GET_EMPLOYEES,json);
        }

        if(requestCode ==GET_SERVICES){
            if (listener !=null)
                listener.sendResponse(GET_SERVICES,json);
        }

        if(requestCode ==DELETE_EMPLOYEE){
            if (listener !=null)
                listener.sendResponse(DELETE_EMPLOYEE,json);
        }
        if(requestCode ==DELETE_SERVICE){
            if (listener !=null)
                listener.sendResponse(DELETE_SERVICE,json);
        }
        if(requestCode ==ACTIVATE_EMPLOYEE){
            if (listener !=null)
                listener.sendResponse(ACTIVATE_EMPLOYEE,json);
        }
        if(requestCode ==ACTIVATE_SERVICE){
            if (listener !=null)
                listener.sendResponse(ACTIVATE_SERVICE,json);
        }
        if(requestCode ==SAVE_EMPLOYEE_SERVICE){
            if (listener !=null)
                listener.sendResponse(SAVE_EMPLOYEE_SERVICE,json);
        }
        if(requestCode ==SAVE_SERVICE_EMPLOYEE){
            if (listener !=null)
                listener.sendResponse(SAVE_SERVICE_EMPLOYEE,json);
        }
        if(requestCode ==GET_CLASSES){
            if (listener !=null)
                listener.sendResponse(GET_CLASSES,json);
        }
        // The compact form behaves the same as the blocks above: forward the raw JSON only when a
        // listener exists.
        if (requestCode ==DELETE_CLASS && listener !=null)
            listener.sendResponse(DELETE_CLASS,json);
        if (requestCode ==DELETE_DATE && listener !=null)
            listener.sendResponse(DELETE_DATE,json);
        if (requestCode ==HIDE_CLASS && listener !=null)
            listener.sendResponse(HIDE_CLASS,json);
        if (requestCode ==RESPONSE_ADD_DATE && listener !=null)
            listener.sendResponse(RESPONSE_ADD_DATE,json);
    }
}
