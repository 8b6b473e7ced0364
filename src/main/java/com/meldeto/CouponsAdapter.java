package com.meldeto;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTCouponObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

/**
 * Rows of the coupons list (coupon_row): the coupon picture, its header, short description and
 * price ("Free" for a price of "0") on a card in the theme colours. A tap or a long press hands
 * the row's coupon to the caller.
 */
public class CouponsAdapter extends RecyclerView.Adapter<CouponsAdapter.MyHolder> {

    /**
     * Replaced by the constructor's list, so only the caller's list is ever shown.
     */
    private ArrayList<PTCouponObject> couponsList = new ArrayList<PTCouponObject>();
    private Activity activity;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;
    private myImageLoader imageLoader;

    /** Where the listed coupons come from: 0 from the server, 1 stored on this device. Set by the caller. */
    public int workingOn = 0;

    public interface OnItemClickListener {
        void onItemClick(PTCouponObject item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PTCouponObject item);
    }

    // The list is kept by reference, so the caller's later changes show after notifyDataSetChanged.
    public CouponsAdapter(Activity pActivity, ArrayList<PTCouponObject> pCouponsList, OnItemClickListener listener, OnItemLongClickListener longListener) {
        activity = pActivity;
        couponsList = pCouponsList;
        this.listener = listener;
        this.longListener = longListener;
        // One loader per adapter, tied to the activity, serves every row.
        imageLoader = new myImageLoader(activity);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View convertView = inflater.inflate(R.layout.coupon_row, parent, false);
        return new MyHolder(convertView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.bindList(couponsList.get(position), listener, longListener);
    }

    @Override
    public int getItemCount() {
        return couponsList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        View masterView;
        CardView cardView;
        ImageView couponImage;
        TextView couponHeader;
        TextView couponDescription;
        TextView couponPrice;

        MyHolder(View itemView) {
            super(itemView);
            masterView = itemView;
            cardView = itemView.findViewById(R.id.card_view);
            couponImage = itemView.findViewById(R.id.couponImage);
            couponHeader = itemView.findViewById(R.id.couponHeader);
            couponDescription = itemView.findViewById(R.id.couponShortDescription);
            couponPrice = itemView.findViewById(R.id.couponPrice);
        }

        void bindList(final PTCouponObject item, final OnItemClickListener listener, final OnItemLongClickListener longListener) {
            // Header colour; the description takes it through appHelpers.transColor.
            String color2 = BizInfo.BizProperty.themeObject.getBiz_theme_color2();

            // Only a layout with a card_view gets the theme background; without one the row keeps
            // the layout's own.
            if (cardView != null) {
                cardView.setCardBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
            }

            // The picture is kept in the business's image folder, downloaded once from the server.
            couponImage.setImageDrawable(null);
            // The picture was cleared above, so a recycled row never keeps the previous coupon's
            // picture. A null or blank name loads nothing.
            String image = item.getCouponImageName() != null ? item.getCouponImageName().trim() : "";
            if (!image.equals("")) {
                // Decoded at 300 by 188 and kept under bizImages/<biz_id>.
                imageLoader.DisplayImage(appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), image), image),
                        activity, couponImage, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 188, false);
            }

            // Texts arrive with escaped quotes (\' and \"), which are shown unescaped.
            couponHeader.setText("");
            // Cleared first, so a null header leaves no text from the row's previous coupon.
            if (item.getHeader() != null) {
                // The pattern matches one backslash followed by a quote, so It\'s becomes It's
                // while a lone backslash stays.
                couponHeader.setText(item.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
            }
            couponHeader.setTextColor(Color.parseColor(color2));

            couponDescription.setText("");
            if (item.getShortDescription() != null) {
                couponDescription.setText(item.getShortDescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
            }
            couponDescription.setTextColor(appHelpers.transColor(color2));

            // A price of "0" is a free coupon; any other price is shown with the business currency.
            String price = item.getPrice() != null ? item.getPrice().trim() : "0";
            // After trimming, null, blank and exactly "0" read as free. So " 0 " is free, but
            // "0.00" shows as "0.00 <currency>".
            if (price.equals("0") || price.equals(""))
                couponPrice.setText(activity.getResources().getString(R.string.menu_label_270));
            else
                couponPrice.setText(String.format("%s %s", price, BizInfo.BizProperty.get_ess_currency()));
            couponPrice.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

            // Both listeners are called without a null check, so the caller has to pass both.
            masterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });

            masterView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longListener.onItemLongClick(item);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
    }
}
