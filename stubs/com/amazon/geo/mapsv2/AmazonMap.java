/*
 * Stand-in for Amazon Maps (com.amazon.geo.mapsv2), which no registry serves. Amazon's map
 * service is not rebuilt here: the map only keeps what it is told (markers, camera, my-location
 * switch, info window adapter) and draws nothing.
 */
package com.amazon.geo.mapsv2;

import android.view.View;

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

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** Adds a marker built from the options and returns it. */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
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
