package ui.objects;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.geo.mapsv2.MapFragment;

/**
 * Amazon map fragment for maps placed inside a scroll view: the listener is told whenever the map
 * is touched, so the scroll view can stop taking the gesture.
 */
public class nestedMapAmazon extends MapFragment {

    /** Told when a finger goes down on, or moves over, the map. */
    public interface OnTouchListener {
        void onTouch();
    }

    private OnTouchListener listener;

    public void setListener(OnTouchListener listener) {
        this.listener = listener;
    }

    /** Wraps the map's own view (if it makes one) in a frame that reports touches. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        TouchableWrapper wrapper = new TouchableWrapper(inflater.getContext());
        // When the map makes no view, an empty frame is returned rather than null.
        if (mapView != null) {
            wrapper.addView(mapView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return wrapper;
    }

    /** Reports touches to the listener before the map handles them. */
    private class TouchableWrapper extends FrameLayout {

        TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            // Only DOWN and MOVE are reported, so the listener runs many times during a drag and
            // never on UP or CANCEL. It runs before the map sees the event, so the parent can be
            // told before the map handles the move.
            if (listener != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
                listener.onTouch();
            }
            // The listener never consumes an event; the map's handling and return value are
            // unchanged.
            return super.dispatchTouchEvent(event);
        }
    }
}
