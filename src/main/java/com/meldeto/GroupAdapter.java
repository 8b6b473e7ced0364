/*
 * Binds a list of CustomerGroup records to RecyclerView rows, each showing an unescaped name and
 * description, a tap area and an options popup. Tapping a row passes the group and its bound
 * position to the OnItemClickListener given to the constructor. The popup either opens an edit or
 * customer-connection fragment through the hosting MyApp activity, or asks for confirmation and
 * starts a delete through groupsManager with this adapter as its callback. When getResponse later
 * receives DELETE_GROUP, the adapter removes the row remembered in lastItem and lastPosition and
 * notifies the listener with position -1.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeDex.MyApp;
import com.biz.dataManagement.CustomerGroup;
import com.models.groupsManager;
import com.talnonor.R;

import java.util.ArrayList;

@SuppressLint({"ParserError", "ParserError"})
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.MyHolder> implements groupsManager.OnTaskComplete {

    // Request code that getResponse checks to recognise the delete result; any other code is
    // ignored.
    private static final int DELETE_GROUP = 2;

    // Replaced in the constructor by the caller's list, which is held by reference, so the removal
    // in getResponse also shrinks the caller's list.
    private ArrayList<CustomerGroup> groupsList = new ArrayList<>();
    private Activity activity;
    private int layoutID;
    public boolean isScrolling, activitySwitchFlag = false;
    // Written by the delete dialog's confirm handler and read by getResponse; only one pending
    // delete is remembered, so a second confirm before the first response overwrites both fields.
    private CustomerGroup lastItem;
    private int lastPosition;
    private final OnItemClickListener listener;

    // pActivity must be a MyApp, because the popup actions and getResponse cast it; pLayoutID is
    // the row layout inflated for every holder.
    public GroupAdapter(Activity pActivity, ArrayList<CustomerGroup> pLevelsList, int pLayoutID, OnItemClickListener listener) {
        activity = pActivity;
        groupsList = pLevelsList;
        layoutID = pLayoutID;
        this.listener = listener;
    }

    @Override
    public void getResponse(int requestCode, Object response) {
        if (requestCode == DELETE_GROUP) {
            ((MyApp) activity).closePB();
            // Removal by index assumes lastPosition still points at the deleted group; the
            // listener then receives the removed group with -1 instead of a row index.
            groupsList.remove(lastPosition);
            // A full refresh rebinds every visible row, so the position each row's click handlers
            // captured in bindList matches the shortened list.
            notifyDataSetChanged();
            listener.onItemClick(lastItem, -1);
        }
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View convertView = inflater.inflate(layoutID, parent, false);
        return new MyHolder(convertView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        final CustomerGroup currentItem = groupsList.get(position);
        holder.bindList(currentItem, listener, position);
    }

    @Override
    public int getItemCount() {
        return groupsList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(CustomerGroup item, int position);
    }

    class MyHolder extends RecyclerView.ViewHolder {

        TextView groupName, groupDescription;
        ImageView textViewOptions;
        LinearLayout contentWrapper;
        public int pos;

        MyHolder(View itemView) {
            super(itemView);

            groupName = itemView.findViewById(R.id.groupName);
            groupDescription = itemView.findViewById(R.id.groupDescription);
            textViewOptions = itemView.findViewById(R.id.textViewOptions);
            contentWrapper = itemView.findViewById(R.id.contentWrapper);
        }

        void bindList(final CustomerGroup item, final OnItemClickListener listener, final int position) {

            // The regexes turn a backslash-escaped quote into a plain one, so a stored name such
            // as Bob\'s \"Shop\" shows as Bob's "Shop" after trimming.
            String elementName = item.getName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
            groupName.setText(elementName);

            String elementDescription = item.getDescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
            groupDescription.setText(elementDescription);

            // position is captured at bind time, so a click reports the index from this row's most
            // recent bind.
            contentWrapper.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, position);
                }
            });

            textViewOptions.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // The PopupMenu only supplies the inflated menu and the item listener; it is
                    // shown through MenuPopupHelper below so icons can be forced visible.
                    PopupMenu popup = new PopupMenu(activity, textViewOptions, Gravity.END);
                    popup.inflate(R.menu.groups_actions);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(final MenuItem mItem) {
                            switch (mItem.getItemId()) {
                                case R.id.menuEdit:
                                    // Both fragment actions pass a title string and the whole
                                    // group as a Serializable under "group_data".
                                    Bundle bundle = new Bundle();
                                    bundle.putString("title", activity.getResources().getString(R.string.edit_group));
                                    bundle.putSerializable("group_data", item);
                                    ((MyApp) activity).openFragment("EditGroupFragment", true, bundle);
                                    break;
                                case R.id.menuConnect:
                                    bundle = new Bundle();
                                    bundle.putString("title", activity.getResources().getString(R.string.connect_customers));
                                    bundle.putSerializable("group_data", item);
                                    ((MyApp) activity).openFragment("CustomersGroupFragment", true, bundle);
                                    break;
                                case R.id.menuDelete:
                                    groupsManager gm = new groupsManager();
                                    // A count above zero adds a second paragraph: with 3 connected
                                    // customers the dialog shows the confirm text, a blank line,
                                    // then the contains-customers text; with 0 it shows the
                                    // confirm text alone.
                                    int countConnectedCustomers = gm.conectedCustomers(item.getCustomers());

                                    String worningMessage = activity.getResources().getString(R.string.confirm_delete_group);

                                    if (countConnectedCustomers > 0) {
                                        worningMessage = String.format("%s\n\n%s", worningMessage,
                                                activity.getResources().getString(R.string.contains_customers));
                                    }

                                    new AlertDialog.Builder(activity)
                                            .setTitle(activity.getResources().getString(R.string.delete_group))
                                            .setMessage(worningMessage)
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // Kept so getResponse can remove this row and report
                                                    // the group once deleteGroup's result comes back
                                                    // through the callback.
                                                    lastItem = item;
                                                    lastPosition = position;
                                                    // Unlike the manager built above only for counting,
                                                    // this one gets the activity and this adapter so its
                                                    // result reaches getResponse.
                                                    groupsManager gm = new groupsManager(activity, GroupAdapter.this);
                                                    gm.deleteGroup(item.getId());
                                                }
                                            }).setNegativeButton(android.R.string.no, null).show();
                                    break;
                                default:
                                    break;
                            }
                            return false;
                        }
                    });

                    // Assumes popup.getMenu() is a MenuBuilder; the helper is anchored to the same
                    // options icon at the end edge.
                    MenuPopupHelper menuHelper = new MenuPopupHelper(activity, (MenuBuilder) popup.getMenu(), textViewOptions);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.setGravity(Gravity.END);
                    menuHelper.show();
                }
            });
        }
    }
}
