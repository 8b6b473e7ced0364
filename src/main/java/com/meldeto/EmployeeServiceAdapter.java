/*
 * Shows each PTService as a row whose switch mirrors the item's flag and writes it back.
 * onBindViewHolder hands the item to MyHolder.bindList, which fills the name and description,
 * detaches the switch's old listener, sets the switch from the item, and then attaches a listener
 * bound to this item. That order keeps one item's state from being written into another when rows
 * are recycled. A tap on the row toggles the switch before the click listener is told.
 */
package com.meldeto;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.biz.dataManagement.PTService;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

/**
 * Rows of services with a switch (layout admin_employee_service_element): the services an employee
 * performs (EmployeeServiceFragment) and the services a loyalty card's stamps or reward apply to
 * (RewardFragment's popup). Each row shows the service's name and description; the switch, or a
 * tap on the row, changes the item itself (isConnected_to_employee), so the caller reads the same
 * list.
 */
public class EmployeeServiceAdapter extends RecyclerView.Adapter<EmployeeServiceAdapter.MyHolder> {

    private final Activity activity;
    private final ArrayList<PTService> servicesList;
    private final int layoutID;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;

    public interface OnItemClickListener {
        void onItemClick(PTService item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PTService item);
    }

    public EmployeeServiceAdapter(Activity pActivity, ArrayList<PTService> pServicesList, int pLayoutID,
                                  OnItemClickListener listener, OnItemLongClickListener longListener) {
        this.activity = pActivity;
        // A null list becomes an empty one, so the adapter shows no rows instead of failing in
        // getItemCount.
        this.servicesList = pServicesList == null ? new ArrayList<PTService>() : pServicesList;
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
        holder.bindList(servicesList.get(position));
    }

    @Override
    public int getItemCount() {
        return servicesList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView txtName;
        TextView txtDescription;
        SwitchCompat switcher;

        MyHolder(View itemView) {
            super(itemView);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtDescription = (TextView) itemView.findViewById(R.id.txtDescription);
            switcher = (SwitchCompat) itemView.findViewById(R.id.switcher);
        }

        void bindList(final PTService item) {
            // A null name shows as empty. Otherwise the name is trimmed and then passed through
            // appHelpers.stripSlashes before display.
            txtName.setText(item.getBmt_name() == null ? "" : appHelpers.stripSlashes(item.getBmt_name().trim()));

            String description = item.getBmt_desc() == null ? "" : appHelpers.stripSlashes(item.getBmt_desc().trim());
            txtDescription.setText(description);
            // The description view is hidden whenever the cleaned text is empty, which includes a
            // null description.
            txtDescription.setVisibility(description.isEmpty() ? View.GONE : View.VISIBLE);

            // Cleared first so a recycled row does not write its old item's state into this one.
            switcher.setOnCheckedChangeListener(null);
            // No listener is attached at this point, so setting the checked state changes only the
            // view and leaves the item untouched.
            switcher.setChecked(item.isConnected_to_employee());
            switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each change of the switch, by hand or by a row tap, writes straight into
                    // this item. The caller therefore needs no callback to learn the choice.
                    item.setConnected_to_employee(isChecked);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle flips the switch, which fires the checked-change listener and updates
                    // the item before onItemClick runs. The click listener therefore sees the new
                    // value: an unconnected service is reported already connected.
                    switcher.toggle();
                    if (listener != null)
                        listener.onItemClick(item);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longListener != null)
                        longListener.onItemLongClick(item);
                    // The long press is consumed only when a long-press listener exists.
                    return longListener != null;
                }
            });
        }
    }
}
