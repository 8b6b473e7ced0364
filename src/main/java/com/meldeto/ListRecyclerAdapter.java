/*
 * Binds levels to list rows whose look depends on two public settings, modID and displayAvatar.
 * bindList reads both on every bind, so changing either one needs a notify call to take effect.
 * bindList reads the theme colours from BizInfo.BizProperty.themeObject and decides whether the
 * module is an album module and whether the row is a YouTube video. It then styles the back
 * images, the play and share buttons, the header, the description and the image, touching each
 * view only if the inflated layout contains it. The header and description both pass through
 * unescape. The list is held by reference, and one myImageLoader serves all rows.
 */
package com.meldeto;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

/**
 * Rows of a list module: each level's header, description and image, in the row layout given
 * (layout_list, or layout_gallery_list for the gallery "4" and video "24" modules, whose rows add
 * stacked back images, and for video albums opening a YouTube video a play and a share button).
 * Views missing from the layout are skipped. A tap or a long press reports the row's level.
 */
public class ListRecyclerAdapter extends RecyclerView.Adapter<ListRecyclerAdapter.MyHolder> {
    private final Activity activity;
    private final ArrayList<PTBizLevelData> levelsList;
    private final int layoutID;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;
    private final myImageLoader imageLoader;
    /** When true, rows of the plain list show the level's image (or a default one). */
    public boolean displayAvatar;
    /** Module id: "4" (gallery) and "24" (video) style the rows as albums. */
    public String modID = "0";

    /**
     * The list is stored as given, not copied, so the caller's changes need a notify call before
     * they show.
     */
    public ListRecyclerAdapter(Activity pActivity, ArrayList<PTBizLevelData> pLevelsList, int pLayoutID,
                               OnItemClickListener listener, OnItemLongClickListener longListener) {
        this.activity = pActivity;
        this.levelsList = pLevelsList;
        this.layoutID = pLayoutID;
        this.listener = listener;
        this.longListener = longListener;
        this.imageLoader = new myImageLoader(pActivity);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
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
        TextView txt, txtDescription;
        ImageView img, playOnVideo, shareVideo;
        LinearLayout listSaperator, itemSpace;
        LinearLayout firstBackImage, secondBackImage, flahOnImage;

        /**
         * Each lookup may return null, because the two row layouts contain different views;
         * bindList checks every field for null before using it.
         */
        MyHolder(View itemView) {
            super(itemView);
            txt = (TextView) itemView.findViewById(R.id.txtHeader);
            txtDescription = (TextView) itemView.findViewById(R.id.txtDescription);
            img = (ImageView) itemView.findViewById(R.id.imgButton);
            playOnVideo = (ImageView) itemView.findViewById(R.id.playOnVideo);
            shareVideo = (ImageView) itemView.findViewById(R.id.shareVideo);
            listSaperator = (LinearLayout) itemView.findViewById(R.id.listSaperator);
            itemSpace = (LinearLayout) itemView.findViewById(R.id.itemSpace);
            firstBackImage = (LinearLayout) itemView.findViewById(R.id.firstBackImage);
            secondBackImage = (LinearLayout) itemView.findViewById(R.id.secondBackImage);
            flahOnImage = (LinearLayout) itemView.findViewById(R.id.flahOnImage);
        }

        void bindList(final PTBizLevelData item) {
            // The colours are read on every bind, so a theme change applies to rows bound after
            // it.
            String color1 = BizInfo.BizProperty.themeObject.getBiz_theme_color1();
            String color2 = BizInfo.BizProperty.themeObject.getBiz_theme_color2();
            // For example, modID "24" with next view type "YouTube" sets both albums and youTube;
            // modID "4" sets albums only; "0" sets neither.
            boolean albums = modID.equals("4") || modID.equals("24");
            // Calling equals on the literal keeps a null next view type from throwing; null simply
            // gives false.
            boolean youTube = modID.equals("24") && "YouTube".equals(item.getLd_nextViewType());

            // back images: hidden for a YouTube video, otherwise two white cards tilted behind it
            if (firstBackImage != null) {
                // Visibility is set in both directions because a recycled row may have hidden
                // these views for an earlier video.
                firstBackImage.setVisibility(youTube ? View.GONE : View.VISIBLE);
                if (secondBackImage != null)
                    secondBackImage.setVisibility(youTube ? View.GONE : View.VISIBLE);
                if (!youTube) {
                    // One border drawable is used for both cards. The 3 and 6 rotations tilt the
                    // two cards by different amounts.
                    GradientDrawable border = new GradientDrawable();
                    border.setStroke(1, appHelpers.transColor(color2));
                    border.setColor(Color.WHITE);
                    firstBackImage.setRotation(3);
                    appHelpers.setBackgroundDrawableToObject(firstBackImage, border);
                    if (secondBackImage != null) {
                        secondBackImage.setRotation(6);
                        appHelpers.setBackgroundDrawableToObject(secondBackImage, border);
                    }
                }
                // This is reached only when the layout has firstBackImage. The overlay is colour 2
                // at 0.6 alpha.
                if (flahOnImage != null) {
                    flahOnImage.setBackgroundColor(Color.parseColor(color2));
                    flahOnImage.setAlpha(0.6f);
                }
            }
            if (playOnVideo != null)
                playOnVideo.setVisibility(youTube ? View.VISIBLE : View.GONE);

            // The header is unescaped once here and used both as the header text and as the share
            // title.
            String elementHeader = unescape(item.getLd_header());

            if (shareVideo != null) {
                shareVideo.setVisibility(youTube ? View.VISIBLE : View.GONE);
                // For rows that are not videos, a recycled view keeps its earlier click listener,
                // but the view is GONE and cannot be tapped.
                if (youTube) {
                    String themeName = BizInfo.BizProperty.themeObject.getBiz_theme_name();
                    imageLoader.DisplaySVG(String.format("%s/templates/%s/share.svg", appHelpers.getSession("themeUrl", activity), themeName),
                            "share.svg", shareVideo, String.format("theme/%s", themeName), color1, 36, 36);
                    // The title and link are copied into final locals so the anonymous listener
                    // captures the values of this bind.
                    final String videoTitle = elementHeader;
                    final String link = item.getMd_link();
                    shareVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!appHelpers.isNullOrEmpty(link))
                                appHelpers.onShareClick(activity, videoTitle, link, videoTitle, link);
                        }
                    });
                }
            }

            if (listSaperator != null)
                listSaperator.setBackgroundColor(appHelpers.transColor(color2));

            if (txt != null) {
                // elementHeader is never null here, because unescape returns "" for null.
                if (!elementHeader.isEmpty()) {
                    txt.setVisibility(View.VISIBLE);
                    txt.setText(elementHeader);
                    // Album rows use colour 1 for the header; other rows use colour 2.
                    txt.setTextColor(Color.parseColor(albums ? color1 : color2));
                } else {
                    txt.setVisibility(View.GONE);
                }
            }

            // albums show their counts, e.g. "(12 photos, 3 albums)"
            String elementDescription = item.getLd_desc() == null ? "" : item.getLd_desc();
            // Album modules replace the description entirely with counts. Module "24" does so only
            // for rows that are not YouTube, so a YouTube row keeps its own ld_desc. For example,
            // md_photos "5" and md_albums "2" in module "24" give "(5 videos, 2 albums)", because
            // md_photos holds the video count there.
            if (modID.equals("4")) {
                elementDescription = String.format("(%s photos, %s albums)", item.getMd_photos(), item.getMd_albums());
            } else if (modID.equals("24") && !youTube) {
                elementDescription = String.format("(%s videos, %s albums)", item.getMd_photos(), item.getMd_albums());
            }
            // unescape runs after the formatting, so the count text is trimmed too, and a null
            // ld_desc has already become "".
            elementDescription = unescape(elementDescription);
            if (txtDescription != null) {
                if (!elementDescription.isEmpty()) {
                    txtDescription.setVisibility(View.VISIBLE);
                    txtDescription.setText(elementDescription);
                    // Album descriptions use colour 1 through Color.parseColor; other descriptions
                    // use colour 2 through appHelpers.transColor.
                    if (albums)
                        txtDescription.setTextColor(Color.parseColor(color1));
                    else
                        txtDescription.setTextColor(appHelpers.transColor(color2));
                } else {
                    txtDescription.setVisibility(View.GONE);
                }
            }

            // the level's icon, else its first image
            String elementImage = item.getLd_icon() == null ? "" : item.getLd_icon().trim();
            // md_first_img is used only when the icon is null or blank.
            if (elementImage.isEmpty() && item.getMd_first_img() != null)
                elementImage = item.getMd_first_img().trim();
            if (img != null) {
                // Album rows always show the image; other rows show it only when displayAvatar is
                // true.
                if (albums || displayAvatar) {
                    img.setVisibility(View.VISIBLE);
                    if (itemSpace != null)
                        itemSpace.setVisibility(View.GONE);
                    if (!elementImage.isEmpty()) {
                        String imageURL = appHelpers.returnImageURL(
                                String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), elementImage), elementImage);
                        // Album rows pass 200 and 124 with gallery_placeholder; other rows pass
                        // 100 and 100 with list_no_image.
                        int size = albums ? 200 : 100;
                        imageLoader.DisplayImage(imageURL, activity, img,
                                String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),
                                size, albums ? 124 : 100, albums ? R.drawable.gallery_placeholder : R.drawable.list_no_image);
                    } else {
                        // The fallback is set explicitly so a recycled row does not keep the
                        // previous level's picture.
                        img.setImageResource(albums ? R.drawable.gallery_placeholder : R.drawable.list_no_image);
                    }
                } else {
                    // without avatars the spacer takes the image's place
                    img.setVisibility(View.GONE);
                    if (itemSpace != null)
                        itemSpace.setVisibility(View.VISIBLE);
                }
            }

            // The listeners are replaced on every bind so that each one captures this row's
            // current item.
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
                    // Returning false when there is no long listener lets the tap listener fire
                    // when the finger lifts.
                    return longListener != null;
                }
            });
        }
    }

    /** Trims and removes the backslashes before escaped quotes (\' and \"). */
    private static String unescape(String text) {
        if (text == null)
            return "";
        // Each pattern matches a backslash followed by a quote; for example, "  Tom\'s  " becomes
        // "Tom's".
        return text.trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
    }

    /**
     * Callbacks receive the level itself, not its position.
     */
    public interface OnItemClickListener {
        void onItemClick(PTBizLevelData item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PTBizLevelData item);
    }
}
