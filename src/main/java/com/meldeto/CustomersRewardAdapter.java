package com.meldeto;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTLoyaltyObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

/**
 * Rows of a customer's benefits and loyalty cards (CustomerFragment's benefits and reward cards
 * tabs, CustomerLoyaltyFragment; layout admin_preview_reward_element). A loyalty card
 * (benefit_type "loyaltyCard") shows its stamps ("4/10 stamps") and offers a punch; a benefit
 * shows the day the customer got it and offers to redeem it, or shows redeemLayout ("Redeemed")
 * once redeemed. A tap hands the row, its redeemLayout and its position to the caller, which opens
 * the punch or redeem popup; a redeemed benefit takes no tap.
 */
public class CustomersRewardAdapter extends RecyclerView.Adapter<CustomersRewardAdapter.MyHolder> {

    /**
     * The benefit_type of a loyalty card. Any other value is treated as a benefit.
     */
    private static final String LOYALTY_CARD = "loyaltyCard";

    private final Activity activity;
    private final ArrayList<PTLoyaltyObject> rewardsList;
    private final int layoutID;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;
    private final myImageLoader imageLoader;

    public interface OnItemClickListener {
        void onItemClick(PTLoyaltyObject item, LinearLayout redeemLayout, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PTLoyaltyObject item);
    }

    // The list is kept by reference: the caller removes a full card from it and updates stamps in
    // place, then calls notifyDataSetChanged.
    public CustomersRewardAdapter(Activity pActivity, ArrayList<PTLoyaltyObject> pRewardsList, int pLayoutID,
                                  OnItemClickListener listener, OnItemLongClickListener longListener) {
        this.activity = pActivity;
        this.rewardsList = pRewardsList == null ? new ArrayList<PTLoyaltyObject>() : pRewardsList;
        this.layoutID = pLayoutID;
        this.listener = listener;
        this.longListener = longListener;
        this.imageLoader = new myImageLoader(pActivity);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(activity).inflate(layoutID, parent, false);
        return new MyHolder(convertView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.bindList(rewardsList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return rewardsList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        ImageView rewardImage;
        TextView rewardHeader;
        TextView rewardDescription;
        TextView rewardStatus;
        TextView rewardAction;
        LinearLayout redeemLayout;
        TextView redeemText;

        MyHolder(View itemView) {
            super(itemView);
            rewardImage = (ImageView) itemView.findViewById(R.id.rewardImage);
            rewardHeader = (TextView) itemView.findViewById(R.id.rewardHeader);
            rewardDescription = (TextView) itemView.findViewById(R.id.rewardDescription);
            rewardStatus = (TextView) itemView.findViewById(R.id.rewardStatus);
            rewardAction = (TextView) itemView.findViewById(R.id.rewardAction);
            redeemLayout = (LinearLayout) itemView.findViewById(R.id.redeemLayout);
            redeemText = (TextView) itemView.findViewById(R.id.redeemText);
        }

        void bindList(final PTLoyaltyObject item, final int position) {
            rewardHeader.setText(item.getHeader());
            rewardDescription.setText(item.getDescription());
            rewardDescription.setVisibility(appHelpers.isNullOrEmpty(item.getDescription()) ? View.GONE : View.VISIBLE);
            redeemText.setText(activity.getResources().getString(R.string.redeemed));

            // Final so the click listener keeps the value as of this bind. A loyalty card is never
            // counted as redeemed.
            final boolean redeemed;
            if (LOYALTY_CARD.equals(item.getBenefit_type())) {
                // e.g. stamps "4" of stamp_number "10" reads "4/10 stamps"
                String stamps = appHelpers.isNullOrEmpty(item.getStamps()) ? "0" : item.getStamps();
                rewardStatus.setText(String.format("%s/%s %s", stamps, item.getStamp_number(),
                        activity.getResources().getString(R.string.menu_label_386)));
                rewardAction.setText(activity.getResources().getString(R.string.punch_card));
                redeemed = false;
            } else {
                String date = appHelpers.getFormatedDateSQL(item.getBenefit_date());
                // An empty formatted date leaves the status blank, and the visibility line below
                // then hides it.
                rewardStatus.setText(date.isEmpty() ? "" : String.format("%s %s", activity.getResources().getString(R.string.benefit_given_on), date));
                rewardAction.setText(activity.getResources().getString(R.string.menu_label_432));
                // Only the exact string "1" marks a benefit as redeemed. Anything else, null
                // included, offers redeem.
                redeemed = "1".equals(item.getCustomer_card_redeemed());
            }
            rewardStatus.setVisibility(rewardStatus.getText().length() > 0 ? View.VISIBLE : View.GONE);
            // The "Redeemed" layout and the action are shown one at a time, never both.
            redeemLayout.setVisibility(redeemed ? View.VISIBLE : View.GONE);
            rewardAction.setVisibility(redeemed ? View.GONE : View.VISIBLE);

            // The card's picture is a full address; without one a plain placeholder shows.
            try {
                if (!appHelpers.isNullOrEmpty(item.getImage())) {
                    rewardImage.setTag(item.getImage());
                    // The picture is requested at 150 by 100.
                    imageLoader.DisplayLiveImage(item.getImage(), activity, rewardImage, 150, 100);
                } else {
                    rewardImage.setImageResource(R.drawable.gallery_placeholder);
                }
            } catch (Exception e) {
                if (e.getMessage() != null) Log.e("error", e.getMessage());
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the row's place now, in case rows before it went since it was bound
                    int now = getAdapterPosition();
                    // A redeemed benefit ignores the tap. The row's current place is used if
                    // known, else its place at bind time.
                    if (listener != null && !redeemed)
                        listener.onItemClick(item, redeemLayout, now == RecyclerView.NO_POSITION ? position : now);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longListener != null)
                        longListener.onItemLongClick(item);
                    // The long press is consumed only when someone listens for it.
                    return longListener != null;
                }
            });
        }
    }
}
