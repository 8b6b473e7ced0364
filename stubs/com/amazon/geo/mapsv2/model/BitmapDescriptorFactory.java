/*
 * Stand-in for Amazon Maps (com.amazon.geo.mapsv2), which no registry serves.
 */
package com.amazon.geo.mapsv2.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /** A marker icon drawn with the given bitmap. */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) {
            throw new IllegalArgumentException("image must not be null");
        }
        return new BitmapDescriptor(image);
    }
}
