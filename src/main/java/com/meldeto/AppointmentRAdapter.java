/*
 * Binds each PTMeetingObject of the caller's list to a row inflated from the layout id given to
 * the constructor, through MyHolder, which looks up the row's views once and refills them on every
 * bind. Colours are read at bind time from the static BizInfo.BizProperty.themeObject, so that
 * theme must be loaded before the list is shown, and its colour strings must parse with
 * Color.parseColor. Taps on the row or its choose button go to the click listener, long presses go
 * to the long-click listener, and either listener may be null.
 */
package com.meldeto;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTMeetingObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

/**
 * Rows of the open meeting slots (appointment_selector): the employee picture, the meeting type,
 * with whom and when, on a card in the theme colours. A tap or a long press hands the slot to the
 * caller.
 */
public class AppointmentRAdapter extends RecyclerView.Adapter<AppointmentRAdapter.MyHolder> {

    private final Activity activity;
    private final ArrayList<PTMeetingObject> meetingsList;
    /**
     * Layouts passed here may leave out card_view or btn_choose, since bindList checks only those
     * two for null; every other view id must exist in the layout.
     */
    private final int layoutID;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;
    private final myImageLoader imageLoader;

    public interface OnItemClickListener {
        void onItemClick(PTMeetingObject item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PTMeetingObject item);
    }

    // The list is kept by reference, so the caller's later changes show after notifyDataSetChanged.
    public AppointmentRAdapter(Activity pActivity, ArrayList<PTMeetingObject> pMeetingsList, int pLayoutID,
                               OnItemClickListener listener, OnItemLongClickListener longListener) {
        this.activity = pActivity;
        // A null list is replaced by a private empty list, which the caller then cannot fill; only
        // a non-null list is shared.
        this.meetingsList = pMeetingsList == null ? new ArrayList<PTMeetingObject>() : pMeetingsList;
        this.layoutID = pLayoutID;
        this.listener = listener;
        this.longListener = longListener;
        this.imageLoader = new myImageLoader(pActivity);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for layout parameters only, with false because RecyclerView
        // attaches the row itself.
        View convertView = LayoutInflater.from(activity).inflate(layoutID, parent, false);
        return new MyHolder(convertView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        // Listeners are set again on every bind, so a recycled holder always reports the item now
        // at its position.
        holder.bindList(meetingsList.get(position));
    }

    @Override
    public int getItemCount() {
        return meetingsList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        LinearLayout employeBorder;
        ImageView employeePic;
        TextView txtEventName;
        TextView txtWith;
        TextView txtWithContent;
        TextView txtDateLabel;
        TextView txtDateFrom;
        TextView btnChoose;

        MyHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            employeBorder = (LinearLayout) itemView.findViewById(R.id.employeBorder);
            employeePic = (ImageView) itemView.findViewById(R.id.employeePic);
            txtEventName = (TextView) itemView.findViewById(R.id.txtEventName);
            txtWith = (TextView) itemView.findViewById(R.id.txtWith);
            txtWithContent = (TextView) itemView.findViewById(R.id.txtWithContent);
            txtDateLabel = (TextView) itemView.findViewById(R.id.txtDateLabel);
            txtDateFrom = (TextView) itemView.findViewById(R.id.txtDateFrom);
            btnChoose = (TextView) itemView.findViewById(R.id.btn_choose);
        }

        void bindList(final PTMeetingObject item) {
            // Main text uses this colour as parsed; labels and the picture border use
            // appHelpers.transColor of the same value.
            String color2 = BizInfo.BizProperty.themeObject.getBiz_theme_color2();

            if (cardView != null)
                cardView.setCardBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

            txtEventName.setText(item.getMeetingTypeName());
            txtEventName.setTextColor(Color.parseColor(color2));

            txtWith.setText(String.format("%s:", activity.getResources().getString(R.string.menu_label_209)));
            txtWith.setTextColor(appHelpers.transColor(color2));
            txtWithContent.setText(item.getEmployeName());
            txtWithContent.setTextColor(Color.parseColor(color2));

            txtDateLabel.setText(String.format("%s:", activity.getResources().getString(R.string.menu_label_210)));
            txtDateLabel.setTextColor(appHelpers.transColor(color2));
            // The slot's times are epoch seconds, shown as "date, start-end".
            txtDateFrom.setText("");
            try {
                long start = Long.parseLong(item.getStartTimeStamp());
                long end = Long.parseLong(item.getEndTimeStamp());
                txtDateFrom.setText(String.format("%s, %s-%s", appHelpers.getDateFromTimestamp(start),
                        appHelpers.getTimeFromTimestamp(start), appHelpers.getTimeFromTimestamp(end)));
            } catch (NumberFormatException e) {
                Log.e("error", String.format("bad meeting time %s-%s", item.getStartTimeStamp(), item.getEndTimeStamp()));
            }
            txtDateFrom.setTextColor(Color.parseColor(color2));

            // When present, the choose button calls the same listener as a tap on the whole row.
            if (btnChoose != null) {
                btnChoose.setText(activity.getResources().getString(R.string.menu_label_236));
                btnChoose.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                btnChoose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onItemClick(item);
                    }
                });
            }

            // The border layout must have a background drawable; SRC_IN tints its opaque pixels
            // with the translucent theme colour.
            employeBorder.getBackground().setColorFilter(appHelpers.transColor(color2), PorterDuff.Mode.SRC_IN);
            // A failed picture only gets logged; the row keeps the default avatar.
            try {
                // A null or empty picture path shows the avatar resource directly; otherwise the
                // loader gets a folder named after the current business id, 100×100 sizes and the
                // avatar resource.
                if (item.getEmployePic() != null && !item.getEmployePic().isEmpty()) {
                    imageLoader.DisplayImage(item.getEmployePic(), activity, employeePic,
                            String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 100, 100, R.drawable.avatar);
                } else {
                    employeePic.setImageResource(R.drawable.avatar);
                }
            } catch (Exception e) {
                // Any exception from the picture load is caught here so that binding continues; it
                // is logged only when it has a message.
                if (e.getMessage() != null)
                    Log.e("error", e.getMessage());
            }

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
                    // Returning false when no long-click listener exists leaves the press
                    // unconsumed, so Android then treats the release as an ordinary tap and calls
                    // the click listener.
                    return longListener != null;
                }
            });
        }
    }
}
