// Stand-in for the unserved TwoWayGridView library (com.jess.ui), which no package registry
// serves: a small working replacement holding only what this app calls.
package com.jess.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A single horizontally scrolling row of items: one child view per adapter item, made with
 * adapter.getView(position, null, row), rebuilt whenever the adapter's data set changes. A tap on an
 * item (one that has no click listener of its own) goes to the OnItemClickListener with its position
 * and adapter.getItemId(position). Inflatable from XML.
 */
public class TwoWayGridView extends TwoWayAdapterView {

    private final LinearLayout row;
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public TwoWayGridView(Context context) {
        this(context, null);
    }

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = createRow(context);
    }

    public TwoWayGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        row = createRow(context);
    }

    private LinearLayout createRow(Context context) {
        setHorizontalScrollBarEnabled(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // Only one horizontal row here; the library's grid can lay out several rows or columns and
        // scroll either way.
        addView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return layout;
    }

    /** Shows the adapter's items, replacing the previous adapter (whose changes are no longer followed). */
    public void setAdapter(ListAdapter pAdapter) {
        if (adapter != null)
            adapter.unregisterDataSetObserver(observer);
        adapter = pAdapter;
        if (adapter != null)
            adapter.registerDataSetObserver(observer);
        scrollTo(0, 0);
        fillRow();
    }

    /** Rebuilds the row: one view per adapter item, in order. */
    private void fillRow() {
        row.removeAllViews();
        if (adapter == null)
            return;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A new view is always made here, whereas the library passes recycled views back as
            // convertView.
            View child = adapter.getView(i, null, row);
            if (child == null)
                continue;
            final int position = i;
            // an item the adapter made clickable itself keeps its own listener, as in an AdapterView
            if (adapter.isEnabled(position) && !child.hasOnClickListeners()) {
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adapter != null && position < adapter.getCount())
                            performItemClick(v, position, adapter.getItemId(position));
                    }
                });
            }
            row.addView(child);
        }
    }
}
