/*
 * Backs the push inbox list with a caller-owned list of PTNotificationObject. onCreateViewHolder
 * inflates the given row layout, and onBindViewHolder hands each position's item to
 * MyHolder.bindList. bindList fills the card from the item and colours it from the shared theme in
 * BizInfo.BizProperty.themeObject. It also attaches fresh click and long-click handlers that
 * report that item to the two listeners given at construction.
 */
package com.meldeto;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTNotificationObject;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

/**
 * Rows of the push inbox: the send date and time, the message and a details label on a card in
 * the theme colours. A tap or a long press hands the row's message to the caller.
 */
public class PushAdapter extends RecyclerView.Adapter<PushAdapter.MyHolder> {

    private ArrayList<PTNotificationObject> pushList = new ArrayList<PTNotificationObject>();
    private Activity activity;
    private int layoutID;
    /**
     * Both listeners are passed into every bind rather than read by the holder, and each row calls
     * them unguarded.
     */
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;

    public interface OnItemClickListener {
        void onItemClick(PTNotificationObject item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PTNotificationObject item);
    }

    // The list is kept by reference, so the caller's later changes show after notifyDataSetChanged.
    public PushAdapter(Activity pActivity, ArrayList<PTNotificationObject> pPushList, int pLayoutID, OnItemClickListener listener, OnItemLongClickListener longListener) {
        activity = pActivity;
        pushList = pPushList;
        layoutID = pLayoutID;
        this.listener = listener;
        this.longListener = longListener;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // attachToRoot is false because RecyclerView adds the returned view itself; attaching it
        // here as well would add it twice.
        View convertView = inflater.inflate(layoutID, parent, false);
        return new MyHolder(convertView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        // Each bind replaces the row's handlers, so a recycled view always reports the item now at
        // its position, not the one it showed before.
        holder.bindList(pushList.get(position), listener, longListener);
    }

    @Override
    public int getItemCount() {
        return pushList.size();
    }

    /**
     * Views are looked up once per inflated row and reused across binds.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        View masterView;
        CardView cardView;
        TextView txtTime;
        TextView txtMess;
        TextView btnDetails;

        MyHolder(View itemView) {
            super(itemView);
            masterView = itemView;
            cardView = itemView.findViewById(R.id.card_view);
            txtTime = itemView.findViewById(R.id.txtTime);
            txtMess = itemView.findViewById(R.id.txtMess);
            btnDetails = itemView.findViewById(R.id.btn_details);
        }

        void bindList(final PTNotificationObject item, final OnItemClickListener listener, final OnItemLongClickListener longListener) {

            // card_view and btn_details may be missing from the layout and are checked; txtTime
            // and txtMess are used unchecked, so the layout must contain them.
            if (cardView != null) {
                // parseColor takes a "#RRGGBB" or "#AARRGGBB" string, so the theme colours must be
                // in that form.
                cardView.setCardBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
            }

            if (btnDetails != null) {
                btnDetails.setText(activity.getResources().getString(R.string.menu_label_397));
                btnDetails.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            }

            // The send time is stored as an SQL date-time and shown as the local date and time.
            txtTime.setText("");
            // The trim makes a time of only spaces count as empty, so the box stays blank rather
            // than showing a formatted empty value.
            if (item.getSendTime() != null) {
                String sendTime = item.getSendTime().trim();
                if (!appHelpers.isNullOrEmpty(sendTime)) {
                    txtTime.setText(String.format("%s %s", appHelpers.getFormatedDateSQL(sendTime), appHelpers.getFormatedTimeSQL(sendTime)));
                }
            }
            txtTime.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            // Messages arrive with escaped quotes (\' and \"), which are shown unescaped.
            txtMess.setText("");
            if (item.getMessage() != null) {
                // In the source, "\\\\'" is the regex \\' (a backslash followed by a quote), so a
                // message of It\'s "ok\" is shown as It's "ok".
                txtMess.setText(item.getMessage().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
            }
            txtMess.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            masterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });

            masterView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longListener.onItemLongClick(item);
                    // Returning true consumes the long press, so the row's click handler does not
                    // also fire.
                    return true;
                }
            });
        }
    }
}
