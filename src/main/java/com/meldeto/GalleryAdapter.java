/*
 * Shows one image per level in a RecyclerView and reports taps on it. onCreateViewHolder inflates
 * the layout passed in, and onBindViewHolder hands the level at the position to MyHolder.bindList.
 * bindList shows either the placeholder or an image requested from the single myImageLoader that
 * the constructor creates, then attaches new tap handlers. The list is stored by reference, not
 * copied, so the caller must notify the adapter after changing it. Either listener may be null.
 */
package com.meldeto;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

/**
 * Cells of a photo gallery: each level's icon picture (a file of the site's bizImages folder, or a
 * web address), kept in the business's bizImages folder, in the ImageView gridImage of the cell
 * layout given. A tap or a long press reports the cell's level.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyHolder> {
    private final Activity activity;
    private final ArrayList<PTBizLevelData> levelsList;
    private final int layoutID;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;
    /**
     * Created once from the activity and shared by every cell's image request.
     */
    private final myImageLoader imageLoader;

    public GalleryAdapter(Activity pActivity, ArrayList<PTBizLevelData> pLevelsList, int pLayoutID,
                          OnItemClickListener listener, OnItemLongClickListener longListener) {
        this.activity = pActivity;
        // getItemCount and onBindViewHolder read this same list object on each call, so changes
        // made by the caller show only after a notify call.
        this.levelsList = pLevelsList;
        this.layoutID = pLayoutID;
        this.listener = listener;
        this.longListener = longListener;
        this.imageLoader = new myImageLoader(pActivity);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout params of the root are applied.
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
        ImageView image;

        MyHolder(View itemView) {
            super(itemView);
            // The layout passed in must contain gridImage; otherwise image is null and bindList
            // throws.
            image = (ImageView) itemView.findViewById(R.id.gridImage);
        }

        void bindList(final PTBizLevelData item) {
            // Both null and blank icons count as empty; for example, "  " trims to "" and shows
            // the placeholder.
            String icon = item.getLd_icon() == null ? "" : item.getLd_icon().trim();
            if (icon.isEmpty()) {
                // The placeholder is set explicitly because holders are recycled; without it, a
                // reused cell would keep the picture of the level it showed before.
                image.setImageResource(R.drawable.gallery_placeholder);
            } else {
                // The path is the session's "talnonorUrl" plus bizImages/ and the icon; for
                // example, icon "a.jpg" gives "<talnonorUrl>/bizImages/a.jpg". The bare icon name
                // is passed as well.
                String imageURL = appHelpers.returnImageURL(
                        String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), icon), icon);
                imageLoader.DisplayImage(imageURL, activity, image,
                        String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),
                        120, 120, R.drawable.gallery_placeholder);
            }

            // The listeners are replaced on every bind so that they capture this bind's item;
            // otherwise a recycled cell would report its old level.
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
                    // With a long listener, returning true consumes the press. With none,
                    // returning false leaves the press unconsumed, so lifting the finger also
                    // fires the tap listener.
                    return longListener != null;
                }
            });
        }
    }

    /**
     * Callbacks receive the level object itself, not its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(PTBizLevelData item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PTBizLevelData item);
    }
}
