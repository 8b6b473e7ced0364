/*
 * Shows services in a RecyclerView for an admin screen. Row taps go to a listener, and a popup
 * menu per row offers edit, delete and connect-employee actions. Edit and connect open MyApp
 * fragments with the service passed in a Bundle. Delete and the active-icon toggle send
 * calendarManager requests after recording the row's item, position and views. sendResponse then
 * uses those records to remove the row, restyle it or pass the server's message to the listener.
 * The activity must be a MyApp, since it is cast to one for progress and fragment calls.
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
import com.biz.dataManagement.PTService;
import com.models.calendarManager;
import com.talnonor.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ParserError", "ParserError"})
public class AdminServiceAdapter extends RecyclerView.Adapter<com.meldeto.AdminServiceAdapter.MyHolder> implements calendarManager.OnResponse {
    private Activity activity;
    // The constructor replaces this list with the caller's own list, so removing a deleted service
    // here also removes it from the caller's list.
    private ArrayList<PTService> servicesList = new ArrayList<PTService>();
    private int layoutID;
    private final OnItemClickListener listener;
    // These fields hold one pending request. They are written just before a calendarManager call
    // and read in sendResponse, and a newer request overwrites them before an older reply arrives.
    private PTService lastItem;
    private int lastPosition;
    private ImageView lastIcActive;
    private LinearLayout lastLayout;
    // sendResponse compares its requestCode against these values to choose how to handle a reply.
    private static final int ACTIVATE_SERVICE = 11;
    private static final int DELETE_SERVICE = 12;
    public boolean isScrolling;
    public boolean activitySwitchFlag = false;

    public AdminServiceAdapter(Activity pActivity, ArrayList<PTService> pLevelsList, int pLayoutID, OnItemClickListener listener) {
        this.activity = pActivity;
        this.servicesList = pLevelsList;
        this.layoutID = pLayoutID;
        this.listener = listener;
    }

    @Override
    public MyHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        View v = inflater.inflate(this.layoutID, parent, false);
        MyHolder myHolder = new MyHolder(v);
        return myHolder;
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        PTService currentItem = servicesList.get(position);
        holder.bindList(currentItem, this.listener, position);
    }

    @Override
    public int getItemCount() {
        return servicesList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder{
        TextView txtName, txtPosition;
        ImageView textViewOptions, ic_active, imgButton;
        LinearLayout contentLayout;
        public int pos;

        MyHolder(final View itemView) {
            super(itemView);
            this.txtName = (TextView) itemView.findViewById(R.id.txtName);
            this.txtPosition = (TextView) itemView.findViewById(R.id.txtPosition);
            this.textViewOptions = (ImageView) itemView.findViewById(R.id.textViewOptions);
            this.ic_active = (ImageView) itemView.findViewById(R.id.ic_active);
            this.imgButton = (ImageView) itemView.findViewById(R.id.imgButton);
            this.contentLayout = (LinearLayout) itemView.findViewById(R.id.contentLayout);
        }

        void bindList(final PTService item, final AdminServiceAdapter.OnItemClickListener listener, final int position) {
            // Inactive services are shown with the inactive icon and their content faded to 30%
            // opacity. Both branches set the icon and the alpha, so a recycled holder never keeps
            // the previous row's look.
            if(item.isBmt_active()){
                this.ic_active.setImageResource(R.drawable.ic_active);
                this.contentLayout.setAlpha(1);
            }else{
                this.ic_active.setImageResource(R.drawable.ic_no_active);
                this.contentLayout.setAlpha((float)0.3);
            }

            // After trimming, backslash-escaped quotes are unescaped: the stored text O\'Brien
            // shows as O'Brien, and \" becomes ". The description is cleaned the same way.
            String elementName = item.getBmt_name().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
            this.txtName.setText(elementName);
            String elementDescription = item.getBmt_desc().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
            this.txtPosition.setText(elementDescription);

            /*Edit list item*/
            this.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, position, "");
                }
            });

            // The extra button is hidden on every bind.
            this.imgButton.setVisibility(View.GONE);

            this.textViewOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(AdminServiceAdapter.this.activity, MyHolder.this.textViewOptions, Gravity.END);
                    popup.inflate(R.menu.service_actions);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem mItem) {
                            switch (mItem.getItemId()) {
                                // The serializable service travels in the bundle under
                                // "service_data", together with a title for the edit fragment.
                                case R.id.menuEdit:
                                    Bundle bundle = new Bundle();
                                    bundle.putString("title", activity.getResources().getString(R.string.edit_service));
                                    bundle.putSerializable("service_data", item);
                                    ((MyApp) activity).openFragment("EditServiceFragment", true, bundle);
                                    break;
                                // The delete request is sent and the row recorded only after the
                                // user confirms. "No" just closes the dialog.
                                case R.id.menuDelete:
                                    new AlertDialog.Builder(activity)
                                            .setTitle(activity.getResources().getString(R.string.delete_service))
                                            .setMessage(activity.getResources().getString(R.string.confirm_delete_service))
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButton(android.R.string.yes,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            lastItem = item;
                                                            lastPosition = position;
                                                            ((MyApp) activity).showPB("");
                                                            calendarManager cm = new calendarManager(activity, AdminServiceAdapter.this);
                                                            cm.deleteService(item.getBmt_id());
                                                        }
                                                    }
                                            )
                                            .setNegativeButton(android.R.string.no, null).show();
                                    break;
                                // The same bundle keys are used to open the employee-link fragment
                                // for this service.
                                case R.id.menuConnect:
                                    Bundle bundle2 = new Bundle();
                                    bundle2.putString("title", activity.getResources().getString(R.string.connect_employee));
                                    bundle2.putSerializable("service_data", item);
                                    ((MyApp) activity).openFragment("ServiceEmployeeFragment", true, bundle2);
                                    break;
                            }
                            return false;
                        }
                    });
                    // The popup's menu is shown through MenuPopupHelper to force its icons and
                    // anchor it at the end of the options icon.
                    MenuPopupHelper menuHelper = new MenuPopupHelper(AdminServiceAdapter.this.activity, (MenuBuilder) popup.getMenu(), MyHolder.this.textViewOptions);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.setGravity(Gravity.END);
                    menuHelper.show();
                }
            });
            // Tapping the active icon sends the toggle at once, without confirmation. "off" is
            // sent for an active service and "on" for an inactive one, and the icon and layout are
            // kept for the reply.
            this.ic_active.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lastItem = item;
                    lastPosition = position;
                    lastIcActive = MyHolder.this.ic_active;
                    lastLayout = MyHolder.this.contentLayout;
                    ((MyApp) activity).showPB("");
                    calendarManager cm = new calendarManager(activity, AdminServiceAdapter.this);
                    cm.setServiceActive(item.getBmt_id(), (item.isBmt_active() ? "off" : "on"));
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(PTService item, int id, String extra);
    }

    @Override
    public void sendResponse(int requestCode, Object ob) {
        // On code "1" the row at the recorded position is removed and the listener gets id -1.
        // Otherwise it gets id -2 with the server's message. A reply that is not valid JSON is
        // only printed.
        if (requestCode == DELETE_SERVICE){
            ((MyApp) this.activity).closePB();
            try {
                JSONObject jsMain = new JSONObject(ob.toString());
                if (jsMain.getString("code").equals("1")) {
                    this.servicesList.remove(this.lastPosition);
                    notifyDataSetChanged();
                    this.listener.onItemClick(this.lastItem, -1,"");
                }else{
                    this.listener.onItemClick(this.lastItem, -2, jsMain.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A successful toggle flips the recorded icon, the alpha and lastItem's flag directly
        // without a list refresh. lastItem is the same object held in the list, so later binds
        // show the new state. A failed toggle passes the message to the listener with id -2.
        if (requestCode == ACTIVATE_SERVICE){
            ((MyApp) this.activity).closePB();
            try {
                JSONObject jsMain = new JSONObject(ob.toString());
                if (jsMain.getString("code").equals("1")) {
                    if(this.lastItem.isBmt_active()){
                        this.lastIcActive.setImageResource(R.drawable.ic_no_active);
                        this.lastLayout.setAlpha((float) 0.3);
                        this.lastItem.setBmt_active(false);
                    }else{
                        this.lastIcActive.setImageResource(R.drawable.ic_active);
                        this.lastLayout.setAlpha(1);
                        this.lastItem.setBmt_active(true);
                    }
                }else{
                    this.listener.onItemClick(this.lastItem, -2, jsMain.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
