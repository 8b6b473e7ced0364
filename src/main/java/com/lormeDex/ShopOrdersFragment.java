/*
 * Lists the shop's orders for an admin, lets the admin change an order's fulfilment or payment
 * status through a popup, and opens an order's detail screen. Orders come from shopManager in
 * pages: fillList fills orderCardsData with the first page, and fillListLoadMore appends each
 * further page when the adapter asks for more. Every server reply returns through getResponse,
 * which picks the handler by its request code. A status edit records the order, its list position
 * and the chosen value in fields before the request is sent, and getResponse applies those fields
 * to the list only after the reply arrives.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meldeto.CustomersOrderAdapter;
import com.biz.dataManagement.PTLoyaltyObject;
import com.biz.dataManagement.PTOrderObject;
import com.models.shopManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopOrdersFragment extends extendAdminFragment implements View.OnClickListener  ,shopManager.OnTaskComplete {
    RecyclerView list;

    ArrayList<HashMap<String, Object>> responseLevel = new ArrayList<HashMap<String, Object>>();

    /**
     * Adapter over orderCardsData. It also fires the load-more callback, and its isLoading flag is
     * cleared once a page has been appended.
     */
    CustomersOrderAdapter adapterOrders = null;
    /**
     * Orders shown in the list, in the order the server returns them. While a page is loading, the
     * list ends with a null placeholder for the loading row.
     */
    ArrayList<PTOrderObject> orderCardsData;
    /**
     * The last page parsed by fillListLoadMore; its entries are copied into orderCardsData.
     */
    ArrayList<PTOrderObject> orderCardsDataNew;


    /**
     * Request codes compared with the status passed to getResponse to route each reply.
     */
    static int GET_ORDERS = 13;

    static int LOAD_MORE_ORDERS = 15;


    private int lastPosition = 0; // list position of the edited order
    private PTLoyaltyObject lastItem;
    /**
     * The order whose popup was opened last. getResponse updates it, and the entry at
     * lastPosition, once the server reply arrives.
     */
    private PTOrderObject lastOrder;

    /**
     * Status id and radio button label chosen in the popup. They are stored when OK is pressed and
     * applied to the order only in getResponse.
     */
    private String selectedStatus;
    private String selectedStatusText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.admin_preview_list_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).setInnerFragmetUI(false , true);

        ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.shop_orders));

        ((MyApp) getActivity()).hideOptionMenu();
        ((MyApp) getActivity()).showFAB();
        setSpaceHeight();

        list = (RecyclerView) view.findViewById(R.id.listBtnList);
        // Fetch when nothing is cached or when formeSaved is true; otherwise rebuild the list from
        // the cached orders without a request.
        if (orderCardsData == null || ((MyApp) getActivity()).formeSaved == true ) {

            ((MyApp) getActivity()).showPB("");

            shopManager gm = new shopManager(getActivity(),this);
            // Offset 0 requests the first page.
            gm.getOrdersFromServer(0);

        } else fillList(null);

        return view;
    }

    /**
     * Builds the adapter with its three callbacks and wires up the list. A non-null array is
     * passed to both shopManager helpers and replaces orderCardsData; null reuses the cached list.
     * The method ends by updating the empty-list placeholder and closing the progress bar.
     */
    private void fillList(final JSONArray data) {


        if (data != null) {

            shopManager.fillDataOrderss(data);
            orderCardsData = shopManager.getOrdersListFromJson(data);
        }

        adapterOrders = new CustomersOrderAdapter(getActivity(), orderCardsData,  R.layout.admin_preview_order_element, new CustomersOrderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PTOrderObject order, int potision , String action) {


                // The adapter reports which control was used through action. The three checks are
                // separate ifs, and an unknown action does nothing.
                if (action.equals("edit")){
                    lastPosition = potision;
                    lastOrder = order;

                    ((MyApp) getActivity()).openBlackPopup("", true);

                    LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);

                    // With attachToRoot set to true, inflate returns popupData itself rather than
                    // the inflated child, so admin_popup_text is the whole popup container and the
                    // lookups below search all of it.
                    final LinearLayout   admin_popup_text = (LinearLayout)
                            LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_edit_order, popupData, true);

                    TextView header = (TextView) admin_popup_text.findViewById(R.id.header);
                    // The #order_number# token in the header text is replaced with the order's
                    // long id.
                    header.setText(getResources().getString(R.string.edit_status_header).replace("#order_number#" , order.getOrderLongID()));

                    final RadioGroup radioGroupBox   = (RadioGroup) admin_popup_text.findViewById(R.id.radioGroupBox);


                    // order statuses are 1-based, radio buttons 0-based
                    RadioButton r = (RadioButton) radioGroupBox.getChildAt(Integer.parseInt(order.getOrderStatus()) - 1);
                    // Pre-selects the order's current status: status "3" checks child 2, which is
                    // the third button.
                    r.setChecked(true);

                    // The OK button belongs to the activity's popup frame, not to the inflated
                    // layout. Setting its listener each time replaces the previous one, so OK
                    // always acts on the order from the latest popup.
                    final ImageView btnOkPopUp = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);
                    btnOkPopUp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // When offline, only an error message is shown; no request is sent and
                            // the popup stays open.
                            if (appHelpers.isOnline(getContext())) {

                                // Maps the checked button's id back to its index among
                                // radioGroupBox's children, then adds 1 to return to the 1-based
                                // status: the third button, at index 2, sends "3".
                                int selectedId = radioGroupBox.indexOfChild(admin_popup_text.findViewById(radioGroupBox.getCheckedRadioButtonId()));

                                String status = String.valueOf(selectedId + 1);
                                selectedStatus = status;

                                RadioButton r = (RadioButton) radioGroupBox.getChildAt(selectedId);
                                selectedStatusText = r.getText().toString();

                                ((MyApp) getActivity()).showPB("");
                                // This manager is built with the fragment alone and reports back
                                // through getResponse.
                                shopManager sm = new shopManager(ShopOrdersFragment.this);
                                sm.setOrderStatus(((MyApp) getActivity()).appData.getAppId() , order.getOrderServerID(), status);

                            } else {
                                appHelpers.mess(getActivity() ,
                                        (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id) ,
                                        getResources().getString(R.string.no_internet) , "error");
                            }


                        }
                    });


                }
                if (action.equals("payment_edit")){
                    lastPosition = potision;
                    lastOrder = order;

                    ((MyApp) getActivity()).openBlackPopup("", true);

                    LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);

                    final LinearLayout   admin_popup_text = (LinearLayout)
                            LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_edit_paid, popupData, true);

                    TextView header = (TextView) admin_popup_text.findViewById(R.id.header);
                    header.setText(getResources().getString(R.string.edit_payment_status_header).replace("#order_number#" , order.getOrderLongID()));

                    final RadioGroup radioGroupBox   = (RadioGroup) admin_popup_text.findViewById(R.id.radioGroupBox);


                    // Unlike order statuses, payment status ids are used directly as 0-based
                    // indexes: payment id "0" checks the first button.
                    RadioButton r = (RadioButton) radioGroupBox.getChildAt(Integer.parseInt(order.getPaymentStatusId()));
                    r.setChecked(true);

                    final ImageView btnOkPopUp = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);
                    btnOkPopUp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (appHelpers.isOnline(getContext())) {

                                // The checked button's index is sent with no offset, so the second
                                // button sends "1".
                                int selectedId = radioGroupBox.indexOfChild(admin_popup_text.findViewById(radioGroupBox.getCheckedRadioButtonId()));

                                String status = String.valueOf(selectedId);
                                selectedStatus = status;

                                RadioButton r = (RadioButton) radioGroupBox.getChildAt(selectedId);
                                selectedStatusText = r.getText().toString();

                                ((MyApp) getActivity()).showPB("");
                                shopManager sm = new shopManager(ShopOrdersFragment.this);
                                sm.setOrderPaymentStatus(((MyApp) getActivity()).appData.getAppId() , order.getOrderServerID(), status);

                            } else {
                                appHelpers.mess(getActivity() ,
                                        (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id) ,
                                        getResources().getString(R.string.no_internet) , "error");
                            }


                        }
                    });


                }
                if (action.equals("details")) { //show order page

                    ((MyApp) getActivity()).showFinalLabel(String.format("%s %s", getResources().getString(R.string.menu_label_375), order.getOrderLongID()));

                    // The title is set first. Then Order_info_Fragment opens with a bundle that
                    // carries the app id, the module count, a title built from the label and the
                    // order's long id, and the order object itself under order_data.
                    Bundle b1 = new Bundle();
                    b1.putString("Label", "");
                    b1.putString("Layout", "order");
                    b1.putString("ms_view_type","Order_info");
                    b1.putString("modID", "9");
                    b1.putString("biz_id", ((MyApp) getActivity()).appData.getAppId());
                    b1.putString("biz_num_mod", ((MyApp) getActivity()).appData.getNumberOfModules());
                    b1.putString("biz_mod_mod_name", String.format("%s %s",getResources().getString(R.string.menu_label_375), order.getOrderLongID()));
                    b1.putSerializable("order_data", order);
                    b1.putString("payment_status", "1");
                    ((MyApp) getActivity()).openFragment("Order_info_Fragment", true , b1);

                }


            }
        }, new CustomersOrderAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(PTOrderObject item) {

            }
        }, list, new CustomersOrderAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // null entry shows the loading row
                orderCardsData.add(null);
                // After the placeholder is added, its index is size - 1, so this notifies exactly
                // that row.
                adapterOrders.notifyItemInserted(orderCardsData.size() - 1);

                shopManager gm = new shopManager(getActivity(),ShopOrdersFragment.this);
                // The offset equals the number of real orders. With 20 orders loaded, the
                // placeholder brings the size to 21, so the request asks for orders starting at
                // 20, with code LOAD_MORE_ORDERS.
                gm.getOrdersFromServer(orderCardsData.size() - 1 , LOAD_MORE_ORDERS);

            }
        });

        adapterOrders.fromOrders = true;
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapterOrders);

        list.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                // A zero vertical offset means the list is at its top, so the shade is hidden; any
                // scroll away from the top shows it.
                if (recyclerView.computeVerticalScrollOffset() == 0){
                    hideShade();
                }else {
                    displayShade();
                }


            }
        });

        // Called after the adapter is attached, so the placeholder reflects the freshly set
        // orderCardsData.
        displayNoListData();

        ((MyApp) getActivity()).closePB();
    }

    /**
     * Finishes a load-more round. The trailing null placeholder is removed first: with 21 entries
     * it sits at index 20, and after removal the size is 20, so notifyItemRemoved(size) reports
     * that same index. New orders are then appended, and isLoading is cleared so the adapter can
     * request the next page.
     */
    private void fillListLoadMore(final JSONArray data) {

        // drop the loading row
        orderCardsData.remove(orderCardsData.size() - 1);
        adapterOrders.notifyItemRemoved(orderCardsData.size());

        if (data != null) {


            orderCardsDataNew = shopManager.getOrdersListFromJson(data);

            for (PTOrderObject newOrder : orderCardsDataNew) {
                orderCardsData.add(newOrder);
            }


            // notifyDataSetChanged rebinds every row, not only the appended range.
            adapterOrders.notifyDataSetChanged();
            adapterOrders.isLoading = false ;

        }


    }

    /**
     * Shows the noSearchResult view with its text when there are no orders, and hides it
     * otherwise. Any exception, such as the view not being found in the activity, is caught and
     * ignored, and the view stays unchanged.
     */
    private void displayNoListData(){
        try {
            if (orderCardsData.size() == 0) {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                ((TextView) getActivity().findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.menu_label_376));

            } else {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.GONE);
            }

        } catch (Exception e){

        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).showOptionMenu();

    }


    /**
     * Routes each reply by STATUS_RESPONSE. The checks are separate ifs, and a code that matches
     * none of them is ignored.
     */
    @Override
    public void getResponse(int STATUS_RESPONSE, Object response) {
            if (STATUS_RESPONSE ==  GET_ORDERS) {

                try {
                    // A reply that is not a JSON array is logged and dropped, and the list stays
                    // as it was.
                    JSONArray jsMain = new JSONArray(response.toString());
                    fillList(jsMain);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        if (STATUS_RESPONSE ==  LOAD_MORE_ORDERS) {

            try {
                // On a parse failure fillListLoadMore is not called, so the loading placeholder
                // stays at the end of the list.
                JSONArray jsMain = new JSONArray(response.toString());
                fillListLoadMore(jsMain);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
            if (STATUS_RESPONSE ==  EDIT_ORDER) {
                ((MyApp) getActivity()).closePopUp();

                // The status edit applies the stored selection without reading the response body.
                // Both lastOrder and the list entry at lastPosition get the new id and label, and
                // then the list is redrawn.
                lastOrder.setOrderStatus(selectedStatus);
                lastOrder.setOrderStatusName(selectedStatusText);

                orderCardsData.get(lastPosition).setOrderStatus(selectedStatus);
                orderCardsData.get(lastPosition).setOrderStatusName(selectedStatusText);

                adapterOrders.notifyDataSetChanged();
                appHelpers.showSnackBar(view , getResources().getString(R.string.forms_saved));
                ((MyApp) getActivity()).closePB();

        }

        // The popup and progress bar are closed before parsing, so both close whether the change
        // succeeded, failed or came back malformed.
        if (STATUS_RESPONSE ==  EDIT_ORDER_PAYMENT) {
            ((MyApp) getActivity()).closePopUp();
            ((MyApp) getActivity()).closePB();


            try {
                JSONObject jsMain = new JSONObject(response.toString());

                // A result of "1" means the server accepted the change. Only then are the stored
                // id and label applied to lastOrder and to the entry at lastPosition.
                if (jsMain.getString("result").equals("1")){

                    lastOrder.setPaymentStatusId(selectedStatus);
                    lastOrder.setPaymentStatus(selectedStatusText);

                    orderCardsData.get(lastPosition).setPaymentStatusId(selectedStatus);
                    orderCardsData.get(lastPosition).setPaymentStatus(selectedStatusText);

                    adapterOrders.notifyDataSetChanged();
                    appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved));
                }else {
                    // On failure, message may name a string resource. getIdentifier returns 0 when
                    // it does not, and the raw message is shown instead.
                    int resID =  getActivity().getResources().getIdentifier(jsMain.getString("message"), "string",  getActivity().getPackageName());
                    appHelpers.mess(getActivity(),(ViewGroup) view.findViewById(R.id.custom_toast_layout_id),  resID != 0 ? getResources().getString(resID) : jsMain.getString("message"),"error",false);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }


}
