/*
 * Shows each attribute of a list as a row and sends every row action to a single listener, naming
 * the action in its message string. Binding builds the values line from the attribute's type and
 * its named options. The delete icon confirms in a dialog, stores the item in lastItem and sends
 * the request with this adapter as callback. getResponse later uses that stored item to update the
 * list and notify the listener, so the two steps depend on lastItem between them.
 */
package com.meldeto;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeDex.MyApp;
import com.biz.dataManagement.AttributeObject;
import com.biz.dataManagement.ValueObject;
import com.models.shopManager;
import com.talnonor.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows of a product's attributes (ProductFragment's options tab, layout attributes_admin_selector):
 * the attribute's name, its kind (colour or text) and its option names. A tap hands the attribute
 * to the caller as "editAttribute"; the delete icon asks, deletes it on the server and reports
 * "deleted". A refused deletion is reported with position -1 and the server's message (a string
 * resource name).
 */
public class AttributesAdapter extends RecyclerView.Adapter<AttributesAdapter.MyHolder> implements shopManager.OnTaskComplete {

    /**
     * Request code that getResponse accepts; it drops replies with any other code after closing
     * the progress bar.
     */
    private static final int DELETE_ATTRIBUTE = 6;

    private final Activity activity;
    /**
     * Held by reference, so a successful deletion also removes the attribute from the caller's
     * list.
     */
    private final ArrayList<AttributeObject> attributesList;
    private final int layoutID;
    private final OnItemClickListener listener;
    // The attribute whose deletion is pending.
    private AttributeObject lastItem;

    public interface OnItemClickListener {
        void onItemClick(AttributeObject item, int position, String message);
    }

    public AttributesAdapter(Activity pActivity, ArrayList<AttributeObject> pAttributesList, int pLayoutID,
                             OnItemClickListener listener) {
        this.activity = pActivity;
        // A null list becomes an empty one, so the adapter shows no rows instead of failing in
        // getItemCount.
        this.attributesList = pAttributesList == null ? new ArrayList<AttributeObject>() : pAttributesList;
        this.layoutID = pLayoutID;
        this.listener = listener;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(activity).inflate(layoutID, parent, false);
        return new MyHolder(convertView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        // The row's listeners capture the position at bind time; notifyDataSetChanged after a
        // deletion rebinds every row, so the captured positions follow the shortened list.
        holder.bindList(attributesList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return attributesList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        LinearLayout contentLayout;
        TextView txtName;
        TextView txtValues;
        ImageView deleteAttribute;

        MyHolder(View itemView) {
            super(itemView);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.contentLayout);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtValues = (TextView) itemView.findViewById(R.id.txtValues);
            deleteAttribute = (ImageView) itemView.findViewById(R.id.deleteAttribute);
        }

        void bindList(final AttributeObject item, final int position) {
            txtName.setText(item.getName() == null ? "" : item.getName());

            // Type "21" is a colour attribute, any other type a textual one.
            StringBuilder values = new StringBuilder(activity.getResources().getString(
                    "21".equals(item.getType()) ? R.string.color : R.string.textual));
            String separator = ": ";
            // Options without a name are skipped. For values "Red", "" and "Blue" the line reads
            // the label, then ": Red, Blue"; with no named option only the label is shown.
            for (ValueObject value : item.getValues()) {
                if (value.getValName() == null || value.getValName().isEmpty())
                    continue;
                values.append(separator).append(value.getValName());
                separator = ", ";
            }
            txtValues.setText(values.toString());

            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, position, "editAttribute");
                }
            });

            deleteAttribute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(activity)
                            .setTitle(activity.getResources().getString(R.string.delete_attribute))
                            .setMessage(activity.getResources().getString(R.string.confirm_delete_attribute))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Only one pending deletion is remembered: confirming another
                                    // before the reply arrives replaces it.
                                    lastItem = item;
                                    new shopManager(activity, AttributesAdapter.this).deleteAttribute(item.getId());
                                }
                            })
                            .setNegativeButton(android.R.string.no, null).show();
                }
            });
        }
    }

    @Override
    public void getResponse(int requestCode, Object response) {
        ((MyApp) activity).closePB();
        if (requestCode != DELETE_ATTRIBUTE || lastItem == null || response == null)
            return;
        try {
            JSONObject jsMain = new JSONObject(response.toString());
            if (jsMain.optString("code").equals("1")) {
                // The index is read before removal, since afterwards the item is gone; if the item
                // was already absent, indexOf gives -1, which is reported as 0.
                int position = attributesList.indexOf(lastItem);
                attributesList.remove(lastItem);
                notifyDataSetChanged();
                listener.onItemClick(lastItem, position < 0 ? 0 : position, "deleted");
            } else {
                // Without a "message" key the listener gets "comunication_error", with position -1
                // marking the failure.
                listener.onItemClick(lastItem, -1, jsMain.optString("message", "comunication_error"));
            }
        } catch (JSONException e) {
            // An unreadable reply is only logged; the listener hears nothing and the row stays.
            e.printStackTrace();
        }
    }
}
