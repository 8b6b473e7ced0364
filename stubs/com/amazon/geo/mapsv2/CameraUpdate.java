/*
 * Stand-in for Amazon Maps (com.amazon.geo.mapsv2), which no registry serves. An update is the
 * camera target and zoom it moves to; CameraUpdateFactory builds it.
 */
package com.amazon.geo.mapsv2;

import com.amazon.geo.mapsv2.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
