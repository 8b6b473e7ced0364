/*
 * Stand-in for Amazon Maps (com.amazon.geo.mapsv2), which no registry serves. Amazon's map
 * service is not rebuilt here: the map only keeps what it is told (markers, camera, my-location
 * switch, info window adapter) and draws no map: each marker is a line of text (title and snippet).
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

    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraUpdate camera;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private ViewGroup markerViews;

    /** The fragment's view, where the markers are listed. */
    void showIn(ViewGroup view) {
        markerViews = view;
        for (Marker marker : markers) {
            show(marker);
        }
    }

    private void show(Marker marker) {
        if (markerViews == null) return;
        TextView line = new TextView(markerViews.getContext());
        line.setText(marker.getTitle() + "\n" + marker.getSnippet());
        markerViews.addView(line);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** Adds a marker built from the options and returns it. */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        show(marker);
        return marker;
    }

    /** Moves the camera to the update's target and zoom. */
    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    /** A null adapter restores the default info window. */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }
}
