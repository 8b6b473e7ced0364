/*
 * Binds the coupons a customer claimed to rows of a caller-given layout. Each holder looks its
 * views up once; bindList then uses the redeem date to pick between the end-date line with the
 * redeem offer and the filled redeemLayout, loads the picture and sets the tap handlers.
 * formatDate turns either date form the server sends into display text. The list is shared with
 * the caller by reference, so its changes show after a notify call.
 */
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

import com.biz.dataManagement.PTCouponObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

/**
 * Rows of the coupons a customer claimed (CustomerFragment's coupons tab, layout
 * admin_preview_reward_element): picture, header and short description; until the coupon is
 * redeemed its end date and the offer to redeem it, then redeemLayout ("Redeemed") and the day it
 * was. A tap on a coupon not yet redeemed hands it and its redeemLayout to the caller, which opens
 * the redeem popup.
 */
public class CustomersCouponAdapter extends RecyclerView.Adapter<CustomersCouponAdapter.MyHolder> {

    private final Activity activity;
    /**
     * Kept by reference; a null list becomes an empty one, so no rows are shown.
     */
    private final ArrayList<PTCouponObject> couponsList;
    private final int layoutID;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;
    private final myImageLoader imageLoader;

    public interface OnItemClickListener {
        /**
         * redeemLayout is the tapped row's own view, so it stays valid only while that holder
         * still shows this item.
         */
        void onItemClick(PTCouponObject item, LinearLayout redeemLayout);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PTCouponObject item);
    }

    public CustomersCouponAdapter(Activity pActivity, ArrayList<PTCouponObject> pCouponsList, int pLayoutID,
                                  OnItemClickListener listener, OnItemLongClickListener longListener) {
        this.activity = pActivity;
        this.couponsList = pCouponsList == null ? new ArrayList<PTCouponObject>() : pCouponsList;
        this.layoutID = pLayoutID;
        this.listener = listener;
        this.longListener = longListener;
        this.imageLoader = new myImageLoader(pActivity);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout must hold every id MyHolder looks up, or bindList throws a
        // NullPointerException on the missing view.
        View convertView = LayoutInflater.from(activity).inflate(layoutID, parent, false);
        return new MyHolder(convertView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.bindList(couponsList.get(position));
    }

    @Override
    public int getItemCount() {
        return couponsList.size();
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

        void bindList(final PTCouponObject item) {
            rewardHeader.setText(item.getHeader());
            rewardDescription.setText(item.getShortDescription());
            rewardDescription.setVisibility(appHelpers.isNullOrEmpty(item.getShortDescription()) ? View.GONE : View.VISIBLE);

            // cou_redeem_date is empty until the coupon is redeemed
            final boolean redeemed = !appHelpers.isNullOrEmpty(item.getRedeemDate());
            if (redeemed) {
                // An unreadable date makes formatDate return empty, so the row falls back to the
                // bare redeemed label.
                String date = formatDate(item.getRedeemDate());
                redeemText.setText(date.isEmpty() ? activity.getResources().getString(R.string.redeemed)
                        : String.format("%s %s", activity.getResources().getString(R.string.menu_label_269), date));
                // Cleared because a recycled row may still carry an end date from a coupon not yet
                // redeemed.
                rewardStatus.setText("");
            } else {
                String endDate = formatDate(item.getDate());
                rewardStatus.setText(endDate.isEmpty() ? "" : String.format("%s %s", activity.getResources().getString(R.string.coupon_valid_until), endDate));
                // Reset even though hidden, so a recycled row does not keep an earlier coupon's
                // redeem date.
                redeemText.setText(activity.getResources().getString(R.string.redeemed));
            }
            rewardAction.setText(activity.getResources().getString(R.string.menu_label_432));
            // Visibility follows the text just set, so a redeemed coupon or one with no end date
            // hides the status line.
            rewardStatus.setVisibility(rewardStatus.getText().length() > 0 ? View.VISIBLE : View.GONE);
            redeemLayout.setVisibility(redeemed ? View.VISIBLE : View.GONE);
            rewardAction.setVisibility(redeemed ? View.GONE : View.VISIBLE);

            try {
                if (!appHelpers.isNullOrEmpty(item.getCouponImageName())) {
                    rewardImage.setTag(item.getCouponImageName());
                    imageLoader.DisplayLiveImage(item.getCouponImageName(), activity, rewardImage, 150, 100);
                } else {
                    // The placeholder also replaces a picture left on a recycled row.
                    rewardImage.setImageResource(R.drawable.gallery_placeholder);
                }
            } catch (Exception e) {
                // A failed image load is only logged; the row still gets its tap handlers below.
                if (e.getMessage() != null) Log.e("error", e.getMessage());
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // redeemed is captured when the row is bound, so taps on redeemed coupons do
                    // nothing until the row is bound again.
                    if (listener != null && !redeemed)
                        listener.onItemClick(item, redeemLayout);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longListener != null)
                        longListener.onItemLongClick(item);
                    // The long press is consumed only when a listener exists; otherwise the view's
                    // default handling goes on.
                    return longListener != null;
                }
            });
        }
    }

    /** A date the server sends as epoch seconds or as SQL date(-time), in the country's format. */
    private static String formatDate(String value) {
        if (appHelpers.isNullOrEmpty(value)) {
            return "";
        }
        String trimmed = value.trim();
        // Nine or more digits alone, such as "1234567890", are taken as epoch seconds; anything
        // shorter or with separators goes to the SQL formatter.
        if (trimmed.matches("\\d{9,}")) {
            return appHelpers.getDateFromTimestamp(Long.parseLong(trimmed));
        }
        return appHelpers.getFormatedDateSQL(trimmed);
    }
}
