/*
 * Stand-in for Amazon Maps (com.amazon.geo.mapsv2), which no registry serves. Amazon's map service
 * is not rebuilt here: this is the fragment type the code names for Amazon devices. It draws no map;
 * its view is a plain list of the markers' titles and snippets.
 */
package com.amazon.geo.mapsv2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class MapFragment extends android.app.Fragment {

    private AmazonMap map;

    /** The fragment's map, created on first use and kept for the fragment's lifetime. */
    public final AmazonMap getMap() {
        if (map == null) {
            map = new AmazonMap();
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout markers = new LinearLayout(inflater.getContext());
        markers.setOrientation(LinearLayout.VERTICAL);
        getMap().showIn(markers);
        return markers;
    }
}
