/*
 * A GridView that reports two scroll events to optional listeners: the end of a fling and reaching
 * the last adapter item. Both are detected in onScrollChanged.
 */
package devTools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

public class myGridView extends GridView {
    public myGridView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public myGridView(Context context) {
        super(context);

    }

    public myGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Marks a fling in progress; onScrollChanged clears it once the scroll settles, so the
     * end-scroll callback fires once per flagged fling.
     */
    private boolean mIsFling;
    private OnEndScrollListener mOnEndScrollListener;
    private OnReachEndScrollListener mOnReachEndScrollListener;

    /**
     * Settled means the step since the last call is under 2 pixels, or the offset is at the top or
     * at least the measured height.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Fling has settled
        if(mIsFling && (Math.abs(t-oldt) < 2 || (t >= getMeasuredHeight()) || t== 0)) {
            if(mOnEndScrollListener != null) {
                mOnEndScrollListener.onEndScroll();
            }
            mIsFling = false;
        }
        // Only checked when a child exists, so an empty grid never reports reaching the end; with
        // items, it fires on every scroll call while the last item is visible.
        final View view = getChildAt(getChildCount() - 1);
        if (view != null) {
            ListAdapter adapter = getAdapter();

            // event for load more items
            if (getLastVisiblePosition() == adapter.getCount() -1
                    && mOnReachEndScrollListener != null)
                mOnReachEndScrollListener.onReachEndScroll();
        }
    }

    public OnEndScrollListener getOnEndScrollListener() {
        return mOnEndScrollListener;
    }

    public void setOnEndScrollListener(OnEndScrollListener mOnEndScrollListener) {
        this.mOnEndScrollListener = mOnEndScrollListener;
    }

    public OnReachEndScrollListener getOnReachEndScrollListener() {
        return mOnReachEndScrollListener;
    }

    public void setOnReachEndScrollListener(OnReachEndScrollListener mOnReachEndScrollListener) {
        this.mOnReachEndScrollListener = mOnReachEndScrollListener;
    }

    public interface OnReachEndScrollListener {
        void onReachEndScroll();
    }

    public interface OnEndScrollListener {
        void onEndScroll();
    }
}
