/*
 * Stand-in for Amazon Maps (com.amazon.geo.mapsv2), which no registry serves. A descriptor holds
 * the bitmap a marker is drawn with.
 */
package com.amazon.geo.mapsv2.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
