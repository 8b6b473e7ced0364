/*
 * Stand-in for Amazon Maps (com.amazon.geo.mapsv2), which no registry serves. A marker keeps
 * the title and snippet it was added with, which info window adapters read.
 */
package com.amazon.geo.mapsv2.model;

public final class Marker {
    private final String title;
    private final String snippet;

    public Marker(MarkerOptions options) {
        title = options.title;
        snippet = options.snippet;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
