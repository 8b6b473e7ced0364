package devTools.sGridView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The market feed's grid (layout feed): Etsy's staggered grid, whose columns each take the next
 * item where they are shortest, so cards of different heights pack without gaps.
 */
public class StaggeredGridView extends com.etsy.android.grid.StaggeredGridView {

    public StaggeredGridView(Context context) {
        super(context);
    }

    /**
     * The (Context, AttributeSet) constructor is the one layout inflation calls, so declaring this
     * grid in XML depends on it.
     */
    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
