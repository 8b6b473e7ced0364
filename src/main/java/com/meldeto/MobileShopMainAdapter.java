package com.meldeto;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Cells of the shop's front-page strips (deal_horizontal_cell for the discounted products,
 * deal_vertical_cell for the featured ones): the product's picture, name and price, and its old
 * price struck through when it is discounted. Taps are handled by the strip holding the cells.
 */
public class MobileShopMainAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<PTBizLevelData> levelsList;
    private final int layoutID;
    private final myImageLoader imageLoader;

    // The list is kept by reference, so the caller's later changes show after notifyDataSetChanged.
    public MobileShopMainAdapter(Activity pActivity, ArrayList<PTBizLevelData> pLevelsList, int pLayoutID) {
        this.activity = pActivity;
        // A null list becomes a private empty one, so the strip shows no cells instead of
        // throwing.
        this.levelsList = pLevelsList == null ? new ArrayList<PTBizLevelData>() : pLevelsList;
        this.layoutID = pLayoutID;
        this.imageLoader = new myImageLoader(pActivity);
    }

    @Override
    public int getCount() {
        return levelsList.size();
    }

    @Override
    public PTBizLevelData getItem(int position) {
        return levelsList.get(position);
    }

    /** The product's row id. */
    @Override
    public long getItemId(int position) {
        // Ids follow the product's row id, not its position.
        return levelsList.get(position).getLd_row_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(layoutID, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.imgProduct);
            holder.txtHeader = (TextView) convertView.findViewById(R.id.txtHeader);
            holder.txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
            holder.txtOldPrice = (TextView) convertView.findViewById(R.id.txtOldPrice);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PTBizLevelData item = levelsList.get(position);
        // The helpers are static and package-visible so other shop views can render a product the
        // same way.
        showImage(activity, imageLoader, holder.img, item);
        showHeader(holder.txtHeader, item);
        showPrice(holder.txtPrice, holder.txtOldPrice, item);
        return convertView;
    }

    private static class ViewHolder {
        ImageView img;
        TextView txtHeader, txtPrice, txtOldPrice;
    }

    /** The product's icon (else its first image) from the business images, or the no-image picture. */
    static void showImage(Activity activity, myImageLoader imageLoader, ImageView img, PTBizLevelData item) {
        // Each helper skips a view its layout lacks.
        if (img == null)
            return;
        String elementImage = item.getLd_icon() == null ? "" : item.getLd_icon().trim();
        if (elementImage.isEmpty() && item.getMd_first_img() != null)
            elementImage = item.getMd_first_img().trim();
        // A blank icon with no first image shows list_no_image rather than loading nothing.
        if (elementImage.isEmpty()) {
            img.setImageResource(R.drawable.list_no_image);
            return;
        }
        String imageURL = appHelpers.returnImageURL(
                String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), elementImage), elementImage);
        imageLoader.DisplayImage(imageURL, activity, img,
                String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),
                200, 200, R.drawable.list_no_image);
    }

    /** The product's name in theme colour 2; hidden when it has none. */
    static void showHeader(TextView txtHeader, PTBizLevelData item) {
        if (txtHeader == null)
            return;
        String header = unescape(item.getLd_header());
        // The text is still set when hidden, so a later visibility change never shows another
        // product's name.
        txtHeader.setVisibility(header.isEmpty() ? View.GONE : View.VISIBLE);
        txtHeader.setText(header);
        txtHeader.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
    }

    /**
     * The price with its currency, e.g. "12.50 $", in theme colour 3 (hidden without a price). When
     * the old price is a non-zero number other than the price, it is shown struck through and the
     * price turns red, as on the product page.
     */
    static void showPrice(TextView txtPrice, TextView txtOldPrice, PTBizLevelData item) {
        String price = item.getLd_price() == null ? "" : item.getLd_price().trim();
        String currency = !appHelpers.isNullOrEmpty(item.getLd_currency()) ? item.getLd_currency().trim()
                : BizInfo.BizProperty.get_ess_currency() == null ? "" : BizInfo.BizProperty.get_ess_currency().trim();
        // Null when the price is empty or not a number; a non-numeric price is still shown as
        // text.
        Float priceValue = parseNumber(price);
        Float oldPriceValue = parseNumber(item.getLd_old_price());
        // Discounted when the old price is a non-zero number that differs from the price, compared
        // as numbers, e.g. price "10", old "12.5" shows "10.00 $" in red over a struck "12.50 $".
        // An old "10.0" against "10", or an old "0", "" or "abc", is no discount. A non-numeric
        // price with a numeric old price counts as discounted.
        boolean discounted = oldPriceValue != null && oldPriceValue != 0
                && (priceValue == null || Float.compare(oldPriceValue, priceValue) != 0);

        if (txtPrice != null) {
            if (price.isEmpty()) {
                txtPrice.setVisibility(View.GONE);
            } else {
                txtPrice.setVisibility(View.VISIBLE);
                txtPrice.setText(formatPrice(price, priceValue, currency));
                txtPrice.setTextColor(discounted ? Color.RED : Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            }
        }
        if (txtOldPrice != null) {
            if (discounted) {
                txtOldPrice.setVisibility(View.VISIBLE);
                // getLd_old_price is non-null here: discounted requires it to parse.
                txtOldPrice.setText(formatPrice(item.getLd_old_price().trim(), oldPriceValue, currency));
                txtOldPrice.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                // The flag is never cleared, but the view is only visible while discounted, where
                // it is wanted.
                txtOldPrice.setPaintFlags(txtOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                txtOldPrice.setVisibility(View.GONE);
            }
        }
    }

    /** "%.2f currency" for a number (English locale, so the decimal point stays '.'), else the text as given. */
    private static String formatPrice(String text, Float value, String currency) {
        if (value != null)
            return String.format(Locale.ENGLISH, "%.2f %s", value, currency).trim();
        return String.format("%s %s", text, currency).trim();
    }

    /** The number in text, or null when text is empty or not a number. */
    private static Float parseNumber(String text) {
        if (text == null || text.trim().isEmpty())
            return null;
        try {
            // Float.parseFloat takes "12.5" and "1e3" but not "12,50", which returns null and is
            // shown as typed.
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Trims and removes the backslashes before escaped quotes (\' and \"). */
    static String unescape(String text) {
        if (text == null)
            return "";
        // The same rule as ListRecyclerAdapter.unescape: It\'s becomes It's.
        return text.trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
    }
}
