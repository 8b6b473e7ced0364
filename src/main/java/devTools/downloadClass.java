package devTools;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * AsyncTask that downloads a file: execute(url, path) saves the web address url as the file path.
 * The listener's getJSON then gets the request code with the saved file's path, or with null when
 * the download failed (no connection, an HTTP error or a write error).
 */
public class downloadClass extends AsyncTask<String, Void, String> {
    private static final String TAG = "downloadClass";
    /**
     * Milliseconds: 15 s to connect, 60 s of silence allowed between reads.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 60000;
    private static final int MAX_REDIRECTS = 5;

    private final int requestCode;
    private final OnJsonComplete listener;
    private final Context context;

    public downloadClass(int requestCode, OnJsonComplete listener, Context context) {
        this.requestCode = requestCode;
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] is the web address and params[1] the target path; both are required.
        if (params.length < 2 || appHelpers.isNullOrEmpty(params[0]) || appHelpers.isNullOrEmpty(params[1])) {
            return null;
        }
        // Without a context the online check is skipped and the request is just tried.
        if (context != null && !appHelpers.isOnline(context)) {
            return null;
        }
        File target = new File(params[1]);
        File dir = target.getParentFile();
        // mkdirs returning false means the folder could not be made, so there is nowhere to write.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "Cannot create " + dir);
            return null;
        }
        // The file is written under a temporary name first, so an interrupted download never
        // leaves a partial file at the final path (callers treat an existing file as downloaded).
        File part = new File(target.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            URL url = new URL(params[0]);
            // At most MAX_REDIRECTS redirects are followed. A further 3xx falls through to the
            // non-200 check and fails.
            for (int redirects = 0; ; redirects++) {
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setInstanceFollowRedirects(true);
                int status = connection.getResponseCode();
                // HttpURLConnection does not follow a redirect between http and https by itself.
                if (status >= 300 && status < 400 && redirects < MAX_REDIRECTS) {
                    String location = connection.getHeaderField("Location");
                    connection.disconnect();
                    connection = null;
                    if (location == null) {
                        return null;
                    }
                    // A relative Location is resolved against the address that answered.
                    url = new URL(url, location);
                    continue;
                }
                if (status != HttpURLConnection.HTTP_OK) {
                    Log.w(TAG, String.format("HTTP %s for %s", status, params[0]));
                    return null;
                }
                break;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked once per 8 KB chunk. A cancelled task does not reach onPostExecute,
                    // so the listener is not called.
                    if (isCancelled()) {
                        return null;
                    }
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            // renameTo is not guaranteed to replace an existing file, so the old one is removed
            // first.
            if (target.exists() && !target.delete()) {
                Log.w(TAG, "Cannot replace " + target);
                return null;
            }
            if (!part.renameTo(target)) {
                Log.w(TAG, "Cannot rename " + part);
                return null;
            }
            return target.getPath();
        } catch (IOException e) {
            Log.w(TAG, "Download failed: " + params[0], e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Removes what is left after any failure or cancel. After a successful rename the
            // .part file no longer exists.
            if (part.exists()) {
                part.delete();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            // Runs on the UI thread.
            listener.getJSON(requestCode, result);
        }
    }

    public interface OnJsonComplete {
        /**
         * json carries the saved file's path, or null on failure.
         */
        void getJSON(int requestCode, String json);
    }
}
