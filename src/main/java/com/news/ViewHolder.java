package com.news;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** The views of one market feed card (ButtonFeedAdapter, feed_layout_market). */
class ViewHolder {
    /**
     * Fields stay null until the adapter assigns them.
     */
    ImageView iconView, imageView, whiteImage, bizIconTreangle, likeIcon;
    View seperetLine;
    TextView feedHeader, feedTimeLeft, categoryName, feedlikes;
}
