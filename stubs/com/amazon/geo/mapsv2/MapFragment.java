/*
 * Stand-in for Amazon Maps (com.amazon.geo.mapsv2), which no registry serves. Amazon's map service
 * is not rebuilt here: this is the fragment type the code names for Amazon devices.
 */
package com.amazon.geo.mapsv2;

public class MapFragment extends android.app.Fragment {

    private AmazonMap map;

    /** The fragment's map, created on first use and kept for the fragment's lifetime. */
    public final AmazonMap getMap() {
        if (map == null) {
            map = new AmazonMap();
        }
        return map;
    }
}
