package com.meldeto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizModData;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.HashMap;

/**
 * The covers of the main menu's cover flow, one per module of the map from
 * BizInfo.BizProperty.get_filtered_biz_modules() (keyed "0", "1", ...). A cover shows the
 * module's background picture (biz_mod_tmpl_back, loaded by setImg) with the module's icon
 * (biz_mod_pic, an SVG of the theme) on it.
 */
public class CoverFlowAdapter extends BaseAdapter {

    /** Size, in dp, at which the covers' pictures are decoded. */
    private static final int COVER_SIZE = 210;
    /**
     * Width and height at which each module's SVG icon is drawn.
     */
    private static final int ICON_SIZE = 80;

    private final Activity activity;
    private final HashMap<String, Object> modules;
    private final LayoutInflater inflater;
    private final myImageLoader imageLoader;
    /** The pictures setImg loaded, by position; null until loaded or when there is none. */
    private final Bitmap[] covers;

    public CoverFlowAdapter(Activity pActivity, HashMap<String, Object> pModules) {
        activity = pActivity;
        modules = pModules;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        imageLoader = new myImageLoader(activity);
        // One slot per module at construction; a position past that has no slot and shows the
        // placeholder.
        covers = new Bitmap[modules.size()];
    }

    /**
     * Loads every module's background picture, from the kept copy or from the theme's templates on
     * the server. Blocks while downloading, so run it off the UI thread and call
     * notifyDataSetChanged on the UI thread afterwards.
     */
    public void setImg() {
        String themeName = BizInfo.BizProperty.themeObject.getBiz_theme_name();
        // covers.length bounds the loop, so modules added to the map after construction are never
        // loaded.
        for (int i = 0; i < covers.length; i++) {
            // Modules are looked up by "0".."n-1". A missing key or an empty background leaves its
            // slot null.
            PTBizModData module = (PTBizModData) modules.get(String.valueOf(i));
            if (module == null || appHelpers.isNullOrEmpty(module.getBiz_mod_tmpl_back())) {
                continue;
            }
            String back = module.getBiz_mod_tmpl_back().trim();
            String url = appHelpers.returnImageURL(String.format("%s/templates/%s/%s",
                    appHelpers.getSession("themeUrl", activity), themeName, back), back);
            Bitmap bitmap = imageLoader.getBitmapUrlOrFile(url, String.format("theme/%s", themeName), COVER_SIZE, COVER_SIZE);
            // setImg fills the slots off the UI thread while getView reads them, so both lock the
            // array.
            synchronized (covers) {
                covers[i] = bitmap;
            }
        }
    }

    @Override
    public int getCount() {
        return modules.size();
    }

    /** The module (PTBizModData) at position. */
    @Override
    public Object getItem(int position) {
        // Null when no module has this key; getView then shows only the placeholder and no icon.
        return modules.get(String.valueOf(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cover = convertView;
        if (cover == null) {
            // Inflated with the Gallery as parent, so the cover gets Gallery layout params.
            cover = inflater.inflate(R.layout.coverflow_item, parent, false);
        }
        // Looked up on every call, since covers keep no holder.
        ImageView coverImage = (ImageView) cover.findViewById(R.id.coverImage);
        ImageView coverIcon = (ImageView) cover.findViewById(R.id.coverIcon);

        Bitmap bitmap = null;
        if (position < covers.length) {
            synchronized (covers) {
                bitmap = covers[position];
            }
        }
        if (bitmap != null) {
            coverImage.setImageBitmap(bitmap);
        } else {
            coverImage.setImageResource(R.drawable.coverflow_placeholder);
        }

        PTBizModData module = (PTBizModData) getItem(position);
        // Cleared first, so a reused cover never keeps the previous module's icon.
        coverIcon.setImageDrawable(null);
        if (module != null && !appHelpers.isNullOrEmpty(module.getBiz_mod_pic())) {
            String themeName = BizInfo.BizProperty.themeObject.getBiz_theme_name();
            String icon = module.getBiz_mod_pic().trim();
            imageLoader.DisplaySVG(String.format("%s/templates/%s/%s", appHelpers.getSession("themeUrl", activity), themeName, icon),
                    icon, coverIcon, String.format("theme/%s", themeName),
                    appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), ICON_SIZE, ICON_SIZE);
        }
        return cover;
    }
}
