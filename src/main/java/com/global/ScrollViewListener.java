package com.global;

import ui.objects.ScrollViewExt;

/**
 * Receives the scroll position of a {@link ScrollViewExt} each time it changes.
 */
public interface ScrollViewListener {
    /**
     * x and y are the new scroll offsets; oldx and oldy are the offsets before this change.
     */
    void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy);
}
