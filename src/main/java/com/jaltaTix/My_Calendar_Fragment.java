/*
 * Shows the customer's meetings for one business as a list backed by a local events table.
 * onCreateView sets up the screen. When online, fillInfo configures the floating add-meeting
 * button and starts getData, which fetches meetings on a worker thread and posts a message code to
 * mainHandler. On code 2 the handler writes each returned meeting into tbl_events, deletes this
 * business's rows that were not returned, and rebuilds the list from calendarManager. Code 1
 * (offline) rebuilds from what is already stored, and code 0 shows the error and leaves.
 * responseLevel and apiError are written on the worker thread and read on the handler's thread.
 */
package com.jaltaTix;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldeto.EventsAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTMeetingObject;
import com.models.calendarManager;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import user.userData;

public class My_Calendar_Fragment extends extendBaseFragment {
    /**
     * Created while the fragment is constructed, so the Handler is bound to the Looper of that
     * thread; worker threads post only the codes 0, 1 and 2 to it.
     */
    private final mainHandler handler = new mainHandler(this);

    myImageLoader imageLoader;

    /**
     * Raw meeting response, where each entry's "event_data" key holds one meeting as a JSONObject.
     * It is set on the worker thread in getData and read by the handler after code 2.
     */
    ArrayList<HashMap<String,Object>> responseLevel = new ArrayList<>();

    RecyclerView  list;
    LinearLayout  imageLayout;

    /**
     * Replaced with a new adapter on every fillList call rather than updated in place.
     */
    EventsAdapter adapter   = null;

    final int OpeningReasonAddMeeting = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)  {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout, activity, inflater and db of the base fragment are set here, before fillInfo
        // or any handler code reads them.
        View view = inflater.inflate(R.layout.frame_events, container, false);
        mainLayout = view;
        activity = (Activity) view.getContext();
        myInflater = inflater;
        db = new dbUtils(activity);

        imageLoader = new myImageLoader(activity);

        // The device identifier serves as the customer key when meetings are fetched.
        customerID = userData.deviceID;

        showNested(false);

        list = mainLayout.findViewById(R.id.listBtnList);

        // A zero from checkOnline sends the user back without building the screen.
        // hideTopMenuButtons is undone by showTopMenuButtons in onDetach.
        if (checkOnline() != 0) {
            fillBundele();

            hideTopMenuButtons();

            fillInfo();
        } else {
            ((extendLayouts) getActivity()).globalGoBack(true);
        }

        return view;
    }

    private void fillInfo(){
        setMainLabel(getResources().getString(R.string.menu_label_231));

        TextView textAddEvent = mainLayout.findViewById(R.id.textAddEvent);
        textAddEvent.setText(getResources().getString(R.string.menu_label_208));
        textAddEvent.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        //update floating button icon
        ImageView floatingButtonIcon = getActivity().findViewById(R.id.floatingButtonIcon);
        // Loads the theme's calendar icon into the floating button at 50 by 50, tinted with the
        // header colour derived from the theme's first colour.
        imageLoader.DisplaySVG(String.format("%s/templates/%s/calendar.svg",appHelpers.getSession ("themeUrl",activity),BizInfo.BizProperty.themeObject.getBiz_theme_name()), "calendar.svg",floatingButtonIcon,String.format("theme/%s",BizInfo.BizProperty.themeObject.getBiz_theme_name()),appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()),50,50);

        LinearLayout floatingspace =getActivity().findViewById(R.id.floatingspace);
        if(floatingspace != null)
            floatingspace.setVisibility(View.GONE);

        // Admins get no add-meeting button; onResume applies the same check before showing it
        // again.
        if(BizInfo.BizProperty.get_is_admin())
            getActivity().findViewById(R.id.floatingButton).setVisibility(View.GONE);

        floatingButtonIcon.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Connectivity is checked again at click time, since it may have changed
                        // after the screen opened; when offline, the click only shows a toast.
                        if (!appHelpers.isOnline(activity)) {
                            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_230), "error");
                        }else {
                            ((extendLayouts)getActivity()).globalResult=0;
                            // globalResult was cleared just above, so onResume rebuilds the list
                            // only if it finds 1 there on return. The bundle asks for the event
                            // layout in Calendar mode for this module and business.
                            Bundle bundle = new Bundle();
                            bundle.putString("Label",getResources().getString(R.string.menu_label_215));
                            bundle.putString("Layout","event");
                            bundle.putString("ms_view_type","Calendar");
                            bundle.putString("modID",modID);
                            bundle.putString("biz_id",biz_id);
                            bundle.putString("biz_num_mod",biz_num_mod);
                            bundle.putString("biz_mod_mod_name",getResources().getString(R.string.menu_label_215));

                            ((extendLayouts)getActivity()).changeFragment(bundle, true, R.anim.slide_in_left_animation, R.anim.slide_in_left_animation, false);
                        }
                    }
                }
        );
        // The UI and click listener are set up before getData starts the background fetch, whose
        // message can call fillList.
        fillCustData(false);
        getData();
    }

    private void getData(){
        // Network work stays off the main thread and only message codes cross back: 2 after a
        // successful fetch, 1 when offline so that stored meetings are shown, 0 on any exception.
        new Thread(new Runnable() {
            public void run() {
                try {
                    if(appHelpers.isOnline(activity)){
                        responseLevel = appApi.get_cust_meetings(biz_id, customerID,activity);
                        handler.sendEmptyMessage(2);
                    }else{
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e){
                    // This runs on the worker thread, so the string is read from the activity,
                    // which stays valid if the fragment is already detached.
                    apiError = activity.getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }

            }
        }).start();
    }

    private void fillList(){
        // The adapter reads events from calendarManager.get_events(), not from responseLevel, so
        // the list shows whatever is stored locally at this moment. Item taps and long taps do
        // nothing.
        adapter = new EventsAdapter(activity, calendarManager.get_events(), R.layout.event_selector,
                new EventsAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(PTMeetingObject item) {
                    }
                }, new EventsAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(PTMeetingObject item) {

            }
        });

        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The progress indicator is closed only after the adapter is attached, on both the synced
        // and offline paths.
        list.setAdapter(adapter);
        ((extendLayouts)getActivity()).closePB();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {

        super.onResume();
        // The floating button is shown here for non-admins and hidden again in onPause.
        if(!BizInfo.BizProperty.get_is_admin())
            getActivity().findViewById(R.id.floatingButton).setVisibility(View.VISIBLE);

        // If globalResult is 1 on return, the list is rebuilt from stored events and the flag is
        // reset, so later resumes don't repeat the rebuild.
        if(((extendLayouts)getActivity()).globalResult == 1){
            fillList();
            ((extendLayouts)getActivity()).globalResult=0;
        }
    }

    @Override
    public void onPause() {
        // The floating button belongs to the activity, so it is hidden on the way out; onResume
        // shows it again.
        getActivity().findViewById(R.id.floatingButton).setVisibility(View.GONE);
        if (webView != null) {
            try {
                // WebView.onPause is called by reflection on the base fragment's webView and
                // webViewAudio. A failure is only logged, so super.onPause still runs.
                Class.forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(webView, (Object[]) null);

            } catch(Exception e) {
                if (e.getMessage() != null)
                    Log.e("error", e.getMessage());
            }
        }

        if (webViewAudio != null) {
            try {
                Class.forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(webViewAudio, (Object[]) null);

            } catch(Exception e) {
                if (e.getMessage() != null)
                    Log.e("error", e.getMessage());
            }
        }

        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Restores the top menu buttons hidden in onCreateView.
        showTopMenuButtons();
    }

    /**
     * Turns a value into an SQL literal. null or JSONObject.NULL become the bare word null;
     * anything else is wrapped in single quotes with inner quotes doubled, so O'Neil becomes
     * 'O''Neil'.
     */
    private static String sqlValue(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return "null";
        }
        return DatabaseUtils.sqlEscapeString(value.toString());
    }

    // == mainHandler ============================================================
    private static class mainHandler extends Handler {
        /**
         * The class is static and holds only a weak reference, so queued messages don't keep a
         * destroyed fragment alive.
         */
        private final WeakReference<My_Calendar_Fragment> myClassWeakReference;

        public mainHandler(My_Calendar_Fragment myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            My_Calendar_Fragment myClass = myClassWeakReference.get();
            // Every code is ignored once the fragment is collected or has no activity, since each
            // branch touches views or the activity.
            if (myClass != null && myClass.getActivity() != null) {
                // Code 0: close the progress indicator, show apiError as an error toast and leave
                // the screen.
                if(msg.what ==0){
                    ((extendLayouts)myClass.getActivity()).closePB();
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    ((extendLayouts)myClass.getActivity()).globalGoBack(true);
                }

                // Code 1 (offline): show what is already stored, without syncing.
                if(msg.what ==1){
                    myClass.fillList();
                }

                if(msg.what ==2){
                    try{
                        // Collects the escaped id of every returned meeting, so that stale rows
                        // can be deleted after the loop.
                        List <String> list = new ArrayList<>();

                        // The whole response is judged by its first item only: if that item has no
                        // event_data, nothing is stored and the list is not rebuilt. An empty
                        // response means the customer has no meetings.
                        if(!myClass.responseLevel.isEmpty() && myClass.responseLevel.get(0).get("event_data") == null){
                            ((extendLayouts)myClass.getActivity()).closePB();
                        }else{
                            for(int i =0; i< myClass.responseLevel.size(); i++){
                                // If a later item has no event_data, this yields null and keys()
                                // throws, so the catch below leaves the screen.
                                JSONObject oneBizObject = (JSONObject) myClass.responseLevel.get(i).get("event_data");
                                // Copies every field of the meeting into a map. A field that is
                                // absent and read with toString below also ends in the catch.
                                Iterator<?> x = oneBizObject.keys();
                                HashMap<String, Object> oneBiz = new HashMap<>();
                                while (x.hasNext()) {
                                    String key = (String) x.next();
                                    oneBiz.put(key, oneBizObject.get(key));
                                }

                                list.add(sqlValue(oneBiz.get("meet_id").toString()));
                                myClass.apiError= oneBiz.get("meet_id").toString();
                                // With insert or replace, SQLite deletes any row that conflicts
                                // with the new one on a unique key and then inserts. meet_biz_id
                                // comes from this fragment's biz_id, not from the response. The
                                // timestamps pass through String.valueOf, so they are always
                                // stored as quoted text.
                                String SQLupdateString = String.format  ("insert or replace into tbl_events (meet_id,meet_secondary_id, meet_biz_id, meet_emp_id , meet_emp_name , meet_type_id , meet_type_name , meet_start_timestamp , meet_end_timestamp, meet_cust_name,meet_emp_pic) values (%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s)", sqlValue(oneBiz.get("meet_id")), sqlValue(oneBiz.get("meet_secondary_id")), sqlValue(myClass.biz_id), sqlValue(oneBiz.get("meet_emp_id")), sqlValue(oneBiz.get("meet_emp_name").toString()), sqlValue(oneBiz.get("meet_type_id")), sqlValue(oneBiz.get("meet_type_name").toString()), sqlValue(String.valueOf(oneBiz.get("meet_start_timestamp"))), sqlValue(String.valueOf(oneBiz.get("meet_end_timestamp"))), sqlValue(oneBiz.get("meet_cust_name").toString()),sqlValue(oneBiz.get("meet_emp_pic").toString()));
                                myClass.db.dbExecuteSQL(SQLupdateString);
                            }

                            // drop local events the server no longer returns
                            if(list.size()> 0){
                                String existingIDs = appHelpers.join(list,",");
                                // Only rows of this business are removed. For example, ids 5 and 9
                                // give "meet_id not in ('5','9') and meet_biz_id='…'". The list is
                                // guarded so that "not in ()" is never built; with no meetings
                                // every row of this business goes.
                                myClass.db.dbExecuteSQL(String.format("delete from tbl_events where meet_id not in (%s) and meet_biz_id=%s",existingIDs,sqlValue(myClass.biz_id)));
                            } else {
                                myClass.db.dbExecuteSQL("delete from tbl_events where meet_biz_id=?", myClass.biz_id);
                            }
                            // The list is rebuilt only after the table has been written and
                            // pruned, so it shows the synced result.
                            myClass.fillList();
                        }
                    }
                    catch (Exception ex)
                    {
                        ((extendLayouts)myClass.getActivity()).closePB();
                        // Any failure while parsing or storing closes the progress indicator and
                        // leaves the screen.
                        ex.printStackTrace();
                        ((extendLayouts)myClass.getActivity()).globalGoBack(true);
                    }
                }
                super.handleMessage(msg);
            }
        }
    }
}
