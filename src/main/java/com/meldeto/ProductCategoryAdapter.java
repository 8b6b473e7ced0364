/*
 * Shows each CategoryObject of a list in a row inflated from the given layout, with the category's
 * trimmed, slash-stripped name and a SwitchCompat tied to isConnected_to_product. Flipping the
 * switch, directly or by tapping the row, writes straight into the item, so the list passed in
 * holds the result. Flipping the switch directly does not call the adapter's listeners. A row tap
 * flips it and then reports the item to the click listener, and a long press goes to the
 * long-click listener.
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

import com.biz.dataManagement.CategoryObject;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

/**
 * Rows of the shop categories of one product (ProductCategoryFragment, layout
 * admin_one_line_switcher): the category's name and a switch that connects the product to it.
 * The switch changes the item itself (isConnected_to_product), so the caller saves the same list.
 */
public class ProductCategoryAdapter extends RecyclerView.Adapter<ProductCategoryAdapter.MyHolder> {

    private final Activity activity;
    private final ArrayList<CategoryObject> categoriesList;
    private final int layoutID;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;

    public interface OnItemClickListener {
        void onItemClick(CategoryObject item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(CategoryObject item);
    }

    public ProductCategoryAdapter(Activity pActivity, ArrayList<CategoryObject> pCategoriesList, int pLayoutID,
                                  OnItemClickListener listener, OnItemLongClickListener longListener) {
        this.activity = pActivity;
        // A null list gives a new empty one, so getItemCount returns 0; switch changes would then
        // land in a list the caller does not hold.
        this.categoriesList = pCategoriesList == null ? new ArrayList<CategoryObject>() : pCategoriesList;
        this.layoutID = pLayoutID;
        this.listener = listener;
        this.longListener = longListener;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching; RecyclerView adds the row, and the parent only supplies
        // layout params.
        View convertView = LayoutInflater.from(activity).inflate(layoutID, parent, false);
        return new MyHolder(convertView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.bindList(categoriesList.get(position));
    }

    @Override
    public int getItemCount() {
        return categoriesList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView txtName;
        SwitchCompat switcher;

        MyHolder(View itemView) {
            super(itemView);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            switcher = (SwitchCompat) itemView.findViewById(R.id.switcher);
        }

        void bindList(final CategoryObject item) {
            // A null name shows as empty text instead of failing in trim.
            txtName.setText(item.getName() == null ? "" : appHelpers.stripSlashes(item.getName().trim()));

            // The listener is cleared before the state is set, so a recycled row does not write its
            // old item's state into this one.
            switcher.setOnCheckedChangeListener(null);
            switcher.setChecked(item.isConnected_to_product());
            switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the model changes here; nothing is sent or stored until the caller acts
                    // on the list.
                    item.setConnected_to_product(isChecked);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle fires the change listener set above, so the item is updated before
                    // onItemClick runs. For example, tapping a connected category turns the switch
                    // off, sets isConnected_to_product to false, and then the click listener sees
                    // the new state.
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
                    // True only with a long-press listener; without one the press is left to
                    // default handling.
                    return longListener != null;
                }
            });
        }
    }
}
