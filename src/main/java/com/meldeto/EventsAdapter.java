/*
 * Binds each PTMeetingObject to a themed card. bindList reads the colours, the address and the
 * business id from the static BizInfo.BizProperty, so those must be loaded before any row binds.
 * Text takes theme color2 as its main colour, labels and the picture ring take
 * appHelpers.transColor of it, and the card takes color4. The list and both listeners must not be
 * null, because the list is used as given and each listener is called directly.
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
 * Rows of the customer's appointments (event_selector): the service, with whom, when and the
 * business address, with the employee's picture in a tinted ring, in the theme colours. A tap or a
 * long press hands the row's meeting to the caller.
 */
public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.MyHolder> {

    private final Activity activity;
    private final ArrayList<PTMeetingObject> eventsList;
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
    public EventsAdapter(Activity pActivity, ArrayList<PTMeetingObject> pEventsList, int pLayoutID,
                         OnItemClickListener listener, OnItemLongClickListener longListener) {
        activity = pActivity;
        // The list is stored exactly as passed, and getItemCount calls size on it.
        eventsList = pEventsList;
        layoutID = pLayoutID;
        this.listener = listener;
        this.longListener = longListener;
        imageLoader = new myImageLoader(pActivity);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(activity).inflate(layoutID, parent, false);
        return new MyHolder(convertView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        // The adapter's listeners are passed in on each bind. Inside bindList these parameters
        // shadow the adapter's fields of the same names.
        holder.bindList(eventsList.get(position), listener, longListener);
    }

    @Override
    public int getItemCount() {
        return eventsList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        View masterView;
        CardView cardView;
        TextView txtEventName, txtWith, txtWithContent, txtFrom, txtDateFrom, txtDateTo, txtAddress, txtAddressContent;
        ImageView employeePic;
        LinearLayout employeBorder;

        MyHolder(View itemView) {
            super(itemView);
            masterView = itemView;
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            txtEventName = (TextView) itemView.findViewById(R.id.txtEventName);
            txtWith = (TextView) itemView.findViewById(R.id.txtWith);
            txtWithContent = (TextView) itemView.findViewById(R.id.txtWithContent);
            txtFrom = (TextView) itemView.findViewById(R.id.txtFrom);
            txtDateFrom = (TextView) itemView.findViewById(R.id.txtDateFrom);
            txtDateTo = (TextView) itemView.findViewById(R.id.txtDateTo);
            txtAddress = (TextView) itemView.findViewById(R.id.txtAddress);
            txtAddressContent = (TextView) itemView.findViewById(R.id.txtAddressContent);
            employeePic = (ImageView) itemView.findViewById(R.id.employeePic);
            employeBorder = (LinearLayout) itemView.findViewById(R.id.employeBorder);
        }

        void bindList(final PTMeetingObject item, final OnItemClickListener listener, final OnItemLongClickListener longListener) {
            // Both colours are derived from the theme's color2 string. Color.parseColor throws
            // IllegalArgumentException on a string it cannot read, and that exception is not
            // caught in this bind.
            int mainColor = Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2());
            int labelColor = appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2());

            // The background colour is applied only when the layout in use contains card_view.
            // Without it the card step is skipped and the rest of the row still binds.
            if (cardView != null) {
                cardView.setCardBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
            }

            // Service name; quotes arrive escaped (\' and \") and are shown unescaped.
            String header = item.getMeetingTypeName() == null ? "" : item.getMeetingTypeName().trim();
            // Each pattern matches a literal backslash followed by the quote, so the text a\'b
            // becomes a'b. Both escaped single and escaped double quotes are replaced throughout
            // the string.
            txtEventName.setText(header.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
            txtEventName.setTextColor(mainColor);

            txtWith.setText(String.format("%s:", activity.getResources().getString(R.string.menu_label_209)));
            txtWith.setTextColor(labelColor);
            txtWithContent.setText(item.getEmployeName() == null ? "" : item.getEmployeName().trim());
            txtWithContent.setTextColor(mainColor);

            txtFrom.setText(String.format("%s:", activity.getResources().getString(R.string.menu_label_210)));
            txtFrom.setTextColor(labelColor);

            // Same day: "date, 10:00 - 11:00" on one line. Otherwise the end goes on a second line.
            txtDateFrom.setText("");
            txtDateTo.setText("");
            // The second line is hidden here and shown only in the different-day branch, so a
            // recycled row does not keep a previous meeting's end line.
            txtDateTo.setVisibility(View.GONE);
            try {
                long start = Long.parseLong(item.getStartTimeStamp());
                long end = Long.parseLong(item.getEndTimeStamp());
                String dDate = appHelpers.getDateFromTimestamp(start);
                String dTime = appHelpers.getTimeFromTimestamp(start);
                String dDateEnd = appHelpers.getDateFromTimestamp(end);
                String dTimeEnd = appHelpers.getTimeFromTimestamp(end);
                // Days are compared by their formatted date strings. A meeting from 23:00 to 01:00
                // the next day gives "date, 23:00 -" on the first line and the next date with
                // 01:00 on txtDateTo.
                if (dDate.equals(dDateEnd)) {
                    dTime = String.format("%s - %s", dTime, dTimeEnd);
                } else {
                    dTime = String.format("%s -", dTime);
                    txtDateTo.setText(String.format("%s, %s", dDateEnd, dTimeEnd));
                    txtDateTo.setVisibility(View.VISIBLE);
                }
                txtDateFrom.setText(String.format("%s, %s", dDate, dTime));
            } catch (Exception e) {
                // A timestamp that fails to parse leaves the start line empty and the end line
                // hidden. The failure is only logged.
                if (e.getMessage() != null) Log.e("error", e.getMessage());
            }
            txtDateFrom.setTextColor(mainColor);
            txtDateTo.setTextColor(mainColor);

            txtAddress.setText(String.format("%s:", activity.getResources().getString(R.string.menu_label_86)));
            txtAddress.setTextColor(labelColor);
            // The address is the business's own, the same on every row, not one taken from the
            // meeting.
            txtAddressContent.setText(BizInfo.BizProperty.get_biz_full_address());
            txtAddressContent.setTextColor(mainColor);

            // The avatar goes in first, so a recycled row shows it until the loader replaces it.
            // R.drawable.avatar is also handed to the loader.
            employeePic.setImageResource(R.drawable.avatar);
            try {
                // The loader receives the picture value, the path bizImages/ followed by the
                // business id, the numbers 100 and 100, and the avatar resource.
                imageLoader.DisplayImage(item.getEmployePic(), activity, employeePic,
                        String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),
                        100, 100, R.drawable.avatar);
                // mutate gives this background its own drawable state, so the SRC_IN tint in the
                // label colour does not spread to other views sharing that drawable. The tint is
                // skipped if the image call throws.
                employeBorder.getBackground().mutate().setColorFilter(labelColor, PorterDuff.Mode.SRC_IN);
            } catch (Exception e) {
                if (e.getMessage() != null) Log.e("error", e.getMessage());
            }

            masterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listener is the bind parameter and is called without a null check, so the
                    // adapter must be built with one.
                    listener.onItemClick(item);
                }
            });

            masterView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longListener.onItemLongClick(item);
                    // The long press is always consumed, so no normal long-click handling follows.
                    return true;
                }
            });
        }
    }
}
