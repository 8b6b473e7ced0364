/*
 * Binds a list of PTProductObject, loaded page by page, to admin rows, with null entries drawn as
 * a progress row built in code. The visibility icon, the featured icon and the delete confirmation
 * each start a shopManager request with this adapter as callback, after storing the row's product
 * in lastItem. getResponse then changes that product and redraws when the reply's code is "1". The
 * scroll listener on the given RecyclerView calls onLoadMore once per page by setting isLoading,
 * which updateList or the caller resets. Taps, deletions and refusals reach the caller through one
 * OnItemClickListener and are told apart by position: a row index for a tap or edit, -1 for a
 * deletion, -2 for a refusal.
 */
package com.meldeto;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lormeDex.MyApp;
import com.biz.dataManagement.PTProductObject;
import com.models.shopManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows of the admin product list (ProductsFragment, layout products_admin_selector): picture, name,
 * price, a visibility toggle, a featured star and an options menu (edit, categories, delete).
 * A tap on a row hands the product to the caller; a deletion is reported with position -1 and a
 * refused server change with position -2 and the server's message (a string resource name).
 * A null entry in the list is the loading row; when the list is scrolled to its last row and no
 * page is loading, isLoading turns true and onLoadMore asks for the next page.
 */
public class ProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements shopManager.OnTaskComplete {

    /**
     * View types: getItemViewType returns VIEW_LOADING for null entries before any holder touches
     * the item.
     */
    private static final int VIEW_PRODUCT = 0;
    private static final int VIEW_LOADING = 1;

    // Request codes of shopManager's product actions, matched in getResponse.
    private static final int HIDE_PRODUCT = 2;
    private static final int SET_FEATURED = 3;
    private static final int DELETE_PRODUCT = 4;

    private final Activity activity;
    /**
     * Not final because updateList swaps in another list; the scroll listener and getResponse read
     * this field, so they always act on the list now shown.
     */
    private ArrayList<PTProductObject> productsList;
    private final int layoutID;
    private final OnItemClickListener listener;
    private final OnLoadMoreListener loadMoreListener;
    private final myImageLoader imageLoader;
    /** True while a page asked for by onLoadMore is on its way; the caller clears it. */
    public boolean isLoading = false;

    // The product whose server change is pending, so getResponse can update it.
    private PTProductObject lastItem;

    public interface OnItemClickListener {
        /**
         * position is the row index for a tap or edit, -1 after a deletion, -2 on a refused
         * change; responseFromServer is "" except with -2.
         */
        void onItemClick(PTProductObject item, int position, String responseFromServer);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public ProductsAdapter(Activity pActivity, ArrayList<PTProductObject> pProductsList, int pLayoutID,
                           OnItemClickListener listener, RecyclerView list, OnLoadMoreListener loadMoreListener) {
        this.activity = pActivity;
        // A null list gives a new empty one, so getItemCount and the scroll check work with no
        // data.
        this.productsList = pProductsList == null ? new ArrayList<PTProductObject>() : pProductsList;
        this.layoutID = pLayoutID;
        this.listener = listener;
        this.loadMoreListener = loadMoreListener;
        this.imageLoader = new myImageLoader(pActivity);

        // Without a RecyclerView no scroll listener is added, and the adapter never calls
        // onLoadMore itself.
        if (list != null) {
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only downward scrolls count, and not while a page is pending; the report
                    // after a layout has dy 0, so a layout alone never asks for more.
                    if (dy <= 0 || isLoading || ProductsAdapter.this.loadMoreListener == null) {
                        return;
                    }
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                    // An empty list asks for nothing; otherwise size() - 1 is -1 and
                    // findLastVisibleItemPosition's NO_POSITION (-1) would pass the check below.
                    if (!(manager instanceof LinearLayoutManager) || productsList.isEmpty()) {
                        return;
                    }
                    // For example, with 20 entries a last visible index of 19 asks for the next
                    // page, while 18 does nothing. A trailing null loading row counts as an entry,
                    // so it is that row that must come into view.
                    if (((LinearLayoutManager) manager).findLastVisibleItemPosition() >= productsList.size() - 1) {
                        // Set before the call, so scroll events during the fetch return early at
                        // the check above.
                        isLoading = true;
                        ProductsAdapter.this.loadMoreListener.onLoadMore();
                    }
                }
            });
        }
    }

    /** Shows another list (search results) in place of the current one. */
    public void updateList(ArrayList<PTProductObject> pProductsList) {
        productsList = pProductsList == null ? new ArrayList<PTProductObject>() : pProductsList;
        // A new list ends any pending page, so the next scroll to its end may ask again.
        isLoading = false;
        // Full redraw, since the new list may differ in size and order.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return productsList.get(position) == null ? VIEW_LOADING : VIEW_PRODUCT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_LOADING) {
            FrameLayout frame = new FrameLayout(activity);
            // RecyclerView.LayoutParams are needed because the frame is built in code rather than
            // inflated against the parent: full width, and as tall as the spinner plus padding.
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // 12 dp in pixels; at density 2.0 that is 24 px on each side.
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
        // Loading holders have nothing to bind.
        if (holder instanceof MyHolder) {
            ((MyHolder) holder).bindList(productsList.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return productsList.size();
    }

    static class LoadingHolder extends RecyclerView.ViewHolder {
        LoadingHolder(View itemView) {
            super(itemView);
        }
    }

    class MyHolder extends RecyclerView.ViewHolder {
        LinearLayout contentLayout;
        ImageView productImage;
        TextView productName;
        TextView productPrice;
        ImageView ic_active;
        ImageView ic_featured;
        ImageView textViewOptions;

        MyHolder(View itemView) {
            super(itemView);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.contentLayout);
            productImage = (ImageView) itemView.findViewById(R.id.productImage);
            productName = (TextView) itemView.findViewById(R.id.productName);
            productPrice = (TextView) itemView.findViewById(R.id.productPrice);
            ic_active = (ImageView) itemView.findViewById(R.id.ic_active);
            ic_featured = (ImageView) itemView.findViewById(R.id.ic_featured);
            textViewOptions = (ImageView) itemView.findViewById(R.id.textViewOptions);
        }

        void bindList(final PTProductObject item, final int position) {
            String name = item.getProductName() == null ? "" : appHelpers.stripSlashes(item.getProductName().trim());
            productName.setText(name);

            // The selling price falls back to the original price, and the symbol falls back to
            // getCurency. For example, "$" and "10" give "$ 10"; with no symbol " 10" trims to
            // "10"; with no price the field is empty.
            String price = appHelpers.isNullOrEmpty(item.getPrice()) ? item.getOriginalPrice() : item.getPrice();
            String symbol = appHelpers.isNullOrEmpty(item.getCurrency_symbol()) ? item.getCurency() : item.getCurrency_symbol();
            productPrice.setText(appHelpers.isNullOrEmpty(price) ? "" :
                    String.format("%s %s", symbol == null ? "" : symbol, price).trim());

            // Rows without an image URL get the ic_no_active drawable as their picture.
            if (!appHelpers.isNullOrEmpty(item.getProductImageUrl())) {
                imageLoader.DisplayLiveImage(item.getProductImageUrl(), activity, productImage, 100, 100);
            } else {
                productImage.setImageResource(R.drawable.ic_no_active);
            }

            // Hidden products are dimmed, like inactive categories.
            ic_active.setImageResource(item.isVisible() ? R.drawable.ic_active : R.drawable.ic_no_active);
            // An alpha of 0.3 dims a hidden product's content; visible products get full opacity
            // back, as holders are reused.
            contentLayout.setAlpha(item.isVisible() ? 1f : 0.3f);
            ic_featured.setImageResource(item.isFeatured() ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);

            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the product with the row index it was bound at; the Edit menu entry
                    // makes the same call.
                    listener.onItemClick(item, position, "");
                }
            });

            ic_active.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only one product is remembered, the one acted on last, and getResponse
                    // applies the reply to it. The request sends "0" to hide a visible product and
                    // "1" to show a hidden one.
                    lastItem = item;
                    // Sends the state asked for; the item changes once the server accepts it.
                    new shopManager(activity, ProductsAdapter.this).hideProduct(item.getRecordId(), item.isVisible() ? "0" : "1");
                }
            });

            ic_featured.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lastItem = item;
                    // No state is sent; on success getResponse flips the local featured flag.
                    new shopManager(activity, ProductsAdapter.this).setUnsetFeatured(item.getRecordId());
                }
            });

            textViewOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(activity, textViewOptions, Gravity.END);
                    popup.inflate(R.menu.product_actions);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem mItem) {
                            int id = mItem.getItemId();
                            if (id == R.id.menuEdit) {
                                listener.onItemClick(item, position, "");
                            } else if (id == R.id.menuCategories) {
                                Bundle bundle = new Bundle();
                                bundle.putString("title", activity.getResources().getString(R.string.product_categories));
                                // The product goes whole into the bundle as a Serializable for
                                // ProductCategoryFragment.
                                bundle.putSerializable("product_data", item);
                                ((MyApp) activity).openFragment("ProductCategoryFragment", true, bundle);
                            } else if (id == R.id.menuDelete) {
                                new AlertDialog.Builder(activity)
                                        .setTitle(activity.getResources().getString(R.string.delete_product))
                                        .setMessage(activity.getResources().getString(R.string.confirm_delete_product))
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Set only on confirmation, so cancelling the dialog
                                                // leaves lastItem pointing at any earlier pending
                                                // product.
                                                lastItem = item;
                                                new shopManager(activity, ProductsAdapter.this).deleteProduct(item.getRecordId());
                                            }
                                        })
                                        .setNegativeButton(android.R.string.no, null).show();
                            }
                            return false;
                        }
                    });
                    popup.show();
                }
            });
        }
    }

    /**
     * Replies to the row actions: code "1" applies the change to the product, any other code is
     * handed to the caller with position -2 and the server's message.
     */
    @Override
    public void getResponse(int requestCode, Object response) {
        ((MyApp) activity).closePB();
        // A reply is dropped when no product was remembered or the response is null; the progress
        // bar is closed in every case.
        if (lastItem == null || response == null)
            return;
        try {
            // Parsed from toString, so both a JSON String and a JSONObject can be read.
            JSONObject jsMain = new JSONObject(response.toString());
            // A missing code reads as "" and counts as a refusal; a missing message becomes the
            // resource name comunication_error.
            if (!jsMain.optString("code").equals("1")) {
                listener.onItemClick(lastItem, -2, jsMain.optString("message", "comunication_error"));
                return;
            }
            if (requestCode == HIDE_PRODUCT) {
                // Flipped locally rather than read from the reply, matching the opposite state
                // sent by hideProduct.
                lastItem.setVisible(!lastItem.isVisible());
                notifyDataSetChanged();
            } else if (requestCode == SET_FEATURED) {
                lastItem.setFeatured(!lastItem.isFeatured());
                notifyDataSetChanged();
            } else if (requestCode == DELETE_PRODUCT) {
                // Removed by object rather than by the bound position, so the product is still
                // found after other rows have shifted.
                productsList.remove(lastItem);
                notifyDataSetChanged();
                // -1 marks a deletion; the item passed is already out of the list.
                listener.onItemClick(lastItem, -1, "");
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged: the row keeps its state and the caller is not told.
            e.printStackTrace();
        }
    }
}
