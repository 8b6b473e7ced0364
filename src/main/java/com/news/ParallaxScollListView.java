package com.news;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The feed item's list (layout feed_info) under a picture header: while the header scrolls up, its
 * picture moves at half the list's speed and the business icon, name and shade fade out; pulled down
 * at the top, the picture grows up to the bounds set by setViewsBounds and springs back on release.
 */
public class ParallaxScollListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Set by setParallaxImageView; onScroll does nothing until it is set.
     */
    private ImageView imageView;
    private View[] fadingViews = new View[0];
    /**
     * -1 means unset. The stretch in overScrollBy and the spring-back in onTouchEvent stay off
     * until setViewsBounds succeeds.
     */
    private int imageHeight = -1, maxImageHeight = -1;

    public ParallaxScollListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public ParallaxScollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public ParallaxScollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(this);
    }

    public void setParallaxImageView(ImageView view) {
        imageView = view;
    }

    public void setParallaxIconView(ImageView icon, TextView name, LinearLayout shade) {
        fadingViews = new View[]{icon, name, shade};
    }

    /** The picture may grow to ratio times its laid-out height; call once it is laid out. */
    public void setViewsBounds(double ratio) {
        if (imageView == null || imageView.getHeight() <= 0) return;
        // Only the first height is kept, so a later call made while the picture is stretched still
        // uses the laid-out height as base.
        if (imageHeight < 0) imageHeight = imageView.getHeight();
        maxImageHeight = (int) (imageHeight * ratio);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (maxImageHeight > 0 && isTouchEvent && deltaY < 0) {
            // deltaY below 0 is a pull down, and the picture grows by half of it. At height 300,
            // deltaY -40 gives 320, never above maxImageHeight.
            int height = Math.min(maxImageHeight, imageView.getHeight() - deltaY / 2);
            if (height != imageView.getHeight()) {
                setImageHeight(height);
                // The pull is consumed while the picture grows. Once the height stops changing,
                // the list's own over-scroll takes over.
                return true;
            }
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent ev) {
        int action = ev.getActionMasked();
        // On release or cancel the picture returns to its laid-out height, whatever it was
        // stretched to.
        if (imageHeight > 0 && (action == android.view.MotionEvent.ACTION_UP
                || action == android.view.MotionEvent.ACTION_CANCEL)) {
            setImageHeight(imageHeight);
        }
        return super.onTouchEvent(ev);
    }

    private void setImageHeight(int height) {
        imageView.getLayoutParams().height = height;
        imageView.requestLayout();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs only while the header is the first item on screen; past it, the translation and
        // alpha keep their last values.
        if (imageView == null || firstVisibleItem != 0 || getChildCount() == 0) return;
        View header = getChildAt(0);
        int scrolled = -header.getTop();
        imageView.setTranslationY(scrolled / 2f);
        // Alpha falls linearly and stops at 0. Scrolling half the header's height gives 0.5.
        float alpha = header.getHeight() == 0 ? 1f : Math.max(0f, 1f - (float) scrolled / header.getHeight());
        for (View v : fadingViews) {
            if (v != null) v.setAlpha(alpha);
        }
    }
}
