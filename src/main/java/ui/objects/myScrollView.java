package ui.objects;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells a listener when scrolling has come to rest (after a drag or a fling).
 */
public class myScrollView extends ScrollView {
    /** How long the scroll position must stay unchanged before the scroll counts as ended. */
    private static final int END_SCROLL_DELAY = 100;

    private OnEndScrollListener mOnEndScrollListener;
    /**
     * Last vertical offset seen; the checker compares the current offset against it to tell
     * whether scrolling has stopped.
     */
    private int mLastScrollY;

    private final Runnable mScrollEndChecker = new Runnable() {
        @Override
        public void run() {
            // Unchanged for a full delay means the scroll has settled; otherwise the new offset is
            // recorded and checked again after another 100 ms.
            if (getScrollY() == mLastScrollY) {
                if (mOnEndScrollListener != null) {
                    mOnEndScrollListener.onEndScroll();
                }
            } else {
                mLastScrollY = getScrollY();
                postDelayed(this, END_SCROLL_DELAY);
            }
        }
    };

    public myScrollView(Context context) {
        super(context);
    }

    public myScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public myScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Every move restarts the wait, so the listener fires once the position has settled.
        mLastScrollY = t;
        // Removing first keeps at most one check pending.
        removeCallbacks(mScrollEndChecker);
        postDelayed(mScrollEndChecker, END_SCROLL_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A pending check is dropped so it cannot report an end of scroll after the view has left
        // the window.
        removeCallbacks(mScrollEndChecker);
        super.onDetachedFromWindow();
    }

    /**
     * Only one listener is kept; a later call replaces it, and null stops the reports.
     */
    public void setOnEndScrollListener(OnEndScrollListener pOnEndScrollListener) {
        this.mOnEndScrollListener = pOnEndScrollListener;
    }

    public interface OnEndScrollListener {
        void onEndScroll();
    }
}
