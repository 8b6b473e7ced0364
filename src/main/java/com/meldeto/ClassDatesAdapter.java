package com.meldeto;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeDex.MyApp;
import com.biz.dataManagement.PTCalendarClassDate;
import com.models.calendarManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

/**
 * Rows of the dates tab of one class (ClassFragment, layout classes_dates_admin_selector): the
 * date, its start time and how many customers are signed up. A tap on the date hands it to the
 * caller as "editDate"; the customers icon reports "customers" and opens CustomersDateFragment for
 * that date; the delete icon reports "cantDeleteDate" while customers hold places, otherwise asks,
 * deletes it on the server and reports "deleted". A refused deletion is reported with position -1
 * and the server's message (a string resource name).
 */
public class ClassDatesAdapter extends RecyclerView.Adapter<ClassDatesAdapter.MyHolder> implements calendarManager.OnResponse {

    // Request code of calendarManager.deleteDate's reply.
    private static final int DELETE_DATE = 18;

    private final Activity activity;
    private final ArrayList<PTCalendarClassDate> datesList;
    private final int layoutID;
    private final OnItemClickListener listener;
    // The date whose deletion is pending, and its row.
    private PTCalendarClassDate lastItem;
    /**
     * Position reported with "deleted". It is taken when the delete is confirmed, not when the
     * reply arrives.
     */
    private int lastPosition;

    public interface OnItemClickListener {
        void onItemClick(PTCalendarClassDate item, int position, String message);
    }

    /** The caller's list is kept by reference, so its later changes show after notifyDataSetChanged. */
    public ClassDatesAdapter(Activity pActivity, ArrayList<PTCalendarClassDate> pDatesList, int pLayoutID,
                             OnItemClickListener listener) {
        this.activity = pActivity;
        // A null list becomes an empty one owned here, so getItemCount never sees null.
        this.datesList = pDatesList == null ? new ArrayList<PTCalendarClassDate>() : pDatesList;
        this.layoutID = pLayoutID;
        this.listener = listener;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(activity).inflate(layoutID, parent, false);
        return new MyHolder(convertView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.bindList(datesList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return datesList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        LinearLayout contentLayout;
        TextView txtDate;
        TextView txtTime;
        TextView txtPlaces;
        ImageView btnCustomers;
        ImageView deleteDate;

        MyHolder(View itemView) {
            super(itemView);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.contentLayout);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            txtTime = (TextView) itemView.findViewById(R.id.txtTime);
            txtPlaces = (TextView) itemView.findViewById(R.id.txtPlaces);
            btnCustomers = (ImageView) itemView.findViewById(R.id.btnCustomers);
            deleteDate = (ImageView) itemView.findViewById(R.id.deleteDate);
        }

        void bindList(final PTCalendarClassDate item, final int position) {
            // Computed once and reused for the customers screen title.
            final String dateText = dateText(item.getDate());
            txtDate.setText(dateText);
            txtTime.setText(timeText(item.getStartTime()));
            // The number of taken places fills the format argument of date_signed_up.
            txtPlaces.setText(activity.getResources().getString(R.string.date_signed_up, item.getTaken_slots()));

            appHelpers.changePngColor(btnCustomers, ContextCompat.getColor(activity, R.color.adminBlueDark));
            appHelpers.changePngColor(deleteDate, ContextCompat.getColor(activity, R.color.adminBlueDark));

            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, position, "editDate");
                }
            });

            btnCustomers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller keeps this row, so the customers saved there come back to it.
                    listener.onItemClick(item, position, "customers");
                    Bundle bundle = new Bundle();
                    bundle.putString("title", activity.getResources().getString(R.string.date_customers, dateText));
                    bundle.putSerializable("date_data", item);
                    ((MyApp) activity).openFragment("CustomersDateFragment", true, bundle);
                }
            });

            deleteDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A date with customers signed up is not deleted.
                    if (item.getTaken_slots() > 0) {
                        // Reported instead of asking. Nothing is sent to the server.
                        listener.onItemClick(item, position, "cantDeleteDate");
                        return;
                    }
                    new AlertDialog.Builder(activity)
                            .setTitle(activity.getResources().getString(R.string.delete_date))
                            .setMessage(activity.getResources().getString(R.string.confirm_delete_date))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Kept before the request so the reply can be matched to this
                                    // row. A second delete before the reply replaces them.
                                    lastItem = item;
                                    lastPosition = position;
                                    new calendarManager(activity, ClassDatesAdapter.this).deleteDate(item.getRecordID());
                                }
                            })
                            .setNegativeButton(android.R.string.no, null).show();
                }
            });
        }
    }

    /** The date of an epoch-seconds value in the country's format; anything else as it is. */
    private static String dateText(String date) {
        try {
            // Long.valueOf throws NumberFormatException for null or non-numeric text, so null
            // shows as "" and e.g. "abc" as "abc".
            return appHelpers.getDateFromTimestamp(Long.valueOf(date));
        } catch (NumberFormatException e) {
            return date == null ? "" : date;
        }
    }

    /**
     * An "HH:mm" start time as the country shows it: "02:30 PM" for country "1", else unchanged.
     * Calendar.HOUR counts 0 to 11, as in ClassFragment, so noon shows as "00:00 PM".
     */
    static String timeText(String startTime) {
        if (startTime == null)
            return "";
        String[] parts = startTime.split(":");
        // Other countries, and text without a colon such as "14", are returned unchanged.
        if (!"1".equals(userData.country) || parts.length < 2)
            return startTime;
        try {
            // Only hour and minute are set, so the day does not matter. E.g. "14:30" gives HOUR 2,
            // PM, "02:30 PM". The lenient calendar rolls "25:00" over to "01:00 AM".
            Calendar time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
            time.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
            // Locale.ENGLISH keeps ASCII digits whatever the device language.
            return String.format(Locale.ENGLISH, "%02d:%02d %s",
                    time.get(Calendar.HOUR),
                    time.get(Calendar.MINUTE),
                    time.get(Calendar.AM_PM) == 0 ? "AM" : "PM");
        } catch (NumberFormatException e) {
            return startTime;
        }
    }

    // Like deleteClass, this API reports success under "result".
    @Override
    public void sendResponse(int requestCode, Object response) {
        // The progress bar is closed only for the delete reply. Other request codes leave it as it
        // is.
        if (requestCode != DELETE_DATE)
            return;
        ((MyApp) activity).closePB();
        if (lastItem == null || response == null)
            return;
        try {
            JSONObject jsMain = new JSONObject(response.toString());
            // Only "result" equal to "1" is success. A missing or other value counts as refused.
            if (jsMain.optString("result").equals("1")) {
                datesList.remove(lastItem);
                notifyDataSetChanged();
                listener.onItemClick(lastItem, lastPosition, "deleted");
            } else {
                // Without a server message, the resource name "comunication_error" is reported.
                listener.onItemClick(lastItem, -1, jsMain.optString("message", "comunication_error"));
            }
        } catch (JSONException e) {
            // An unreadable reply is only logged. The listener is not told and lastItem stays set.
            e.printStackTrace();
        }
    }
}
