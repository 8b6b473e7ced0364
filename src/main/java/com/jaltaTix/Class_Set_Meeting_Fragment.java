/*
 * Lists meeting slots for the employee, meeting and selected dates given in the fragment
 * arguments, and lets the user open a booking popup for one slot. onCreateView asks
 * calendarManager for the meetings, and the result comes back through sendResponse with code 4 as
 * a list of PTMeetingObject. searchAppointmentsDo then binds that list to a RecyclerView through
 * AppointmentRAdapter. Tapping an item opens a popup filled by calendarManager.fillSetMeeting,
 * whose close request (code 1) can also navigate back.
 */
package com.jaltaTix;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldeto.AppointmentRAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTCalendarClass;
import com.biz.dataManagement.PTMeetingObject;
import com.models.calendarManager;
import com.talnonor.R;

import devTools.apiClass;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.util.ArrayList;

/**
 * Fragment acting as the calendarManager listener; it also implements the JSON callback but starts
 * no apiClass request.
 */
public class Class_Set_Meeting_Fragment extends extendBaseFragment implements apiClass.OnJsonComplete, calendarManager.OnResponse
{
    boolean expandable = true;

    PTCalendarClass classData;

    static final int SET_CLASSES_SESSION = 5;

    myImageLoader imageLoader;

    private RecyclerView searchResultsList;
    /**
     * Request code of the meeting-list answer; it must match the code calendarManager sends with
     * the list.
     */
    private static final int RESPONSE_GET_MEETINGS = 4;
    /**
     * The last meeting list received; set in sendResponse just before searchAppointmentsDo reads
     * it.
     */
    private ArrayList<PTMeetingObject> responseLevel;
    AppointmentRAdapter adapter = null;
    private static final int CLOSE_SET_MEETING = 1;
    private static final int CLOSE_KEYBOARD = 2;


    private TextView placesLeftTB;
    private TextView placesLastLeft;
    private int currPlacecLeft;
    private TextView placesButtonChoose;

    public Class_Set_Meeting_Fragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.frame_meeting_full, container, false);
        mainLayout = rootView;
        myInflater = inflater;

        activity = (Activity) rootView.getContext();
        db = new dbUtils(getContext());
        showNested(false);
        hideTopMenuButtons();
        hideAppBar();

        // The three argument strings are passed unchanged to the server lookup.
        Bundle bundle = getArguments();
        String emp_id = bundle.getString("emp_id");
        String meet_id = bundle.getString("meet_id");
        String selected_dates = bundle.getString("selected_dates");


        calendarManager calM = new calendarManager(getActivity(), (calendarManager.OnResponse) this);
        // The answer arrives in sendResponse with RESPONSE_GET_MEETINGS, and searchAppointmentsDo
        // closes the progress bar on both of its paths.
        calM.getMeetingsListFromServer(emp_id, meet_id, selected_dates);


        searchResultsList = (RecyclerView) mainLayout.findViewById(R.id.listBtnList);
        ColorDrawable color1 = new ColorDrawable(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        searchResultsList.setNestedScrollingEnabled(false);


        return rootView;

    }



    private void searchAppointmentsDo() {
        // A first entry whose employee id is "error" marks a failed lookup. An empty list is
        // shown as an empty result.
        if (!responseLevel.isEmpty() && responseLevel.get(0).getEmployeId().equals("error")) {
            // the server returned an error entry
            Toast.makeText(getActivity(), getResources().getString(R.string.menu_label_49), Toast.LENGTH_LONG).show();
            ((extendLayouts) getActivity()).closePB();
        } else {
            // Each tap opens the black popup, inflates app_details into popupData and lets
            // calendarManager fill it for the tapped item; long clicks do nothing.
            adapter = new AppointmentRAdapter(activity, responseLevel, R.layout.appointment_selector, new AppointmentRAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(PTMeetingObject item) {
                    ((extendLayouts) getActivity()).openBlackPopup("");
                    // Getting the layout
                    LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);

                    // Filling the layout
                    LinearLayout meeting_popup = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.app_details, popupData, true);

                    calendarManager calM = new calendarManager(getActivity(), (calendarManager.OnResponse) Class_Set_Meeting_Fragment.this);
                    calM.fillSetMeeting(meeting_popup, item);

                }
            }, new AppointmentRAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(PTMeetingObject item) {

                }
            });
            // A new adapter is built on each list answer and replaces any previous one.
            searchResultsList.setAdapter(adapter);
            searchResultsList.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter.notifyDataSetChanged();

            ((extendLayouts) getActivity()).closePB();

        }
    }



    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Undoes the hiding of the top menu buttons and app bar done in onCreateView.
     */
    public void onDetach() {
        super.onDetach();
        // showing top menu buttons
        showTopMenuButtons();
        showAppBar();
    }

    /**
     * Required by apiClass.OnJsonComplete; no request from this fragment uses it.
     */
    public void getJSON(int requestCode, String json) {

    }

    @Override
    public void sendResponse(int requestCode, Object object) {

        if (requestCode == CLOSE_SET_MEETING) {

            // A null result leaves goBack false; any other object must be a Boolean, which the
            // cast unboxes.
            boolean goBack = false;
            if(object != null){
                goBack = (boolean) object;
            }
            InputMethodManager inputManager = (InputMethodManager) getActivity().
                    getSystemService(getActivity().INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // Close popup dialog
            ((extendLayouts)getActivity()).closePopUp();

            // popupOpen is cleared before globalGoBack(true) is called.
            if(goBack)
            {
                ((extendLayouts) getActivity()).popupOpen = false;
                ((extendLayouts) getActivity()).globalGoBack(true);
            }

        }

        // Code 2 only hides the soft keyboard and leaves the popup open.
        if (requestCode == CLOSE_KEYBOARD) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().
                    getSystemService(getActivity().INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }


        if(requestCode == RESPONSE_GET_MEETINGS)
        {
            // list of meetings received from the server
            responseLevel = (ArrayList<PTMeetingObject>) object;
            searchAppointmentsDo();
        }
    }




}
