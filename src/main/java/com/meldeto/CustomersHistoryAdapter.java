/*
 * Binds each CustomerHistory entry to one recycled row. onCreateViewHolder inflates the layout id
 * given to the constructor. onBindViewHolder takes the entry at the position and MyHolder.bindList
 * fills the row's three text views and sets both listeners for that entry. The list is held by
 * reference, so changes the caller makes to it show once the adapter is notified.
 */
package com.meldeto;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.dataManagement.CustomerHistory;
import com.talnonor.R;

import java.util.ArrayList;

/**
 * Rows of a customer's recent activity (CustomerFragment's history tab, layout
 * admin_preview_history_element): the date, the status and the short message of each entry. A tap
 * or a long press hands the entry to the caller.
 */
public class CustomersHistoryAdapter extends RecyclerView.Adapter<CustomersHistoryAdapter.MyHolder> {

    private final Activity activity;
    private final ArrayList<CustomerHistory> historyList;
    private final int layoutID;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;

    public interface OnItemClickListener {
        void onItemClick(CustomerHistory item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(CustomerHistory item);
    }

    public CustomersHistoryAdapter(Activity pActivity, ArrayList<CustomerHistory> pHistoryList, int pLayoutID,
                                   OnItemClickListener listener, OnItemLongClickListener longListener) {
        this.activity = pActivity;
        // A null list becomes an empty one, so getItemCount returns 0 and onBindViewHolder is
        // never called.
        this.historyList = pHistoryList == null ? new ArrayList<CustomerHistory>() : pHistoryList;
        this.layoutID = pLayoutID;
        this.listener = listener;
        this.longListener = longListener;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(activity).inflate(layoutID, parent, false);
        return new MyHolder(convertView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.bindList(historyList.get(position));
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView historyDate;
        TextView historyStatus;
        TextView historyDescription;

        /**
         * Each view is looked up once, when the row is inflated, and kept on the holder, so
         * binding a recycled row searches for nothing.
         */
        MyHolder(View itemView) {
            super(itemView);
            historyDate = (TextView) itemView.findViewById(R.id.historyDate);
            historyStatus = (TextView) itemView.findViewById(R.id.historyStatus);
            historyDescription = (TextView) itemView.findViewById(R.id.historyDescription);
        }

        void bindList(final CustomerHistory item) {
            historyDate.setText(item.getCreated());
            historyStatus.setText(item.getStatus());
            // With an empty status the status view is set to GONE and takes no space. getStatus
            // must not return null here, since isEmpty is called on its result.
            historyStatus.setVisibility(item.getStatus().isEmpty() ? View.GONE : View.VISIBLE);
            historyDescription.setText(item.getDescription());

            // Listeners are set again on every bind, so a recycled row reports the entry it shows
            // now, not the one it showed before.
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
                    // Returning true consumes the long press only when a long-press listener
                    // exists. With none, false lets the press go on to the view's normal handling.
                    return longListener != null;
                }
            });
        }
    }
}
