package com.meldeto;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.biz.dataManagement.CustomerGroup;
import com.talnonor.R;

import java.util.ArrayList;

/**
 * Rows of the groups tab of one customer (CustomerFragment, layout admin_preview_group_element):
 * each of the app's groups with a check box that shows and changes whether the customer is in it.
 * The toggles are kept on the items of groupsList, which the caller sends back on save.
 */
public class CustomersGroupAdapter extends RecyclerView.Adapter<CustomersGroupAdapter.MyHolder> {

    /** The caller's list itself; a toggle changes its item's connected flag. */
    public ArrayList<CustomerGroup> groupsList;
    private final Activity activity;
    private final int layoutID;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;

    public interface OnItemClickListener {
        void onItemClick(CustomerGroup item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(CustomerGroup item);
    }

    public CustomersGroupAdapter(Activity pActivity, ArrayList<CustomerGroup> pGroupsList, int pLayoutID,
                                 OnItemClickListener listener, OnItemLongClickListener longListener) {
        this.activity = pActivity;
        // A null list becomes a new one, which the caller can read back only through groupsList.
        this.groupsList = pGroupsList == null ? new ArrayList<CustomerGroup>() : pGroupsList;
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
        holder.bindList(groupsList.get(position));
    }

    @Override
    public int getItemCount() {
        return groupsList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView groupName;
        CheckBox groupConnected;

        MyHolder(View itemView) {
            super(itemView);
            // The caller's layout must hold groupName and groupConnected.
            groupName = (TextView) itemView.findViewById(R.id.groupName);
            groupConnected = (CheckBox) itemView.findViewById(R.id.groupConnected);
        }

        void bindList(final CustomerGroup item) {
            // Same unescaping as the group list: Bob\'s becomes Bob's.
            String name = item.getName() == null ? "" : item.getName();
            groupName.setText(name.trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));

            // The listener is cleared first, so setting a recycled row's state changes no item.
            groupConnected.setOnCheckedChangeListener(null);
            groupConnected.setChecked(item.isConnected());
            // The new listener writes only to this row's item.
            groupConnected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.setConnected(isChecked);
                }
            });

            // A tap anywhere on the row toggles the box too.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle fires onCheckedChanged, so the item's connected flag has already
                    // changed when the click listener gets it.
                    groupConnected.toggle();
                    if (listener != null)
                        listener.onItemClick(item);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longListener != null)
                        longListener.onItemLongClick(item);
                    // Returns false without a long listener, so the long press goes unconsumed.
                    return longListener != null;
                }
            });
        }
    }
}
