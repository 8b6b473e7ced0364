/*
 * Loads, shows and saves the customers attached to one class date. onCreateView reads "date_data"
 * and "title" from the arguments, sets the activity's chrome and asks the server for that date's
 * customers. The GET_DATE_CUSTOMERS reply is parsed into a JSON array and shown by fillList. The
 * save button sends customersList back. On success, the same list is passed to the fragment tagged
 * "ClassFragment", which onDetach also calls, so that fragment must still be in the manager.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldeto.CustomersAdapter;
import com.biz.dataManagement.PTCalendarClassDate;
import com.biz.dataManagement.PTCustomer;
import com.models.customerManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CustomersDateFragment extends extendAdminFragment implements View.OnClickListener, customerManager.OnTaskComplete {

    /**
     * Filled from the load reply and handed to the adapter; saveGroups sends this same list, and
     * after a save it is passed to ClassFragment.
     */
    ArrayList<com.biz.dataManagement.PTCustomer> customersList;
    /**
     * Request codes that getResponse matches to tell a load reply from a save reply.
     */
    private static final int GET_DATE_CUSTOMERS = 3;
    private static final int SAVE_DATE_CUSTOMERS = 4;
    PTCalendarClassDate objectDate;
    RecyclerView list;
    CustomersAdapter adapter = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.admin_cust_group_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle = getArguments();
        // The date's record id keys both the load and the save request.
        objectDate = (PTCalendarClassDate) bundle.getSerializable("date_data");

        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(bundle.getString("title"));

        setSpaceHeight();

        ((MyApp) getActivity()).mAdd.setVisible(false);
        ((MyApp) getActivity()).formeSaved = false;

        list = (RecyclerView) view.findViewById(R.id.listBtnList);

        ((MyApp) getActivity()).showPB("");
        customerManager cm = new customerManager(this);
        cm.getDateCustomersFromServer(((MyApp) getActivity()).appData.getAppId(), objectDate.getRecordID());

        LinearLayout btn_save_form = (LinearLayout) view.findViewById(R.id.btn_save_form);
        btn_save_form.setOnClickListener(this);

        // On finger release, a button without focus is clicked directly; returning false lets the
        // view's normal touch handling run as well.
        btn_save_form.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (!view.hasFocus()) {
                        view.performClick();
                    }
                }
                return false;
            }
        });

        return view;
    }

    /**
     * A null argument keeps the current customersList. If that list is also null, the size check
     * throws, the exception is swallowed, and the adapter is built with null.
     */
    private void fillList(JSONArray data) {

        if (data != null) {
            customersList = customerManager.getCustomers(data);
        }

        //show no results label
        try {


            // The empty-state label belongs to the activity, not this view; any failure here is
            // ignored so the list is still built.
            if (customersList.size() == 0) {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                ((TextView) getActivity().findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.no_customers));
            } else {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.GONE);
            }

        } catch (Exception e) {

        }

        // Row taps and long presses do nothing on this screen.
        adapter = new CustomersAdapter(getActivity(), customersList, R.layout.admin_cust_group_element, "customers", new CustomersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final com.biz.dataManagement.PTCustomer item) {
            }
        }, new CustomersAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(com.biz.dataManagement.PTCustomer item) {

            }
        });

        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);

        // Attach a listener to read the scroll position
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The shade is hidden only at the very top, where the offset is 0, and shown once
                // the list scrolls down.
                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    hideShade();
                } else {
                    displayShade();
                }

            }
        });

        ((MyApp) getActivity()).closePB();
    }

    private void saveGroups() {

        ((MyApp) getActivity()).showPB("");

        customerManager cm = new customerManager(this);
        // The class id is sent as well as the date's record id; the reply arrives with
        // SAVE_DATE_CUSTOMERS or request code 0.
        cm.seveDateCustomers(((MyApp) getActivity()).appData.getAppId(), objectDate.getRecordID(), customersList, objectDate.getClass_id());

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Asks ClassFragment to refresh its label when leaving; if no fragment has that tag, this
        // throws.
        ClassFragment Obj = (ClassFragment) getActivity().getSupportFragmentManager().findFragmentByTag("ClassFragment");
        Obj.setLabel();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_save_form) {
            // The button stays disabled until a reply, so repeated taps cannot send several saves;
            // it is re-enabled on error (code 0) or on a successful save.
            v.setClickable(false);
            savedLocal = true;
            saveGroups();
        }

        super.onClick(v);
    }

    @Override
    public void getResponse(int requestCode, Object ob) {

        if (getActivity() == null) return;

        ((MyApp) getActivity()).closePB();

        // Request code 0 carries an error message string in ob, shown as a toast.
        if (requestCode == 0) {
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), (String) ob, "error", false);

            //restore buttons
            view.findViewById(R.id.btn_save_form).setClickable(true);
        }

        //get customers
        if (requestCode == GET_DATE_CUSTOMERS) {

            try {

                // A reply that is not a JSON array is only logged, so no list is built.
                JSONArray jsMain = new JSONArray(ob.toString());

                fillList(jsMain);

            } catch (JSONException e) {
                e.printStackTrace();

            }

        }

        //customers saved
        if (requestCode == SAVE_DATE_CUSTOMERS) {
            ((MyApp) getActivity()).formeSaved = true;

            //restore buttons
            view.findViewById(R.id.btn_save_form).setClickable(true);

            appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved), R.color.white, 0xFF0000FF);
            // The saved list is pushed back to ClassFragment, which must be registered under this
            // tag.
            ClassFragment Obj = (ClassFragment) getActivity().getSupportFragmentManager().findFragmentByTag("ClassFragment");
            Obj.updateConnectedCustomers(customersList);
        }
    }
}
