/*
 * Lists the app's customers for either the members screen or the chat screen, as chosen by the
 * "module" argument. On the first view it requests the customers from the server. The
 * GET_CUSTOMERS reply is saved to the local database through customerManager, then read back
 * filtered by app id, device id and module, and shown. When the view is rebuilt and customersList
 * already exists, the list is shown again without a request. Tapping opens the customer or chat
 * screen, and a long press opens the customer actions screen.
 */
package com.lormeDex;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldeto.CustomersAdapter;
import com.biz.dataManagement.PTCustomer;
import com.models.customerManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

public class CustomersFragment extends extendAdminFragment implements View.OnClickListener, customerManager.OnTaskComplete {

    ArrayList<com.biz.dataManagement.PTCustomer> customersList;
    ArrayList<HashMap<String, Object>> responseLevel = new ArrayList<>();
    RecyclerView list;
    CustomersAdapter adapter = null;
    myImageLoader imageLoader;
    /**
     * "customers" selects the members screen, and any other value selects chat, both for the title
     * and for where a tap leads.
     */
    String module;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        module = bundle.getString("module");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.admin_preview_list_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        // Asks for the phone-call permission only when it is not already granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, PER_PERMISSIONS_PHONE);
        }

        ((MyApp) getActivity()).setInnerFragmetUI(false, true);

        if (module.equals("customers")) {
            ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.members));
        } else {
            ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.chat));
        }
        ((MyApp) getActivity()).hideOptionMenu();

        setSpaceHeight();

        list = (RecyclerView) view.findViewById(R.id.listBtnList);

        // The list outlives the view, so coming back to this fragment reuses it instead of
        // reloading.
        if (customersList == null) {
            ((MyApp) getActivity()).showPB("");
            customerManager cm = new customerManager(this);
            cm.getCustomersFromServer(((MyApp) getActivity()).appData.getAppId(), 0, 1);
        } else {
            fillList(null);
        }
        return view;
    }

    private void fillList(JSONObject data) {

        if (data != null) {

            // Reset before parsing, so a parse failure leaves an empty list rather than the old
            // rows.
            customersList = new ArrayList<>();

            try {

                // Customers are read from rows[0].customer_data; a missing key or empty rows
                // throws and is caught below.
                JSONArray jsonCustomers = data
                        .getJSONArray("rows")
                        .getJSONObject(0)
                        .getJSONArray("customer_data");

                customerManager.saveCustomerToDB(jsonCustomers);

                // The shown list comes from the local database after saving, filtered by app id,
                // device id and module, not straight from the JSON.
                customersList = customerManager.getCustomersList(((MyApp) getActivity()).appData.getAppId(), userData.getDeviceId(), module);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        adapter = new CustomersAdapter(getActivity(), customersList, R.layout.chat_selector, module, new CustomersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final com.biz.dataManagement.PTCustomer item) {

                Bundle bundle = new Bundle();
                bundle.putSerializable("customer_data", item);

                // A tap opens the customer screen in "customers" mode and the chat screen in any
                // other mode.
                if (module.equals("customers")) {
                    ((MyApp) getActivity()).openFragment("CustomerFragment", true, bundle);
                } else {

                    ((MyApp) getActivity()).openFragment("ChatFragment", true, bundle);

                }

            }
        }, new CustomersAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(com.biz.dataManagement.PTCustomer item) {
                // A long press opens the actions screen for that customer, whatever the module.
                Bundle bundle = new Bundle();
                bundle.putSerializable("customer_data", item);
                ((MyApp) getActivity()).openFragment("CustomerActionsFragment", true, bundle);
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

                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    hideShade();
                } else {
                    displayShade();
                }

            }
        });

        ((MyApp) getActivity()).closePB();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDetach() {
        // Restores the label and option menu that onCreateView hid.
        super.onDetach();

        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).showOptionMenu();
    }

    @Override
    public void getResponse(int requestCode, Object ob) {

        if (getActivity() != null) {

            ((MyApp) getActivity()).closePB();

            // Request code 0 carries an error message string, shown as a toast.
            if (requestCode == 0) {
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), (String) ob, "error", false);

            }
            if (requestCode == GET_CUSTOMERS) {

                String json = (String) ob;

                // An empty reply or "0" means there are no customers: the app goes back and says
                // so.
                if (!appHelpers.isNullOrEmpty(json) && !json.equals("0")) {

                    JSONObject jsMain = null;

                    // On a parse failure jsMain stays null, so fillList keeps whatever list is
                    // already there.
                    try {
                        jsMain = new JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    fillList(jsMain);
                } else {

                    ((MyApp) getActivity()).globalGoBack();

                    appHelpers.showSnackBar(view, getResources().getString(R.string.no_customers));
                }
            }
        }
    }
}
