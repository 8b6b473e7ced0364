package devTools;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnonor.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import user.userData;

/**
 * Static helpers shared by every front end: the key/value session, messages, colours, dates,
 * views, files and a few device checks.
 * <p>
 * Dates shown to the user follow {@code userData.country}: country "1" reads month/day/year with
 * a 12-hour clock ("03/14/2024", "02:30 PM"); every other country reads day/month/year with a
 * 24-hour clock ("14/03/2024", "14:30"). Server timestamps are epoch seconds.
 */
public class appHelpers {
    private static final String TAG = "appHelpers";

    /** SharedPreferences file that holds the session values. */
    private static final String SESSION_PREFS = "talnonor_session";

    /** Private app folder whose sub folders ("bizImages/<id>", "theme/...") cache images. */
    private static final String IMAGE_ROOT_DIR = "TalnoNor";

    /** Alpha used by {@link #transColor(String)} when none is given: "99" is about 60%. */
    private static final String DEFAULT_TRANS_ALPHA = "99";

    private static final String[] SQL_DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    private static final Pattern PHONE_PATTERN = Pattern.compile("^\\+?[0-9]{7,15}$");

    private static final Pattern YOUTUBE_ID_PATTERN = Pattern.compile(
            "(?:youtu\\.be/|youtube(?:-nocookie)?\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/|shorts/|live/))([A-Za-z0-9_-]{11})");

    private appHelpers() {
    }

    //region Session

    /**
     * Returns the session value stored under key, or "" when the key was never set.
     */
    public static String getSession(String key, Context context) {
        if (context == null || key == null) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE);
        String value = prefs.getString(key, "");
        return value == null ? "" : value;
    }

    /**
     * Stores value under key; a null value is stored as "". The value can be read back at once.
     */
    public static void setSession(String key, String value, Context context) {
        if (context == null || key == null) {
            return;
        }
        context.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE)
                .edit()
                .putString(key, value == null ? "" : value)
                .apply();
    }

    /**
     * Stores the JSON text of value under key; read it back with {@code new JSONObject(getSession(key, context))}.
     */
    public static void setSession(String key, JSONObject value, Context context) {
        setSession(key, value == null ? "" : value.toString(), context);
    }

    //endregion

    //region Messages

    /**
     * Shows a long custom toast with the icon of its type. type "error" is red, "ok" or "success"
     * green, anything else ("info") neutral.
     */
    public static void mess(Activity activity, ViewGroup root, String message, String type) {
        mess(activity, root, message, type, Toast.LENGTH_LONG, true);
    }

    /**
     * Same as {@link #mess(Activity, ViewGroup, String, String)}; showIcon false shows the
     * coloured message without its type icon.
     */
    public static void mess(Activity activity, ViewGroup root, String message, String type, boolean showIcon) {
        mess(activity, root, message, type, Toast.LENGTH_LONG, showIcon);
    }

    /**
     * Shows the custom toast (layout custom_toast). root, found by R.id.custom_toast_layout_id, is
     * only used for the layout parameters and may be null. duration is Toast.LENGTH_SHORT (0) or
     * Toast.LENGTH_LONG (1). Nothing is shown once the activity is gone or finishing. Safe to call
     * from a worker thread: the toast is then posted to the UI thread.
     */
    public static void mess(final Activity activity, final ViewGroup root, final String message, final String type,
                            final int duration, final boolean showIcon) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mess(activity, root, message, type, duration, showIcon);
                }
            });
            return;
        }
        int colorRes;
        int iconRes;
        String kind = type == null ? "" : type.toLowerCase(Locale.ENGLISH);
        switch (kind) {
            case "error":
                colorRes = R.color.custom_toast_error;
                iconRes = android.R.drawable.ic_dialog_alert;
                break;
            case "ok":
            case "success":
                colorRes = R.color.custom_toast_ok;
                iconRes = android.R.drawable.checkbox_on_background;
                break;
            default:
                colorRes = R.color.custom_toast_info;
                iconRes = android.R.drawable.ic_dialog_info;
                break;
        }
        View layout = LayoutInflater.from(activity).inflate(R.layout.custom_toast, root, false);
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(activity, colorRes));
        background.setCornerRadius(activity.getResources().getDimension(R.dimen.custom_toast_corner_radius));
        setBackgroundDrawableToObject(layout, background);

        ImageView icon = (ImageView) layout.findViewById(R.id.custom_toast_icon);
        if (showIcon) {
            icon.setImageResource(iconRes);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        TextView text = (TextView) layout.findViewById(R.id.custom_toast_text);
        text.setText(message == null ? "" : message);

        Toast toast = new Toast(activity.getApplicationContext());
        toast.setDuration(duration == Toast.LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Shows message in a long Snackbar anchored on view. Falls back to a toast when view has no
     * suitable parent; does nothing when view is null.
     */
    public static void showSnackBar(View view, String message) {
        if (view == null) {
            return;
        }
        try {
            Snackbar.make(view, message == null ? "" : message, Snackbar.LENGTH_LONG).show();
        } catch (IllegalArgumentException e) {
            Toast.makeText(view.getContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Snackbar with its own colours: textColorRes is a colour resource id (e.g. R.color.white),
     * backgroundColor a colour value (e.g. Color.BLUE).
     */
    public static void showSnackBar(View view, String message, int textColorRes, int backgroundColor) {
        if (view == null) {
            return;
        }
        try {
            Snackbar snackbar = Snackbar.make(view, message == null ? "" : message, Snackbar.LENGTH_LONG);
            View snackView = snackbar.getView();
            snackView.setBackgroundColor(backgroundColor);
            TextView text = (TextView) snackView.findViewById(android.support.design.R.id.snackbar_text);
            if (text != null) {
                text.setTextColor(ContextCompat.getColor(view.getContext(), textColorRes));
            }
            snackbar.show();
        } catch (IllegalArgumentException e) {
            Toast.makeText(view.getContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Dialog for a feature this build cannot open: its button leads to the app's store page.
     */
    public static void installDialog(Activity activity, boolean cancelable) {
        if (activity == null) {
            return;
        }
        installDialog(activity, cancelable,
                activity.getString(R.string.install_dialog_message),
                activity.getString(R.string.install_dialog_install),
                activity.getString(R.string.install_dialog_cancel),
                "install");
    }

    /**
     * Shows message with a positive button (positiveLabel) and, unless negativeLabel is empty, a
     * negative button that only closes. With action "install" the positive button opens this
     * app's store page (Amazon's on Amazon devices); with any other action (e.g. "askForMerchant")
     * the dialog only informs and the positive button closes it.
     */
    public static void installDialog(final Activity activity, boolean cancelable, String message,
                                     String positiveLabel, String negativeLabel, final String action) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message).setCancelable(cancelable);
        builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if ("install".equals(action)) {
                    openStorePage(activity);
                }
            }
        });
        if (!isNullOrEmpty(negativeLabel)) {
            builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }
        builder.create().show();
    }

    private static void openStorePage(Activity activity) {
        String packageName = activity.getPackageName();
        String marketUrl = isAmazon()
                ? String.format("amzn://apps/android?p=%s", packageName)
                : String.format("market://details?id=%s", packageName);
        String webUrl = isAmazon()
                ? String.format("http://www.amazon.com/gp/mas/dl/android?p=%s", packageName)
                : String.format("https://play.google.com/store/apps/details?id=%s", packageName);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
            } catch (ActivityNotFoundException e2) {
                Log.e(TAG, "no app can open the store page");
            }
        }
    }

    /**
     * Opens a share chooser. Twitter gets shortBody (for its length limit) and url, Facebook only
     * url, and every other app subject plus body, with url added when body does not already hold it.
     */
    public static void onShareClick(Activity activity, String subject, String body, String shortBody, String url) {
        if (activity == null) {
            return;
        }
        subject = subject == null ? "" : subject;
        body = body == null ? "" : body;
        shortBody = shortBody == null ? "" : shortBody;
        url = url == null ? "" : url;
        String fullText = (url.isEmpty() || body.contains(url)) ? body : String.format("%s\n%s", body, url).trim();

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        List<ResolveInfo> targets = activity.getPackageManager().queryIntentActivities(sendIntent, 0);
        List<Intent> intents = new ArrayList<>();
        for (ResolveInfo target : targets) {
            if (target.activityInfo == null) {
                continue;
            }
            String packageName = target.activityInfo.packageName;
            String lower = packageName.toLowerCase(Locale.ENGLISH);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setComponent(new ComponentName(packageName, target.activityInfo.name));
            intent.setType("text/plain");
            if (lower.contains("twitter")) {
                intent.putExtra(Intent.EXTRA_TEXT, String.format("%s %s", shortBody, url).trim());
            } else if (lower.contains("facebook")) {
                intent.putExtra(Intent.EXTRA_TEXT, url.isEmpty() ? fullText : url);
            } else {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, fullText);
            }
            intents.add(intent);
        }
        Intent chooser;
        if (intents.isEmpty()) {
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, fullText);
            chooser = Intent.createChooser(sendIntent, activity.getString(R.string.share_chooser_title));
        } else {
            chooser = Intent.createChooser(intents.remove(0), activity.getString(R.string.share_chooser_title));
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[0]));
        }
        try {
            activity.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no app can share text");
        }
    }

    //endregion

    //region Device

    /**
     * True when the active network is connected. A null context counts as offline.
     */
    public static boolean isOnline(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True on Amazon (Fire) devices, which use Amazon maps and the Amazon app store.
     */
    public static boolean isAmazon() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Value of the manifest's application meta-data called name, as stored (an Integer for a number,
     * a String, a Boolean...), or defaultValue when it is not declared.
     */
    public static Object metaData(String name, Object defaultValue, Context context) {
        if (context == null || name == null) {
            return defaultValue;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.containsKey(name)) {
                Object value = info.metaData.get(name);
                if (value != null) {
                    return value;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "own package not found");
        }
        return defaultValue;
    }

    /**
     * Hides the soft keyboard of the window that token belongs to. inputService is the result of
     * getSystemService(INPUT_METHOD_SERVICE).
     */
    public static void closeKeyboard(Object inputService, IBinder token) {
        if (inputService instanceof InputMethodManager && token != null) {
            ((InputMethodManager) inputService).hideSoftInputFromWindow(token, 0);
        }
    }

    /**
     * Language code of the device, e.g. "en".
     */
    public static String getDisplayLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Stores the screen size and density of the activity's display in userData. A zero size falls
     * back to 768x1024, a zero density to 1.
     */
    public static void setScreenSize(Activity activity) {
        if (activity == null) {
            return;
        }
        Point size = displaySize(activity);
        userData.screenWidth = size.x != 0 ? size.x : 768;
        userData.screenHeight = size.y != 0 ? size.y : 1024;
        float density = activity.getResources().getDisplayMetrics().density;
        userData.screenDensity = density == 0 ? 1.0f : density;
    }

    /**
     * Screen size in pixels: item 0 is the width, item 1 the height, both Integer.
     */
    public static ArrayList<Object> getScreenSize(Activity activity) {
        Point size = activity == null ? new Point() : displaySize(activity);
        ArrayList<Object> sizes = new ArrayList<>();
        sizes.add(size.x);
        sizes.add(size.y);
        return sizes;
    }

    private static Point displaySize(Activity activity) {
        Point size = new Point();
        try {
            activity.getWindowManager().getDefaultDisplay().getSize(size);
        } catch (RuntimeException e) {
            size.x = activity.getResources().getDisplayMetrics().widthPixels;
            size.y = activity.getResources().getDisplayMetrics().heightPixels;
        }
        return size;
    }

    /**
     * Makes sure the private image cache folder exists and stores its path in the session under
     * "diskCacheDir".
     */
    public static void setDiskCacheDir(Context context) {
        if (context == null) {
            return;
        }
        File dir = context.getDir(IMAGE_ROOT_DIR, Context.MODE_PRIVATE);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir.getAbsolutePath());
        }
        setSession("diskCacheDir", dir.getAbsolutePath(), context);
    }

    //endregion

    //region Strings

    /**
     * True for null or "". Callers trim first when spaces alone should count as empty.
     */
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * The server's null ("null" once read as a JSON string, or a real null) becomes ""; any other
     * value is returned unchanged.
     */
    public static String apiNullClear(String value) {
        if (value == null || value.equals("null")) {
            return "";
        }
        return value;
    }

    /**
     * Doubles single quotes so the value can sit inside '...' in SQL. Null gives "".
     */
    public static String dbEscapeString(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("'", "''");
    }

    /**
     * Removes the backslash escapes the server adds: \' becomes ', \" becomes " and \\ becomes \.
     */
    public static String stripSlashes(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                i++;
                sb.append(value.charAt(i));
            } else if (c != '\\') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Joins the items with commas, for SQL field or value lists: [a, 'b'] gives "a,'b'".
     */
    public static String listArrayToSQL(List<String> items) {
        return join(items, ",");
    }

    /**
     * Joins the items with separator; an empty or null list gives "".
     */
    public static String join(List<String> items, String separator) {
        if (items == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items.get(i));
        }
        return sb.toString();
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it. A read error is logged and gives what was
     * read so far.
     */
    public static String convertStreamToString(InputStream is) {
        if (is == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int read;
            while ((read = is.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e(TAG, "stream read failed: " + e.getMessage());
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e(TAG, "stream close failed: " + e.getMessage());
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Text of an asset file (e.g. "charts/installs.txt"), or "" when it cannot be read.
     */
    public static String readFromAsset(String fileName, Context context) {
        if (context == null || fileName == null) {
            return "";
        }
        try {
            return convertStreamToString(context.getAssets().open(fileName));
        } catch (IOException e) {
            Log.e(TAG, "asset not readable: " + fileName);
            return "";
        }
    }

    /**
     * The image URL to load: fileName itself when the server already gave a full http(s) URL,
     * otherwise url, the path built from the site base and fileName.
     */
    public static String returnImageURL(String url, String fileName) {
        if (fileName != null) {
            String name = fileName.trim();
            String lower = name.toLowerCase(Locale.ENGLISH);
            if (lower.startsWith("http://") || lower.startsWith("https://")) {
                return name;
            }
        }
        return url;
    }

    /**
     * The part after the last "/", e.g. "a/b/icon.png" gives "icon.png"; text without "/" is
     * returned whole.
     */
    public static String getLastPathComponentFromString(String path) {
        if (path == null) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The 11-character video id of a YouTube link (watch?v=, youtu.be/, embed/, v/, shorts/), or
     * "" when none is found.
     */
    public static String getYoutubeVideoId(String url) {
        if (url == null) {
            return "";
        }
        Matcher matcher = YOUTUBE_ID_PATTERN.matcher(url);
        return matcher.find() ? matcher.group(1) : "";
    }

    /**
     * True for a well formed e-mail address.
     */
    public static boolean checkEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * True for a phone number of 7 to 15 digits, optionally starting with "+"; spaces, dashes,
     * dots and parentheses are allowed between the digits.
     */
    public static boolean checkPhone(String phone) {
        if (phone == null) {
            return false;
        }
        String digits = phone.trim().replaceAll("[\\s\\-.()]", "");
        return PHONE_PATTERN.matcher(digits).matches();
    }

    /**
     * True for a well formed web address.
     */
    public static boolean checkUrl(String url) {
        return url != null && Patterns.WEB_URL.matcher(url.trim()).matches();
    }

    //endregion

    //region Colours and drawing

    /**
     * The theme colour ("#RRGGBB") at the default transparency, "99" (about 60%).
     */
    public static int transColor(String color) {
        return transColor(color, DEFAULT_TRANS_ALPHA);
    }

    /**
     * The theme colour with alpha, a two-digit hex value, in front: ("#112233", "33") gives
     * #33112233. An alpha already in an eight-digit colour is replaced.
     */
    public static int transColor(String color, String alpha) {
        String hex = color == null ? "" : color.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        if (hex.length() == 8) {
            hex = hex.substring(2);
        }
        return Color.parseColor(String.format("#%s%s", alpha, hex));
    }

    /**
     * Text colour that reads well on the given theme colour: "#000000" on light colours,
     * "#FFFFFF" on dark ones (and when the colour cannot be parsed).
     */
    public static String headerColor(String color) {
        int c;
        try {
            c = Color.parseColor(color);
        } catch (RuntimeException e) {
            return "#FFFFFF";
        }
        double luminance = (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c)) / 255d;
        return luminance > 0.6 ? "#000000" : "#FFFFFF";
    }

    /**
     * The colour with each RGB channel multiplied by factor, e.g. 0.9f is 10% darker. Alpha is kept.
     */
    public static int darkerColor(int color, float factor) {
        int r = clampChannel(Math.round(Color.red(color) * factor));
        int g = clampChannel(Math.round(Color.green(color) * factor));
        int b = clampChannel(Math.round(Color.blue(color) * factor));
        return Color.argb(Color.alpha(color), r, g, b);
    }

    private static int clampChannel(int value) {
        return Math.max(0, Math.min(255, value));
    }

    /**
     * Paints every visible pixel of the image in color, keeping its shape.
     */
    public static void changePngColor(ImageView image, int color) {
        if (image != null) {
            image.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * As {@link #changePngColor(ImageView, int)} at the given opacity, from 0 (clear) to 1 (solid).
     */
    public static void changePngColor(ImageView image, int color, float alpha) {
        int a = clampChannel(Math.round(Math.max(0f, Math.min(1f, alpha)) * 255));
        changePngColor(image, Color.argb(a, Color.red(color), Color.green(color), Color.blue(color)));
    }

    /**
     * A copy of the bitmap with every visible pixel in color; null gives null.
     */
    public static Bitmap tintImage(Bitmap bitmap, int color) {
        if (bitmap == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /**
     * Cuts original to the shape of the mask drawable (stretched to the image size), saves the
     * result as a PNG named fileName in the image cache folder (e.g. "bizImages/12") and returns
     * it. Null original gives null. A failed save is logged; the masked image is still returned.
     */
    public static Bitmap draw(Bitmap original, String folder, String fileName, int maskResId, Context context) {
        if (original == null || context == null) {
            return null;
        }
        int width = original.getWidth();
        int height = original.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(original, 0, 0, null);

        Drawable maskDrawable = ContextCompat.getDrawable(context, maskResId);
        if (maskDrawable != null) {
            Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(mask);
            maskDrawable.setBounds(0, 0, width, height);
            maskDrawable.draw(maskCanvas);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(mask, 0, 0, paint);
            mask.recycle();
        }

        File dir = new File(context.getDir(IMAGE_ROOT_DIR, Context.MODE_PRIVATE), folder == null ? "" : folder);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir.getAbsolutePath());
            return result;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, fileName));
            result.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "cannot save masked image " + fileName);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "cannot close " + fileName);
                }
            }
        }
        return result;
    }

    /**
     * Draws a circle of radius metres around center on a map: a Google map with its LatLng or an
     * Amazon map with its own LatLng. The outline is color, the fill the same colour at 20%.
     * The map classes are reached by reflection (each map library has the same CircleOptions
     * API in the package of its LatLng), so neither library is needed to build this class.
     */
    public static void drawCircle(Context context, Object map, Object center, double radius, int color) {
        if (map == null || center == null) {
            return;
        }
        float density = context != null ? context.getResources().getDisplayMetrics().density : 1f;
        try {
            Class<?> optionsClass = Class.forName(center.getClass().getPackage().getName() + ".CircleOptions");
            Object options = optionsClass.getConstructor().newInstance();
            optionsClass.getMethod("center", center.getClass()).invoke(options, center);
            optionsClass.getMethod("radius", double.class).invoke(options, radius);
            optionsClass.getMethod("strokeColor", int.class).invoke(options, color);
            optionsClass.getMethod("strokeWidth", float.class).invoke(options, 2f * density);
            optionsClass.getMethod("fillColor", int.class).invoke(options,
                    Color.argb(51, Color.red(color), Color.green(color), Color.blue(color)));
            Method addCircle = map.getClass().getMethod("addCircle", optionsClass);
            addCircle.invoke(map, options);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.e(TAG, "cannot draw circle: " + e);
        }
    }

    /**
     * Sets the drawable as the view's background.
     */
    @SuppressWarnings("deprecation")
    public static void setBackgroundDrawableToObject(View view, Drawable drawable) {
        if (view == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    /**
     * Sets the drawable as the view's background with the API 16+ call.
     */
    public static void setBackgroundNewSDK(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    //endregion

    //region Views

    /**
     * dp converted to whole pixels with the screen density.
     */
    public static int convertDpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The view's bounds in screen coordinates.
     */
    public static RectF calculeRectOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * Opens the view from 0 to its natural (wrap content) height and makes it visible.
     */
    public static void expand(final View view) {
        View parent = (View) view.getParent();
        int widthSpec = parent != null && parent.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        expandTo(view, view.getMeasuredHeight(), true);
    }

    /**
     * Opens the view from 0 to targetHeight pixels and makes it visible; the height stays fixed.
     */
    public static void expand(final View view, int targetHeight) {
        expandTo(view, targetHeight, false);
    }

    private static void expandTo(final View view, final int targetHeight, final boolean wrapAtEnd) {
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime >= 1f) {
                    view.getLayoutParams().height = wrapAtEnd ? ViewGroup.LayoutParams.WRAP_CONTENT : targetHeight;
                } else {
                    view.getLayoutParams().height = Math.max(1, (int) (targetHeight * interpolatedTime));
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(animationDuration(view, targetHeight));
        view.startAnimation(animation);
    }

    /**
     * Shrinks the view from its current height to 0, then hides it (GONE).
     */
    public static void collapse(final View view) {
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime >= 1f) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(animationDuration(view, initialHeight));
        view.startAnimation(animation);
    }

    /** About 1 ms per dp of travel, like the platform's own expand animations. */
    private static long animationDuration(View view, int heightPx) {
        float density = view.getResources().getDisplayMetrics().density;
        return Math.max(1L, (long) (heightPx / (density == 0 ? 1f : density)));
    }

    /**
     * Animates the view's height from fromHeight to toHeight pixels over duration ms. The height
     * stays at toHeight afterwards.
     */
    public static void animateViewHeight(int fromHeight, int toHeight, int duration, final View view) {
        ValueAnimator animator = ValueAnimator.ofInt(fromHeight, toHeight);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.start();
    }

    /**
     * Position of the cursor row whose first column (the "_id") equals value, or 0 when no row
     * matches.
     */
    public static int cbPosition(Cursor cursor, String value) {
        if (cursor == null || value == null || !cursor.moveToFirst()) {
            return 0;
        }
        do {
            if (value.equals(cursor.getString(0))) {
                return cursor.getPosition();
            }
        } while (cursor.moveToNext());
        return 0;
    }

    /**
     * Index of the first object whose key field equals value, or 0 when none matches.
     */
    public static int cbPosition(JSONArray items, String value, String key) {
        if (items == null || value == null) {
            return 0;
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && value.equals(item.optString(key, null))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * A new array without the item at index; an index out of range gives an unchanged copy.
     */
    public static JSONArray RemoveJSONArray(JSONArray items, int index) {
        JSONArray result = new JSONArray();
        if (items == null) {
            return result;
        }
        for (int i = 0; i < items.length(); i++) {
            if (i != index) {
                result.put(items.opt(i));
            }
        }
        return result;
    }

    //endregion

    //region Dates

    private static boolean monthFirst() {
        return "1".equals(userData.country);
    }

    private static String countryDatePattern() {
        return monthFirst() ? "MM/dd/yyyy" : "dd/MM/yyyy";
    }

    private static String countryTimePattern() {
        return monthFirst() ? "hh:mm a" : "HH:mm";
    }

    private static Date parseSQLDate(String value) {
        if (value == null) {
            return null;
        }
        String text = value.trim();
        for (String pattern : SQL_DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            format.setLenient(false);
            try {
                return format.parse(text);
            } catch (ParseException e) {
                // try the next, shorter pattern
            }
        }
        return null;
    }

    /**
     * The date part of an SQL date-time ("2024-03-14 10:30:00", or just "2024-03-14") in the
     * country's display format, e.g. "03/14/2024" or "14/03/2024". "" when it cannot be parsed.
     */
    public static String getFormatedDateSQL(String sqlDate) {
        Date date = parseSQLDate(sqlDate);
        return date == null ? "" : new SimpleDateFormat(countryDatePattern(), Locale.ENGLISH).format(date);
    }

    /**
     * The time part of an SQL date-time in the country's clock, e.g. "02:30 PM" or "14:30".
     * "" when it cannot be parsed.
     */
    public static String getFormatedTimeSQL(String sqlDate) {
        Date date = parseSQLDate(sqlDate);
        return date == null ? "" : new SimpleDateFormat(countryTimePattern(), Locale.ENGLISH).format(date);
    }

    /**
     * An SQL date-time string as a Date in local time. Text that cannot be parsed gives the current
     * time.
     */
    public static Date getDateFromStringSQL(String sqlDate) {
        Date date = parseSQLDate(sqlDate);
        return date == null ? new Date() : date;
    }

    /**
     * Date of an epoch-seconds timestamp in the country's display format.
     */
    public static String getDateFromTimestamp(long timestamp) {
        return getDateFromTimestamp(timestamp, false);
    }

    /**
     * Date of an epoch-seconds timestamp; monthFirst true always gives month/day/year
     * ("03/07/2024"), whatever the country.
     */
    public static String getDateFromTimestamp(long timestamp, boolean monthFirst) {
        String pattern = monthFirst ? "MM/dd/yyyy" : countryDatePattern();
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(timestamp * 1000L));
    }

    /**
     * Time of an epoch-seconds timestamp in the country's clock, e.g. "02:30 PM" or "14:30".
     */
    public static String getTimeFromTimestamp(long timestamp) {
        return new SimpleDateFormat(countryTimePattern(), Locale.ENGLISH).format(new Date(timestamp * 1000L));
    }

    /**
     * Time of an epoch-seconds timestamp. twentyFourHour true gives "HH:mm" whatever the country
     * (false uses the country's clock); withSeconds adds ":ss".
     */
    public static String getTimeFromTimestamp(long timestamp, boolean withSeconds, boolean twentyFourHour) {
        String pattern;
        if (twentyFourHour || !monthFirst()) {
            pattern = withSeconds ? "HH:mm:ss" : "HH:mm";
        } else {
            pattern = withSeconds ? "hh:mm:ss a" : "hh:mm a";
        }
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(timestamp * 1000L));
    }

    /**
     * Epoch seconds of the local midnight starting a date written in the country's format
     * ("03/14/2024" or "14/03/2024"; anything after a space is ignored). 0 when it cannot be parsed.
     */
    public static Long getTimestampFromDate(String date) {
        if (isNullOrEmpty(date)) {
            return 0L;
        }
        SimpleDateFormat format = new SimpleDateFormat(countryDatePattern(), Locale.ENGLISH);
        format.setLenient(false);
        try {
            return format.parse(date.trim().split(" ")[0]).getTime() / 1000L;
        } catch (ParseException e) {
            return 0L;
        }
    }

    /**
     * Epoch seconds of today's local midnight.
     */
    public static long startOfDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000L;
    }

    /**
     * Shifts a millisecond time by the device's UTC offset (at that time), giving the same wall
     * clock reading in UTC: with UTC+2, 12:00 local becomes the instant of 10:00 local.
     */
    public static long converLocalTimeToUtcTime(long timeInMillis) {
        return timeInMillis - TimeZone.getDefault().getOffset(timeInMillis);
    }

    /**
     * How long before endMillis startMillis was, as "5 minutes ago", "1 hour ago" or "3 days ago";
     * under a minute (or a start after the end) gives "just now".
     */
    public static String printDifference(long startMillis, long endMillis) {
        long minutes = (endMillis - startMillis) / 1000L / 60L;
        if (minutes < 1) {
            return "just now";
        }
        long amount = minutes;
        String unit = "minute";
        if (minutes >= 60) {
            amount = minutes / 60;
            unit = "hour";
            if (amount >= 24) {
                amount = amount / 24;
                unit = "day";
            }
        }
        return String.format(Locale.ENGLISH, "%d %s%s ago", amount, unit, amount > 1 ? "s" : "");
    }

    /**
     * Adds a pop-up reminder, minutes before the start, to a device calendar event.
     */
    public static void setReminder(ContentResolver resolver, long eventID, int minutes) {
        if (resolver == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Reminders.EVENT_ID, eventID);
            values.put(CalendarContract.Reminders.MINUTES, minutes);
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            resolver.insert(CalendarContract.Reminders.CONTENT_URI, values);
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot add reminder: " + e.getMessage());
        }
    }

    //endregion

    //region Data and files

    /**
     * True when the business has a row in tbl_favorites.
     */
    public static boolean inFavorites(String bizId, Context context) {
        if (bizId == null || context == null) {
            return false;
        }
        dbUtils db = new dbUtils(context);
        return db.dbGetInt("SELECT count(*) FROM tbl_favorites where biz_id = ?", bizId) > 0;
    }

    /**
     * Name of the country with the given country_id, from the Country table; the value itself when
     * no country has that id, "" for an empty value.
     */
    public static String getCountryName(String countryId, Context context) {
        if (isNullOrEmpty(countryId) || context == null) {
            return countryId == null ? "" : countryId;
        }
        dbUtils db = new dbUtils(context);
        String name = db.dbGetString("SELECT country_name FROM Country where country_id = ?", countryId);
        return isNullOrEmpty(name) ? countryId : name;
    }

    /**
     * The public Downloads folder, created when missing.
     */
    public static String getDownloadPath() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir.getAbsolutePath());
        }
        return dir.getAbsolutePath();
    }

    /**
     * True when a file (or folder) exists at path.
     */
    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * File system path of a picked content or file URI, including documents-provider URIs for
     * external storage, downloads and media. Null when the provider gives no path.
     */
    public static String getPath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String authority = uri.getAuthority();
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(authority)) {
                String[] split = docId.split(":");
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":");
                Uri contentUri;
                switch (split[0]) {
                    case "image":
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "video":
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "audio":
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        break;
                    default:
                        return null;
                }
                if (split.length < 2) {
                    return null;
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Same as {@link #getPath(Context, Uri)}, with the arguments the other way round.
     */
    public static String getPath(Uri uri, Activity activity) {
        return getPath((Context) activity, uri);
    }

    @SuppressWarnings("deprecation")
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.MediaColumns.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot resolve path of " + uri);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    //endregion
}
