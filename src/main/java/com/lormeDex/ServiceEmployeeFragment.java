/*
 * Shows the employees attached to one service, which comes in the arguments under "service_data",
 * and saves that employee list to the server. onCreateView reads the service, sets up the title
 * and save button, and fillList binds employeeList to the RecyclerView. The save button disables
 * itself, sets savedLocal and calls saveServiceEmploye. Its reply arrives in sendResponse as
 * request code 0 (error text) or SAVE_SERVICE_EMPLOYEE, and both re-enable the button. A
 * SAVE_SERVICE_EMPLOYEE reply also sets the activity's formeSaved flag, which RewardsFragment
 * reads to decide whether to reload.
 */
package com.lormeDex;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meldeto.ServiceEmployeeAdapter;
import com.biz.dataManagement.PTEmployee;
import com.biz.dataManagement.PTService;
import com.models.calendarManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceEmployeeFragment extends extendAdminFragment implements View.OnClickListener,calendarManager.OnResponse {

    ServiceEmployeeAdapter adapter = null;
    RecyclerView list;

    PTService service;
    /**
     * Matched in sendResponse against the request code the reply arrives with.
     */
    private static final int SAVE_SERVICE_EMPLOYEE = 13;

    ArrayList<PTEmployee> employeeList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_cust_group_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle = getArguments();
        // Requires arguments holding a PTService under "service_data". A missing bundle fails
        // here, and a missing value fails on the next line.
        service = (PTService)bundle.getSerializable("service_data");
        // Whatever getEmployee returns is what the adapter shows and what saveServiceEmploye
        // sends.
        employeeList = service.getEmployee();

        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(bundle.getString("title"));

        setSpaceHeight();
        ((MyApp)getActivity()).mAdd.setVisible(false);

        list = (RecyclerView) view.findViewById(R.id.listBtnList);

        LinearLayout btn_save_form = (LinearLayout) view.findViewById(R.id.btn_save_form);
        btn_save_form.setOnClickListener(this);
        // On ACTION_UP, a button without focus gets performClick. Returning false lets the normal
        // touch handling run as well.
        btn_save_form.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (!v.hasFocus()) {
                        v.performClick();
                    }
                }
                return false;
            }
        });

        fillList();
        return view;
    }


    private void fillList() {

        // Both listeners are empty, so taps and long taps on an employee do nothing on this
        // screen.
        adapter = new ServiceEmployeeAdapter(getActivity(), employeeList,R.layout.admin_cust_group_element, new ServiceEmployeeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PTEmployee item) {

            }
        }, new ServiceEmployeeAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(PTEmployee item) {

            }
        });

        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);

        list.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    hideShade();
                } else {
                    displayShade();
                }
            }
        });

        ((MyApp) getActivity()).closePB();
    }

    /**
     * Sends the app id, the service's bmt_id and employeeList. The progress bar shown here is
     * closed in sendResponse.
     */
    private void saveServiceEmploye(){
        ((MyApp) getActivity()).showPB("");
        calendarManager cm = new calendarManager(getActivity(), this);
        cm.seveServiceEmployeeServer(((MyApp)getActivity()).appData.getAppId(),service.getBmt_id(),employeeList);
    }

    @Override
    public void onDetach() {
        // Makes the activity's add item visible again after onCreateView hid it, and removes the
        // title label.
        super.onDetach();
        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp)getActivity()).mAdd.setVisible(true);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save_form) {
            // Made unclickable to block repeat saves; sendResponse re-enables it for both reply
            // codes it handles.
            v.setClickable(false);
            savedLocal = true;
            saveServiceEmploye();
        }
        // The base class handles the click after this fragment's own save logic.
        super.onClick(v);
    }


    @Override
    public void sendResponse(int requestCode, Object object) {

        // A reply after detaching finds no activity and is dropped.
        if (getActivity() == null) return;
        ((MyApp)getActivity()).closePB();
        // Code 0 carries the error text itself, which is cast to String and shown as is.
        if(requestCode == 0 ){
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                    (String) object, "error",false);
            view.findViewById(R.id.btn_save_form).setClickable(true);
        }

        if(requestCode == SAVE_SERVICE_EMPLOYEE){
            ((MyApp)getActivity()).formeSaved = true;
            view.findViewById(R.id.btn_save_form).setClickable(true);
            try {
                // Malformed JSON prints the trace and shows no message, but the button has already
                // been made clickable again.
                JSONObject data = new JSONObject(object.toString());
                // Code "1" means success. Otherwise "message" names a string resource, and an
                // unknown name gives id 0, in which case the raw message is shown.
                if(data.getString("code").equals("1")){
                    appHelpers.showSnackBar(view,getResources().getString(R.string.forms_saved),R.color.white,Color.BLUE);
                }else{
                    int resid = getActivity().getResources().getIdentifier(data.getString("message"), "string", getActivity().getPackageName());
                    appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),
                            resid != 0 ? getResources().getString(resid) : data.getString("message"), "error",false);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
