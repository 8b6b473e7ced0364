package com.meldeto;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.biz.dataManagement.PTCalendarClassDate;
import com.talnonor.R;

import devTools.appHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Cells of a class row's date grid (AdminClassesAdapter, gridviewDates, layout admin_class_date):
 * each date's day of the week, date, start time and its taken places out of the class's total.
 * The cells only show; a tap on the row opens the class.
 */
public class datesAdapter extends BaseAdapter {

    private final ArrayList<PTCalendarClassDate> data;
    private final LayoutInflater inflater;
    private final int layoutID;
    private final int totalPositions;

    public datesAdapter(Activity pActivity, ArrayList<PTCalendarClassDate> pData, int pLayoutID, int pTotalPositions) {
        data = pData == null ? new ArrayList<PTCalendarClassDate>() : pData;
        layoutID = pLayoutID;
        totalPositions = pTotalPositions;
        inflater = LayoutInflater.from(pActivity);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every cell is disabled, so the grid takes no taps or selection, and the row's own tap
        // opens the class.
        return false;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view without this holder in its tag is inflated anew rather than cast.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = inflater.inflate(layoutID, parent, false);
            holder = new ViewHolder();
            holder.txtDay = (TextView) convertView.findViewById(R.id.txtDay);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
            holder.txtPlaces = (TextView) convertView.findViewById(R.id.txtPlaces);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PTCalendarClassDate item = data.get(position);
        // The date is epoch seconds; a value that is not shows as it is, with no day name.
        try {
            // Long.valueOf throws NumberFormatException for null as well as for text that is not a
            // number, so both end in the catch below.
            long timestamp = Long.valueOf(item.getDate());
            // Seconds become milliseconds, e.g. 1700000000 becomes 1700000000000. The day name
            // follows the device locale.
            holder.txtDay.setText(new SimpleDateFormat("EEE", Locale.getDefault()).format(new Date(timestamp * 1000L)));
            holder.txtDate.setText(appHelpers.getDateFromTimestamp(timestamp));
        } catch (NumberFormatException e) {
            holder.txtDay.setText("");
            holder.txtDate.setText(item.getDate() == null ? "" : item.getDate());
        }
        holder.txtTime.setText(ClassDatesAdapter.timeText(item.getStartTime()));
        // Locale.ENGLISH keeps the digits Western whatever the device language. For example, 3
        // taken of 10 shows as "3/10".
        holder.txtPlaces.setText(String.format(Locale.ENGLISH, "%d/%d", item.getTaken_slots(), totalPositions));

        return convertView;
    }

    private static class ViewHolder {
        TextView txtDay;
        TextView txtDate;
        TextView txtTime;
        TextView txtPlaces;
    }
}
