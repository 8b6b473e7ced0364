package com.meldeto;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import org.json.JSONArray;

/**
 * Pages of images, one per entry of the JSONArray. Each page is the layout layoutID, whose
 * ImageView categoryImage shows the image (a categoryName text, if the layout has one, is hidden).
 * An entry that is a web address is loaded as it is; a file name is loaded from the site's
 * bizImages folder and kept in folder (e.g. "bizImages/12").
 */
public class ViewPagerAdapter extends PagerAdapter {
    private final Context context;
    private final JSONArray images;
    private final int layoutID;
    private final String folder;
    private final LayoutInflater inflater;
    private final myImageLoader imageLoader;

    public ViewPagerAdapter(Context context, JSONArray images, int layoutID, String folder) {
        this.context = context;
        // images must not be null: getCount reads its length with no check.
        this.images = images;
        this.layoutID = layoutID;
        // A null folder is kept as "".
        this.folder = folder == null ? "" : folder;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = new myImageLoader(context);
    }

    @Override
    public int getCount() {
        return images.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key that instantiateItem returns, so pages match by
        // identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = inflater.inflate(layoutID, container, false);
        View caption = page.findViewById(R.id.categoryName);
        if (caption != null) {
            caption.setVisibility(View.GONE);
        }
        ImageView image = (ImageView) page.findViewById(R.id.categoryImage);
        // A missing entry gives an empty name, and the page keeps the layout's own image.
        String name = images.optString(position, "").trim();
        if (image != null && !name.isEmpty()) {
            String lower = name.toLowerCase();
            if (lower.startsWith("http://") || lower.startsWith("https://")) {
                imageLoader.DisplayLiveFullImage(name, context, image);
            } else {
                String url = appHelpers.returnImageURL(
                        String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", context), name), name);
                imageLoader.DisplayImage(url, context, image, folder, 320, 177, true);
            }
        }
        // The page must be added here and removed in destroyItem; the pager only holds the
        // returned object.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
