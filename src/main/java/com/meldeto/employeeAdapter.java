/*
 * Backs a spinner of employees with the caller's list. getView and getDropDownView share
 * getHolder, which reuses a row only when its tag holds a ViewHolder, and bind, which sets the
 * name, the theme text colour and the picture. Only the drop-down adds a background: theme colour
 * 5 for the row whose position equals selID, and transparent for every other row.
 */
package com.meldeto;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTEmployee;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

/**
 * Spinner adapter over PTEmployee: each employee's picture and name in the business theme
 * colours. The blank entry (empty id, position 0 in the booking screen) shows no picture, and the
 * selected employee is highlighted in the drop-down.
 */
public class employeeAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<PTEmployee> data;
    private final LayoutInflater inflater;
    private final myImageLoader imageLoader;
    /**
     * Compared against the row position in getDropDownView, so it holds a position, not an
     * employee id.
     */
    private final int selID;

    public employeeAdapter(Activity pActivity, ArrayList<PTEmployee> pData, int selectedID) {
        activity = pActivity;
        data = pData;
        selID = selectedID;
        inflater = LayoutInflater.from(pActivity);
        imageLoader = new myImageLoader(pActivity);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = getHolder(convertView, parent);
        bind(holder, position);
        return holder.view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = getHolder(convertView, parent);
        bind(holder, position);

        // highlight the selected entry; the blank entry at position 0 is never highlighted
        if (selID == position && position != 0) {
            holder.spinnerElement.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
        } else {
            // Set explicitly because a recycled drop-down row may still carry the highlight from
            // another position.
            holder.spinnerElement.setBackgroundColor(Color.TRANSPARENT);
        }
        return holder.view;
    }

    private ViewHolder getHolder(View convertView, ViewGroup parent) {
        // A convert view without a ViewHolder tag is not reused, and a fresh row is inflated
        // instead.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            return (ViewHolder) convertView.getTag();
        }
        // Every row uses spinner_employee_element whatever the spinner's own layout; attachToRoot
        // is false because the spinner attaches the view itself.
        View vi = inflater.inflate(R.layout.spinner_employee_element, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.view = vi;
        holder.spinnerElement = (LinearLayout) vi.findViewById(R.id.spinnerElement);
        holder.employeePic = (ImageView) vi.findViewById(R.id.employeePic);
        holder.employeeName = (TextView) vi.findViewById(R.id.employeeName);
        vi.setTag(holder);
        return holder;
    }

    private void bind(ViewHolder holder, int position) {
        PTEmployee employee = data.get(position);
        // The name is shown as stored, with no trimming or unescaping.
        holder.employeeName.setText(employee.getName() == null ? "" : employee.getName());
        holder.employeeName.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // Only a real employee (non-empty id) gets a picture; the avatar stands in for a missing one.
        if (appHelpers.isNullOrEmpty(employee.getEmployeeId())) {
            holder.employeePic.setVisibility(View.GONE);
        } else {
            holder.employeePic.setVisibility(View.VISIBLE);
            // The avatar is set before loading, so a reused row never shows the previous
            // employee's picture while the new one loads or after it fails.
            holder.employeePic.setImageResource(R.drawable.avatar);
            if (!appHelpers.isNullOrEmpty(employee.getEmployeePic())) {
                try {
                    // The stored picture value goes to the loader as it is, cached under
                    // bizImages/<biz id> at 100 by 100, with the avatar as fallback.
                    imageLoader.DisplayImage(employee.getEmployeePic(), activity, holder.employeePic,
                            String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),
                            100, 100, R.drawable.avatar);
                } catch (Exception e) {
                    // the avatar placeholder stays
                }
            }
        }
    }

    /**
     * Kept in each row's tag; view is the row root returned to the spinner, and spinnerElement is
     * the part that receives the highlight.
     */
    public static class ViewHolder {
        View view;
        public LinearLayout spinnerElement;
        ImageView employeePic;
        TextView employeeName;
    }
}
