/*
 * Shows one customer's loyalty cards on an admin screen and lets the admin punch a card. onCreate
 * takes the customer from the arguments. The header is built from that customer, and the server is
 * then asked for the full customer data. getResponse turns the GET_CUSTOMER_DATA reply into the
 * card list through fillLoyalty. Tapping a card opens a confirmation popup whose OK button sends a
 * punch request. The PUNCH_CARD reply then updates or removes the card that lastItem and
 * lastPosition recorded at tap time.
 */
package com.lormeDex;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldeto.CustomersRewardAdapter;
import com.biz.dataManagement.PTCustomer;
import com.biz.dataManagement.PTCustomerData;
import com.biz.dataManagement.PTLoyaltyObject;
import com.models.customerManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerLoyaltyFragment extends extendAdminFragment implements View.OnClickListener, customerManager.OnTaskComplete {

    PTCustomerData custData;
    /**
     * Read from the "customer_data" argument in onCreate; every later step dereferences it, so the
     * argument must be present.
     */
    PTCustomer customer;
    /**
     * The list given to the adapter; punch replies edit it in place by lastPosition and then
     * notify the adapter.
     */
    private ArrayList<PTLoyaltyObject> loyaltyCardsData;
    CustomersRewardAdapter adapterRewardCards = null;
    private LinearLayout lastRedeemLayout;
    /**
     * Set when a card is tapped and read only when the punch reply arrives, so it must still match
     * the card's place in loyaltyCardsData at that time.
     */
    private int lastPosition = 0;
    private PTLoyaltyObject lastItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        customer = (PTCustomer) getArguments().getSerializable("customer_data");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.admin_preview_cust_loyalty_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        setMainPage();

        return view;
    }


    private void setMainPage() {

        String elementData;

        // Trims the name and turns the escaped quotes \' and \" back into plain quotes, so O\'Neil
        // is shown as O'Neil; a null first name would throw here.
        elementData = customer.getCust_first_name().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");

        TextView txtName = (TextView) view.findViewById(R.id.txtName);
        txtName.setText(elementData);

        TextView txtEmail = (TextView) view.findViewById(R.id.txtEmail);

        // The email is set only when present, so the layout's own text stays for a customer
        // without one.
        if (!appHelpers.isNullOrEmpty(customer.getCust_email())) {
            elementData = customer.getCust_email().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
            txtEmail.setText(elementData);
        }

        ImageView icon = (ImageView) view.findViewById(R.id.imgButton);
        String url_icon;

        try {

            // Picture URL is built as <talnonorUrl>/cust_pic/<biz_id>/<cust_pic>. Any failure here,
            // including a null picture name, is caught so the rest of the page still builds.
            url_icon = appHelpers.returnImageURL(String.format("%s/cust_pic/%s/%s", appHelpers.getSession("talnonorUrl", getActivity()), customer.getBiz_id(), customer.getCust_pic().trim()), customer.getCust_pic().trim());

            imageLoader.DisplayImage(url_icon, getActivity(), icon, String.format("customers/%s", customer.getBiz_id()), 30, 30, R.drawable.avatar);
        } catch (Exception e) {
            e.printStackTrace();
        }


        TextView txtMore = (TextView) view.findViewById(R.id.txtMore);

        // Passes the same customer under "customer_data", the key CustomerFragment is opened with
        // elsewhere and this fragment reads too.
        txtMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                bundle.putSerializable("customer_data", customer);

                ((MyApp) getActivity()).openFragment("CustomerFragment", true, bundle);

            }
        });

        //Get customer from server
        customerManager cm = new customerManager(this);
        // The reply comes back through getResponse with GET_CUSTOMER_DATA, and only then is the
        // card list built.
        cm.getCustomerFromServer(customer.getBiz_id(), customer.getCust_id());

    }

    /**
     * Needs custData to be set, so it runs only from the GET_CUSTOMER_DATA reply. An empty card
     * list hides the RecyclerView and shows the noRewardCards label instead of building an
     * adapter.
     */
    private void fillLoyalty() {

        loyaltyCardsData = custData.getLoyaltyCards();

        if (loyaltyCardsData.size() > 0) {

            adapterRewardCards = new CustomersRewardAdapter(getActivity(), loyaltyCardsData, R.layout.admin_preview_reward_element, new CustomersRewardAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(final PTLoyaltyObject item, LinearLayout redeemLayout, int position) {

                    // Kept in fields because the punch result arrives later in getResponse, which
                    // has no other way to know which card was tapped.
                    lastRedeemLayout = redeemLayout;
                    lastPosition = position;
                    lastItem = item;

                    ((MyApp) getActivity()).openBlackPopup("", true);

                    LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);

                    // With attachToRoot true, inflate returns popupData itself, so the lookups
                    // below search the whole popup container.
                    LinearLayout admin_popup_text = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_punch, popupData, true);

                    LinearLayout cuponCut = (LinearLayout) admin_popup_text.findViewById(R.id.cuponCut);

                    TextView codeLabel = (TextView) admin_popup_text.findViewById(R.id.codeLabel);
                    codeLabel.setText(item.getHeader());

                    GradientDrawable okButton_back = (GradientDrawable) cuponCut.getBackground();
                    // Gives the coupon box a dashed white border of width 3, with dash and gap
                    // lengths of 25 each.
                    okButton_back.setStroke(3, ContextCompat.getColor(getContext(), R.color.white), 25, 25);

                    TextView header = (TextView) admin_popup_text.findViewById(R.id.header);
                    // Shows the count after this punch: with stamps "4" and stamp_number "10" the
                    // question ends in "5/10?". A non-numeric stamps value throws here.
                    header.setText(String.format("%s %s/%s?", getResources().getString(R.string.sure_to_punch), Integer.parseInt(item.getStamps()) + 1, item.getStamp_number()));

                    // The OK button lives in the activity's popup, and its listener is replaced on
                    // every tap, so only the most recently tapped card is punched.
                    ImageView btnOkPopUp = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);

                    btnOkPopUp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // When offline, only an error toast appears and the popup stays open;
                            // no request is sent.
                            if (appHelpers.isOnline(getContext())) {

                                ((MyApp) getActivity()).showPB("");

                                // report to server
                                customerManager cm = new customerManager(CustomerLoyaltyFragment.this);
                                cm.punchLoyalty(((MyApp) getActivity()).appData.getAppId(), item.getCustomer_card_id(),
                                        item.getCard_id(), customer.getCust_id()

                                );
                            } else {
                                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                            }

                        }
                    });
                }
            }, new CustomersRewardAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(PTLoyaltyObject item) {

                }
            });


            RecyclerView list = (RecyclerView) view.findViewById(R.id.listRewardCards);
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(adapterRewardCards);

        } else {
            view.findViewById(R.id.listRewardCards).setVisibility(View.GONE);
            view.findViewById(R.id.noRewardCards).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();


        ((MyApp) getActivity()).setMyAppBackImage(R.drawable.customer_actions_bg);
        ((MyApp) getActivity()).setOuterFragmetUICustomer();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
    }

    @Override
    public void getResponse(int requestCode, Object ob) {

        if (getActivity() == null) return;
        ((MyApp) getActivity()).closePB();

        if (requestCode == GET_CUSTOMER_DATA) {

            custData = (PTCustomerData) ob;
            fillLoyalty();
        }


        try {

            if (requestCode == PUNCH_CARD) {

                // The reply is a JSON object with a "result" code and a "message".
                JSONObject jsMain = new JSONObject(ob.toString());

                // "0" means failure. "2" means the card is now full and is removed. "3" means a
                // new card was started and "message" holds its id. Any other value is a plain
                // punch.
                if (!jsMain.getString("result").equals("0")) {

                    // One more than the stamp count at tap time, for example "4" becomes 5.
                    int stampsNumber = Integer.parseInt(lastItem.getStamps()) + 1;

                    //full punch
                    if (jsMain.getString("result").equals("2")) {

                        // Removes by position, which relies on the list not having changed since
                        // the tap.
                        loyaltyCardsData.remove(lastPosition);
                        adapterRewardCards.notifyDataSetChanged();

                        appHelpers.showSnackBar(view, getResources().getString(R.string.fully_punched));

                    } else if (jsMain.getString("result").equals("3")) {

                        lastItem.setStamps(String.valueOf(stampsNumber));
                        loyaltyCardsData.get(lastPosition).setStamps(String.valueOf(stampsNumber));

                        // The new customer card id from "message" is stored on both copies, so the
                        // next punch on this row uses it.
                        lastItem.setCustomer_card_id(jsMain.getString("message"));
                        loyaltyCardsData.get(lastPosition).setCustomer_card_id(jsMain.getString("message"));

                        adapterRewardCards.notifyDataSetChanged();

                        appHelpers.showSnackBar(view, getResources().getString(R.string.punched_successfully));
                    } else {

                        lastItem.setStamps(String.valueOf(stampsNumber));

                        loyaltyCardsData.get(lastPosition).setStamps(String.valueOf(stampsNumber));

                        adapterRewardCards.notifyDataSetChanged();

                        appHelpers.showSnackBar(view, getResources().getString(R.string.punched_successfully));

                    }

                    ((MyApp) getActivity()).closePopUp();


                } else {

                    // On failure, "message" names a string resource that is looked up by name. An
                    // unknown name gives id 0, and the message text is then shown as it is.
                    int resId = getActivity().getResources().getIdentifier(jsMain.getString("message"), "string", getActivity().getPackageName());
                    String messText = resId != 0 ? getResources().getString(resId) : jsMain.getString("message");
                    appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), messText, "error", false);
                }
            }
        } catch (JSONException e) {
            // A malformed reply is only logged; the popup stays open and the list is unchanged.
            e.printStackTrace();
        }
    }
}
