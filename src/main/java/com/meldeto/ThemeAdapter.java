/*
 * Feeds the admin's theme grid from a list that update can swap out, keeping the list given by
 * reference. A null list is replaced by an empty one. Each bind sets the name and first preview of
 * the theme at that position. It then attaches click and long-click handlers that report that
 * theme to the optional listeners. A preview is either loaded by myImageLoader, with the grid
 * placeholder as fallback, or the placeholder is shown directly when the theme has no preview.
 */
package com.meldeto;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.PTBizThemeObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

/**
 * Cells of the admin's theme grid (SwitchStyleFragment): each theme's first preview image in the
 * ImageView themeImage and its name in the TextView themeName of the cell layout given. A preview
 * image is a web address or a file of the site's bizImages folder. A tap or a long press reports
 * the cell's theme; update swaps in a new list (a filter's result).
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.MyHolder> {
    /**
     * The loader's cache folder for every preview, shared by all businesses, unlike the
     * per-business folder used for employee pictures.
     */
    private static final String FOLDER = "themes";

    private final Activity activity;
    /**
     * Not final, because update replaces it.
     */
    private ArrayList<PTBizThemeObject> themesList;
    private final int layoutID;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;
    private final myImageLoader imageLoader;

    public ThemeAdapter(Activity pActivity, ArrayList<PTBizThemeObject> pThemesList, int pLayoutID,
                        OnItemClickListener listener, OnItemLongClickListener longListener) {
        this.activity = pActivity;
        this.themesList = pThemesList == null ? new ArrayList<PTBizThemeObject>() : pThemesList;
        this.layoutID = pLayoutID;
        this.listener = listener;
        this.longListener = longListener;
        this.imageLoader = new myImageLoader(pActivity);
    }

    /** Shows themes in place of the current list. */
    public void update(ArrayList<PTBizThemeObject> themes) {
        this.themesList = themes == null ? new ArrayList<PTBizThemeObject>() : themes;
        // Redraws every cell, since the new list may differ in both length and order.
        notifyDataSetChanged();
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(layoutID, parent, false);
        return new MyHolder(v);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.bindList(themesList.get(position));
    }

    @Override
    public int getItemCount() {
        return themesList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        MyHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.themeImage);
            name = (TextView) itemView.findViewById(R.id.themeName);
        }

        void bindList(final PTBizThemeObject item) {
            // themeImage and themeName are both optional in the cell layout, and each is filled
            // only when present.
            if (name != null) {
                name.setText(item.getBiz_theme_name_origin());
            }
            if (image != null) {
                // Only the first preview is shown: for ["a.jpg","b.jpg"] the cell loads a.jpg. An
                // empty list, or a first entry of only spaces, gives the placeholder.
                String preview = item.getPreviewImages().isEmpty() ? "" : item.getPreviewImages().get(0).trim();
                if (preview.isEmpty()) {
                    image.setImageResource(R.drawable.gallery_placeholder);
                } else {
                    String imageURL = appHelpers.returnImageURL(
                            String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), preview), preview);
                    // 160 by 284 is the size passed to the loader, and gallery_placeholder is
                    // shown if the load fails.
                    imageLoader.DisplayImage(imageURL, activity, image, FOLDER, 160, 284, R.drawable.gallery_placeholder);
                }
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener, a tap does nothing but is still handled by the cell.
                    if (listener != null)
                        listener.onItemClick(item);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longListener != null)
                        longListener.onItemLongClick(item);
                    // The long press is consumed only when a listener received it.
                    return longListener != null;
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(PTBizThemeObject item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PTBizThemeObject item);
    }
}
