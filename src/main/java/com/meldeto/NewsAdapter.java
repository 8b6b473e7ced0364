package com.meldeto;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Rows of the news screen (appApi.get_news items): picture, headline, story and how long ago it
 * was posted. A null item is shown as a loading row at the end. When the user scrolls down near
 * the end of the list and no load is running, isLoading is set and onLoadMore is called; the
 * caller clears isLoading once the next page is in.
 */
public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;
    /**
     * Rows from the end at which scrolling asks for more: with 20 items, last visible position 18
     * gives 18 + 2 >= 20 and loads.
     */
    private static final int VISIBLE_THRESHOLD = 2;
    /**
     * In dp; converted to pixels where it is compared.
     */
    private static final int LOAD_MORE_DISTANCE = 200;

    private final Activity activity;
    private final LinkedList<HashMap<String, String>> newsList;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;
    private final OnLoadMoreListener loadMoreListener;
    private final myImageLoader imageLoader;
    private final RecyclerView list;
    /** The list's last top position on screen, to tell scrolling down from up. */
    private int lastListTop = Integer.MIN_VALUE;
    /** True while a further page is being fetched; no other load-more is asked for meanwhile. */
    public boolean isLoading = false;

    public NewsAdapter(Activity pActivity, LinkedList<HashMap<String, String>> pNewsList, RecyclerView list,
                       OnItemClickListener listener, OnItemLongClickListener longListener, OnLoadMoreListener loadMoreListener) {
        this.activity = pActivity;
        // Kept by reference and may be null; getItemCount then gives 0, so no row is bound.
        this.newsList = pNewsList;
        this.list = list;
        this.listener = listener;
        this.longListener = longListener;
        this.loadMoreListener = loadMoreListener;
        this.imageLoader = new myImageLoader(pActivity);

        // A list that scrolls itself reports its own scrolling.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a scroll down asks for more, not the (0, 0) report after each layout.
                if (dy <= 0 || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager))
                    return;
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // getItemCount here counts the trailing null loading row too, if the caller has
                // added it.
                if (manager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= manager.getItemCount())
                    loadMore(recyclerView);
            }
        });

        // In the business screens the list sits in a scrolling container and is laid out whole,
        // so it never scrolls itself: the container's scrolling is watched instead, while the
        // list is on screen.
        final ViewTreeObserver.OnScrollChangedListener containerScroll = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                onContainerScrolled();
            }
        };
        list.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Each attach registers on the current ViewTreeObserver and each detach removes
                // it, so a detached list no longer reacts to window scrolling.
                v.getViewTreeObserver().addOnScrollChangedListener(containerScroll);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnScrollChangedListener(containerScroll);
            }
        });
        // The attach callback only fires on later attaches, so a list already on screen is
        // registered here.
        if (ViewCompat.isAttachedToWindow(list))
            list.getViewTreeObserver().addOnScrollChangedListener(containerScroll);
    }

    /**
     * Called on every scroll in the window. Asks for more when the list moved up on screen (the
     * user scrolled down; not when the container only settles after the list got shorter) and its
     * bottom is within LOAD_MORE_DISTANCE dp of the visible area.
     */
    private void onContainerScrolled() {
        int[] location = new int[2];
        list.getLocationOnScreen(location);
        // The first report only records the position (lastListTop starts at Integer.MIN_VALUE), so
        // it never loads by itself.
        boolean movedUp = lastListTop != Integer.MIN_VALUE && location[1] < lastListTop;
        lastListTop = location[1];
        // A list that can still scroll down itself is handled by the RecyclerView scroll listener
        // instead.
        if (!movedUp || list.canScrollVertically(1))
            return;
        Rect visible = new Rect();
        // getLocalVisibleRect is false when no part is on screen. Example: height 3000 px, visible
        // bottom 2500 px, so 500 px are hidden; with 200 dp at density 3 (600 px) it loads.
        if (list.getLocalVisibleRect(visible)
                && list.getHeight() - visible.bottom <= appHelpers.convertDpToPx(LOAD_MORE_DISTANCE))
            loadMore(list);
    }

    /** Sets isLoading and calls onLoadMore, unless a load is running or the list is empty. */
    private void loadMore(RecyclerView recyclerView) {
        // An empty list never loads more; the first page is the caller's to fetch.
        if (isLoading || loadMoreListener == null || getItemCount() == 0)
            return;
        // Set before posting, so scroll reports arriving before the post runs are already turned
        // away.
        isLoading = true;
        // The listener changes the list; that may not happen inside a scroll callback.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                loadMoreListener.onLoadMore();
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry stands for the loading row; the caller adds and removes it.
        return newsList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == VIEW_TYPE_LOADING)
            return new LoadingHolder(inflater.inflate(R.layout.layout_news_loading, parent, false));
        return new NewsHolder(inflater.inflate(R.layout.layout_news_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row has nothing to bind.
        if (holder instanceof NewsHolder)
            ((NewsHolder) holder).bindList(newsList.get(position));
    }

    @Override
    public int getItemCount() {
        return newsList == null ? 0 : newsList.size();
    }

    class LoadingHolder extends RecyclerView.ViewHolder {
        LoadingHolder(View itemView) {
            super(itemView);
        }
    }

    class NewsHolder extends RecyclerView.ViewHolder {
        ImageView newsImage, newsClock;
        TextView newsHeader, newsStory, newsTime;
        View newsSeparator;

        NewsHolder(View itemView) {
            super(itemView);
            newsImage = (ImageView) itemView.findViewById(R.id.newsImage);
            newsClock = (ImageView) itemView.findViewById(R.id.newsClock);
            newsHeader = (TextView) itemView.findViewById(R.id.newsHeader);
            newsStory = (TextView) itemView.findViewById(R.id.newsStory);
            newsTime = (TextView) itemView.findViewById(R.id.newsTime);
            newsSeparator = itemView.findViewById(R.id.newsSeparator);
        }

        void bindList(final HashMap<String, String> item) {
            String color2 = BizInfo.BizProperty.themeObject.getBiz_theme_color2();
            String themeName = BizInfo.BizProperty.themeObject.getBiz_theme_name();

            newsHeader.setText(unescape(item.get("headLine")));
            // Color.parseColor throws IllegalArgumentException for a string it cannot read; the
            // other texts use appHelpers.transColor.
            newsHeader.setTextColor(Color.parseColor(color2));

            // "html" = "1" marks a story written as HTML
            String story = unescape(item.get("story"));
            if ("1".equals(item.get("html"))) {
                // On API 24 and up the one-argument fromHtml is deprecated; FROM_HTML_MODE_LEGACY
                // keeps the same rendering.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    newsStory.setText(Html.fromHtml(story, Html.FROM_HTML_MODE_LEGACY));
                else
                    newsStory.setText(Html.fromHtml(story));
            } else {
                newsStory.setText(story);
            }
            newsStory.setTextColor(appHelpers.transColor(color2));
            // Decided on the unescaped source text, so HTML markup alone also counts as a story.
            newsStory.setVisibility(story.isEmpty() ? View.GONE : View.VISIBLE);

            // posting time, given in UTC as an SQL date-time, e.g. "3 hours ago"
            String postDate = item.get("postTime_date");
            if (!appHelpers.isNullOrEmpty(postDate)) {
                long posted = appHelpers.getDateFromStringSQL(postDate.trim()).getTime();
                // Local time is moved to UTC so both ends match and the device's time zone does
                // not shift the difference.
                long now = appHelpers.converLocalTimeToUtcTime(Calendar.getInstance().getTimeInMillis());
                newsTime.setText(appHelpers.printDifference(posted, now));
                newsClock.setVisibility(View.VISIBLE);
            } else {
                // Cleared outright because a recycled row may still show the previous item's time.
                newsTime.setText("");
                newsClock.setVisibility(View.GONE);
            }
            newsTime.setTextColor(appHelpers.transColor(color2));
            // clock.svg was saved in the theme folder by the news screen before the list loaded
            imageLoader.DisplaySVG(String.format("%s/templates/%s/clock.svg", appHelpers.getSession("themeUrl", activity), themeName),
                    "clock.svg", newsClock, String.format("theme/%s", themeName), color2, 14, 14);

            newsSeparator.setBackgroundColor(appHelpers.transColor(color2));

            String bodyImage = item.get("bodyImage") == null ? "" : item.get("bodyImage").trim();
            // "transparent.png" counts as no picture, the same as a missing or blank name.
            if (bodyImage.isEmpty() || bodyImage.equals("transparent.png")) {
                newsImage.setVisibility(View.GONE);
            } else {
                newsImage.setVisibility(View.VISIBLE);
                String imageURL = appHelpers.returnImageURL(
                        String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), bodyImage), bodyImage);
                // Cached under bizImages/<bizID> and loaded at 320 x 177, with the placeholder
                // shown meanwhile.
                imageLoader.DisplayImage(imageURL, activity, newsImage, String.format("bizImages/%s", item.get("bizID")),
                        320, 177, R.drawable.gallery_placeholder);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(item);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longListener != null)
                        longListener.onItemLongClick(item);
                    return longListener != null;
                }
            });
        }
    }

    /** Trims and removes the backslashes before escaped quotes (\' and \"); null gives "". */
    private static String unescape(String text) {
        if (text == null)
            return "";
        // replaceAll takes regexes: "\\\\'" matches a backslash followed by a quote. Example:
        // It\'s a \"deal\" becomes It's a "deal".
        return text.trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
    }

    public interface OnItemClickListener {
        void onItemClick(HashMap<String, String> item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(HashMap<String, String> item);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
