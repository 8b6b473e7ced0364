/*
 * Lists calendar classes in a RecyclerView for an admin screen and lets each class be deleted or
 * switched between visible and hidden from a popup menu. Each row shows the class name, a duration
 * built from a colon-separated value, the employee name and picture, the description and a nested
 * grid of dates. Click handlers save the target row's item, position and views in fields and then
 * start a calendarManager request. sendResponse later reads those fields to update the list and
 * the row. Outcomes go to the OnItemClickListener, with the position argument used as a signal.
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
import com.biz.dataManagement.CategoryObject;
import com.models.shopManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ParserError", "ParserError"})
public class AdminCategoryAdapter extends RecyclerView.Adapter<AdminCategoryAdapter.MyHolder> implements shopManager.OnTaskComplete {
    // Cast to MyApp for showPB, closePB and openFragment, so the activity passed in must be a
    // MyApp or every menu action throws ClassCastException.
    private Activity mContext;
    // The constructor replaces this with the caller's list object, so removals in getResponse
    // change the caller's list too.
    private ArrayList<CategoryObject> categoriesList = new ArrayList<>();
    public boolean activitySwitchFlag = false;
    private final OnItemClickListener listener;
    private int layoutID;
    public boolean isScrolling;
    // lastItem, lastPosition, lastLayout and lastIcActive carry the row of a pending request from
    // its click handler to getResponse. The two view fields are set only by the active toggle.
    private CategoryObject lastItem;
    private int lastPosition;
    private LinearLayout lastLayout;
    private ImageView lastIcActive;
    // Request codes that getResponse compares against to tell an active toggle reply from a delete
    // reply.
    private static final int ACTIVE_CATEGORY = 9;
    private static final int DELETE_CATEGORY = 10;

    // position is the row index for a plain row click, -1 after a successful delete, and -2 with
    // the server message as txt when a request fails.
    public interface OnItemClickListener {
        void onItemClick(CategoryObject item, int position, String txt);
    }


    public AdminCategoryAdapter(Activity pContext, ArrayList<CategoryObject> pLevelsList, int pLayoutID,
                                OnItemClickListener listener) {
        mContext = pContext;
        categoriesList = pLevelsList;
        layoutID = pLayoutID;
        this.listener = listener;
    }


    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View convertView = inflater.inflate(layoutID, viewGroup, false);
        MyHolder myHolder = new MyHolder(convertView);
        return myHolder;
    }


    @Override
    public void onBindViewHolder(AdminCategoryAdapter.MyHolder holder, int position) {
        CategoryObject currentItem = categoriesList.get(position);
        holder.bindList(currentItem, listener, position);
    }

    @Override
    public int getItemCount() {
        return categoriesList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        public int pos;
        TextView txtName;
        TextView txtPosition;
        ImageView textViewOptions;
        ImageView ic_active;
        ImageView imgButton;
        LinearLayout contentLayout;

        MyHolder(View itemView) {
            super(itemView);

            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtPosition = (TextView) itemView.findViewById(R.id.txtPosition);
            textViewOptions = (ImageView) itemView.findViewById(R.id.textViewOptions);
            ic_active = (ImageView) itemView.findViewById(R.id.ic_active);
            imgButton = (ImageView) itemView.findViewById(R.id.imgButton);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.contentLayout);

        }

        void bindList(final CategoryObject item, final OnItemClickListener listener, final int position) {
            // The connected_to_product flag drives the active look: the active icon at full
            // opacity, or the inactive icon with the content at 0.3 alpha.
            if (item.isConnected_to_product()) {
                ic_active.setImageResource(R.drawable.ic_active);
                contentLayout.setAlpha(1f);
            } else {
                ic_active.setImageResource(R.drawable.ic_no_active);
                contentLayout.setAlpha(0.3f);
            }

            // The name is trimmed before stripSlashes is applied.
            txtName.setText(appHelpers.stripSlashes(item.getName().trim()));
            // Shows the linked product count followed by the lowercased products string, for
            // example "5 products".
            txtPosition.setText(String.format("%s %s", item.getNumber_connected_products(),
                    mContext.getResources().getString(R.string.products).toLowerCase()));

            // position is captured at bind time. A successful delete calls notifyDataSetChanged,
            // which rebinds the rows so the captured indices are refreshed.
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, position, "");
                }
            });

            imgButton.setVisibility(View.GONE);


            textViewOptions.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The PopupMenu is only used to inflate and hold the menu. MenuPopupHelper
                    // displays it so that item icons can be forced on.
                    PopupMenu popup = new PopupMenu(mContext, textViewOptions,
                            Gravity.END);
                    popup.inflate(R.menu.category_actions);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem mItem) {
                            switch (mItem.getItemId()) {
                                case R.id.menuEdit:
                                    Bundle bundle = new Bundle();
                                    bundle.putString("title", mContext.getResources().getString(R.string.edit_category));
                                    // The category object goes into the Bundle as a Serializable
                                    // under "category_data", together with a title string.
                                    bundle.putSerializable("category_data", item);
                                    ((MyApp) mContext)
                                            .openFragment("EditCategoryFragment", true, bundle);
                                    break;
                                case R.id.menuDelete:
                                    // The delete request is sent only when the user confirms.
                                    // Cancelling leaves the pending fields untouched.
                                    new AlertDialog.Builder(mContext)
                                            .setTitle(mContext.getResources().getString(R.string.delete_category))
                                            .setMessage(mContext.getResources().getString(R.string.confirm_delete_category))
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    lastItem = item;
                                                    lastPosition = position;
                                                    ((MyApp) mContext).showPB("");
                                                    shopManager cm = new shopManager(mContext, AdminCategoryAdapter.this);
                                                    cm.deleteCategory(item.getId());
                                                }
                                            })
                                            .setNegativeButton(android.R.string.no, null).show();
                                    break;
                                case R.id.menuConnect:
                                    Bundle b = new Bundle();
                                    b.putString("title", mContext.getResources().getString(R.string.connect_products));
                                    b.putSerializable("category_data", item);
                                    ((MyApp) mContext)
                                            .openFragment("ConnectProdToCategoryFragment", true, b);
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

            ic_active.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lastItem = item;
                    lastPosition = position;
                    lastIcActive = ic_active;
                    lastLayout = contentLayout;
                    ((MyApp) mContext).showPB("");
                    shopManager cm = new shopManager(mContext, AdminCategoryAdapter.this);
                    // Sends "off" for a currently connected category and "on" otherwise. The local
                    // flag changes only after a successful reply.
                    cm.setCategoryActive(item.getId(), item.isConnected_to_product() ? "off" : "on");
                }
            });


        }
    }

    @Override
    public void getResponse(int requestCode, Object response) {
        // closePB runs before parsing, so the progress indicator closes even when the body is not
        // valid JSON. In that case the exception is only printed and nothing else changes.
        if (requestCode == DELETE_CATEGORY) {
            ((MyApp) mContext).closePB();
            try {
                JSONObject jsMain = new JSONObject(response.toString());
                // Success is read from the "code" field, with "1" meaning success. Any other value
                // passes "message" to the listener with -2.
                if (jsMain.getString("code").equals("1")) {
                    // Removes by the stored position, so the list must not have changed between
                    // the confirmation and the reply.
                    categoriesList.remove(lastPosition);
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
        if (requestCode == ACTIVE_CATEGORY) {
            ((MyApp) mContext).closePB();

            try {
                JSONObject jsMain = new JSONObject(response.toString());
                if (jsMain.getString("code").equals("1")) {
                    // Flips the state from its old value. For example, a connected category gets
                    // the inactive icon, 0.3 alpha and a false flag, updated on the saved views
                    // without a rebind.
                    if (lastItem.isConnected_to_product()) {
                        lastIcActive.setImageResource(R.drawable.ic_no_active);
                        lastLayout.setAlpha(0.3f);
                        lastItem.setConnected_to_product(false);
                    } else {
                        lastIcActive.setImageResource(R.drawable.ic_active);
                        lastLayout.setAlpha(1.0f);
                        lastItem.setConnected_to_product(true);
                    }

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
