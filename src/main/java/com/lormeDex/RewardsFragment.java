/*
 * Shows the admin list of loyalty reward cards and sends the user to an editor screen to add or
 * change one. onCreateView sets up the host activity's title, menu and add item. It then either
 * reuses the cached rewardsList or asks rewardManager for fresh data, whose reply comes back
 * through getResponse. getResponse parses the reply and hands it to fillList, which fills
 * rewardsList, productsList and servicesList and binds them to the RecyclerView. The add and edit
 * paths pass the same three bundle keys, so the editor gets the product and service lists from
 * whichever load last filled them.
 */
package com.lormeDex;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldeto.AdminRewardsAdapter;
import com.biz.dataManagement.PTLoyaltyObject;
import com.biz.dataManagement.PTProductObject;
import com.biz.dataManagement.PTService;
import com.models.calendarManager;
import com.models.rewardManager;
import com.models.shopManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardsFragment extends extendAdminFragment implements View.OnClickListener,rewardManager.OnTaskComplete {

    /**
     * Rebuilt on every fillList call, so each load or reuse replaces the previous adapter.
     */
    AdminRewardsAdapter adapter = null;
    /**
     * Kept while this fragment instance lives, even when its view is recreated, which lets
     * onCreateView skip the server request when it is already set.
     */
    ArrayList<PTLoyaltyObject> rewardsList;
    RecyclerView list;

    ArrayList<PTProductObject> productsList;
    ArrayList<PTService> servicesList;

    /**
     * Compared in getResponse; a reply carrying any other request code is ignored.
     */
    static int GET_REWARDS = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_list_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.loyatlty_cards));
        ((MyApp) getActivity()).hideOptionMenu();
        ((MyApp) getActivity()).showFAB();

        setSpaceHeight();

        ((MyApp) getActivity()).mAdd.setVisible(true);
        Drawable prevIcon = ((MyApp) getActivity()).mAdd.getIcon();
        if (prevIcon != null) {
            // mutate() gives this drawable its own state, so the color filter does not spread to
            // other drawables that share the same constant state; MULTIPLY then tints the icon
            // with the dark admin blue.
            Drawable newIcon = prevIcon.mutate();
            newIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.adminBlueDark), PorterDuff.Mode.MULTIPLY);
            ((MyApp) getActivity()).mAdd.setIcon(newIcon);
        }
        ((MyApp) getActivity()).mAdd.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Add flow: a new card object with id "0" is sent under the same keys the edit
                // flow uses, with the title set to the add string instead of the edit one.
                PTLoyaltyObject item = new PTLoyaltyObject();
                item.setCard_id("0");
                Bundle bundle = new Bundle();
                bundle.putString("title", getActivity().getResources().getString(R.string.add_reward_card));
                bundle.putSerializable("reward_data", item);
                bundle.putSerializable("product_data", productsList);
                bundle.putSerializable("serviec_data", servicesList);
                ((MyApp) getActivity()).openFragment("RewardFragment", true,bundle);
                // Returning false does not mark the click as consumed by this listener.
                return false;
            }
        });
        list = (RecyclerView) view.findViewById(R.id.listBtnList);

        // A cached list is shown again with fillList(null) only while the activity's formeSaved
        // flag is false. On the first visit (rewardsList null), or after another screen has set
        // formeSaved, the data is reloaded from the server.
        if(rewardsList != null && !((MyApp) getActivity()).formeSaved){
            fillList(null);
        }else{
            ((MyApp) getActivity()).showPB("");
            // The fragment is passed as the OnTaskComplete callback, so the reply arrives in
            // getResponse.
            rewardManager gm = new rewardManager(getActivity(),this);
            gm.getRewardsFromServer();
        }

        return view;
    }



    /**
     * With null data the current lists are only rebound. With a reply, the "data", "products" and
     * "services" arrays are parsed into the three lists first.
     */
    private void fillList(JSONObject data){

        if(data != null){
            // The three assignments run in order, and an exception skips the rest. For example, a
            // reply with no "services" key replaces rewardsList and productsList but keeps the
            // previous servicesList.
            try {
                rewardsList = rewardManager.getRewardsFromJson(data.getJSONArray("data"));
                productsList = shopManager.getProductsFromJson(data.getJSONArray("products"));
                servicesList = calendarManager.getServices(data.getJSONArray("services"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The adapter reports through position: -1 after a deletion, -2 with an error message
        // name, and any other value for an edit tap on item.
        adapter = new AdminRewardsAdapter(getActivity(), rewardsList,
                R.layout.rewards_admin_selector,new AdminRewardsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PTLoyaltyObject item,int position,String message) {

                // After a deletion the empty-state label is checked again, and a snackbar confirms
                // the removal.
                if(position == -1 ){
                    displayNoListData();
                    appHelpers.showSnackBar(view,getResources().getString(R.string.reward_deleted));

                }else if (position == -2){

                    // getIdentifier returns 0 for an unknown name, and the name itself is then shown.
                    int resid = getActivity().getResources().getIdentifier(message, "string", getActivity().getPackageName());
                    appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),
                            resid != 0 ? getResources().getString(resid) : message, "error",false);


                }else{
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getResources().getString(R.string.edit_reward_card));
                    bundle.putSerializable("reward_data", item);
                    bundle.putSerializable("product_data", productsList);
                    bundle.putSerializable("serviec_data", servicesList);

                    ((MyApp) getActivity()).openFragment("RewardFragment", true, bundle);
                }
            }
        });

        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setNestedScrollingEnabled(false);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // An offset of 0 means the list is at its top, so the shade under the header is
                // hidden; any scroll away from the top shows it.
                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    hideShade();
                } else {
                    displayShade();
                }
            }
        });

        // Runs after binding so the empty-state label matches rewardsList. The progress bar is
        // closed here on both the reuse and the reload path.
        displayNoListData();
        ((MyApp) getActivity()).closePB();

    }

    /**
     * The label is looked up in the activity's view hierarchy, not this fragment's view. A null
     * rewardsList throws inside the try and leaves the label as it was.
     */
    private void displayNoListData() {
        try {
            if (rewardsList.size() == 0) {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                ((TextView) getActivity().findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.noloyaltyyet));
            } else {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Undoes what onCreateView set on the activity: hides the title label, brings back the
        // option menu and hides the add item.
        super.onDetach();
        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).showOptionMenu();
        ((MyApp) getActivity()).mAdd.setVisible(false);
    }


    @Override
    public void getResponse(int requestCode, Object response) {
        // The reply can arrive after the fragment has detached; getActivity() is then null and the
        // reply is dropped.
        if (getActivity() == null) {
            return;
        }
        ((MyApp) getActivity()).closePB();
        if(requestCode == GET_REWARDS ){
            try {
                // Malformed JSON prints the trace and skips fillList, so the progress bar is
                // closed but the list stays as it was.
                JSONObject jsMain = new JSONObject(response.toString());
                fillList(jsMain);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
