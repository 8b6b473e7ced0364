/*
 * Shows the customers of one customer group in a list and sends that list back to the server when
 * the save button is pressed. onCreateView reads the group from the fragment arguments and starts
 * a fetch through customerManager. Replies come back to getResponse with a request code: 1 parses
 * the reply as a JSON array and hands it to fillList, 2 confirms the save, and 0 shows the error
 * text. saveGroups sends whatever customersList holds at that moment, and that field stays null
 * until fillList has filled it from a fetch.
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

import com.meldeto.CustomersAdapter;
import com.biz.dataManagement.CustomerGroup;
import com.biz.dataManagement.PTCustomer;
import com.models.customerManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CustomersGroupFragment extends extendAdminFragment implements View.OnClickListener, customerManager.OnTaskComplete {
    /**
     * Request codes that getResponse compares against; a reply with code 0 is handled as an error
     * carrying a message string.
     */
    private static final int GET_GROUP_CUSTOMERS = 1;
    private static final int SAVE_GROUP_CUSTOMERS = 2;
    RecyclerView list;
    ArrayList<PTCustomer> customersList;
    CustomersAdapter adapter = null;
    CustomerGroup group;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_cust_group_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle = this.getArguments();
        // The arguments must carry a serializable CustomerGroup under "group_data", and its id
        // keys both the fetch and the save; with no arguments at all, the bundle access throws a
        // NullPointerException.
        group = (CustomerGroup) bundle.getSerializable("group_data");
        ((MyApp)getActivity()).setInnerFragmetUI(false, true);
        ((MyApp)getActivity()).showFinalLabel(bundle.getString("title"));
        setSpaceHeight();
        ((MyApp)getActivity()).mAdd.setVisible(false);
        ((MyApp)getActivity()).formeSaved = false;
        list = (RecyclerView) view.findViewById(R.id.listBtnList);
        customerManager cm = new customerManager(this);
        // This fragment is the callback, so the customer list arrives later in getResponse under
        // GET_GROUP_CUSTOMERS rather than being returned here.
        cm.getGroupCustomersFromServer(((MyApp)getActivity()).appData.getAppId(), group.getId());
        LinearLayout btn_save_form = (LinearLayout)view.findViewById(R.id.btn_save_form);
        btn_save_form.setOnClickListener( this);
        btn_save_form.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // When the finger is lifted on a button that has no focus, a click is forced;
                // returning false still lets the view run its own touch handling as well.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP && !view.hasFocus()) {
                    view.performClick();
                }
                return false;
            }
        });
        return view;
    }

    /**
     * A null array keeps the previous customersList, which may still be null, yet the adapter is
     * rebuilt and attached either way.
     */
    private void fillList(JSONArray data ){
        if (data != null ) {
            customersList = customerManager.getCustomers(data);
        }
        // Both row listeners are empty, so tapping or long-pressing a customer row does nothing
        // here.
        adapter = new CustomersAdapter(getActivity(),customersList,R.layout.admin_cust_group_element, "customers",new CustomersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PTCustomer item) {
            }
        },new CustomersAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(PTCustomer item) {
            }
        });
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        // Each call to fillList adds one more scroll listener to the same RecyclerView.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A vertical offset of 0 means the list is at its top, so the shade is hidden; any
                // scroll down shows it.
                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    hideShade();
                } else {
                    displayShade();
                }
            }
        });
        ((MyApp)getActivity()).closePB();
    }
    /**
     * Shows a progress indicator and posts customersList under the app id and group id; the reply
     * returns through getResponse as SAVE_GROUP_CUSTOMERS or 0, and both branches close the
     * indicator.
     */
    private void saveGroups(){
        ((MyApp)getActivity()).showPB("");
        customerManager cm = new customerManager(this);
        cm.sevGroupCustomersFromServer(((MyApp)getActivity()).appData.getAppId(), group.getId(),customersList);
    }
    /**
     * Restores the label and the add button that onCreateView hid.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp)getActivity()).hideFinalLabel();
        ((MyApp)getActivity()).mAdd.setVisible(true);
    }
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_save_form){
            // The button stays unclickable until getResponse re-enables it on an error or a save
            // reply, so a second tap cannot start a parallel save.
            v.setClickable(false);
            savedLocal = true;
            saveGroups();
        }
        // The base class handler runs for every click, including the save button, after the save
        // has been started.
        super.onClick(v);
    }
    @Override
    public void getResponse(int requestCode, Object ob){
        // A reply that arrives after the fragment has left its activity is dropped before any UI
        // or cast on getActivity.
        if (getActivity() == null) {
            return;
        }
        ((MyApp)getActivity()).closePB();
        // These checks are separate ifs, not else-ifs; code 0 treats ob as the error text String
        // and makes saving possible again.
        if (requestCode == 0){
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),(String)ob,"error",false);
            view.findViewById(R.id.btn_save_form).setClickable(true);
        }
        if (requestCode == GET_GROUP_CUSTOMERS) {
            try {
                // The reply's string form must be a JSON array; a parse failure is only printed,
                // and the list is left unfilled.
                JSONArray jsMain= new JSONArray(ob.toString());
                fillList( jsMain);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (requestCode == SAVE_GROUP_CUSTOMERS) {
            ((MyApp) getActivity()).formeSaved = true;
            view.findViewById(R.id.btn_save_form).setClickable(true);
            appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved), R.color.white, -16776961);
        }
    }
}
