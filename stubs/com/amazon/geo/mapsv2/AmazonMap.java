/*
 * Stand-in for Amazon Maps (com.amazon.geo.mapsv2), which no registry serves. Amazon's map
 * service is not rebuilt here: the map only keeps what it is told (markers, camera, my-location
 * switch, info window adapter) and draws no map: each marker is a line of text (title and snippet);
 * tapping a line is a tap on that marker, tapping the rest of the view a tap on the map.
 */
package com.amazon.geo.mapsv2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.geo.mapsv2.model.Marker;
import com.amazon.geo.mapsv2.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AmazonMap {

    /** Supplies the views of a marker's info window; null from both means the default window. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(com.amazon.geo.mapsv2.model.LatLng point);
    }

    /** Returns true when it has handled the tap. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private int markerCount;
    private CameraUpdate camera;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private ViewGroup markerViews;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    /** The fragment's view, where the markers are listed. */
    void showIn(ViewGroup view) {
        markerViews = view;
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mapClickListener != null) {
                    // Amazon Maps passes the tapped point. This stub passes the camera target
                    // instead, or null before any camera update.
                    mapClickListener.onMapClick(camera == null ? null : camera.target);
                }
            }
        });
        for (Marker marker : markers) {
            show(marker);
        }
    }

    private void show(final Marker marker) {
        if (markerViews == null) return;
        TextView line = new TextView(markerViews.getContext());
        line.setText(marker.getTitle() + "\n" + marker.getSnippet());
        line.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
            }
        });
        markerViews.addView(line);
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
        if (markerViews != null) {
            markerViews.removeAllViews();
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** Adds a marker built from the options and returns it. */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, "m" + markerCount++);
        markers.add(marker);
        show(marker);
        return marker;
    }

    /** Moves the camera to the update's target and zoom. */
    public void animateCamera(CameraUpdate update) {
        // The camera moves at once here, with no animation.
        camera = update;
    }

    /** A null adapter restores the default info window. */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }
}
