/*
 * Renders feed rows for a list, reading each row's values by position from the record maps given
 * to the constructor. Each row shows a business icon, either a remote body image or a random
 * category asset, the headline, how long ago it was posted, the category name and the like count.
 * The row count comes from the ArrayAdapter's own items, which are the strings passed to add, so
 * those must stay aligned with records by position. accentColor must hold a color that
 * Color.parseColor accepts before any row is drawn.
 */
package com.news;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;

public class ButtonFeedAdapter extends ArrayAdapter<String> {
    /**
     * Each map is read by the keys bizIcon, bodyImage, cat_id, headLine, postTime_date, cat_name
     * and tap_likes. A missing key gives null, and calling trim or equals on it throws.
     */
    private LinkedList<HashMap<String, String>> responseFeed;
    private LayoutInflater inflater;
    public Typeface talnonorFont;
    private myImageLoader imageLoader;
    private Activity activity;
    public String accentColor;
    /**
     * Holds the row view of the current getView call and is overwritten on every call.
     */
    View vi;

    public ButtonFeedAdapter(Activity context, LinkedList<HashMap<String, String>> records) {
        super(context, android.R.layout.simple_list_item_1);
        inflater = LayoutInflater.from(context);
        activity = context;
        imageLoader = new myImageLoader(activity);
        responseFeed = records;
        // The font is loaded once from assets and reused for every text view in every row.
        talnonorFont = Typeface.createFromAsset(activity.getAssets(), "fonts/avantgargotitctregular.ttf");
    }

    @Override
    public void add(String object) {
        super.add(object);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled convertView already carries its ViewHolder in its tag, so the lookups by id
        // run only when a new row is inflated.
        ViewHolder holder = null;
        vi = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.feed_layout_market, parent, false);
            holder.iconView = (ImageView) vi.findViewById(R.id.bizIconRound);
            holder.imageView = (ImageView) vi.findViewById(R.id.feedImage);
            holder.whiteImage = (ImageView) vi.findViewById(R.id.whiteImage);
            holder.bizIconTreangle = (ImageView) vi.findViewById(R.id.bizIconTreangle);
            holder.likeIcon = (ImageView) vi.findViewById(R.id.likeIcon);

            holder.seperetLine = (View) vi.findViewById(R.id.seperetLine);
            holder.feedHeader = (TextView) vi.findViewById(R.id.feedHeader);
            holder.feedTimeLeft = (TextView) vi.findViewById(R.id.feedTimeLeft);
            holder.categoryName = (TextView) vi.findViewById(R.id.categoryName);
            holder.feedlikes = (TextView) vi.findViewById(R.id.feedlikes);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        // The icon's tag gets the same URL that is built again just below for the loader. Both are
        // built from the session's talnonorUrl and the trimmed bizIcon name.
        holder.iconView.setTag(appHelpers.returnImageURL(String.format("%s/icon/%s",
                appHelpers.getSession("talnonorUrl",activity),
                responseFeed.get(position).get("bizIcon").trim()),
                responseFeed.get(position).get("bizIcon").trim()));

        try{
            imageLoader.DisplayLiveImage(appHelpers.returnImageURL(String.format("%s/icon/%s",
                    appHelpers.getSession("talnonorUrl",activity),
                    responseFeed.get(position).get("bizIcon").trim()),
                    responseFeed.get(position).get("bizIcon").trim()),
                    activity, holder.iconView, 60, 60);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }


        // The body image "transparent.png" means the post has no image of its own. A category
        // asset named cat_id_<cat>_<n>.png is picked, with n from 1 to 34 because nextInt(34)
        // returns 0 to 33. For example, cat_id 7 and a draw of 11 loads
        // graphics/category/7/cat_id_7_12.png.
        if (responseFeed.get(position).get("bodyImage").equals("transparent.png")) {
            Random r = new Random();
            int rndImgPosition = r.nextInt(34) + 1;
            String bgImageName = String.format("cat_id_%s_%s.png", responseFeed.get(position).get("cat_id"), rndImgPosition);
            holder.imageView.setTag(bgImageName);

            try {
                String ASSET_GRAPHICS_PATH = "graphics/category/";
                imageLoader.DisplayAssetImage(String.format(ASSET_GRAPHICS_PATH + "%s/%s",
                        responseFeed.get(position).get("cat_id"), bgImageName),
                        activity, holder.imageView, 320, 177);
            } catch (Exception error) {
                Log.e("Error", error.getMessage());
            }

            // In this branch the overlay, the triangle and the image view are all set to GONE.
            holder.whiteImage.setVisibility(View.GONE);
            holder.bizIconTreangle.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);
        } else {

            // A recycled row may have come from the branch above with these views hidden, so they
            // are made visible again each time.
            holder.whiteImage.setVisibility(View.VISIBLE);
            holder.bizIconTreangle.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setTag(appHelpers.returnImageURL(String.format("%s/bizImages/%s",
                    appHelpers.getSession("talnonorUrl",activity),
                    responseFeed.get(position).get("bodyImage").trim()),
                    responseFeed.get(position).get("bodyImage").trim()));
            try{
                imageLoader.DisplayLiveImage(appHelpers.returnImageURL(String.format("%s/bizImages/%s",
                        appHelpers.getSession("talnonorUrl",activity),
                        responseFeed.get(position).get("bodyImage").trim()),
                        responseFeed.get(position).get("bodyImage").trim()),
                        activity, holder.imageView, 320, 177);
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }

        holder.seperetLine.setBackgroundColor(ContextCompat.getColor(activity, R.color.couponline));
        // Backslash-escaped quotes are unescaped in the same way for the headline and the category
        // name.
        holder.feedHeader.setText(responseFeed.get(position).get("headLine")
                .replaceAll("\\\\'","'")
                .replaceAll("\\\\\"","\""));
        holder.feedHeader.setTypeface(talnonorFont);

        // postTime_date is parsed as an SQL date string and used as the post time.
        String elementDescription = responseFeed.get(position).get("postTime_date").trim();
        Calendar today = Calendar.getInstance();
        Calendar thatDay = Calendar.getInstance();
        thatDay.setTime(appHelpers.getDateFromStringSQL(elementDescription));

        String dtData = "";
        // The current time, converted to UTC, minus the post time gives whole minutes. Math.round
        // gets a long, so it has no effect, and the divisions truncate.
        long mins = Math.round(((appHelpers.converLocalTimeToUtcTime(today.getTimeInMillis())) -
                thatDay.getTimeInMillis() ) / 1000 / 60 ) ;

        // Zero or negative minutes leave the age text empty. Each step up happens only when the
        // value reaches 60 minutes or 24 hours. For example, 135 minutes becomes 2 hours and shows
        // "2 hours ago". 1500 minutes becomes 25 hours, then 1 day, and shows "1 day ago".
        if(mins > 0) {
            String multyTime = "";
            if(mins > 1){ multyTime = "s";} else { multyTime = "";}
            dtData = String.format("%s minute%s", mins, multyTime);
            if(mins >= 60){
                mins = Math.round(mins / 60);
                if(mins > 1){ multyTime = "s";} else { multyTime = "";}
                dtData = String.format("%s hour%s", mins,multyTime);
                if(mins >= 24){
                    mins = Math.round(mins / 24);
                    if(mins > 1){ multyTime = "s";} else { multyTime = "";}
                    dtData = String.format("%s day%s", mins,multyTime);
                }
            }
            dtData = String.format("%s ago",dtData);
        }

        holder.feedTimeLeft.setText(dtData);
        holder.feedTimeLeft.setTypeface(talnonorFont);

        holder.categoryName.setText(responseFeed.get(position).get("cat_name")
                .replaceAll("\\\\'","'")
                .replaceAll("\\\\\"","\""));
        holder.categoryName.setTypeface(talnonorFont);

        // The like count is shown with a trailing "+" and tinted with the accent color, as the
        // like icon is below.
        holder.feedlikes.setText(responseFeed.get(position).get("tap_likes") + "+");
        holder.feedlikes.setTypeface(talnonorFont);
        holder.feedlikes.setTextColor(Color.parseColor(accentColor));

        appHelpers.changePngColor(holder.likeIcon, Color.parseColor(accentColor));


        return vi;
    }
}
