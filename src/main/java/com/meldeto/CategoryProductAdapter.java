/*
 * Lists products as rows whose switch marks each one as connected or not connected to a category,
 * writing the choice straight into the product object. Binding sets the name, a price line with
 * fallbacks, the picture and the switch state. A row tap toggles the switch and then calls the
 * optional click listener, and a long press calls the optional long-click listener.
 */
package com.meldeto;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.PTProductObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

/**
 * Rows of the products of one shop category (ConnectProdToCategoryFragment, layout
 * admin_cat_prod_element): the product's picture, name and price, and a switch that connects it to
 * the category. The switch changes the item itself (isConnected_to_cat), so the caller saves the
 * same list.
 */
public class CategoryProductAdapter extends RecyclerView.Adapter<CategoryProductAdapter.MyHolder> {

    private final Activity activity;
    /**
     * Held by reference, and the switch changes its items in place, so the caller reads the
     * choices from this same list.
     */
    private final ArrayList<PTProductObject> productsList;
    private final int layoutID;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;
    /**
     * One loader is shared by all rows of this adapter.
     */
    private final myImageLoader imageLoader;

    public interface OnItemClickListener {
        void onItemClick(PTProductObject item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PTProductObject item);
    }

    public CategoryProductAdapter(Activity pActivity, ArrayList<PTProductObject> pProductsList, int pLayoutID,
                                  OnItemClickListener listener, OnItemLongClickListener longListener) {
        this.activity = pActivity;
        this.productsList = pProductsList == null ? new ArrayList<PTProductObject>() : pProductsList;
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
        holder.bindList(productsList.get(position));
    }

    @Override
    public int getItemCount() {
        return productsList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        TextView productName;
        TextView productPrice;
        SwitchCompat switcher;

        MyHolder(View itemView) {
            super(itemView);
            productImage = (ImageView) itemView.findViewById(R.id.productImage);
            productName = (TextView) itemView.findViewById(R.id.productName);
            productPrice = (TextView) itemView.findViewById(R.id.productPrice);
            switcher = (SwitchCompat) itemView.findViewById(R.id.switcher);
        }

        void bindList(final PTProductObject item) {
            // A null name shows as empty text; otherwise the name is trimmed and passed through
            // appHelpers.stripSlashes.
            productName.setText(item.getProductName() == null ? "" : appHelpers.stripSlashes(item.getProductName().trim()));

            // Price and symbol each fall back to a second field when empty. A price of "" with
            // original price "12.50", and a null currency symbol with curency "$", shows "$
            // 12.50". With no symbol at all, trim leaves "12.50", and with no price the line is
            // empty.
            String price = appHelpers.isNullOrEmpty(item.getPrice()) ? item.getOriginalPrice() : item.getPrice();
            String symbol = appHelpers.isNullOrEmpty(item.getCurrency_symbol()) ? item.getCurency() : item.getCurrency_symbol();
            productPrice.setText(appHelpers.isNullOrEmpty(price) ? "" :
                    String.format("%s %s", symbol == null ? "" : symbol, price).trim());

            if (!appHelpers.isNullOrEmpty(item.getProductImageUrl())) {
                imageLoader.DisplayLiveImage(item.getProductImageUrl(), activity, productImage, 100, 100);
            } else {
                // Clearing the picture stops a recycled row from keeping the previous product's
                // image.
                productImage.setImageDrawable(null);
            }

            // Cleared first so a recycled row does not write its old item's state into this one.
            switcher.setOnCheckedChangeListener(null);
            switcher.setChecked(item.isConnected_to_cat());
            switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Writes straight into the product with no callback; nothing is saved here.
                    item.setConnected_to_cat(isChecked);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling fires the switch listener first, so the item already holds its new
                    // state when the click listener receives it.
                    switcher.toggle();
                    if (listener != null)
                        listener.onItemClick(item);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longListener != null)
                        longListener.onItemLongClick(item);
                    // The long press counts as handled only when a long-click listener exists;
                    // otherwise returning false leaves it unhandled for the view.
                    return longListener != null;
                }
            });
        }
    }
}
