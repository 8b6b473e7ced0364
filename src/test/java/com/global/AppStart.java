package com.global;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnonor.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host would: the launcher first, then every activity it starts, with the
 * main thread and the app's own threads given time to finish their work.
 */
public class AppStart {
    public static final String BUSINESS = "178720";
    public static final String ADMIN = "2";
    public static final String MARKET = "0";

    /**
     * Makes this run a build of the front end that user_id names, as the manifest would, on a
     * device with an id (Robolectric's device has none).
     */
    public static void useFront(String userId) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData.putString("user_id", userId);
        // Removed so that a pack set by an earlier usePack does not carry over. usePack relies on
        // this by calling useFront before it sets its own pack.
        info.applicationInfo.metaData.remove("pack");
        // FileProvider keeps its roots in a static cache, which would still point into an earlier
        // test's storage folder
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
    }

    /** Makes this run a build of the pack front end for the pack (meta-data "pack"). */
    public static void usePack(String packId) {
        // Must come first: useFront removes the "pack" value that is put below.
        useFront(MARKET);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("pack", packId);
    }

    /** Starts the launcher and follows the activities it opens; returns the last one. */
    public static Activity launch() {
        return follow(Robolectric.buildActivity(Splash.class).setup().get());
    }

    /** Opens each activity that was asked for since, until none is; returns the last one opened. */
    public static Activity follow(Activity current) {
        settle();
        Intent next;
        // getNextStartedActivity takes each intent out of the queue. The loop therefore ends once
        // no activity, including those started by the ones opened here, asks for another.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // an intent without a component is for another app (settings, dialer...)
            if (next.getComponent() != null) {
                // Intents for other apps are still taken from the queue, only not opened.
                current = open(next);
            }
        }
        return current;
    }

    /** Opens the activity an intent names, as the system would. */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, resume and the first layout, as a launch would.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main thread's work until it stays idle and no other thread runs the app's code. */
    public static void settle() {
        int quiet = 0;
        // Ends after 8 quiet rounds in a row (about 200 ms at 25 ms each) or after 800 rounds
        // (about 20 s). It returns without failing if the app never goes quiet.
        for (int i = 0; i < 800 && quiet < 8; i++) {
            // Idleness is checked before the queued work runs, so a round that had work to run
            // resets the count.
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && !appThreadsBusy();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = idle ? quiet + 1 : 0;
            try {
                // The pause gives the app's own threads time to finish and post their results
                // back.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // With the flag kept set, each later sleep throws at once, so the remaining rounds
                // run without pausing.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * A thread counts as busy when any of its frames has a class starting with one of these
     * prefixes. Work in a package missing here is not waited for.
     */
    private static final String[] APP_PACKAGES = {"com.global.", "com.jaltaTix.", "com.lormeDex.", "com.market.", "com.pack.",
            "com.models.", "com.meldeto.", "com.biz.", "devTools.", "user.", "android.os.AsyncTask"};

    /** True while a thread other than this one is inside the app's code (a request, a save ...). */
    private static boolean appThreadsBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // The calling thread is skipped because its stack always holds com.global code, this
            // class included.
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                for (String prefix : APP_PACKAGES) {
                    if (frame.getClassName().startsWith(prefix)) return true;
                }
            }
        }
        return false;
    }

    /**
     * Taps what shows the text, as a person would: the nearest view holding it that reacts to a
     * tap. Returns false when no visible view shows the text.
     */
    public static boolean tap(Activity activity, String text) {
        return tap(activity.getWindow().getDecorView(), text);
    }

    /** As tap(activity, text), looking only inside root. */
    public static boolean tap(View root, String text) {
        View found = find(root, text);
        // Walks up from the view showing the text. The first ancestor that is a list row or has a
        // click listener takes the tap.
        for (View view = found; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            // List rows are clicked through their AdapterView, so the list's item listener runs,
            // as it would on a device.
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                settle();
                return true;
            }
            if (view.hasOnClickListeners()) {
                view.performClick();
                settle();
                return true;
            }
        }
        return false;
    }

    private static View find(View view, String text) {
        // Hidden views and everything under them are never matched, whether INVISIBLE or GONE.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Only a view whose whole text equals the given text matches; the first one found
        // depth-first wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text of the last message the app showed (appHelpers.mess), or null. */
    public static String lastMessage() {
        Toast toast = ShadowToast.getLatestToast();
        // A toast without a view gives null, as does no toast at all.
        if (toast == null || toast.getView() == null) return null;
        // Works only for toasts built from the layout that holds custom_toast_text.
        return ((TextView) toast.getView().findViewById(R.id.custom_toast_text)).getText().toString();
    }

    /** The texts a person sees on the activity's screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The texts a person sees inside root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out of the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
