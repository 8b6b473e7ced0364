/*
 * Fills the rows of a BaseAdapter from a list of calendar classes, reusing each row's views
 * through a ViewHolder kept in the view's tag. Each bind reads the theme's second colour and uses
 * it as the main text colour, with appHelpers.transColor deriving the colour for secondary text,
 * the separator and the picture border. The two helpers below turn duration and description into
 * display text, and a line is hidden when its text is empty. The employee picture is loaded
 * through a myImageLoader created once per adapter.
 */
package com.meldeto;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTCalendarClass;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

/**
 * Rows of the calendar's classes list (classes_selector): the employee picture, the class name,
 * its duration, with whom and the start of its description, in the theme colours. Taps are
 * handled by the list's item click listener.
 */
public class ClassesAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<PTCalendarClass> classesList;
    private final int layoutID;
    /**
     * Created once in the constructor and shared by every row.
     */
    private final myImageLoader imageLoader;

    // The list is kept by reference, so the caller's later changes show after notifyDataSetChanged.
    public ClassesAdapter(Activity pActivity, ArrayList<PTCalendarClass> pClassesList, int pLayoutID) {
        this.activity = pActivity;
        // A null list becomes an empty one, giving a list with no rows.
        this.classesList = pClassesList == null ? new ArrayList<PTCalendarClass>() : pClassesList;
        this.layoutID = pLayoutID;
        this.imageLoader = new myImageLoader(pActivity);
    }

    @Override
    public int getCount() {
        return classesList.size();
    }

    @Override
    public PTCalendarClass getItem(int position) {
        return classesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not anything taken from the class object.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only when a row is first inflated; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(layoutID, parent, false);
            holder = new ViewHolder();
            holder.className = (TextView) convertView.findViewById(R.id.className);
            holder.durationText = (TextView) convertView.findViewById(R.id.durationText);
            holder.txtWith = (TextView) convertView.findViewById(R.id.txtWith);
            holder.withText = (TextView) convertView.findViewById(R.id.withText);
            holder.classDescription = (TextView) convertView.findViewById(R.id.classDescription);
            holder.employeePic = (ImageView) convertView.findViewById(R.id.employeePic);
            holder.employeBorder = (LinearLayout) convertView.findViewById(R.id.employeBorder);
            holder.listSaperator = (LinearLayout) convertView.findViewById(R.id.listSaperator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PTCalendarClass item = classesList.get(position);
        // Read on every bind, so a theme change shows on the next redraw; Color.parseColor throws
        // on text it cannot parse.
        String color2 = BizInfo.BizProperty.themeObject.getBiz_theme_color2();

        holder.className.setText(unescape(item.getClass_name()));
        holder.className.setTextColor(Color.parseColor(color2));

        String duration = durationText(item.getClass_duration());
        holder.durationText.setText(duration);
        // An empty duration, such as the result for "0:0:0", hides the line instead of leaving a
        // blank gap.
        holder.durationText.setVisibility(duration.isEmpty() ? View.GONE : View.VISIBLE);
        holder.durationText.setTextColor(appHelpers.transColor(color2));

        holder.txtWith.setText(String.format("%s:", activity.getResources().getString(R.string.menu_label_209)));
        holder.txtWith.setTextColor(appHelpers.transColor(color2));
        holder.withText.setText(item.getEmployee_name());
        holder.withText.setTextColor(Color.parseColor(color2));

        String description = unescape(item.getClass_description());
        holder.classDescription.setText(description);
        holder.classDescription.setVisibility(description.isEmpty() ? View.GONE : View.VISIBLE);
        holder.classDescription.setTextColor(appHelpers.transColor(color2));

        // Checked for null, so a layout without the separator still binds.
        if (holder.listSaperator != null)
            holder.listSaperator.setBackgroundColor(appHelpers.transColor(color2));
        // SRC_IN tints the border's background drawable with the derived colour.
        holder.employeBorder.getBackground().setColorFilter(appHelpers.transColor(color2), PorterDuff.Mode.SRC_IN);

        // A failed picture only gets logged; the row keeps the default avatar.
        try {
            if (item.getEmployee_pic() != null && !item.getEmployee_pic().isEmpty()) {
                // The picture is kept under bizImages and the business id, with the avatar
                // resource passed as the default image.
                imageLoader.DisplayImage(item.getEmployee_pic(), activity, holder.employeePic,
                        String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 100, 100, R.drawable.avatar);
            } else {
                holder.employeePic.setImageResource(R.drawable.avatar);
            }
        } catch (Exception e) {
            if (e.getMessage() != null)
                Log.e("error", e.getMessage());
        }

        return convertView;
    }

    /**
     * A "d:h:m" duration as text, leaving out zero parts: "0:1:30" gives "1 hours 30 minutes".
     * A value with fewer than three parts is shown as it is.
     */
    private String durationText(String classDuration) {
        if (classDuration == null)
            return "";
        String[] parts = classDuration.split(":");
        // A value with fewer than three parts, such as "45", is returned trimmed; any parts past
        // the third are ignored.
        if (parts.length < 3)
            return classDuration.trim();
        StringBuilder text = new StringBuilder();
        // The labels follow the part order, first to third.
        int[] labels = {R.string.menu_label_381, R.string.menu_label_446, R.string.menu_label_447};
        for (int i = 0; i < 3; i++) {
            String part = parts[i].trim();
            // Only an empty part or exactly "0" is dropped. So "2:0:15" yields 2 with the first
            // label and 15 with the third, and "0:0:0" yields an empty string.
            if (part.isEmpty() || part.equals("0"))
                continue;
            if (text.length() > 0)
                text.append(' ');
            text.append(part).append(' ').append(activity.getResources().getString(labels[i]));
        }
        return text.toString();
    }

    /** Removes the backslashes before escaped quotes (\' and \"). */
    private static String unescape(String text) {
        if (text == null)
            return "";
        // The text is trimmed first, then each regex turns a backslash followed by a quote into
        // the quote alone, so "Tom\'s" becomes "Tom's".
        return text.trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
    }

    private static class ViewHolder {
        TextView className;
        TextView durationText;
        TextView txtWith;
        TextView withText;
        TextView classDescription;
        ImageView employeePic;
        LinearLayout employeBorder;
        LinearLayout listSaperator;
    }
}
