package devTools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.biz.dataManagement.PTBizLevelData;
import com.talnonor.R;

import java.util.ArrayList;

/**
 * Plays a YouTube video in the YouTube app, or in the browser when the app is not installed.
 * getVideoId(activity, url) plays the video of a link; getVideoId(activity) first fetches the
 * level given by biz_id, modID, ms_level_no and md_parent and plays the first YouTube link among
 * its rows.
 */
public class YouTubePlayer {
    public String biz_id, modID, ms_level_no, md_parent;

    /** Plays the YouTube video of url; a link without a video id is opened as it is. */
    public void getVideoId(Activity activity, String url) {
        String videoId = appHelpers.getYoutubeVideoId(url);
        Intent intent;
        if (videoId.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("vnd.youtube:%s", videoId)));
            // Without the YouTube app the watch page opens in the browser.
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://www.youtube.com/watch?v=%s", videoId)));
            }
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showError(activity, activity.getString(R.string.video_not_available));
        }
    }

    /**
     * Fetches the rows of the level (biz_id, modID, ms_level_no, md_parent) off the UI thread and
     * plays the first YouTube link among them: a row's md_info, else its md_link. The rows are not
     * stored in the business's level cache.
     */
    public void getVideoId(final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String link = null;
                String error = null;
                try {
                    ArrayList<PTBizLevelData> rows = appApi.get_levels(biz_id, modID, ms_level_no, md_parent, true, activity);
                    for (PTBizLevelData row : rows) {
                        if (isYouTube(row.getLd_big_info())) {
                            link = row.getLd_big_info().trim();
                            break;
                        }
                        if (isYouTube(row.getMd_link())) {
                            link = row.getMd_link().trim();
                            break;
                        }
                    }
                    if (link == null) {
                        error = activity.getString(R.string.video_not_available);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    error = activity.getString(R.string.comunication_error);
                }
                final String foundLink = link;
                final String message = error;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isFinishing()) {
                            return;
                        }
                        if (foundLink != null) {
                            getVideoId(activity, foundLink);
                        } else {
                            showError(activity, message);
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean isYouTube(String url) {
        if (appHelpers.isNullOrEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase();
        return lower.contains("youtube") || lower.contains("youtu.be");
    }

    private static void showError(Activity activity, String message) {
        appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), message, "error");
    }
}
