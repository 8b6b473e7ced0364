/*
 * Stand-in for Amazon Maps (com.amazon.geo.mapsv2), which no registry serves. A marker keeps
 * the id its map gave it and the title and snippet it was added with, which info window adapters read.
 */
package com.amazon.geo.mapsv2.model;

public final class Marker {
    private final String title;
    private final String snippet;
    private final String id;

    public Marker(MarkerOptions options, String id) {
        this.id = id;
        title = options.title;
        snippet = options.snippet;
    }

    /** Unique among the markers of its map. */
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
