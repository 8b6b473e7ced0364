package com.news;

import android.widget.ImageView;
import android.widget.TextView;

/** The views of the news item under the feed_info header (FeedInfoAdapter, feed_layout_info). */
class ViewHolderInfo {
    ImageView likeIcon, shareIcon;
    TextView feedHeader, feedBody, feedlikes;
    /** The row's like state for its next tap, as FeedInfoAdapter's noLike. */
    String noLike;
}
