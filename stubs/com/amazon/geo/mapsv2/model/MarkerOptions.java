/*
 * Stand-in for Amazon Maps (com.amazon.geo.mapsv2), which no registry serves. Options are the
 * position, title, snippet and icon of a marker; each setter returns the options for chaining.
 */
package com.amazon.geo.mapsv2.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    String snippet;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    /** A null icon keeps the default marker. */
    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
