/*
 * Turns each PTCouponObject of the caller's list into one market_coupon_row, reusing rows through
 * a ViewHolder kept in the row's tag so that view lookups and font setup happen once per inflated
 * row. On each call, getView reads the coupon at the position and clears both pictures before
 * loading new ones from the session's base URL. It passes every text through clean, and hides the
 * claim line or the redeem code when its value is empty. The public workingOn field is read on
 * every bind, so changing it takes effect on the next redraw.
 */
package com.market;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.PTCouponObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

/**
 * Rows of the market coupons grid (market_coupon_row): the coupon picture, the business icon and
 * category, the header, short description and claim count. Coupons stored on this device
 * (workingOn 1) also show their redeem code. The list is kept by reference, so the caller's later
 * changes show after notifyDataSetChanged.
 */
public class couponsAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * The empty list set here is replaced in the constructor by whatever list the caller passes.
     */
    private ArrayList<PTCouponObject> couponsList = new ArrayList<>();
    private LayoutInflater inflater;
    private myImageLoader imageLoader;
    /**
     * Loaded once per adapter and applied only when a row is first inflated; recycled rows keep
     * the font they already have.
     */
    private Typeface talnonorFont;

    /** Where the listed coupons come from: 0 from the server, 1 stored on this device. Set by the caller. */
    public int workingOn = 0;

    public couponsAdapter(Activity pActivity, ArrayList<PTCouponObject> pCouponsList) {
        activity = pActivity;
        couponsList = pCouponsList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Typeface.createFromAsset throws a RuntimeException if this font file is missing from the
        // assets, so constructing the adapter would fail.
        talnonorFont = Typeface.createFromAsset(activity.getAssets(), "fonts/avantgargotitctregular.ttf");
        imageLoader = new myImageLoader(activity);
    }

    @Override
    public int getCount() {
        return couponsList.size();
    }

    @Override
    public Object getItem(int position) {
        return couponsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move with the rows whenever the list is reordered
        // or changed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a brand-new row is inflated and wired; a recycled convertView already carries its
        // holder and fonts in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.market_coupon_row, parent, false);
            holder = new ViewHolder();
            holder.couponImage = (ImageView) convertView.findViewById(R.id.marketCouponImage);
            holder.bizIcon = (ImageView) convertView.findViewById(R.id.marketCouponBizIcon);
            holder.header = (TextView) convertView.findViewById(R.id.marketCouponHeader);
            holder.description = (TextView) convertView.findViewById(R.id.marketCouponDescription);
            holder.category = (TextView) convertView.findViewById(R.id.marketCouponCategory);
            holder.claimed = (TextView) convertView.findViewById(R.id.marketCouponClaimed);
            holder.code = (TextView) convertView.findViewById(R.id.marketCouponCode);
            holder.header.setTypeface(talnonorFont);
            holder.description.setTypeface(talnonorFont);
            holder.category.setTypeface(talnonorFont);
            holder.claimed.setTypeface(talnonorFont);
            holder.code.setTypeface(talnonorFont);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PTCouponObject coupon = couponsList.get(position);
        // The base URL is read from the stored session on every bind, so a changed session value
        // shows on the next redraw.
        String baseUrl = appHelpers.getSession("talnonorUrl", activity);

        // Recycled rows drop the previous picture before the new one loads.
        holder.couponImage.setImageDrawable(null);
        String image = clean(coupon.getCouponImageName());
        if (!image.equals("")) {
            String imageURL = appHelpers.returnImageURL(String.format("%s/bizImages/%s", baseUrl, image), image);
            holder.couponImage.setTag(imageURL);
            imageLoader.DisplayImage(imageURL, activity, holder.couponImage, "bizImages", 320, 200);
        }
        holder.bizIcon.setImageDrawable(null);
        String icon = clean(coupon.getIconImageName());
        // An empty or null icon name skips the load, leaving the icon cleared by the line above.
        if (!icon.equals("")) {
            String iconURL = appHelpers.returnImageURL(String.format("%s/icon/%s", baseUrl, icon), icon);
            holder.bizIcon.setTag(iconURL);
            imageLoader.DisplayLiveImage(iconURL, activity, holder.bizIcon, 40, 40);
        }

        holder.header.setText(clean(coupon.getHeader()));
        holder.description.setText(clean(coupon.getShortDescription()));
        holder.category.setText(clean(coupon.getCategoryName()));
        String claims = clean(coupon.getNumberOfClaims());
        // A coupon with no claim count hides the whole line; for example, "12" shows as "12"
        // followed by the label text.
        if (claims.equals("")) {
            holder.claimed.setVisibility(View.GONE);
        } else {
            holder.claimed.setText(String.format("%s %s", claims, activity.getResources().getString(R.string.menu_label_116)));
            holder.claimed.setVisibility(View.VISIBLE);
        }

        // Only a coupon claimed on this device has a code to show.
        String code = clean(coupon.getRedeem_code());
        // Both conditions must hold: with workingOn 0, a coupon that has a code still shows none,
        // and with workingOn 1, an empty code hides the line.
        if (workingOn == 1 && !code.equals("")) {
            holder.code.setText(String.format("%s: %s", activity.getResources().getString(R.string.menu_label_123), code));
            holder.code.setVisibility(View.VISIBLE);
        } else {
            // This must hide the line explicitly, because a recycled row may still show the
            // previous coupon's code.
            holder.code.setVisibility(View.GONE);
        }
        return convertView;
    }

    /** Server text arrives with escaped quotes (\' and \"), which are shown unescaped; null shows as empty. */
    private static String clean(String value) {
        if (value == null) {
            return "";
        }
        // Trimming runs first, then each regex matches a backslash followed by a quote; for
        // example, "  Joe\'s  " becomes "Joe's".
        return value.trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
    }

    /**
     * Static, so holders keep no reference to the adapter; each field is filled once in getView
     * when its row is inflated.
     */
    static class ViewHolder {
        ImageView couponImage;
        ImageView bizIcon;
        TextView header;
        TextView description;
        TextView category;
        TextView claimed;
        TextView code;
    }
}
