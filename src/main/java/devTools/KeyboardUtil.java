package devTools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps a content view clear of the soft keyboard by giving it bottom padding equal to the
 * keyboard height while the keyboard is open. This is needed where the window is full screen and
 * SOFT_INPUT_ADJUST_RESIZE alone does not resize it.
 * <p>
 * The watch is kept per content view, not per instance, so a new KeyboardUtil built on the same
 * view can disable what an earlier one enabled, and enabling twice does not stack listeners.
 */
public class KeyboardUtil {
    /**
     * A keyboard is taken to be open when the visible frame is shorter than the root view by more
     * than this share of the root height; smaller gaps are status and navigation bars.
     */
    private static final float KEYBOARD_MIN_SHARE = 0.15f;

    private static final Map<View, Watch> WATCHES = new WeakHashMap<>();

    private final View decorView;
    private final View contentView;

    public KeyboardUtil(Activity activity, View contentView) {
        this.decorView = activity.getWindow().getDecorView();
        this.contentView = contentView;
    }

    /**
     * Starts following the keyboard. Any watch already set on the same content view is replaced.
     */
    public void enable() {
        if (contentView == null) {
            return;
        }
        disable();
        final Watch watch = new Watch(contentView.getPaddingBottom());
        watch.listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                decorView.getWindowVisibleDisplayFrame(visible);
                int rootHeight = decorView.getRootView().getHeight();
                int hidden = rootHeight - visible.bottom;
                int bottom = watch.originalBottomPadding;
                if (rootHeight > 0 && hidden > rootHeight * KEYBOARD_MIN_SHARE) {
                    bottom += hidden;
                }
                if (contentView.getPaddingBottom() != bottom) {
                    contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
                            contentView.getPaddingRight(), bottom);
                }
            }
        };
        WATCHES.put(contentView, watch);
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(watch.listener);
    }

    /**
     * Stops following the keyboard for the content view and puts its bottom padding back to what
     * it was before {@link #enable()}. Does nothing when no watch is set.
     */
    public void disable() {
        if (contentView == null) {
            return;
        }
        Watch watch = WATCHES.remove(contentView);
        if (watch == null) {
            return;
        }
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(watch.listener);
        contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
                contentView.getPaddingRight(), watch.originalBottomPadding);
    }

    private static class Watch {
        final int originalBottomPadding;
        ViewTreeObserver.OnGlobalLayoutListener listener;

        Watch(int originalBottomPadding) {
            this.originalBottomPadding = originalBottomPadding;
        }
    }
}
