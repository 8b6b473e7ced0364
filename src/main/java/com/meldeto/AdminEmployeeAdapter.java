/*
 * Binds PTEmployee records to RecyclerView rows that show a name, a job position, a photo and an
 * active or inactive state, drawn with an icon and the content alpha. Tapping the row content
 * reports the employee through OnItemClickListener. The options popup opens the edit or
 * service-connection fragment through MyApp.openFragment with the employee in a Bundle, or sends a
 * delete request through calendarManager after the user confirms. Tapping the active icon sends an
 * activation toggle. Before each request the item, its position and, for activation, the row's
 * icon and layout are saved in last* fields, which sendResponse reads to remove or restyle the
 * row.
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
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTEmployee;
import com.models.calendarManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ParserError", "ParserError"})
public class AdminEmployeeAdapter extends RecyclerView.Adapter<AdminEmployeeAdapter.MyHolder> implements calendarManager.OnResponse {
    // Compared with the requestCode in sendResponse: 7 selects the delete branch and 9 the
    // activation branch.
    private static final int DELETE_EMPLOYEE = 7;
    private static final int ACTIVATE_EMPLOYEE = 9;
    // The constructor replaces this with the caller's list reference, so a deletion in
    // sendResponse also removes the employee from the caller's list.
    private ArrayList<PTEmployee> employeesList = new ArrayList<PTEmployee>();
    public boolean activitySwitchFlag = false;
    private Activity activity;
    private int layoutID;
    private final OnItemClickListener listener;
    private myImageLoader imageLoader;
    // The last* fields describe the one pending request. lastIcActive and lastLayout are set only
    // by the activation toggle.
    private PTEmployee lastItem;
    private ImageView lastIcActive;
    private LinearLayout lastLayout;
    private int lastPosition;


    // A content tap sends the row's position with an empty message. The position is -1 after a
    // successful delete and -2 with the server's message after a failure.
    public interface OnItemClickListener {
        void onItemClick(PTEmployee item, int pos, String message);
    }


    public AdminEmployeeAdapter(Activity pActivity, ArrayList<PTEmployee> pLevelsList, int pLayoutID, OnItemClickListener listener) {
        activity = pActivity;
        employeesList = pLevelsList;
        layoutID = pLayoutID;
        this.listener = listener;
        imageLoader = new myImageLoader(activity);
    }

    public boolean isScrolling;

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View convertView = inflater.inflate(layoutID, parent, false);
        MyHolder myHolder = new MyHolder(convertView);

        return myHolder;
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {

        PTEmployee currentItem = employeesList.get(position);
        holder.bindList(currentItem, listener, position);

    }

    @Override
    public int getItemCount() {

        return employeesList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        public int pos;
        TextView txtName;
        TextView txtPosition;
        ImageView imgButton;
        ImageView textViewOptions;
        ImageView ic_active;
        LinearLayout contentLayout;

        MyHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            txtPosition = itemView.findViewById(R.id.txtPosition);
            imgButton = itemView.findViewById(R.id.imgButton);
            textViewOptions = itemView.findViewById(R.id.textViewOptions);
            ic_active = itemView.findViewById(R.id.ic_active);
            contentLayout = itemView.findViewById(R.id.contentLayout);
        }

        void bindList(final PTEmployee item, final OnItemClickListener listener, final int position) {

            // Inactive employees are dimmed to 0.3 alpha. Both branches set the icon and the alpha
            // because reused holders may carry the other state.
            if (item.isActive()) {
                ic_active.setImageResource(R.drawable.ic_active);
                contentLayout.setAlpha(1.0f);

            } else {
                ic_active.setImageResource(R.drawable.ic_no_active);
                contentLayout.setAlpha(0.3f);
            }

            // Each regex matches a literal backslash followed by a quote and keeps only the quote.
            // For example, it\'s becomes it's, and the same is done for \".
            String elementName = item.getName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
            txtName.setText(elementName);
            String elementDescription = item.getPosition().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
            txtPosition.setText(elementDescription);
            contentLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.onItemClick(item, position, "");
                }
            });

            String elementImage = item.getEmployeePic();
            // An empty picture name shows the avatar drawable instead of loading an image.
            if (!elementImage.isEmpty()) {
                // The image URL is built from the "talnonorUrl" session value, "/bizImages/" and
                // the file name. A second path made from "bizImages/" and the business id is also
                // passed to the loader.
                imageLoader.DisplayImage(
                        appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), elementImage), elementImage),
                        activity, imgButton, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),
                        100, 100, false);
            } else {
                imgButton.setImageResource(R.drawable.avatar);
            }

            textViewOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    PopupMenu popup = new PopupMenu(activity, textViewOptions, Gravity.END);
                    popup.inflate(R.menu.employee_actions);

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem mItem) {

                            switch (mItem.getItemId()) {
                                case R.id.menuEdit:
                                    // The employee is placed under "employee_data" together with a
                                    // localized "title", and the fragment is opened by name
                                    // through MyApp.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("title", activity.getResources().getString(R.string.edit_employee));
                                    bundle.putSerializable("employee_data", item);

                                    ((MyApp) activity).openFragment("EditEmployeeFragment", true, bundle);

                                    break;
                                case R.id.menuConnect:
                                    bundle = new Bundle();
                                    bundle.putString("title", activity.getResources().getString(R.string.connect_services));
                                    bundle.putSerializable("employee_data", item);

                                    ((MyApp) activity).openFragment("EmployeeServiceFragment", true, bundle);

                                    break;
                                case R.id.menuDelete:

                                    // Deletion needs confirmation. lastItem and lastPosition are
                                    // saved and the request is sent only from the "yes" button.
                                    new AlertDialog.Builder(activity)
                                            .setTitle(activity.getResources().getString(R.string.delete_employee))
                                            .setMessage(activity.getResources().getString(R.string.confirm_delete_employee))
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    lastItem = item;
                                                    lastPosition = position;
                                                    ((MyApp) activity).showPB("");
                                                    calendarManager cm = new calendarManager(activity, AdminEmployeeAdapter.this);
                                                    cm.deleteEmployee(item.getEmployeeId());
                                                }
                                            })
                                            .setNegativeButton(android.R.string.no, null).show();

                                    break;

                                default:
                            }
                            return false;
                        }
                    });

                    MenuPopupHelper menuHelper = new MenuPopupHelper(activity, (MenuBuilder) popup.getMenu(), textViewOptions);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.setGravity(Gravity.END);
                    menuHelper.show();

                }

            });

            ic_active.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The row's own icon and layout are saved so sendResponse can restyle this row
                    // directly instead of rebinding the list.
                    lastItem = item;
                    lastPosition = position;
                    lastIcActive = ic_active;
                    lastLayout = contentLayout;
                    ((MyApp) activity).showPB("");
                    calendarManager cm = new calendarManager(activity, AdminEmployeeAdapter.this);
                    // Sends "0" for an active employee and "1" for an inactive one, so the request
                    // asks for the opposite state.
                    cm.setEmployeeActive(item.getEmployeeId(), item.isActive() ? "0" : "1");

                }

            });


        }

    }


    // Closes the progress indicator for each handled request code. A missing key in the reply
    // raises JSONException, which is only printed.
    @Override
    public void sendResponse(int requestCode, Object ob) {
        if (requestCode == DELETE_EMPLOYEE) {
            ((MyApp) activity).closePB();


            try {

                JSONObject jsMain = new JSONObject(ob.toString());
                // Delete replies are checked on the "result" key, while activation replies below
                // are checked on "code".
                if (jsMain.getString("result").equals("1")) {
                    // Removes by the saved position and rebinds every row, so the positions
                    // captured in click handlers follow the shorter list.
                    employeesList.remove(lastPosition);
                    notifyDataSetChanged();
                    listener.onItemClick(lastItem, -1, "");

                } else listener.onItemClick(lastItem, -2, jsMain.getString("message"));


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        if (requestCode == ACTIVATE_EMPLOYEE) {
            ((MyApp) activity).closePB();

            try {

                JSONObject jsMain = new JSONObject(ob.toString());
                if (jsMain.getString("code").equals("1")) {

                    // After the server reports success, the saved row is flipped from the
                    // employee's current flag. An active employee gets the inactive icon, 0.3
                    // alpha and setActive(false). Other rows are not rebound.
                    if (lastItem.isActive()) {

                        lastIcActive.setImageResource(R.drawable.ic_no_active);
                        lastLayout.setAlpha(0.3f);
                        lastItem.setActive(false);

                    } else {

                        lastIcActive.setImageResource(R.drawable.ic_active);
                        lastLayout.setAlpha(1.0f);
                        lastItem.setActive(true);
                    }
                } else {

                    listener.onItemClick(lastItem, -2, jsMain.getString("message"));
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
