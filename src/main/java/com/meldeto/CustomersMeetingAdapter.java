/*
 * Binds each PTMeetingObject to a recycled row. onBindViewHolder passes the meeting and its
 * bind-time position to MyHolder.bindList, which fills the type, the employee line and the time
 * span. bindList also loads the employee picture through the one myImageLoader this adapter keeps,
 * then sets the tap and long-press listeners. The list is held by reference, and a null list is
 * replaced by an empty one.
 */
package com.meldeto;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.PTMeetingObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

/**
 * Rows of a customer's booked meetings (CustomerFragment's meetings tab, layout
 * admin_preview_meeting_element): the meeting type, with which employee (and picture), and when
 * ("date, start-end" from the epoch-second timestamps). A tap or a long press hands the meeting
 * and its position to the caller.
 */
public class CustomersMeetingAdapter extends RecyclerView.Adapter<CustomersMeetingAdapter.MyHolder> {

    private final Activity activity;
    private final ArrayList<PTMeetingObject> meetingsList;
    private final int layoutID;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;
    private final myImageLoader imageLoader;

    public interface OnItemClickListener {
        void onItemClick(PTMeetingObject item, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PTMeetingObject item, int position);
    }

    public CustomersMeetingAdapter(Activity pActivity, ArrayList<PTMeetingObject> pMeetingsList, int pLayoutID,
                                   OnItemClickListener listener, OnItemLongClickListener longListener) {
        this.activity = pActivity;
        this.meetingsList = pMeetingsList == null ? new ArrayList<PTMeetingObject>() : pMeetingsList;
        this.layoutID = pLayoutID;
        this.listener = listener;
        this.longListener = longListener;
        // One loader is built per adapter from the activity and reused by every row's bind.
        this.imageLoader = new myImageLoader(pActivity);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(activity).inflate(layoutID, parent, false);
        return new MyHolder(convertView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.bindList(meetingsList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return meetingsList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        ImageView employeePic;
        TextView meetingType;
        TextView meetingEmployee;
        TextView meetingDate;

        MyHolder(View itemView) {
            super(itemView);
            employeePic = (ImageView) itemView.findViewById(R.id.employeePic);
            meetingType = (TextView) itemView.findViewById(R.id.meetingType);
            meetingEmployee = (TextView) itemView.findViewById(R.id.meetingEmployee);
            meetingDate = (TextView) itemView.findViewById(R.id.meetingDate);
        }

        void bindList(final PTMeetingObject item, final int position) {
            meetingType.setText(item.getMeetingTypeName());
            // With no employee name the text is left empty rather than showing the
            // R.string.meeting_with prefix alone. The following line hides the view whenever that
            // text is empty, and shows it again for a recycled row that has a name.
            meetingEmployee.setText(appHelpers.isNullOrEmpty(item.getEmployeName()) ? ""
                    : String.format("%s %s", activity.getResources().getString(R.string.meeting_with), item.getEmployeName()));
            meetingEmployee.setVisibility(meetingEmployee.getText().length() > 0 ? View.VISIBLE : View.GONE);

            // Cleared first so that, when either timestamp fails to parse, a recycled row shows no
            // date instead of the previous meeting's.
            meetingDate.setText("");
            try {
                // Both strings are parsed to long. Only the start's date is printed, so a meeting
                // that ends on a later day still reads as one date followed by two times.
                long start = Long.parseLong(item.getStartTimeStamp());
                long end = Long.parseLong(item.getEndTimeStamp());
                meetingDate.setText(String.format("%s, %s-%s", appHelpers.getDateFromTimestamp(start),
                        appHelpers.getTimeFromTimestamp(start), appHelpers.getTimeFromTimestamp(end)));
            } catch (NumberFormatException e) {
                // A non-numeric or null timestamp makes Long.parseLong throw
                // NumberFormatException. That case only logs both raw values, and the row keeps
                // the empty date set above.
                Log.e("error", String.format("bad meeting time %s-%s", item.getStartTimeStamp(), item.getEndTimeStamp()));
            }

            // The employee's picture is a full address; without one the default avatar shows.
            try {
                if (!appHelpers.isNullOrEmpty(item.getEmployePic())) {
                    // The avatar is set before the load starts, so while the new picture arrives a
                    // recycled row does not show the previous meeting's employee.
                    employeePic.setImageResource(R.drawable.avatar);
                    imageLoader.DisplayLiveImage(item.getEmployePic(), activity, employeePic, 60, 60);
                } else {
                    employeePic.setImageResource(R.drawable.avatar);
                }
            } catch (Exception e) {
                // A failure from the loader is logged only when it carries a message. The
                // listeners below are still set.
                if (e.getMessage() != null) Log.e("error", e.getMessage());
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured when the row was bound. It is passed unchanged
                    // even if rows before this one have since been added or removed without a
                    // rebind.
                    if (listener != null)
                        listener.onItemClick(item, position);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longListener != null)
                        longListener.onItemLongClick(item, position);
                    // The long press is consumed only when someone listens for it. Otherwise false
                    // lets normal long-click handling go on.
                    return longListener != null;
                }
            });
        }
    }
}
