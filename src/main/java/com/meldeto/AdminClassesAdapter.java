package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeDex.MyApp;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTCalendarClass;
import com.biz.dataManagement.PTCalendarClassDate;
import com.jess.ui.TwoWayGridView;
import com.models.calendarManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ParserError", "ParserError"})
public class AdminClassesAdapter extends RecyclerView.Adapter<AdminClassesAdapter.MyHolder> implements calendarManager.OnResponse{
    LayoutInflater inflater;
    // Cast to MyApp for showPB and closePB, so the activity passed in must be a MyApp or the
    // delete and visibility actions throw ClassCastException.
    private Activity mContext;
    // Holds the caller's list object itself, so the removal in sendResponse changes the caller's
    // list too.
    private ArrayList<PTCalendarClass> classesList = new ArrayList<>();
    public boolean activitySwitchFlag = false;
    private final OnItemClickListener listener;
    private int layoutID;
    public boolean isScrolling;
    private myImageLoader imageLoader;
    // lastItem, lastPosition, lastLayout and lastMenuItem carry the row of a pending request from
    // its handler to sendResponse. lastLayout and lastMenuItem are set only by the visibility
    // toggle.
    private PTCalendarClass lastItem;
    private int lastPosition;
    private LinearLayout lastLayout;
    private MenuItem lastMenuItem;
    // Request codes that sendResponse compares against to tell a delete reply from a visibility
    // reply.
    private static final int DELETE_CLASS = 15;
    private static final int HIDE_CLASS = 16;

    // Besides a row index for a plain click, position is -1 after a successful delete, -2 with the
    // server message as txt on failure, and -3 when delete is refused because customers have
    // booked.
    public interface OnItemClickListener {
        void onItemClick(PTCalendarClass item, int position, String txt);
    }

    public AdminClassesAdapter(Activity pContext, ArrayList<PTCalendarClass> pLevelsList, int pLayoutID,
                                OnItemClickListener listener) {
        mContext = pContext;
        classesList = pLevelsList;
        layoutID = pLayoutID;
        this.listener = listener;
        // One loader is created per adapter and shared by every row's employee picture.
        imageLoader  = new myImageLoader(mContext);
    }


    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        inflater = LayoutInflater.from(mContext);
        View convertView = inflater.inflate(layoutID, viewGroup, false);
        MyHolder myHolder = new MyHolder(convertView);
        return myHolder;
    }


    @Override
    public void onBindViewHolder(AdminClassesAdapter.MyHolder holder, int position) {
        PTCalendarClass currentItem = classesList.get(position);
        holder.bindList(currentItem, listener, position);
    }

    @Override
    public int getItemCount() {
        return classesList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        public int pos;
        LinearLayout employeBorder;
        LinearLayout invisibleLayout;
        LinearLayout datesWrapper;
        ImageView textViewOptions;
        ImageView employeePic;
        ImageView invisibleIcon;
        TextView className;
        TextView durationText;
        TextView withText;
        TextView noDates;
        TwoWayGridView gridviewDates;
        TextView classDescription;

        MyHolder(View itemView) {
            super(itemView);
            className = (TextView) itemView.findViewById(R.id.className);
            durationText = (TextView) itemView.findViewById(R.id.durationText);
            withText = (TextView) itemView.findViewById(R.id.withText);
            classDescription = (TextView) itemView.findViewById(R.id.classDescription);
            noDates  = (TextView) itemView.findViewById(R.id.noDates);
            employeePic  = (ImageView) itemView.findViewById(R.id.employeePic);
            textViewOptions  = (ImageView) itemView.findViewById(R.id.textViewOptions);
            invisibleIcon = (ImageView) itemView.findViewById(R.id.invisibleIcon);
            employeBorder = (LinearLayout) itemView.findViewById(R.id.employeBorder);
            invisibleLayout = (LinearLayout) itemView.findViewById(R.id.invisibleLayout);
            datesWrapper  = (LinearLayout) itemView.findViewById(R.id.datesWrapper);
            gridviewDates  = (TwoWayGridView) itemView.findViewById(R.id.gridviewDates);
        }

        void bindList(final PTCalendarClass item, final OnItemClickListener listener, final int position) {
            // position is captured at bind time. Every change in sendResponse calls
            // notifyDataSetChanged, which rebinds the rows so the captured indices are refreshed.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, position, "");
                }
            });

            className.setText(item.getClass_name());
            // Expects at least three parts, read as days, hours and minutes, and fewer would throw
            // ArrayIndexOutOfBoundsException. A part equal to "0" is left out, so "0:1:30" becomes
            // "1 <hours label> 30 <minutes label>".
            String []durationParts = item.getClass_duration().split(":");
            String days;
            if (durationParts[0].equals("0")) {
                days = "";
            }else{
                days = String.format("%s %s ", durationParts[0], mContext.getResources().getString(R.string.menu_label_381));
            }

            String hours;
            if (durationParts[1].equals("0")) {
                hours = "";
            }else{
                hours = String.format("%s %s ", durationParts[1], mContext.getResources().getString(R.string.menu_label_446));
            }

            String minutes;
            if (durationParts[2].equals("0")) {
                minutes = "";
            }else{
                minutes = String.format("%s %s", durationParts[2], mContext.getResources().getString(R.string.menu_label_447));
            }

            // The days and hours pieces end with a space and the minutes piece does not, so
            // "2:0:0" yields "2 <days label> " with a trailing space.
            String durationValue = String.format("%s%s%s", days, hours, minutes);
            durationText.setText(durationValue);

            String withValue = item.getEmployee_name();
            withText.setText(withValue);

            classDescription.setText(item.getClass_description());

            try {
                // An empty picture name shows the bundled avatar. Otherwise the image is loaded
                // from the folder "bizImages/" followed by the business id, at 100 by 100.
                if (!item.getEmployee_pic().isEmpty()) {
                    imageLoader.DisplayImage(item.getEmployee_pic(),
                            mContext,
                            employeePic,
                            String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 100, 100, false);
                }else{
                    employeePic.setImageResource(R.drawable.avatar);
                }
            }catch (Exception e){
                if (e.getMessage() != null ){
                    Log.e("error", e.getMessage());
                }
            }

            appHelpers.changePngColor(textViewOptions, ContextCompat.getColor(mContext, R.color.adminBlueDark));
            appHelpers.changePngColor(invisibleIcon, ContextCompat.getColor(mContext, R.color.adminPink));

            // The invisibleLayout overlay marks a hidden class: it is gone while the class is
            // visible and shown while it is hidden.
            if (item.isVisible()) {
                invisibleLayout.setVisibility(View.GONE);
            }else{
                invisibleLayout.setVisibility(View.VISIBLE);
            }


            textViewOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The PopupMenu is only used to inflate and fill the menu. MenuPopupHelper
                    // displays it so that item icons can be forced on.
                    PopupMenu popup = new PopupMenu(mContext, textViewOptions,
                            Gravity.END);
                    popup.inflate(R.menu.class_actions);
                    // The first menu item's title reflects the toggle that will happen:
                    // set_invisible for a visible class, set_visible for a hidden one.
                    if (item.isVisible()) {
                        popup.getMenu().getItem(0).setTitle(mContext.getResources().getString(R.string.set_invisible));
                    }else{
                        popup.getMenu().getItem(0).setTitle(mContext.getResources().getString(R.string.set_visible));
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem mItem) {
                            switch(mItem.getItemId()){
                                case R.id.menuDelete:
                                    // Sums taken slots over all dates. For example, dates with 0
                                    // and 2 taken give 2, so the delete is refused with -3 and no
                                    // dialog or request is made.
                                    int connectedCustomers = 0;
                                    for (PTCalendarClassDate clasDate : item.getDates()) {
                                        connectedCustomers += clasDate.getTaken_slots();
                                    }

                                    if (connectedCustomers > 0) {
                                        // lastPosition is not updated here because no request
                                        // follows.
                                        lastItem = item;
                                        listener.onItemClick(lastItem, -3, "");
                                    }else{
                                        new AlertDialog.Builder(mContext)
                                                .setTitle(mContext.getResources().getString(R.string.delete_class))
                                                .setMessage(mContext.getResources().getString(R.string.confirm_delete_class))
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // State is saved only once the user confirms, so
                                                        // cancelling leaves the previous pending values
                                                        // untouched.
                                                        lastItem = item;
                                                        lastPosition = position;
                                                        ((MyApp) mContext).showPB("");
                                                        calendarManager cm = new calendarManager(mContext, AdminClassesAdapter.this);
                                                        cm.deleteClass(item.getRecordID());
                                                    }})
                                                .setNegativeButton(android.R.string.no, null).show();}
                                    break;
                                case R.id.menuVisible:
                                    lastItem = item;
                                    lastPosition = position;
                                    lastLayout = invisibleLayout;
                                    // Keeps the first menu item so sendResponse can retitle it
                                    // after the server confirms.
                                    lastMenuItem = popup.getMenu().getItem(0);
                                    ((MyApp) mContext).showPB("");
                                    calendarManager cm = new calendarManager(mContext, AdminClassesAdapter.this);
                                    // Sends "0" to hide a visible class and "1" to show a hidden
                                    // one. The local flag changes only after a successful reply.
                                    cm.hideClass(item.getRecordID(), item.isVisible()?"0":"1");
                                    break;
                            }
                            return false;
                        }
                    });

                    MenuPopupHelper menuHelper = new MenuPopupHelper(mContext, (MenuBuilder) popup.getMenu(), textViewOptions);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.setGravity(Gravity.END);
                    menuHelper.show();
                }
            });

            // A new datesAdapter is built on every bind, with the class dates, the
            // admin_class_date layout and the class's total positions.
            datesAdapter datesAdapter1 = new datesAdapter (mContext,item.getDates(), R.layout.admin_class_date, item.getClass_total_positions());
            gridviewDates.setAdapter(datesAdapter1);

            // The noDates label is shown exactly when the class has no dates.
            if (item.getDates().size() > 0) {
               noDates.setVisibility(View.GONE);
            }else{
               noDates.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void sendResponse(int requestCode, Object response) {
        // closePB runs before parsing, so the progress indicator closes even when the body is not
        // valid JSON. In that case the exception is only printed and the list is left as it was.
        if (requestCode == DELETE_CLASS) {
            ((MyApp) mContext).closePB();
            try {
                JSONObject jsMain = new JSONObject(response.toString());
                // Success is read from the "result" field, with "1" meaning success. Any other
                // value passes "message" to the listener with -2.
                if (jsMain.getString("result").equals("1")) {
                    // Removes by the stored position, not by item, so the list must not have
                    // changed since the dialog was confirmed.
                    classesList.remove(lastPosition);
                    notifyDataSetChanged();
                    listener.onItemClick(lastItem, -1, "");
                } else {
                    String errorMessage = jsMain.getString("message");
                    listener.onItemClick(lastItem, -2, errorMessage);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Handled independently of the delete branch; a reply with any other request code is
        // ignored.
        if (requestCode == HIDE_CLASS){
            ((MyApp) mContext).closePB();
            try {
                JSONObject jsMain = new JSONObject(response.toString());
                if (jsMain.getString("result").equals("1")) {
                    // Flips the stored flag. For example, a visible class becomes hidden, its
                    // overlay is shown and the menu title becomes set_visible.
                    classesList.get(lastPosition).setVisible(!classesList.get(lastPosition).isVisible());
                    if (classesList.get(lastPosition).isVisible()){
                        lastLayout.setVisibility(View.GONE);
                        lastMenuItem.setTitle(mContext.getResources().getString(R.string.set_invisible));
                    }else{
                        lastLayout.setVisibility(View.VISIBLE);
                        lastMenuItem.setTitle(mContext.getResources().getString(R.string.set_visible));
                    }
                    // Rebinding after the direct view updates redraws every row from the new flag.
                    notifyDataSetChanged();
                } else {
                    String errorMessage = jsMain.getString("message");
                    listener.onItemClick(lastItem, -2, errorMessage);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
