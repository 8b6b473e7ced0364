/*
 * Stand-in for SlideHolder of the agimind sliding-menu library (com.agimind.widget), which no registry
 * serves. A small side menu: the first child is the menu, laid out at the left edge at its own width;
 * the second is the content, which slides right by the menu's width to uncover it (open) and back
 * (close). A tap on the uncovered content closes the menu; with allowInterceptTouch, a drag from the
 * left edge opens it and a drag to the left closes it.
 */
package com.agimind.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class SlideHolder extends FrameLayout {

    /** Told when a slide has finished, with the state it ended in. */
    public interface OnSlideListener {
        void onSlideCompleted(boolean opened);
    }

    /** Slide rate at speed 1, in dp per millisecond (speed 4 moves a 260dp menu in 260 ms). */
    private static final float BASE_RATE_DP_PER_MS = 0.25f;
    /** Width of the strip at the left edge where a drag may start opening the menu. */
    private static final int EDGE_DP = 30;

    private boolean opened = false;
    private boolean allowInterceptTouch = true;
    private float speed = 1f;
    private float offset = 0f;
    private OnSlideListener onSlideListener;
    private ValueAnimator animator;

    private final int touchSlop;
    private float downX, downY, downOffset;
    private boolean dragging = false;
    private boolean tapOnContent = false;

    public SlideHolder(Context context) {
        this(context, null);
    }

    public SlideHolder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideHolder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** True lets drags open and close the menu; taps on the uncovered content close it either way. */
    public void setAllowInterceptTouch(boolean allow) {
        allowInterceptTouch = allow;
    }

    /** Multiplies the slide rate; values of 0 or less are ignored. */
    public void setSpeed(float speed) {
        if (speed > 0) {
            this.speed = speed;
        }
    }

    public void setOnSlideListener(OnSlideListener listener) {
        onSlideListener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public void open() {
        slideTo(true);
    }

    public void close() {
        slideTo(false);
    }

    /** Opens a closed menu and closes an open one. */
    public void toggle() {
        slideTo(!opened);
    }

    private View menu() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View content() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int menuWidth() {
        View menu = menu();
        return menu == null ? 0 : menu.getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A slide asked for before the first layout (menu width 0) takes effect here.
        if (animator == null && !dragging) {
            applyOffset(opened ? menuWidth() : 0);
        }
    }

    private void applyOffset(float value) {
        offset = value;
        View content = content();
        if (content != null) {
            content.setTranslationX(value);
        }
        View menu = menu();
        if (menu != null) {
            menu.setVisibility(value > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void slideTo(final boolean open) {
        if (animator != null) {
            animator.cancel();
        }
        final float target = open ? menuWidth() : 0;
        if (content() == null || offset == target) {
            boolean changed = opened != open;
            opened = open;
            applyOffset(target);
            if (changed && onSlideListener != null) {
                onSlideListener.onSlideCompleted(opened);
            }
            return;
        }
        float rate = BASE_RATE_DP_PER_MS * speed * getResources().getDisplayMetrics().density;
        final ValueAnimator slide = ValueAnimator.ofFloat(offset, target);
        slide.setDuration(Math.max(1L, (long) (Math.abs(target - offset) / rate)));
        slide.setInterpolator(new DecelerateInterpolator());
        slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        slide.addListener(new AnimatorListenerAdapter() {
            private boolean canceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator == slide) {
                    animator = null;
                }
                if (!canceled) {
                    applyOffset(target);
                    if (onSlideListener != null) {
                        onSlideListener.onSlideCompleted(opened);
                    }
                }
            }
        });
        opened = open;
        animator = slide;
        slide.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = offset;
                dragging = false;
                // While open, the uncovered content only listens for the closing tap or drag.
                tapOnContent = opened && downX >= offset;
                return tapOnContent;
            case MotionEvent.ACTION_MOVE:
                return startsDrag(ev);
            default:
                return false;
        }
    }

    /** A horizontal move past the touch slop, opening from the left edge or closing an open menu. */
    private boolean startsDrag(MotionEvent ev) {
        if (!allowInterceptTouch || animator != null) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        float edge = EDGE_DP * getResources().getDisplayMetrics().density;
        boolean opening = !opened && dx > 0 && downX <= edge;
        boolean closing = opened && dx < 0;
        dragging = opening || closing;
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (content() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!tapOnContent) {
                    downX = ev.getX();
                    downY = ev.getY();
                    downOffset = offset;
                    dragging = false;
                }
                return tapOnContent || allowInterceptTouch;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startsDrag(ev);
                }
                if (dragging) {
                    float value = downOffset + ev.getX() - downX;
                    applyOffset(Math.max(0, Math.min(menuWidth(), value)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    // Released past half the menu's width: finish opening, else close.
                    slideTo(offset > menuWidth() / 2f);
                } else if (tapOnContent) {
                    close();
                }
                tapOnContent = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    slideTo(opened);
                }
                tapOnContent = false;
                return true;
            default:
                return true;
        }
    }
}
