/*
 * Fills the main menu grid, one cell per PTBizModData. getView inflates a cell only when the grid
 * offers no view to reuse, keeps its two child views in a ViewHolder in the cell's tag, and then
 * writes the module's name and requests its SVG icon. The module list is stored by reference, and
 * item ids are simply positions.
 */
package com.meldeto;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizModData;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

/**
 * The cells of the main menu's grid: one per module, its theme icon (biz_mod_pic, an SVG) over its
 * name, both in theme colour 2. Position i is modulesList.get(i).
 */
public class MenuGridAdapter extends BaseAdapter {

    /**
     * The same value is passed twice to DisplaySVG for every icon.
     */
    private static final int ICON_SIZE = 50;

    private final Activity activity;
    private final ArrayList<PTBizModData> modulesList;
    private final LayoutInflater inflater;
    private final myImageLoader imageLoader;

    /**
     * Cached in the cell's tag so that findViewById runs only when a cell is inflated.
     */
    static class ViewHolder {
        ImageView icon;
        TextView name;
    }

    public MenuGridAdapter(Activity pActivity, ArrayList<PTBizModData> pModulesList) {
        activity = pActivity;
        modulesList = pModulesList;
        // The inflater is looked up once and reused for every new cell.
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        imageLoader = new myImageLoader(activity);
    }

    @Override
    public int getCount() {
        return modulesList.size();
    }

    /** The module (PTBizModData) at position. */
    @Override
    public Object getItem(int position) {
        return modulesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id; ids are not tied to modules, so they change when the list
        // is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        ViewHolder holder;
        // A null convertView means there is no view to reuse; a reused cell already carries its
        // holder in the tag.
        if (cell == null) {
            cell = inflater.inflate(R.layout.menu_grid_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) cell.findViewById(R.id.menuGridIcon);
            holder.name = (TextView) cell.findViewById(R.id.menuGridName);
            cell.setTag(holder);
        } else {
            holder = (ViewHolder) cell.getTag();
        }

        PTBizModData module = modulesList.get(position);
        // Colour 2 is used for the name text and is also passed with the icon request.
        String themeColor = BizInfo.BizProperty.themeObject.getBiz_theme_color2();

        // Names come with escaped quotes (\' and \"), shown as plain quotes.
        String name = module.getBiz_mod_name() == null ? "" : module.getBiz_mod_name().trim()
                .replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
        holder.name.setText(name);
        holder.name.setTextColor(Color.parseColor(themeColor));

        // The icon is cleared first so that a reused cell does not keep the previous module's icon
        // while the new one loads, or when the module has no pic.
        holder.icon.setImageDrawable(null);
        if (!appHelpers.isNullOrEmpty(module.getBiz_mod_pic())) {
            String themeName = BizInfo.BizProperty.themeObject.getBiz_theme_name();
            String icon = module.getBiz_mod_pic().trim();
            // For example, theme "blue" and pic "shop.svg" give
            // "<themeUrl>/templates/blue/shop.svg", with "theme/blue" passed as the folder
            // argument.
            imageLoader.DisplaySVG(String.format("%s/templates/%s/%s", appHelpers.getSession("themeUrl", activity), themeName, icon),
                    icon, holder.icon, String.format("theme/%s", themeName), themeColor, ICON_SIZE, ICON_SIZE);
        }
        return cell;
    }
}
