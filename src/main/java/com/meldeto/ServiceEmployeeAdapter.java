/*
 * Backs the employee rows of one service with the caller's list, which is kept by reference; a
 * null list is replaced by an empty one. Each bind shows the name and the position (the position
 * row collapses when it is empty). It shows the picture through one myImageLoader shared by every
 * row, or the avatar when there is none. It then sets the switch from isConnectedToService. Switch
 * changes and row taps write straight back into the PTEmployee, so reading the list afterwards
 * gives the user's choices without any callback.
 */
package com.meldeto;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTEmployee;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

/**
 * Rows of the employees of one service (ServiceEmployeeFragment, layout admin_cust_group_element):
 * the employee's picture, name and position, and a switch (shown here, hidden in the layout's other
 * uses) that connects the employee to the service. The switch, or a tap on the row, changes the
 * item itself (isConnectedToService), so the caller saves the same list.
 */
public class ServiceEmployeeAdapter extends RecyclerView.Adapter<ServiceEmployeeAdapter.MyHolder> {

    private final Activity activity;
    private final ArrayList<PTEmployee> employeesList;
    private final int layoutID;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;
    /**
     * One loader for the adapter, so every row shares its cache.
     */
    private final myImageLoader imageLoader;

    public interface OnItemClickListener {
        void onItemClick(PTEmployee item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PTEmployee item);
    }

    public ServiceEmployeeAdapter(Activity pActivity, ArrayList<PTEmployee> pEmployeesList, int pLayoutID,
                                  OnItemClickListener listener, OnItemLongClickListener longListener) {
        this.activity = pActivity;
        // A null list becomes a private empty list, so getItemCount returns 0 instead of failing.
        this.employeesList = pEmployeesList == null ? new ArrayList<PTEmployee>() : pEmployeesList;
        this.layoutID = pLayoutID;
        this.listener = listener;
        this.longListener = longListener;
        this.imageLoader = new myImageLoader(pActivity);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View convertView = LayoutInflater.from(activity).inflate(layoutID, parent, false);
        return new MyHolder(convertView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.bindList(employeesList.get(position));
    }

    @Override
    public int getItemCount() {
        return employeesList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        ImageView custImage;
        TextView custName;
        TextView custSubText;
        SwitchCompat switcher;

        MyHolder(View itemView) {
            super(itemView);
            custImage = (ImageView) itemView.findViewById(R.id.custImage);
            custName = (TextView) itemView.findViewById(R.id.custName);
            custSubText = (TextView) itemView.findViewById(R.id.custSubText);
            switcher = (SwitchCompat) itemView.findViewById(R.id.switcher);
        }

        void bindList(final PTEmployee item) {
            custName.setText(item.getName() == null ? "" : appHelpers.stripSlashes(item.getName().trim()));

            String position = item.getPosition() == null ? "" : appHelpers.stripSlashes(item.getPosition().trim());
            custSubText.setText(position);
            // GONE rather than INVISIBLE, so a row with no position takes no space under the name.
            custSubText.setVisibility(position.isEmpty() ? View.GONE : View.VISIBLE);

            // The picture is <talnonorUrl>/bizImages/<file>, kept in bizImages/<biz>, as in the
            // employee list; without one the row shows the default avatar.
            String fileName = item.getEmployeePic() == null ? "" : item.getEmployeePic().trim();
            // The file name is trimmed first, so a name of only spaces shows the avatar rather
            // than building an address with an empty file.
            if (fileName.isEmpty()) {
                custImage.setImageResource(R.drawable.avatar);
            } else {
                String url = appHelpers.returnImageURL(String.format("%s/bizImages/%s",
                        appHelpers.getSession("talnonorUrl", activity), fileName), fileName);
                // The last argument is the cache folder, per business; for a business id of 12 it
                // is "bizImages/12". 100 by 100 is the size passed to the loader, and the avatar
                // is its fallback image.
                imageLoader.DisplayImage(url, activity, custImage,
                        String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),
                        100, 100, R.drawable.avatar);
            }

            // Set on every bind because the layout hides the switch by default.
            switcher.setVisibility(View.VISIBLE);
            // Cleared first so a recycled row does not write its old item's state into this one.
            switcher.setOnCheckedChangeListener(null);
            // With the listener cleared, this setChecked cannot call the previous item's listener
            // and flip that item's state.
            switcher.setChecked(item.isConnectedToService());
            switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the item changes; the adapter is not notified, because the switch
                    // already shows the new state.
                    item.setConnectedToService(isChecked);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle fires the listener set just above, so the item is updated before the
                    // click listener runs, and the listener sees the new isConnectedToService.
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
                    // When there is no long-press listener, the press is left unconsumed, so the
                    // view's default long-press handling still applies.
                    return longListener != null;
                }
            });
        }
    }
}
