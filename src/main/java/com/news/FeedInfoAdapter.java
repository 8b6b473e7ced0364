/*
 * Renders information feed rows (headline, short story, like count, share and like icons) and
 * handles like taps. Each row's like state is read from the local tbl_like table. A tap sends the
 * toggle through appApi.set_tap_like on a new thread, stores the new score in tbl_like and sends
 * message 1 to the handler, which updates the count and icon and toggles the state. The click, the
 * worker and the handler pass the tapped row through shared fields, so taps that overlap overwrite
 * each other's values. marketData must be assigned before the first row is drawn.
 */
package com.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.MarketObject;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;

import java.util.HashMap;
import java.util.LinkedList;

public class FeedInfoAdapter extends BaseAdapter {
    /**
     * Supplies the accent color used to tint the icons and the like count on every bind and in the
     * handler.
     */
    public MarketObject marketData;
    private LayoutInflater inflater;
    private Activity activity;
    private LinkedList<HashMap<String, String>> responseFeed;
    public Typeface talnonorFont;
    public Typeface talnonorFontBold;
    private dbUtils db = null;
    /**
     * "1" means the tap adds a like and "0" means it removes one. A tap takes it from the tapped
     * row's holder, and the handler hands the toggled value back to that row.
     */
    private String noLike = "1";
    /**
     * The like count text returned by the server. The worker thread writes it and the handler
     * shows it.
     */
    private String newLikes;
    private TextView likeCountTextObject;
    private ImageView likeIcon;
    /**
     * The holder of the last tapped row. The handler writes the toggled state back into it.
     */
    private ViewHolderInfo likeRow;
    Thread thread = null;

    public FeedInfoAdapter(Activity context, LinkedList<HashMap<String, String>> records) {
        inflater = LayoutInflater.from(context);
        activity = context;
        responseFeed = records;
        talnonorFont = Typeface.createFromAsset(activity.getAssets(), "fonts/avantgargotitctregular.ttf");
        talnonorFontBold = Typeface.createFromAsset(activity.getAssets(), "fonts/avantgargotitctbold.ttf");
        db = new dbUtils(activity);
    }

    @Override
    public int getCount() {
        return responseFeed.size();
    }

    @Override
    public Object getItem( int pos ) {
        // Returns the position itself, boxed, and not the record map.
        return pos;
    }

    @Override
    public long getItemId( int position ) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderInfo holder = null;
        if (convertView == null) {
            holder = new ViewHolderInfo();
            convertView = inflater.inflate(R.layout.feed_layout_info, parent, false);
            holder.likeIcon = (ImageView) convertView.findViewById(R.id.likeIcon);
            holder.shareIcon = (ImageView) convertView.findViewById(R.id.shareIcon);
            holder.feedHeader = (TextView) convertView.findViewById(R.id.feedHeader);
            holder.feedBody = (TextView) convertView.findViewById(R.id.feedBody);
            holder.feedlikes = (TextView) convertView.findViewById(R.id.feedlikes);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderInfo) convertView.getTag();
        }

        // These fields point at the row being bound; a tap points them at the tapped row, which the
        // handler then updates.
        likeCountTextObject = holder.feedlikes;
        likeIcon = holder.likeIcon;
        appHelpers.changePngColor(likeIcon, Color.parseColor(marketData.getAccentColor()));
        holder.feedlikes.setTextColor(Color.parseColor(marketData.getAccentColor()));

        // The record id is escaped with sqlEscapeString into a quoted SQL literal before it is put
        // into the query.
        Cursor queryRow = db.dbGetRows(String.format("SELECT * FROM tbl_like where like_record_id=%s",
                        DatabaseUtils.sqlEscapeString(String.valueOf(responseFeed.get(position).get("recordID")))));

        // The icon is set to "liked" only when the stored row holds score 1, as an unliked post
        // keeps its row with 0. Otherwise a recycled view is reset to "not liked".
        if(queryRow.getCount() > 0 && queryRow.getInt(queryRow.getColumnIndex("like_score")) == 1){
            likeIcon.setImageResource(R.drawable.add_like);
            holder.noLike = "0";
        } else {
            likeIcon.setImageResource(R.drawable.no_like);
            holder.noLike = "1";
        }
        // The cursor is closed on every bind, so each row opens one cursor and releases it.
        queryRow.close();
        // The click listener captures this holder, so a tap acts on the row it was bound to, not
        // on whichever row the shared fields last pointed at.
        final ViewHolderInfo rowHolder = holder;

        holder.feedHeader.setText(responseFeed.get(position).get("headLine")
                .replaceAll("\\\\'","'")
                .replaceAll("\\\\\"","\""));
        holder.feedHeader.setTypeface(talnonorFontBold);

        holder.feedBody.setText(responseFeed.get(position).get("story_short")
                .replaceAll("\\\\'","'")
                .replaceAll("\\\\\"","\""));
        holder.feedBody.setTypeface(talnonorFont);

        holder.feedlikes.setText(responseFeed.get(position).get("tap_likes"));
        holder.feedlikes.setTypeface(talnonorFont);

        // The position is stored in the view's tag and read back at click time, because recycled
        // views are bound to different positions.
        holder.shareIcon.setTag(position);
        holder.shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int position = (int) view.getTag();
                String postString = responseFeed.get(position).get("story_short")
                        .replaceAll("\\\\'","'")
                        .replaceAll("\\\\\"","\"");

                String URL = String.format("%s/app/%s/n-%s", appHelpers.getSession("talnonorUrl",activity),
                        responseFeed.get(position).get("bizID"), responseFeed.get(position).get("recordID"));

                String shareBody = responseFeed.get(position).get("headLine")
                        .replaceAll("\\\\'","'")
                        .replaceAll("\\\\\"","\"");
                String postSubString = shareBody;

                // A headline longer than 140 characters is cut to its first 139 characters for the
                // short share text. A 200-character headline gives 139 characters, and shorter or
                // empty headlines are passed whole.
                if(!shareBody.equals("")){
                    if(shareBody.length() > 140){
                        postSubString = shareBody.substring(0,139);
                    }
                }

                appHelpers.onShareClick(activity, shareBody, postString, postSubString, URL);

            }
        });
        appHelpers.changePngColor(holder.shareIcon, Color.parseColor(marketData.getAccentColor()));

        holder.likeIcon.setTag(position);
        holder.likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The tapped row's holder and current like state are copied into the shared fields
                // before the worker starts. The worker and the handler read only those fields.
                final int position = (int) view.getTag();
                likeRow = rowHolder;
                likeCountTextObject = rowHolder.feedlikes;
                likeIcon = rowHolder.likeIcon;
                noLike = rowHolder.noLike;

                Runnable threadTask = new Runnable() {
                    public void run() {
                        try {
                            // The server call goes first, then the same noLike value is stored as
                            // like_score with REPLACE INTO.
                            newLikes = appApi.set_tap_like(responseFeed.get(position).get("recordID"),noLike,activity);
                            db.dbExecuteSQL(String.format("REPLACE INTO tbl_like (like_record_id, like_score) VALUES (%s, %s)",
                                    DatabaseUtils.sqlEscapeString(String.valueOf(responseFeed.get(position).get("recordID"))),
                                    DatabaseUtils.sqlEscapeString(noLike)));
                            // Message 1 is sent only if both the request and the database write
                            // succeed. On an exception the error is only logged, and the icon and
                            // count stay as they were.
                            handler.sendEmptyMessage(1);
                        } catch (Exception error) {
                            Log.e("set_tap_like Error", error.getMessage());
                        }
                    }
                };
                // Each tap starts its own thread, and no earlier request is cancelled or awaited.
                Thread responseThread = new Thread(threadTask);
                responseThread.start();

            }
        });


        return convertView;
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the adapter,
     * and handleMessage runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Toggles the tapped row's like state and icon after a successful like request.
            if(msg.what == 1) {

                    likeCountTextObject.setText(newLikes);
                    // noLike "1" means the tap added a like, so the icon changes to add_like and
                    // the next tap will send "0". The else branch does the reverse.
                    if(noLike.equals("1")){
                        noLike = "0";
                        likeIcon.setImageResource(R.drawable.add_like);
                        appHelpers.changePngColor(likeIcon, Color.parseColor(marketData.getAccentColor()));
                    }
                    else{
                        noLike = "1";
                        likeIcon.setImageResource(R.drawable.no_like);
                        appHelpers.changePngColor(likeIcon, Color.parseColor(marketData.getAccentColor()));
                    }
                    // The new state is written back to the tapped row's holder, so that row's next
                    // tap sends the opposite value without waiting for the view to be bound again.
                    likeRow.noLike = noLike;


            }
        }
    };


}
