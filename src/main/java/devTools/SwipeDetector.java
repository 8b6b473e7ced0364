package devTools;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener that tells whether the last gesture on its view was a horizontal swipe, and
 * which way. RegisterFragment and SelectorFragment hold one for their tour pages.
 */
public class SwipeDetector implements View.OnTouchListener {

    public enum Action {
        LR, // left to right
        RL, // right to left
        None
    }

    /** Shortest horizontal move, in pixels, that counts as a swipe. */
    private static final int MIN_DISTANCE = 100;
    private float downX;
    private Action action = Action.None;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                action = Action.None;
                // the down event is taken, so that the up event comes here too
                return true;
            case MotionEvent.ACTION_UP:
                float deltaX = event.getX() - downX;
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    action = deltaX > 0 ? Action.LR : Action.RL;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    public boolean swipeDetected() {
        return action != Action.None;
    }

    public Action getAction() {
        return action;
    }
}
