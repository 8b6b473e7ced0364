package devTools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.caverock.androidsvg.RenderOptions;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images into ImageViews from URLs, the app's image folders, assets and local files.
 * <p>
 * Images of a business or theme are kept in folders under {@code context.getDir("TalnoNor", 0)}
 * (for example bizImages/&lt;bizId&gt;, customers/&lt;bizId&gt;, icon/&lt;bizId&gt;,
 * theme/&lt;name&gt;), named after the last part of their URL: a file found there is used, a
 * missing one is downloaded into it first. "Live" images (other businesses, social networks) are
 * cached in the app's cache folder instead. Decoded bitmaps are also kept in a memory cache.
 * Downloads and decoding run on a small thread pool; the ImageView is set on the UI thread, and
 * only if it has not been given another image since (recycled list rows).
 * <p>
 * Sizes passed in are in dp; bitmaps are decoded at about that size on screen.
 */
public class myImageLoader {
    private static final String TAG = "myImageLoader";
    private static final String IMAGES_DIR = "TalnoNor";
    private static final String LIVE_DIR = "liveImages";
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static final int MAX_REDIRECTS = 5;

    /**
     * The budget is counted in KB: one eighth of the heap limit. With a 256 MB heap that is 32768
     * KB.
     */
    private static final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // At least 1, so tiny bitmaps still count. A 100x100 ARGB_8888 bitmap has 400
                    // row bytes × 100 = 40000 bytes, which gives 39.
                    return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
                }
            };

    /** The last image asked for each view; a load finishing for an older request is dropped. */
    private static final Map<ImageView, String> viewRequests =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    /**
     * Four workers. Daemon threads do not hold the process open.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "myImageLoader");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Created lazily in runOnMain under the class lock.
     */
    private static Handler mainHandler;

    private final Context context;

    public myImageLoader(Context context) {
        // Only the application context is kept, so the loader holds no Activity.
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
    }

    /** Loads the image of url, kept in folder, at width x height. */
    public void DisplayImage(String url, Context context, ImageView imageView, String folder, int width, int height) {
        DisplayImage(url, context, imageView, folder, width, height, null, false, 0);
    }

    /** As above; fullSize true decodes the whole image instead of scaling it to width x height. */
    public void DisplayImage(String url, Context context, ImageView imageView, String folder, int width, int height, boolean fullSize) {
        DisplayImage(url, context, imageView, folder, width, height, null, fullSize, 0);
    }

    /** As above, with a drawable shown while loading and when the image cannot be had. */
    public void DisplayImage(String url, Context context, ImageView imageView, String folder, int width, int height, int placeholderResId) {
        DisplayImage(url, context, imageView, folder, width, height, null, false, placeholderResId);
    }

    /**
     * Shows the image kept as fileName (the last part of url when fileName is empty) in folder;
     * when it is not there yet and url is a web address, downloads it into the folder first. A
     * url that is not a web address is looked up in the folder only, or as a file path.
     */
    public void DisplayImage(final String url, Context context, final ImageView imageView, final String folder, int width, int height,
                             String fileName, final boolean fullSize, final int placeholderResId) {
        if (imageView == null) return;
        if (isEmpty(url) && isEmpty(fileName)) {
            showPlaceholder(imageView, placeholderResId);
            return;
        }
        final String name = !isEmpty(fileName) ? fileName : fileNameFromUrl(url);
        // fullSize gives 0 x 0, which sampleSize takes as "no larger than the screen".
        final int w = fullSize ? 0 : dp(width);
        final int h = fullSize ? 0 : dp(height);
        // The key holds folder, name and pixel size, so each size is cached on its own. forget
        // relies on the "file:folder/name:" start of this format.
        String key = String.format("file:%s/%s:%sx%s", folder, name, w, h);
        display(key, imageView, placeholderResId, new BitmapSource() {
            @Override
            public Bitmap load() {
                File file = imageFile(name, folder);
                Bitmap bitmap = decodeCachedFile(file, w, h);
                // The kept file comes first. A download happens only when it is missing or was
                // unreadable and got deleted.
                if (bitmap == null && isWebUrl(url) && downloadToFile(url, file)) {
                    bitmap = decodeCachedFile(file, w, h);
                }
                // A non-web url starting with "/" is read directly as a device path and is not
                // copied into the folder.
                if (bitmap == null && !isWebUrl(url) && url != null && url.startsWith("/")) {
                    bitmap = decodeFile(new File(url), w, h);
                }
                return bitmap;
            }
        });
    }

    /**
     * As DisplayImage, for a view that is not an ImageView (e.g. a layout): the image of url, kept
     * in folder, becomes the view's background.
     */
    public void DisplayImage(final String url, Context context, final View view, final String folder, int width, int height) {
        // Unlike the ImageView variants, no request is recorded for the view, so every finished
        // load sets the background.
        if (view == null || isEmpty(url)) return;
        final String name = fileNameFromUrl(url);
        final int w = dp(width);
        final int h = dp(height);
        // Same key format as the ImageView loads, so both share cache entries and forget reaches
        // them.
        final String key = String.format("file:%s/%s:%sx%s", folder, name, w, h);
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            setBackground(view, cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = imageFile(name, folder);
                Bitmap bitmap = decodeCachedFile(file, w, h);
                if (bitmap == null && isWebUrl(url) && downloadToFile(url, file)) {
                    bitmap = decodeCachedFile(file, w, h);
                }
                if (bitmap == null) {
                    Log.w(TAG, "No image for " + key);
                    return;
                }
                memoryCache.put(key, bitmap);
                setBackground(view, bitmap);
            }
        });
    }

    private void setBackground(final View view, final Bitmap bitmap) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
            }
        });
    }

    /** Shows an image straight from the web (cached in the cache folder) at width x height. */
    public void DisplayLiveImage(String url, Context context, ImageView imageView, int width, int height) {
        displayLive(url, imageView, dp(width), dp(height));
    }

    /** Shows an image straight from the web at its full size. */
    public void DisplayLiveFullImage(String url, Context context, ImageView imageView) {
        displayLive(url, imageView, 0, 0);
    }

    /** Shows an image from the app's assets; nothing changes when the asset does not exist. */
    public void DisplayAssetImage(String assetPath, Context context, ImageView imageView, int width, int height) {
        if (imageView == null || isEmpty(assetPath)) return;
        Context source = context != null ? context : this.context;
        int w = dp(width);
        int h = dp(height);
        String key = String.format("asset:%s:%sx%s", assetPath, w, h);
        // Recorded before decoding, so a background load still pending for this view is dropped
        // when it finishes.
        viewRequests.put(imageView, key);
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap == null) {
            bitmap = decodeAsset(source, assetPath, w, h);
            if (bitmap != null) memoryCache.put(key, bitmap);
        }
        if (bitmap != null) {
            setImage(imageView, key, bitmap);
        } else {
            Log.w(TAG, "Asset image not found: " + assetPath);
        }
    }

    /** Shows the asset image when the app has it; otherwise loads the same picture from url. */
    public void DisplayAssetImage(String url, String assetPath, Context context, ImageView imageView, int width, int height) {
        Context source = context != null ? context : this.context;
        // Opens the asset once just to test that it exists.
        if (!isEmpty(assetPath) && assetExists(source, assetPath)) {
            DisplayAssetImage(assetPath, source, imageView, width, height);
        } else {
            DisplayLiveImage(url, source, imageView, width, height);
        }
    }

    /** Shows an image kept in folder; a web address whose file is not kept yet is downloaded into it first. */
    public void DisplayLocalImage(final String fileName, ImageView imageView, final String folder, final int width, final int height) {
        if (imageView == null || isEmpty(fileName)) return;
        final String name = fileNameFromUrl(fileName);
        final int w = dp(width);
        final int h = dp(height);
        String key = String.format("file:%s/%s:%sx%s", folder, name, w, h);
        display(key, imageView, 0, new BitmapSource() {
            @Override
            public Bitmap load() {
                // Raw width and height are passed because getBitmapUrlOrFile applies dp itself.
                // The key above uses the converted sizes.
                return getBitmapUrlOrFile(fileName, folder, width, height);
            }
        });
    }

    /**
     * Shows a picture chosen by the user (content Uri) right away, on the calling thread, so the
     * caller can read the bitmap back from the view. fixOrientation turns it upright by its EXIF
     * orientation.
     */
    public void DisplayLocalImage(Uri uri, Context context, ImageView imageView, boolean fixOrientation, int width, int height) {
        if (uri == null || imageView == null) return;
        Context source = context != null ? context : this.context;
        int w = dp(width);
        int h = dp(height);
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the bounds to choose the sample size. The stream is consumed,
            // so it is reopened for the real decode.
            options.inJustDecodeBounds = true;
            InputStream in = source.getContentResolver().openInputStream(uri);
            if (in == null) return;
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, w, h);
            options.inJustDecodeBounds = false;
            in = source.getContentResolver().openInputStream(uri);
            if (in == null) return;
            try {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            // ExifInterface can read from an InputStream only from API 24; below that the picture
            // keeps its stored orientation.
            if (bitmap != null && fixOrientation && Build.VERSION.SDK_INT >= 24) {
                in = source.getContentResolver().openInputStream(uri);
                if (in != null) {
                    try {
                        bitmap = rotate(bitmap, new ExifInterface(in).getAttributeInt(
                                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
                    } finally {
                        in.close();
                    }
                }
            }
        } catch (IOException | SecurityException | OutOfMemoryError e) {
            Log.e(TAG, "Cannot read " + uri + ": " + e);
        }
        if (bitmap != null) {
            // Recorded so any pending background load for this view no longer overwrites it.
            viewRequests.put(imageView, "uri:" + uri);
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Shows an image file of the device right away, on the calling thread. fixOrientation turns
     * it upright by its EXIF orientation; rounded with cornerRadius above 0 rounds its corners
     * (the radius is in the same units as width and height).
     */
    public void DisplayImageOfline(String filePath, ImageView imageView, boolean fixOrientation, boolean rounded,
                                   int width, int height, int cornerRadius) {
        if (isEmpty(filePath) || imageView == null) return;
        File file = new File(filePath);
        Bitmap bitmap = decodeFile(file, dp(width), dp(height));
        if (bitmap == null) {
            Log.e(TAG, "Cannot decode " + filePath);
            return;
        }
        if (fixOrientation) {
            try {
                bitmap = rotate(bitmap, new ExifInterface(file.getAbsolutePath()).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
            } catch (IOException e) {
                Log.w(TAG, "No EXIF data in " + filePath + ": " + e.getMessage());
            }
        }
        if (rounded && cornerRadius > 0 && width > 0) {
            // Scales the radius from the caller's units to bitmap pixels. With width 100 and a 300
            // px bitmap, radius 10 becomes 30.
            bitmap = roundCorners(bitmap, cornerRadius * (bitmap.getWidth() / (float) width));
        }
        viewRequests.put(imageView, "path:" + filePath);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Draws the SVG kept as fileName in folder (downloaded from url when missing) at
     * width x height, painted in color (for example "#4cc600"; no tint when empty or invalid).
     */
    public void DisplaySVG(final String url, final String fileName, ImageView imageView, final String folder, final String color,
                           int width, int height) {
        if (imageView == null || isEmpty(fileName)) return;
        // At least 1 px, since Bitmap.createBitmap rejects a size of 0.
        final int w = Math.max(1, dp(width));
        final int h = Math.max(1, dp(height));
        // Color is part of the key, so each tint of the same file is cached separately.
        String key = String.format("svg:%s/%s:%s:%sx%s", folder, fileName, color, w, h);
        display(key, imageView, 0, new BitmapSource() {
            @Override
            public Bitmap load() {
                File file = imageFile(fileName, folder);
                // A kept file is used as it is. Without one, a web url must download it, or
                // nothing is shown.
                if (!file.exists() && !(isWebUrl(url) && downloadToFile(url, file))) return null;
                Bitmap bitmap = renderSvg(file, color, w, h);
                if (bitmap == null && isWebUrl(url)) {
                    // The kept copy could not be read; fetch it again once.
                    file.delete();
                    if (downloadToFile(url, file)) bitmap = renderSvg(file, color, w, h);
                }
                return bitmap;
            }
        });
    }

    /** Deletes an image kept in folder, and its decoded copies in memory. */
    public void DeleteImage(String fileName, String folder) {
        if (isEmpty(fileName)) return;
        File file = imageFile(fileName, folder);
        if (file.exists() && !file.delete()) {
            Log.w(TAG, "Cannot delete " + file);
        }
        // Also clears the decoded sizes held in memory, so a later request reads from disk.
        forget(folder, fileName);
    }

    /**
     * Downloads url into folder under the last part of its address, unless it is there already.
     * Called on the UI thread, the download goes to the background.
     */
    public void SaveImageFromUrl(final String url, final String folder) {
        if (!isWebUrl(url)) return;
        Runnable save = new Runnable() {
            @Override
            public void run() {
                File file = imageFile(fileNameFromUrl(url), folder);
                if (!file.exists()) downloadToFile(url, file);
            }
        };
        // Runs in the background when called on the UI thread; from any other thread it blocks the
        // caller.
        if (isMainThread()) executor.execute(save);
        else save.run();
    }

    /** Writes bitmap into folder as fileName: JPEG for a .jpg/.jpeg name, PNG otherwise. */
    public void SaveBitmap(Bitmap bitmap, String folder, String fileName) {
        if (bitmap == null || isEmpty(fileName)) return;
        File file = imageFile(fileName, folder);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory()) dir.mkdirs();
        String lower = fileName.toLowerCase();
        boolean jpeg = lower.endsWith(".jpg") || lower.endsWith(".jpeg");
        File temp = null;
        try {
            // The temp file is created in the target folder, so renameTo stays within one
            // filesystem.
            temp = File.createTempFile("save", ".part", dir);
            OutputStream out = new FileOutputStream(temp);
            try {
                // Quality 90 affects only JPEG; PNG is lossless and ignores it.
                bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
            } finally {
                out.close();
            }
            if (file.exists()) file.delete();
            if (!temp.renameTo(file)) {
                Log.e(TAG, "Cannot save " + file);
                temp.delete();
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot save " + file + ": " + e.getMessage());
            if (temp != null) temp.delete();
        }
        // Memory copies are dropped even if saving failed.
        forget(folder, fileName);
    }

    /** Creates folder (and its parents) under the image folder. */
    public void createDataDir(String folder) {
        File dir = folderFile(folder);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "Cannot create " + dir);
        }
    }

    /** True when an image named fileName is kept in folder. */
    public boolean fileExist(String fileName, String folder) {
        return !isEmpty(fileName) && imageFile(fileName, folder).isFile();
    }

    /** The asset image at assetPath at its own size, or null when there is none. */
    public Bitmap getBitmapFromAsset(Context context, String assetPath) {
        return decodeAsset(context != null ? context : this.context, assetPath, 0, 0);
    }

    /** The image kept as fileName in folder, decoded at about width x height; null if missing. */
    public Bitmap getBitmapFromFolder(String fileName, String folder, int width, int height) {
        if (isEmpty(fileName)) return null;
        return decodeFile(imageFile(fileNameFromUrl(fileName), folder), dp(width), dp(height));
    }

    /**
     * The image of url from folder, downloading it into the folder first when it is not there.
     * Blocks while downloading, so call it off the UI thread. Null when it cannot be had.
     */
    public Bitmap getBitmapUrlOrFile(String url, String folder, int width, int height) {
        if (isEmpty(url)) return null;
        File file = imageFile(fileNameFromUrl(url), folder);
        int w = dp(width);
        int h = dp(height);
        Bitmap bitmap = decodeCachedFile(file, w, h);
        if (bitmap == null && isWebUrl(url) && downloadToFile(url, file)) {
            bitmap = decodeCachedFile(file, w, h);
        }
        return bitmap;
    }

    // ---------------------------------------------------------------------------------------

    private interface BitmapSource {
        Bitmap load();
    }

    /**
     * Shows the bitmap cached under key at once, or shows the placeholder and loads it in the
     * background. The view is set only if key is still the last request for it.
     */
    private void display(final String key, final ImageView imageView, final int placeholderResId, final BitmapSource source) {
        viewRequests.put(imageView, key);
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            setImage(imageView, key, cached);
            return;
        }
        showPlaceholder(imageView, placeholderResId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A request replaced before a worker picks it up is skipped without loading.
                if (!key.equals(viewRequests.get(imageView))) return;
                Bitmap bitmap = null;
                try {
                    bitmap = source.load();
                } catch (RuntimeException | OutOfMemoryError e) {
                    Log.e(TAG, "Cannot load " + key + ": " + e);
                }
                if (bitmap != null) {
                    // Cached even if the view has moved on, so a later request for the same key is
                    // served at once.
                    memoryCache.put(key, bitmap);
                    setImage(imageView, key, bitmap);
                } else {
                    Log.w(TAG, "No image for " + key);
                    if (placeholderResId != 0) {
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the UI thread, since the view may have been
                                // given another image meanwhile.
                                if (key.equals(viewRequests.get(imageView))) imageView.setImageResource(placeholderResId);
                            }
                        });
                    }
                }
            }
        });
    }

    private void displayLive(final String url, ImageView imageView, final int w, final int h) {
        if (imageView == null || isEmpty(url)) return;
        String key = String.format("live:%s:%sx%s", url, w, h);
        display(key, imageView, 0, new BitmapSource() {
            @Override
            public Bitmap load() {
                if (!isWebUrl(url)) return null;
                // Named by a hash of the whole url, so live images with the same last path segment
                // do not overwrite each other.
                File file = new File(new File(context.getCacheDir(), LIVE_DIR), hash(url));
                Bitmap bitmap = decodeCachedFile(file, w, h);
                if (bitmap == null && downloadToFile(url, file)) {
                    bitmap = decodeCachedFile(file, w, h);
                }
                return bitmap;
            }
        });
    }

    private void setImage(final ImageView imageView, final String key, final Bitmap bitmap) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Only the latest request for the view is applied; a stale bitmap stays only in
                // the cache.
                if (key.equals(viewRequests.get(imageView))) imageView.setImageBitmap(bitmap);
            }
        });
    }

    private void showPlaceholder(final ImageView imageView, final int placeholderResId) {
        if (placeholderResId == 0) return;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                imageView.setImageResource(placeholderResId);
            }
        });
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Already on the UI thread, the work runs at once and synchronously.
     */
    private static void runOnMain(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
            return;
        }
        synchronized (myImageLoader.class) {
            if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    /** Drops the memory copies of an image kept in folder, e.g. after it was replaced. */
    private static void forget(String folder, String fileName) {
        // The trailing ':' keeps "a.png" from matching "a.png2". For folder "icon/7" the prefix is
        // "file:icon/7/a.png:". Keys are iterated from a snapshot, so removing them is safe during
        // the loop.
        String prefix = String.format("file:%s/%s:", folder, fileName);
        for (String key : memoryCache.snapshot().keySet()) {
            if (key.startsWith(prefix)) memoryCache.remove(key);
        }
    }

    private File folderFile(String folder) {
        File base = context.getDir(IMAGES_DIR, Context.MODE_PRIVATE);
        // An empty folder means the image folder itself.
        return isEmpty(folder) ? base : new File(base, folder);
    }

    private File imageFile(String fileName, String folder) {
        return new File(folderFile(folder), fileName);
    }

    private int dp(int size) {
        // 0 or less means no size, which callers pass on as "decode near screen size".
        if (size <= 0) return 0;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density > 0 ? metrics.density : 1f;
        // For example, 48 dp at density 2.75 gives 132 px.
        return Math.round(size * density);
    }

    /** Largest side a full-size image is decoded at: the screen's longer side. */
    private int maxSide() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Never below 1024, even on small screens.
        return Math.max(1024, Math.max(metrics.widthPixels, metrics.heightPixels));
    }

    /** Power-of-two sample size keeping the image at least w x h (0 x 0: under maxSide). */
    private int sampleSize(int imageWidth, int imageHeight, int w, int h) {
        int sample = 1;
        if (imageWidth <= 0 || imageHeight <= 0) return sample;
        // A size of 0 halves until the longer side fits the screen: 4000 px with a 2400 px limit
        // gives 2. Otherwise it halves while both sides stay at or above the target: 4000x3000 for
        // 500x500 gives 4, or 1000x750.
        if (w <= 0 || h <= 0) {
            int limit = maxSide();
            while (Math.max(imageWidth, imageHeight) / sample > limit) sample *= 2;
        } else {
            while (imageWidth / (sample * 2) >= w && imageHeight / (sample * 2) >= h) sample *= 2;
        }
        return sample;
    }

    private Bitmap decodeFile(File file, int w, int h) {
        if (file == null || !file.isFile()) return null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, w, h);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "Out of memory decoding " + file);
            // Emptying the memory cache frees room for the decodes that follow.
            memoryCache.evictAll();
            return null;
        }
    }

    /** Decodes a kept file; one that exists but whose image header cannot be read is deleted as corrupted. */
    private Bitmap decodeCachedFile(File file, int w, int h) {
        Bitmap bitmap = decodeFile(file, w, h);
        // Deleted only when even the header cannot be read, so a valid file that failed for lack
        // of memory is kept.
        if (bitmap == null && file.isFile() && !hasImageBounds(file)) {
            Log.w(TAG, "Deleting unreadable image " + file);
            file.delete();
        }
        return bitmap;
    }

    private static boolean hasImageBounds(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        return bounds.outWidth > 0 && bounds.outHeight > 0;
    }

    private Bitmap decodeAsset(Context source, String assetPath, int w, int h) {
        if (isEmpty(assetPath)) return null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = source.getAssets().open(assetPath);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, w, h);
            options.inJustDecodeBounds = false;
            in = source.getAssets().open(assetPath);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "Out of memory decoding asset " + assetPath);
            return null;
        }
    }

    private static boolean assetExists(Context source, String assetPath) {
        try {
            source.getAssets().open(assetPath).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static Bitmap renderSvg(File file, String color, int w, int h) {
        SVG svg;
        try {
            InputStream in = new FileInputStream(file);
            try {
                svg = SVG.getFromInputStream(in);
            } finally {
                in.close();
            }
        } catch (IOException | SVGParseException e) {
            Log.e(TAG, "Cannot read SVG " + file + ": " + e.getMessage());
            return null;
        }
        // Without a viewBox the drawing would not scale to the viewport.
        if (svg.getDocumentViewBox() == null && svg.getDocumentWidth() > 0 && svg.getDocumentHeight() > 0) {
            svg.setDocumentViewBox(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        svg.renderToCanvas(new Canvas(bitmap), RenderOptions.create().viewPort(0, 0, w, h));

        Integer tint = parseColor(color);
        if (tint == null) return bitmap;
        Bitmap tinted = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps the drawing's alpha and replaces its colour with the tint.
        paint.setColorFilter(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_IN));
        new Canvas(tinted).drawBitmap(bitmap, 0, 0, paint);
        // Only the tinted copy is returned, so the untinted bitmap is released.
        bitmap.recycle();
        return tinted;
    }

    private static Integer parseColor(String color) {
        if (color == null || color.trim().isEmpty()) return null;
        String value = color.trim();
        // Lets "4cc600" be given without the '#'.
        if (!value.startsWith("#")) value = "#" + value;
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Not a colour: " + color);
            return null;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int exifOrientation) {
        int degrees;
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // filter true smooths the rotated pixels. Other EXIF values, such as flips, leave the
        // bitmap unchanged.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static Bitmap roundCorners(Bitmap bitmap, float radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }

    /**
     * Downloads url into target through a temporary file in the same folder, so a broken
     * download never leaves a partial image under the real name. Follows redirects, also from
     * http to https.
     */
    private static boolean downloadToFile(String url, File target) {
        File dir = target.getParentFile();
        if (dir != null && !dir.isDirectory()) dir.mkdirs();
        HttpURLConnection connection = null;
        File temp = null;
        try {
            // Only spaces are encoded; every other character is used as given.
            URL address = new URL(url.trim().replace(" ", "%20"));
            int code = 0;
            // Up to MAX_REDIRECTS + 1 requests. If the last one still answers 3xx, code stays 3xx
            // and the download fails below.
            for (int i = 0; i <= MAX_REDIRECTS; i++) {
                connection = (HttpURLConnection) address.openConnection();
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setInstanceFollowRedirects(true);
                code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                // A 3xx without a Location header is taken as the final answer and fails as a
                // non-200.
                if (code >= 300 && code < 400 && location != null) {
                    connection.disconnect();
                    connection = null;
                    address = new URL(address, location);
                    continue;
                }
                break;
            }
            if (connection == null || code != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, String.format("Download of %s answered %s", url, code));
                return false;
            }
            temp = File.createTempFile("download", ".part", dir);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
            } finally {
                out.close();
                in.close();
            }
            // An empty body counts as a failure, so a zero-byte file is never kept as an image.
            if (temp.length() == 0) {
                temp.delete();
                return false;
            }
            if (target.exists()) target.delete();
            if (!temp.renameTo(target)) {
                temp.delete();
                return false;
            }
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot download " + url + ": " + e);
            if (temp != null) temp.delete();
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static boolean isWebUrl(String url) {
        if (url == null) return false;
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** The last part of a URL's path (query left out), e.g. "user_12.png"; a hash when empty. */
    private static String fileNameFromUrl(String url) {
        String path = url.trim();
        int cut = path.indexOf('?');
        if (cut >= 0) path = path.substring(0, cut);
        cut = path.indexOf('#');
        if (cut >= 0) path = path.substring(0, cut);
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.isEmpty() ? hash(url) : name;
    }

    private static String hash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // Without MD5 the decimal String.hashCode is used, which can collide more often.
            return String.valueOf(value.hashCode());
        }
    }
}
