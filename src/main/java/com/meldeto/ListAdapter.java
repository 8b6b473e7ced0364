/*
 * Fills ListView rows for PTBizLevelData items, caching each row's view lookups in a ViewHolder
 * stored in the row's tag. getView styles every row from the shared theme in
 * BizInfo.BizProperty.themeObject and switches behaviour on the public modID field: "4" and "24"
 * get gallery-style text colours, count descriptions and larger image loads, and in "24" YouTube
 * items show play and share buttons instead of stacked back images. Other modIDs show an image
 * only when displayAvatar is true. Views the row layout may omit are null-checked, while txt,
 * txtDescription and img are used unchecked, so every layout passed as layoutID needs those three.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

@SuppressLint({"ParserError", "ParserError"})
public class ListAdapter extends BaseAdapter {

    // Replaced by the caller's list in the constructor and read directly by getCount and getView.
    private ArrayList<PTBizLevelData> levelsList = new ArrayList<PTBizLevelData>();
    private Activity activity;
    private int layoutID;
    // Each instance holds its own inflater, set by its constructor from its own activity.
    private LayoutInflater inflater = null;
    // Created per adapter; loads both the SVG share icon and remote item images into row views.
    public myImageLoader imageLoader;
    public boolean activitySwitchFlag = false, displayAvatar;
    // Compared only as a string; the default "0" takes the non-gallery path in getView.
    public String modID = "0";
    // Overwritten on each getView call and returned at its end, so it only refers to the row most
    // recently built.
    View vi;

    // Stored in each row view's tag when first inflated so recycled rows skip the findViewById
    // lookups.
    public static class ViewHolder {
        public RelativeLayout cellLayout;
        TextView txt, txtDescription;
        ImageView img, playOnVideo, shareVideo;
        LinearLayout listSaperator, itemSpace;
        LinearLayout firstBackImage, secondBackImage, flahOnImage;
    }

    public ListAdapter(Activity pActivity, ArrayList<PTBizLevelData> pLevelsList, int pLayoutID) {
        activity = pActivity;
        levelsList = pLevelsList;
        layoutID = pLayoutID;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new myImageLoader(activity);
    }

    @Override
    public int getCount() {
        return levelsList.size();
    }

    @Override
    public Object getItem(int pos) {
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        vi = convertView;
        ViewHolder holder;
        // A null convertView means no recycled row is available; otherwise the holder saved in its
        // tag by this branch is reused.
        if (convertView == null) {
            vi = inflater.inflate(layoutID, null);
            holder = new ViewHolder();
            holder.cellLayout = (RelativeLayout) vi.findViewById(R.id.cellLayout);
            holder.txt = (TextView) vi.findViewById(R.id.txtHeader);
            holder.txtDescription = (TextView) vi.findViewById(R.id.txtDescription);
            holder.img = (ImageView) vi.findViewById(R.id.imgButton);
            holder.playOnVideo = (ImageView) vi.findViewById(R.id.playOnVideo);
            holder.shareVideo = (ImageView) vi.findViewById(R.id.shareVideo);
            holder.listSaperator = (LinearLayout) vi.findViewById(R.id.listSaperator);
            holder.itemSpace = (LinearLayout) vi.findViewById(R.id.itemSpace);
            holder.firstBackImage = (LinearLayout) vi.findViewById(R.id.firstBackImage);
            holder.secondBackImage = (LinearLayout) vi.findViewById(R.id.secondBackImage);
            holder.flahOnImage = (LinearLayout) vi.findViewById(R.id.flahOnImage);
            vi.setTag(holder);
        } else
            holder = (ViewHolder) vi.getTag();

        // setting the back images
        if (holder.firstBackImage != null) {
            // Only YouTube items in modID "24" swap the back images for play and share buttons;
            // because rows are recycled, each branch sets visibility both ways so a reused row
            // does not keep the other mode's state.
            if (modID.equals("24") && levelsList.get(position).getLd_nextViewType().equals("YouTube")) {
                // Hide the first and second back image
                holder.firstBackImage.setVisibility(View.GONE);
                holder.secondBackImage.setVisibility(View.GONE);
                // Show the play video and share video buttons
                if (holder.playOnVideo != null)
                    holder.playOnVideo.setVisibility(View.VISIBLE);
                if (holder.shareVideo != null)
                    holder.shareVideo.setVisibility(View.VISIBLE);
            } else {
                // Show the first and second back image
                holder.firstBackImage.setVisibility(View.VISIBLE);
                holder.secondBackImage.setVisibility(View.VISIBLE);
                // Hide the play video and share video buttons
                if (holder.playOnVideo != null)
                    holder.playOnVideo.setVisibility(View.GONE);
                if (holder.shareVideo != null)
                    holder.shareVideo.setVisibility(View.GONE);
                // Setup the first and second back image
                holder.firstBackImage.setRotation(3);
                holder.secondBackImage.setRotation(6);
                // Create the shape for the back images
                GradientDrawable border = new GradientDrawable();
                border.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
                border.setStroke(1, appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                border.setColor(Color.WHITE);
                // Set the background of the- first and second back image to the new effect
                appHelpers.setBackgroundDrawableToObject(holder.firstBackImage, border);
                appHelpers.setBackgroundDrawableToObject(holder.secondBackImage, border);
            }
            // setting the flash on image
            holder.flahOnImage.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            holder.flahOnImage.setAlpha(0.6f);
        }

        // Setting the header of the item
        String elementHeader = levelsList.get(position).getLd_header().trim();
        // Same unescaping as descriptions: \' and \" become plain quotes.
        elementHeader = elementHeader.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
        // Checking if share video element exist on the current item
        if (holder.shareVideo != null) {
            // Getting the URL of the theme image
            String shareImagePath = "share.svg";
            // With theme name T and session value B for "themeUrl", the icon URL becomes
            // B/templates/T/share.svg, tinted with the theme's first colour.
            String sharePath = String.format("templates/%s/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name(), shareImagePath);
            String shareImageFullPath = String.format("%s/%s", appHelpers.getSession("themeUrl", activity), sharePath);
            imageLoader.DisplaySVG(shareImageFullPath, shareImagePath, holder.shareVideo, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()),
                    BizInfo.BizProperty.themeObject.getBiz_theme_color1(), 36, 36);
            // Get the title of the video
            final String videoTitle = elementHeader;
            // The link is read back from the tag at click time and passed as both URL arguments to
            // onShareClick.
            holder.shareVideo.setTag(levelsList.get(position).getMd_link());
            holder.shareVideo.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    String URL = v.getTag().toString();
                    appHelpers.onShareClick(activity, videoTitle, URL, videoTitle, URL);
                }
            });
        }
        // Setting the saperator color
        if (holder.listSaperator != null) {
            holder.listSaperator.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        }
        // check if the header should appear or not
        if (!elementHeader.equals("")) {
            holder.txt.setVisibility(View.VISIBLE);
            holder.txt.setText(elementHeader);
            // Set the color of the text
            if (modID.equals("4") || modID.equals("24"))
                holder.txt.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
            else
                holder.txt.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        } else {
            holder.txt.setVisibility(View.GONE);
        }

        // Setting the description of the item
        String elementDescription = levelsList.get(position).getLd_desc().trim();
        // For modID "4", and for non-YouTube items in "24", the stored description is replaced by
        // counts, e.g. getMd_photos 12 and getMd_albums 3 give "(12 photos, 3 albums)"; "24" uses
        // getMd_photos for its video count as well.
        if (modID.equals("4")) {
            elementDescription = String.format("(%s photos, %s albums)", levelsList.get(position).getMd_photos(), levelsList.get(position).getMd_albums());
        } else if(modID.equals("24") && !levelsList.get(position).getLd_nextViewType().equals("YouTube")) {
            elementDescription = String.format("(%s videos, %s albums)", levelsList.get(position).getMd_photos(), levelsList.get(position).getMd_albums());
        }
        elementDescription = elementDescription.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
        // The gallery modes colour the description with the first theme colour, others with
        // transColor of the second; an empty result hides the view.
        if (!elementDescription.equals("")) {
            holder.txtDescription.setVisibility(View.VISIBLE);
            holder.txtDescription.setText(elementDescription);
            // Set the color of the text
            if (modID.equals("4") || modID.equals("24")) {
                holder.txtDescription.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
            } else {
                holder.txtDescription.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            }
        } else {
            holder.txtDescription.setVisibility(View.GONE);
        }

        // Setting the image of the item
        String elementImage;
        // Check if the icon image is available and empty
        if (levelsList.get(position).getLd_icon().trim().equals("")) {
            // set the first image path
            elementImage = levelsList.get(position).getMd_first_img().trim();
        } else {
            // icon image is not empty
            // set the icon image path
            elementImage = levelsList.get(position).getLd_icon().trim();
        }
        // Gallery modes always try to load an image or fall back to a placeholder, ignoring
        // displayAvatar; other modes load an image only when displayAvatar is set.
        if (modID.equals("4") || modID.equals("24")) {
            if (!elementImage.equals("")) {
                // The image path is rooted at the talnonorUrl session value, giving
                // base/bizImages/name before returnImageURL adjusts it.
                String imagePath = String.format("bizImages/%s", elementImage);
                String imageURL = String.format("%s/%s", appHelpers.getSession("talnonorUrl", activity), imagePath);
                imageURL = appHelpers.returnImageURL(imageURL, elementImage);
                // check if the iteam are Album or Gallery
                imageLoader.DisplayImage(imageURL, activity, holder.img, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),
                        200, 124, false);
            } else {
                if (modID.equals("4") || !levelsList.get(position).getLd_nextViewType().equals("YouTube"))
                    holder.img.setImageResource(R.drawable.gallery_placeholder);
                else
                    holder.img.setImageResource(R.drawable.gallery_placeholder);
            }
        } else {
            // Without displayAvatar the image is hidden and itemSpace, when the layout has it, is
            // shown in its place.
            if (displayAvatar) {
                if (!elementImage.equals("")) {
                    String imagePath = String.format("bizImages/%s", elementImage);
                    String imageURL = String.format("%s/%s", appHelpers.getSession("talnonorUrl", activity), imagePath);
                    imageURL = appHelpers.returnImageURL(imageURL, elementImage);
                    imageLoader.DisplayImage(imageURL, activity, holder.img, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),
                            100, 100, false);
                } else {
                    // show default image
                    holder.img.setImageResource(R.drawable.list_no_image);
                }
            } else {
                holder.img.setVisibility(View.GONE);
                if(holder.itemSpace != null)
                    holder.itemSpace.setVisibility(View.VISIBLE);
            }
        }

        // Returns the recycled or newly inflated row that this call stored in vi.
        return vi;
    }
}
