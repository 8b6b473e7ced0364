/*
 * Binds a list of PTCouponObject records to RecyclerView rows on an admin screen. Each row shows
 * the coupon's header, type, an expiry or not-active label and its image, plus an overlay when the
 * coupon is expired or invisible. The row's options button opens a popup whose visibility and
 * delete actions start couponManager requests, with this adapter passed as the callback. Before
 * each request the item, its position and, for visibility, the row's overlay layout and menu item
 * are saved in the last* fields. getResponse reads those fields to update the list and the saved
 * views, and a second request started before the first replies replaces them.
 */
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
import com.biz.dataManagement.PTCouponObject;
import com.models.couponManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ParserError", "ParserError"})
public class AdminCouponsAdapter extends RecyclerView.Adapter<AdminCouponsAdapter.MyHolder> implements couponManager.OnTaskComplete {
    // Compared with the requestCode passed to getResponse to pick the handling branch: 2 selects
    // the visibility branch and 3 the delete branch.
    private static final int HIDE_COUPON = 2;
    private static final int DELETE_COUPON = 3;

    LayoutInflater inflater;
    // The constructor replaces this with the caller's list reference, so removals in getResponse
    // change the caller's list object too.
    private ArrayList<PTCouponObject> couponsList = new ArrayList<PTCouponObject>();
    public boolean activitySwitchFlag = false;
    private Activity activity;
    private int layoutID;
    private final OnItemClickListener listener;
    private myImageLoader imageLoader;
    // The last* fields describe the one pending request and are read back in getResponse;
    // lastLayout and lastMenuItem are set only for visibility changes.
    private PTCouponObject lastItem;
    private int lastPosition;
    private View lastLayout;
    private MenuItem lastMenuItem;


    // A row tap sends the row's position with message "edit". After a successful delete the
    // position is -1 and the message is empty. After a server-reported failure the position is -2
    // and the message comes from the server.
    public interface OnItemClickListener {
        void onItemClick(PTCouponObject item, int pos, String message);
    }


    public AdminCouponsAdapter(Activity pActivity, ArrayList<PTCouponObject> pLevelsList, int pLayoutID, OnItemClickListener listener) {
        activity = pActivity;
        couponsList = pLevelsList;
        layoutID = pLayoutID;
        this.listener = listener;
        imageLoader = new myImageLoader(activity);
    }

    public boolean isScrolling;

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(activity);
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View convertView = inflater.inflate(layoutID, parent, false);
        MyHolder myHolder = new MyHolder(convertView);

        return myHolder;
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {

        PTCouponObject currentItem = couponsList.get(position);
        // The position is captured by bindList's click handlers and saved for requests, so it is
        // only current until the list is next rebound.
        holder.bindList(currentItem, listener, position);

    }

    @Override
    public int getItemCount() {

        return couponsList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        public int pos;
        TextView couponDescription;
        TextView couponType;
        TextView couponExpired;
        TextView overlayText;
        ImageView couponImage;
        ImageView textViewOptions;
        ImageView invisibleIcon;
        ImageView expiredIcon;
        LinearLayout invisibleLayout;
        View masterView;

        MyHolder(View itemView) {
            super(itemView);
            masterView = itemView;
            couponDescription = itemView.findViewById(R.id.couponDescription);
            couponType = itemView.findViewById(R.id.couponType);
            couponExpired = itemView.findViewById(R.id.couponExpired);
            overlayText = itemView.findViewById(R.id.overlayText);
            couponImage = itemView.findViewById(R.id.couponImage);
            textViewOptions = itemView.findViewById(R.id.textViewOptions);
            invisibleIcon = itemView.findViewById(R.id.invisibleIcon);
            expiredIcon = itemView.findViewById(R.id.expiredIcon);
            invisibleLayout = itemView.findViewById(R.id.invisibleLayout);
        }

        /**
         * Every view is set again on each bind because holders are reused for different coupons,
         * and a branch that skipped a view would show the previous coupon's state.
         */
        void bindList(final PTCouponObject item, final OnItemClickListener listener, final int position) {

            masterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item, position, "edit");
                }
            });

            couponDescription.setText(item.getHeader());
            couponType.setText(item.getType());
            if(item.isActive()) {
                // A space and "00:00:00" are appended to the coupon date, so the formatting helper
                // receives a date-and-time string.
                couponExpired.setText(String.format("%s %s", activity.getResources().getString(R.string.expiration), appHelpers.getFormatedDateSQL(String.format("%s 00:00:00", item.getDate()))));
                couponExpired.setTextColor(ContextCompat.getColor(activity, R.color.adminBlack));
            } else {
                couponExpired.setText(activity.getResources().getString(R.string.not_active));
                couponExpired.setTextColor(ContextCompat.getColor(activity, R.color.adminPink));
            }


            // Exceptions from reading or loading the image name are logged and do not stop the
            // bind. An exception's message can be null, so it is checked before logging.
            try {

                if (!item.getCouponImageName().isEmpty()) {
                    // The view's tag records which image name it was last asked to show.
                    couponImage.setTag(item.getCouponImageName());
                    imageLoader.DisplayLiveImage(item.getCouponImageName(), activity, couponImage, 150, 100);
                } else {
                    couponImage.setImageResource(R.drawable.gallery_placeholder);
                }

            } catch (Exception e) {
                if (e.getMessage() != null) Log.e("error", e.getMessage());
            }

            // Both icons are tinted on every bind, whichever of them ends up visible.
            appHelpers.changePngColor(invisibleIcon, ContextCompat.getColor(activity, R.color.adminPink));
            appHelpers.changePngColor(expiredIcon, ContextCompat.getColor(activity, R.color.adminPink));

            // Expiry takes precedence: an expired coupon shows the expired overlay whatever its
            // visibility flag is.
            if(item.isExpired()) {
                invisibleLayout.setVisibility(View.VISIBLE);
                expiredIcon.setVisibility(View.VISIBLE);
                invisibleIcon.setVisibility(View.GONE);
                overlayText.setText(activity.getResources().getString(R.string.menu_label_122));
            } else {
                // A visible, non-expired coupon hides the whole overlay. Its icons are left as
                // they were, since they are not seen.
                if (item.isVisible())
                    invisibleLayout.setVisibility(View.GONE);
                else {

                    expiredIcon.setVisibility(View.GONE);
                    invisibleIcon.setVisibility(View.VISIBLE);
                    overlayText.setText(activity.getResources().getString(R.string.invisible));
                    invisibleLayout.setVisibility(View.VISIBLE);
                }
            }

            textViewOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    PopupMenu popup = new PopupMenu(activity, textViewOptions, Gravity.END);
                    popup.inflate(R.menu.coupon_actions);
                    // The first menu item is retitled to the action it will perform: hide when the
                    // coupon is visible, show when it is not.
                    if(item.isVisible())
                        popup.getMenu().getItem(0).setTitle(activity.getResources().getString(R.string.set_invisible));
                    else
                        popup.getMenu().getItem(0).setTitle(activity.getResources().getString(R.string.set_visible));

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem mItem) {
                            couponManager cm = new couponManager(activity, AdminCouponsAdapter.this);

                            switch (mItem.getItemId()) {
                                case R.id.menuVisible:

                                    // These are saved for getResponse, which flips the flag on
                                    // this position and retitles this same menu item once the
                                    // server agrees.
                                    lastItem = item;
                                    lastPosition = position;
                                    lastLayout = invisibleLayout;
                                    lastMenuItem = popup.getMenu().getItem(0);
                                    ((MyApp) activity).showPB("");
                                    // Sends "0" when the coupon is currently visible and "1" when
                                    // it is not, so the request asks for the opposite state.
                                    cm.hideCoupon(item.getRecordId(),item.isVisible() ? "0" : "1");

                                    break;
                                case R.id.menuDelete:

                                    // Coupons with orders cannot be deleted: an error message is
                                    // shown and no request is sent.
                                    if (item.isHeveOrders()) {
                                        appHelpers.mess(activity, (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.cant_delete_paid_coupon), "error", false);
                                        break;
                                    } else {

                                        // The delete request and the saving of lastItem and
                                        // lastPosition happen only when the user confirms.
                                        // Choosing "no" only closes the dialog.
                                        new AlertDialog.Builder(activity)
                                                .setTitle(activity.getResources().getString(R.string.delete_coupon))
                                                .setMessage(activity.getResources().getString(R.string.confirm_delete_coupon))
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        lastItem = item;
                                                        lastPosition = position;
                                                        ((MyApp) activity).showPB("");
                                                        couponManager cm = new couponManager(activity, AdminCouponsAdapter.this);
                                                        cm.deleteCoupon(item.getRecordId());
                                                    }
                                                })
                                                .setNegativeButton(android.R.string.no, null).show();
                                    }
                                    break;


                                default:
                            }
                            return false;
                        }
                    });

                    // The popup is shown through MenuPopupHelper over the PopupMenu's own menu so
                    // that item icons are forced visible. The PopupMenu object itself is never
                    // shown.
                    MenuPopupHelper menuHelper = new MenuPopupHelper(activity, (MenuBuilder) popup.getMenu(), textViewOptions);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.setGravity(Gravity.END);
                    menuHelper.show();


                }

            });


        }

    }


    // Closes the progress indicator for each handled request code. A missing "code" or "message"
    // key raises JSONException, which is only printed.
    @Override
    public void getResponse(int requestCode, Object ob) {
        if (requestCode == DELETE_COUPON) {

            ((MyApp) activity).closePB();

            try {

                JSONObject jsMain = new JSONObject(ob.toString());
                if (jsMain.getString("code").equals("1")) {
                    // Removes by the saved position, then rebinds every row so the positions
                    // captured in click handlers match the shortened list. For example, deleting
                    // position 2 of 5 moves the items at 3 and 4 to 2 and 3.
                    couponsList.remove(lastPosition);
                    notifyDataSetChanged();
                    listener.onItemClick(lastItem, -1, "");

                } else listener.onItemClick(lastItem, -2, jsMain.getString("message"));


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // This is a separate check rather than an else, but a request code can match only one of
        // the two constants.
        if (requestCode == HIDE_COUPON) {

            ((MyApp) activity).closePB();

            try {

                JSONObject jsMain = new JSONObject(ob.toString());
                if (jsMain.getString("code").equals("1")) {

                    // The local flag is flipped only after the server reports success. The saved
                    // overlay and menu title are then set to match the new state before the full
                    // rebind.
                    couponsList.get(lastPosition).setVisible(!couponsList.get(lastPosition).isVisible());

                    if (couponsList.get(lastPosition).isVisible()) {
                        lastLayout.setVisibility(View.GONE);
                        lastMenuItem.setTitle(activity.getResources().getString(R.string.set_invisible));
                    } else {
                        lastLayout.setVisibility(View.VISIBLE);
                        lastMenuItem.setTitle(activity.getResources().getString(R.string.set_visible));
                    }
                    notifyDataSetChanged();

                } else {

                    listener.onItemClick(lastItem, -2, jsMain.getString("message"));
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }
}
