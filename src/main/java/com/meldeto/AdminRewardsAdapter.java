/*
 * Shows the reward cards in a RecyclerView for an admin screen and sends delete and show/hide
 * requests for them through rewardManager. Each row's popup menu starts one of these requests.
 * Before calling the manager, the adapter records the row's item, position and, for show/hide, its
 * overlay layout and menu item. getResponse later reads those records to update the list, the
 * row's views or the listener. The activity is cast to MyApp to show and close a progress
 * indicator around each request, so it must be a MyApp.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeDex.MyApp;
import com.biz.dataManagement.PTLoyaltyObject;
import com.models.rewardManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ParserError", "ParserError"})
public class AdminRewardsAdapter extends RecyclerView.Adapter<AdminRewardsAdapter.MyHolder> implements rewardManager.OnTaskComplete {
    private Activity activity;
    // The constructor replaces this list with the caller's own list object, so the removal after a
    // successful delete also changes the caller's list.
    private ArrayList<PTLoyaltyObject> rewardsList = new ArrayList<PTLoyaltyObject>();
    private myImageLoader imageLoader;
    private int layoutID;
    private final OnItemClickListener listener;
    // These four fields hold one pending request: they are set just before a rewardManager call
    // and read in getResponse. A second request sent before the first reply arrives overwrites
    // them, so the reply then acts on the newer row.
    private PTLoyaltyObject lastItem;
    private int lastPosition;
    private MenuItem lastMenuItem;
    private View lastLayout;
    // getResponse compares its requestCode against these two values to tell a show/hide reply from
    // a delete reply.
    private static final int HIDE_REWARD = 2;
    private static final int DELETE_REWARD = 3;
    LayoutInflater inflater;
    public boolean isScrolling;
    public boolean activitySwitchFlag = false;

    public AdminRewardsAdapter(Activity pActivity, ArrayList<PTLoyaltyObject> pLevelsList, int pLayoutID, OnItemClickListener listener) {
        this.activity = pActivity;
        this.rewardsList = pLevelsList;
        this.layoutID = pLayoutID;
        this.listener = listener;
        imageLoader = new myImageLoader(this.activity);
    }

    @Override
    public MyHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // The inflater is fetched again for every new holder and kept in the field each time.
        inflater = LayoutInflater.from(this.activity);
        View v = inflater.inflate(this.layoutID, parent, false);
        MyHolder myHolder = new AdminRewardsAdapter.MyHolder(v);
        return myHolder;
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        // The position passed on here is the index at bind time. The click listeners in bindList
        // capture it, and it later becomes lastPosition.
        PTLoyaltyObject currentItem = rewardsList.get(position);
        holder.bindList(currentItem, this.listener, position);
    }

    @Override
    public int getItemCount() {
        return rewardsList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView loyaltyDescription, loyaltyType, loyaltyExpired, overlayText;
        ImageView loyaltyImage, textViewOptions, invisibleIcon, expiredIcon, presentImage;
        LinearLayout invisibleLayout;
        View masterView;
        public int pos;

        MyHolder(final View itemView) {
            super(itemView);
            this.masterView = itemView;
            this.loyaltyDescription = (TextView) itemView.findViewById(R.id.couponDescription);
            this.loyaltyType = (TextView) itemView.findViewById(R.id.couponType);
            this.loyaltyExpired = (TextView) itemView.findViewById(R.id.couponExpired);
            this.overlayText = (TextView) itemView.findViewById(R.id.overlayText);
            this.loyaltyImage = (ImageView) itemView.findViewById(R.id.couponImage);
            this.textViewOptions = (ImageView) itemView.findViewById(R.id.textViewOptions);
            this.invisibleIcon = (ImageView) itemView.findViewById(R.id.invisibleIcon);
            this.expiredIcon = (ImageView) itemView.findViewById(R.id.expiredIcon);
            this.presentImage = (ImageView) itemView.findViewById(R.id.presentImage);
            this.invisibleLayout = (LinearLayout) itemView.findViewById(R.id.invisibleLayout);
        }

        /**
         * Most view state is set again on each bind because a recycled holder keeps what its
         * previous row set. A program type other than the three handled below leaves loyaltyType
         * showing the earlier row's text.
         */
        void bindList(final PTLoyaltyObject item, final AdminRewardsAdapter.OnItemClickListener listener, final int position) {
            /*Edit list item*/
            this.masterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, position,"edit");
                }
            });
            this.loyaltyDescription.setText(item.getHeader());
            this.presentImage.setVisibility(View.GONE);
            // With stamp number 10 and reward number 5, "discount" shows "10 + 5%" and "plus"
            // shows "10 + 5". "gift" shows "10 +" and reveals the present image that was hidden
            // just above.
            switch (item.getProgram_type()){
                case "discount":
                    this.loyaltyType.setText(String.format("%s + %s%%", item.getStamp_number(), item.getReward_number()));
                    break;
                case "plus":
                    this.loyaltyType.setText(String.format("%s + %s", item.getStamp_number(), item.getReward_number()));
                    break;
                case "gift":
                    this.loyaltyType.setText(String.format("%s +", item.getStamp_number()));
                    this.presentImage.setVisibility(View.VISIBLE);
                    break;
            }
            // An empty valid_to keeps the "unlimited" text. Otherwise a midnight time part is
            // appended so the value has the full date-time form that getFormatedDateSQL receives.
            String endDate = activity.getResources().getString(R.string.unlimited);
            if (!item.getValid_to().isEmpty()) {
                endDate = appHelpers.getFormatedDateSQL(String.format("%s 00:00:00", item.getValid_to()));
            }
            this.loyaltyExpired.setText(String.format("%s %s", activity.getResources().getString(R.string.expiration), endDate));
            this.loyaltyExpired.setTextColor(ContextCompat.getColor(AdminRewardsAdapter.this.activity, R.color.adminBlack));

            try {
                // The image key is stored as the view's tag before the load starts. An empty key
                // gets the placeholder instead, so a recycled row does not keep an old picture.
                if(!item.getImage().isEmpty()){
                    this.loyaltyImage.setTag(item.getImage());
                    imageLoader.DisplayLiveImage(item.getImage(), AdminRewardsAdapter.this.activity, this.loyaltyImage, 150, 100);
                }else{
                    this.loyaltyImage.setImageResource(R.drawable.gallery_placeholder);
                }
            } catch (Exception e) {
                // Any failure while setting the image is only logged, and only when it carries a
                // message, so binding goes on with the icons and overlay.
                if (e.getMessage() != null) Log.e("error", e.getMessage());
            }
            appHelpers.changePngColor(this.invisibleIcon, ContextCompat.getColor(AdminRewardsAdapter.this.activity, R.color.adminPink));
            appHelpers.changePngColor(this.expiredIcon, ContextCompat.getColor(AdminRewardsAdapter.this.activity, R.color.adminPink));

            // Expiry takes precedence over visibility: an expired card shows the overlay with the
            // expired icon whatever its visible flag says. A visible card hides the overlay, and a
            // hidden one shows it with the invisible icon.
            if (item.isExpired()) {
                this.invisibleLayout.setVisibility(View.VISIBLE);
                this.expiredIcon.setVisibility(View.VISIBLE);
                this.invisibleIcon.setVisibility(View.GONE);
                this.overlayText.setText(AdminRewardsAdapter.this.activity.getResources().getString(R.string.menu_label_122)); // Expired
            } else {
                if (item.isVisible()) {
                    this.invisibleLayout.setVisibility(View.GONE);
                } else {
                    this.expiredIcon.setVisibility(View.GONE);
                    this.invisibleIcon.setVisibility(View.VISIBLE);
                    this.overlayText.setText(AdminRewardsAdapter.this.activity.getResources().getString(R.string.invisible));
                    this.invisibleLayout.setVisibility(View.VISIBLE);
                }
            }

            // The popup is built on each tap, so its labels reflect the item's state at that
            // moment.
            this.textViewOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(AdminRewardsAdapter.this.activity, MyHolder.this.textViewOptions, Gravity.END);
                    popup.inflate(R.menu.reward_actions);
                    // Item 0 of the reward_actions menu is treated as the visibility toggle, and
                    // its title offers the opposite of the current state.
                    if (item.isVisible()) {
                        popup.getMenu().getItem(0).setTitle(AdminRewardsAdapter.this.activity.getResources().getString(R.string.set_invisible));
                    } else {
                        popup.getMenu().getItem(0).setTitle(AdminRewardsAdapter.this.activity.getResources().getString(R.string.set_visible));
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem mItem) {
                            // This manager is used only by the visibility branch. The delete
                            // branch creates its own manager once the dialog is confirmed.
                            final rewardManager cm = new rewardManager(AdminRewardsAdapter.this.activity, AdminRewardsAdapter.this);
                            switch (mItem.getItemId()) {
                                case R.id.menuDelete:
                                    // A reward that still has active customers cannot be deleted:
                                    // an error message is shown and no dialog or request follows.
                                    if (item.getActive_customers() > 0) {
                                        appHelpers.mess(activity, (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.cant_delete_reward), "error", false);
                                    } else {
                                        new AlertDialog.Builder(activity)
                                                .setTitle(activity.getResources().getString(R.string.delete_reward_card))
                                                .setMessage(activity.getResources().getString(R.string.confirm_delete_reward))
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .setPositiveButton(android.R.string.yes,
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                                // The pending request is recorded only when the user
                                                                // confirms, so cancelling the dialog leaves the
                                                                // earlier record untouched.
                                                                lastItem = item;
                                                                lastPosition = position;
                                                                ((MyApp) activity).showPB("");
                                                                rewardManager cm = new rewardManager(activity, AdminRewardsAdapter.this);
                                                                cm.deleteReward(item.getCard_id());
                                                            }
                                                        }
                                                )
                                                .setNegativeButton(android.R.string.no, null).show();
                                    }
                                    break;
                                case R.id.menuVisible:
                                    // Along with the item and position, this row's overlay layout
                                    // and the toggle menu item are kept so the reply can update
                                    // them directly.
                                    lastItem = item;
                                    lastPosition = position;
                                    lastLayout = MyHolder.this.invisibleLayout;
                                    lastMenuItem = popup.getMenu().getItem(0);
                                    ((MyApp) activity).showPB("");
                                    // The value sent is the visibility requested: "0" hides a card
                                    // that is now visible, and "1" shows a hidden one.
                                    cm.hideLoyaltyCard(item.getCard_id(), (item.isVisible() ? "0" : "1"));

                                    break;
                            }
                            // Returning false reports the click as not consumed. Each handled case
                            // has already acted above.
                            return false;
                        }
                    });
                    // The popup's own menu is shown through MenuPopupHelper so that icons are
                    // forced visible and the menu opens at the end edge of the options icon.
                    MenuPopupHelper menuHelper = new MenuPopupHelper(AdminRewardsAdapter.this.activity, (MenuBuilder) popup.getMenu(), MyHolder.this.textViewOptions);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.setGravity(Gravity.END);
                    menuHelper.show();
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(PTLoyaltyObject item, int id, String extra);
    }

    @Override
    public void getResponse(int requestCode, Object ob) {
        // A delete reply with code "1" removes the row at the recorded position and calls the
        // listener with id -1. Any other code passes the server's message with id -2. A reply that
        // is not valid JSON is only printed.
        if (requestCode == DELETE_REWARD){
            ((MyApp) this.activity).closePB();
            try {
                JSONObject jsMain = new JSONObject(ob.toString());
                if (jsMain.getString("code").equals("1")) {
                    this.rewardsList.remove(this.lastPosition);
                    notifyDataSetChanged();
                    this.listener.onItemClick(this.lastItem, -1,"");
                }else{
                    this.listener.onItemClick(this.lastItem, -2, jsMain.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (requestCode == HIDE_REWARD){
            ((MyApp) this.activity).closePB();
            // A hide reply flips the local flag only when the server's code field reports success,
            // so a rejected request leaves the row as it was. The recorded layout and menu item are then
            // updated directly, since they belong to the holder that made the request.
            try {
                JSONObject jsMain = new JSONObject(ob.toString());
                if (jsMain.getString("code").equals("1")) {
                    this.rewardsList.get(this.lastPosition).setVisible(!this.rewardsList.get(this.lastPosition).isVisible());
                    if(this.rewardsList.get(this.lastPosition).isVisible()){
                        this.lastLayout.setVisibility(View.GONE);
                        this.lastMenuItem.setTitle(this.activity.getResources().getString(R.string.set_invisible));
                    }else{
                        this.lastLayout.setVisibility(View.VISIBLE);
                        this.lastMenuItem.setTitle(this.activity.getResources().getString(R.string.set_visible));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The list is refreshed even when the server rejected the request or its reply could
            // not be parsed.
            notifyDataSetChanged();
        }
    }
}
