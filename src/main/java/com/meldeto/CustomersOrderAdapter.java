package com.meldeto;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.biz.dataManagement.PTOrderObject;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

/**
 * Rows of shop orders (ShopOrdersFragment, all the app's orders; CustomerFragment's orders tab,
 * one customer's; layout admin_preview_order_element): order number, date, total, status and
 * payment status, and with fromOrders the buyer's name. A tap on the status hands the order to
 * the caller as "edit", on the payment status as "payment_edit", anywhere else as "details".
 * A null entry in the list is the loading row. When the list is scrolled to its last row and no
 * page is loading, isLoading turns true and onLoadMore asks for the next page; the caller sets
 * isLoading back to false once that page is in.
 */
public class CustomersOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types: a null list entry binds as the loading row, and any other entry binds as an
     * order.
     */
    private static final int VIEW_ORDER = 0;
    private static final int VIEW_LOADING = 1;

    private final Activity activity;
    private final ArrayList<PTOrderObject> ordersList;
    private final int layoutID;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;
    private final OnLoadMoreListener loadMoreListener;
    /** True while a page asked for by onLoadMore is on its way. */
    public boolean isLoading = false;
    /** True for the list of all the app's orders, where each row names its buyer. */
    public boolean fromOrders = false;

    public interface OnItemClickListener {
        void onItemClick(PTOrderObject item, int position, String type);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PTOrderObject item);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    // The list is kept by reference: the caller adds pages (and the null loading row) to it.
    public CustomersOrderAdapter(Activity pActivity, ArrayList<PTOrderObject> pOrdersList, int pLayoutID,
                                 OnItemClickListener listener, OnItemLongClickListener longListener,
                                 RecyclerView list, OnLoadMoreListener loadMoreListener) {
        this.activity = pActivity;
        this.ordersList = pOrdersList == null ? new ArrayList<PTOrderObject>() : pOrdersList;
        this.layoutID = pLayoutID;
        this.listener = listener;
        this.longListener = longListener;
        this.loadMoreListener = loadMoreListener;

        // Without a RecyclerView no scroll listener is attached, and onLoadMore is never called.
        if (list != null) {
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only a downward scroll (dy > 0) can ask for a page. isLoading keeps a second
                    // request from going out while one is pending.
                    if (dy <= 0 || isLoading || CustomersOrderAdapter.this.loadMoreListener == null) {
                        return;
                    }
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                    // Only a LinearLayoutManager or one of its subclasses is checked. An empty
                    // list never asks for more.
                    if (!(manager instanceof LinearLayoutManager) || ordersList.isEmpty()) {
                        return;
                    }
                    // This fires once the last entry is on screen. For example, with 20 entries
                    // and last visible position 19, 19 >= 19 asks for the next page.
                    if (((LinearLayoutManager) manager).findLastVisibleItemPosition() >= ordersList.size() - 1) {
                        // Set before the call, so scroll events during onLoadMore cannot repeat
                        // the request. The caller must set it back to false, or no further page is
                        // ever requested.
                        isLoading = true;
                        CustomersOrderAdapter.this.loadMoreListener.onLoadMore();
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading row.
        return ordersList.get(position) == null ? VIEW_LOADING : VIEW_ORDER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_LOADING) {
            FrameLayout frame = new FrameLayout(activity);
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // 12dp in pixels. For example, density 2.0 gives 24 px, and the cast drops any
            // fraction.
            int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
            frame.setPadding(padding, padding, padding, padding);
            ProgressBar progressBar = new ProgressBar(activity);
            progressBar.setIndeterminate(true);
            frame.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return new LoadingHolder(frame);
        }
        View convertView = LayoutInflater.from(activity).inflate(layoutID, parent, false);
        return new MyHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row has nothing to bind.
        if (holder instanceof MyHolder) {
            ((MyHolder) holder).bindList(ordersList.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return ordersList.size();
    }

    static class LoadingHolder extends RecyclerView.ViewHolder {
        LoadingHolder(View itemView) {
            super(itemView);
        }
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView orderNumber;
        TextView orderDate;
        TextView orderCustomer;
        TextView orderTotal;
        TextView orderStatus;
        TextView paymentStatus;

        MyHolder(View itemView) {
            super(itemView);
            orderNumber = (TextView) itemView.findViewById(R.id.orderNumber);
            orderDate = (TextView) itemView.findViewById(R.id.orderDate);
            orderCustomer = (TextView) itemView.findViewById(R.id.orderCustomer);
            orderTotal = (TextView) itemView.findViewById(R.id.orderTotal);
            orderStatus = (TextView) itemView.findViewById(R.id.orderStatus);
            paymentStatus = (TextView) itemView.findViewById(R.id.paymentStatus);
        }

        void bindList(final PTOrderObject item, final int position) {
            orderNumber.setText(String.format("%s %s", activity.getResources().getString(R.string.menu_label_375), item.getOrderLongID()));

            String date = item.getOrderDate() == null ? "" : item.getOrderDate().trim();
            // A null or blank date shows nothing. Otherwise the formatted date and time are
            // joined, and trim drops the space when one of them is empty.
            orderDate.setText(date.isEmpty() ? "" : String.format("%s %s", appHelpers.getFormatedDateSQL(date), appHelpers.getFormatedTimeSQL(date)).trim());

            // the buyer: the name the order was sent to, else the customer's
            String buyer = appHelpers.isNullOrEmpty(item.getShipName()) ? item.getCustName() : item.getShipName();
            orderCustomer.setText(buyer == null ? "" : buyer);
            // The name is always set but shows only in the all-orders list, and only when it is
            // not empty.
            orderCustomer.setVisibility(fromOrders && !appHelpers.isNullOrEmpty(buyer) ? View.VISIBLE : View.GONE);

            // trim drops the trailing space when there is no currency. For example, total "120"
            // with currency "" reads "120".
            orderTotal.setText(String.format("%s %s", item.getTotal(), item.getCurrency()).trim());

            orderStatus.setText(String.format("%s: %s", activity.getResources().getString(R.string.menu_label_403), item.getOrderStatusName()));
            // OR keeps the view's other paint flags. Adding the underline again on a rebind
            // changes nothing.
            orderStatus.setPaintFlags(orderStatus.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            paymentStatus.setText(appHelpers.isNullOrEmpty(item.getPaymentStatus())
                    ? activity.getResources().getString(R.string.not_paid) : item.getPaymentStatus());
            paymentStatus.setPaintFlags(paymentStatus.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            // A tap on either status view is handled there and does not also reach the row's
            // "details" listener.
            orderStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click(item, position, "edit");
                }
            });
            paymentStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click(item, position, "payment_edit");
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click(item, position, "details");
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longListener != null)
                        longListener.onItemLongClick(item);
                    return longListener != null;
                }
            });
        }

        private void click(PTOrderObject item, int position, String type) {
            // the row's place now, in case rows before it changed since it was bound
            int now = getAdapterPosition();
            // NO_POSITION, such as while the row is being removed, falls back to the position at
            // bind time.
            if (listener != null)
                listener.onItemClick(item, now == RecyclerView.NO_POSITION ? position : now, type);
        }
    }
}
