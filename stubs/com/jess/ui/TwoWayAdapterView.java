// Stand-in for the unserved TwoWayGridView library (com.jess.ui), which no package registry
// serves: a small working replacement holding only what this app calls.
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Base of {@link TwoWayGridView}: a horizontally scrolling view whose children are the items of an
 * adapter, reporting taps on an item to an {@link OnItemClickListener}.
 */
public abstract class TwoWayAdapterView extends HorizontalScrollView {

    /** Called when an item of the view has been tapped. */
    public interface OnItemClickListener {
        /**
         * @param parent   the view holding the item
         * @param v        the tapped item's view
         * @param position the item's position in the adapter
         * @param id       the adapter's id of the item
         */
        void onItemClick(TwoWayAdapterView parent, View v, int position, long id);
    }

    private OnItemClickListener onItemClickListener;

    public TwoWayAdapterView(Context context) {
        super(context);
    }

    public TwoWayAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoWayAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Sets the listener told about item taps; null removes it. */
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Reports a tap on the item at position to the listener, if any.
     *
     * @return true when a listener was called
     */
    public boolean performItemClick(View view, int position, long id) {
        if (onItemClickListener == null)
            return false;
        playSoundEffect(SoundEffectConstants.CLICK);
        onItemClickListener.onItemClick(this, view, position, id);
        return true;
    }
}
