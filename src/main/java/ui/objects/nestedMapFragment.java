package ui.objects;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Support-library fragment holding a Google {@link MapView}, for maps placed inside a scroll view.
 * The listener is told whenever the map is touched, so the scroll view can stop taking the gesture.
 */
public class nestedMapFragment extends Fragment {

    /** Told when a finger goes down on, or moves over, the map. */
    public interface OnTouchListener {
        void onTouch();
    }

    private static final String MAP_VIEW_STATE = "nestedMapFragment.mapView";

    private MapView mapView;
    private OnTouchListener listener;
    /**
     * Callbacks asked for while no map view exists; emptied once a view is made.
     */
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<OnMapReadyCallback>();

    public void setListener(OnTouchListener listener) {
        this.listener = listener;
    }

    /** Asks the map view for its map; a call made before the view exists waits for it. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (mapView != null) {
            mapView.getMapAsync(callback);
        } else {
            // This happens before onCreateView and again after onDestroyView, so a callback can
            // wait for the next view.
            pendingCallbacks.add(callback);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TouchableWrapper wrapper = new TouchableWrapper(inflater.getContext());
        mapView = new MapView(inflater.getContext());
        // MapView.onCreate comes before any other MapView lifecycle call. Its state is read from
        // the nested bundle that onSaveInstanceState writes under the same key.
        mapView.onCreate(savedInstanceState != null ? savedInstanceState.getBundle(MAP_VIEW_STATE) : null);
        wrapper.addView(mapView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Waiting callbacks go to the new view in the order they were asked for. Clearing
        // afterwards keeps a later view from getting them a second time.
        for (OnMapReadyCallback callback : pendingCallbacks) {
            mapView.getMapAsync(callback);
        }
        pendingCallbacks.clear();
        return wrapper;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapView != null) mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) mapView.onResume();
    }

    @Override
    public void onPause() {
        // Reverse order to onResume and onStart: the map stops before the fragment does.
        if (mapView != null) mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        if (mapView != null) mapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (mapView != null) {
            mapView.onDestroy();
            // Cleared so that later lifecycle calls skip the destroyed view and getMapAsync queues
            // again.
            mapView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) mapView.onLowMemory();
    }

    /** The map view's state goes in a bundle of its own, as MapView expects. */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            Bundle mapState = new Bundle();
            mapView.onSaveInstanceState(mapState);
            // Left out when there is no view, so the next onCreate gets null state.
            outState.putBundle(MAP_VIEW_STATE, mapState);
        }
    }

    /** Reports touches to the listener before the map handles them. */
    private class TouchableWrapper extends FrameLayout {

        TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            if (listener != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
                listener.onTouch();
            }
            return super.dispatchTouchEvent(event);
        }
    }
}
