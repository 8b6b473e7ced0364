/*
 * Binds each PTBizLevelData in the list to a row inflated from the given layout, then wires tap
 * and long press to the two optional listeners. The picture, header and prices come from static
 * helpers of MobileShopMainAdapter, and the description is filled here. The list is read on every
 * getItemCount and onBindViewHolder call, so rows follow what it holds when RecyclerView asks. The
 * description colour comes from the static BizInfo.BizProperty.themeObject, which must be set
 * before any row is bound.
 */
package com.meldeto;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

/**
 * Products of a shop category (layout_mobile_shop_products): picture, name, description and price,
 * with the old price struck through when discounted. A tap or a long press reports the product.
 */
public class MobileShopRecycleAdapter extends RecyclerView.Adapter<MobileShopRecycleAdapter.MyHolder> {
    private final Activity activity;
    private final ArrayList<PTBizLevelData> levelsList;
    private final int layoutID;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;
    private final myImageLoader imageLoader;

    public interface OnItemClickListener {
        void onItemClick(PTBizLevelData item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PTBizLevelData item);
    }

    // The list is kept by reference, so the caller's later changes show after notifyDataSetChanged.
    public MobileShopRecycleAdapter(Activity pActivity, ArrayList<PTBizLevelData> pLevelsList, int pLayoutID,
                                    OnItemClickListener listener, OnItemLongClickListener longListener) {
        this.activity = pActivity;
        // A null list gives a new empty one, so getItemCount returns 0 instead of failing, and
        // nothing the caller does later can reach it.
        this.levelsList = pLevelsList == null ? new ArrayList<PTBizLevelData>() : pLevelsList;
        this.layoutID = pLayoutID;
        this.listener = listener;
        this.longListener = longListener;
        // One image loader per adapter, shared by every row the holders bind.
        this.imageLoader = new myImageLoader(pActivity);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the layout's own size params apply.
        View v = LayoutInflater.from(activity).inflate(layoutID, parent, false);
        return new MyHolder(v);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.bindList(levelsList.get(position));
    }

    @Override
    public int getItemCount() {
        return levelsList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView txtHeader, txtDescription, txtPrice, txtOldPrice;

        MyHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.imgProduct);
            txtHeader = (TextView) itemView.findViewById(R.id.txtHeader);
            txtDescription = (TextView) itemView.findViewById(R.id.txtDescription);
            txtPrice = (TextView) itemView.findViewById(R.id.txtPrice);
            txtOldPrice = (TextView) itemView.findViewById(R.id.txtOldPrice);
        }

        void bindList(final PTBizLevelData item) {
            MobileShopMainAdapter.showImage(activity, imageLoader, img, item);
            MobileShopMainAdapter.showHeader(txtHeader, item);

            // The description view may be absent from the layout given by layoutID; then this part
            // is skipped and the rest of the row still binds.
            if (txtDescription != null) {
                String description = MobileShopMainAdapter.unescape(item.getLd_desc());
                // Visibility is set on every bind because holders are reused: an empty description
                // hides the line, and a row that hid it before shows it again for a product that
                // has one.
                txtDescription.setVisibility(description.isEmpty() ? View.GONE : View.VISIBLE);
                txtDescription.setText(description);
                txtDescription.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            }

            MobileShopMainAdapter.showPrice(txtPrice, txtOldPrice, item);

            // Listeners are replaced on each bind, so a reused holder reports the item it shows
            // now, not the one it showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(item);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longListener != null)
                        longListener.onItemLongClick(item);
                    // Returns true only when a long-press listener exists; otherwise the press is
                    // not consumed and the view's default handling goes on.
                    return longListener != null;
                }
            });
        }
    }
}
