/*
 * Keeps a static count of active activities in a_3, gathers password fields from the view tree,
 * and passes touch events to gesture detectors. a() raises the count after scanning the views. d()
 * lowers the count and, once it reaches zero, starts a thread that waits two seconds and runs g()
 * only if the count is still zero. The constructor installs a wrapping default uncaught-exception
 * handler.
 */
package com.uxcam.a;

import android.app.Activity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uxcam.UXCam;
import com.uxcam.a_2;
import com.uxcam.b_2;
import com.uxcam.c.e;
import com.uxcam.j.l;
import com.uxcam.j.m;
import com.uxcam.j.n;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class c {
    private static final String c_3 = c.class.getSimpleName();
    /**
     * Shared by all instances: a() adds one and d() subtracts one.
     */
    public static int a_3 = 0;
    private GestureDetector d_2;
    private ScaleGestureDetector e;
    Activity b;

    public c(Activity activity) {
        this.b = activity;
        Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The instanceof check stops the wrapper from being nested again for each new instance.
        // The previous handler is handed to the new one.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof com.uxcam.b.a)) {
            Thread.setDefaultUncaughtExceptionHandler(new com.uxcam.b.a(previousHandler));
        }
    }

    public static void c() {
        n current = b_2.a().q();
        if (current != null) {
            current.b();
        }
        g();
    }

    private static void g() {
        try {
            com.uxcam.c.d.C = false;
            b_2.a();
            b_2.d(m.a());
            l.a(c_3, "Stopping all uxcam services");
        } catch (Exception ex) {
            l.a(c_3, ex);
        }
    }

    // collects password input fields of the view tree
    private void a(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View childAt = group.getChildAt(i);
            if ((childAt instanceof ViewGroup)) {
                a((ViewGroup) childAt);
            } else if ((childAt != null) && ((childAt instanceof TextView))) {
                int inputType = ((TextView) childAt).getInputType();
                // 129 is a text input with the password variation (1 | 128), and 128 is the
                // variation bit alone.
                if ((inputType == 128) || (inputType == 129)) {
                    com.uxcam.video.screen.d.j.add(new WeakReference(childAt));
                }
            }
        }
    }

    public final void b() {
        // Clearing the activity first means a later a() on this instance skips the view scan.
        this.b = null;
        if (com.uxcam.i.a.a().e() != null) {
            e record = com.uxcam.i.a.a().f().a();
            a_2.a();
            record.b(m.b(a_2.b(), Calendar.getInstance()) - record.b());
        }
    }

    /**
     * Each detector is built on the first event after a listener is available, and that event is
     * fed to it at once. Until then, events are dropped.
     */
    public final void a(MotionEvent event) {
        if (this.d_2 != null) {
            this.d_2.onTouchEvent(event);
        } else if (com.uxcam.i.a.a().e() != null) {
            GestureDetector detector = new GestureDetector(m.a(), com.uxcam.i.a.a().e());
            detector.setOnDoubleTapListener(com.uxcam.i.a.a().e());
            this.d_2 = detector;
            this.d_2.onTouchEvent(event);
        }
        if (this.e != null) {
            try {
                this.e.onTouchEvent(event);
            } catch (Exception ex) {
                l.a("UXCamActivityData -> dispatchTouchEvent", ex);
            }
        } else if (com.uxcam.i.a.a().e() != null) {
            this.e = new ScaleGestureDetector(m.a(), com.uxcam.i.a.a().e());
            this.e.onTouchEvent(event);
        }
    }

    public final void a() {
        m.f();
        try {
            if (this.b != null) {
                b_2.a().b(m.a());
                // Scanning from the root view finds password fields anywhere in the window.
                a((ViewGroup) this.b.findViewById(android.R.id.content).getRootView());
                b_2.a();
                b_2.c(this.b);
            }
        } catch (Exception ex) {
        }
        // The count rises even if the scan failed, since that exception is swallowed.
        a_3++;
        new StringBuilder("ctest onstart called for activity ").append(getClass().getName());
    }

    public final void d() {
        b();
        // A zero count here is logged as an integration error and the stop routine runs. The
        // decrement below then takes the count to -1.
        if (a_3 == 0) {
            Log.i("UXCam", "UXCam 2.5.7 : Error in integration, see integration docs for instruction.");
            l.a("UXCamActivityData -> onStopTaskForLollipop", "activity count is 0. Integration error");
            UXCam.stopApplicationAndUploadData();
        }
        a_3--;
        new StringBuilder("ctest onstop called for activity ").append(getClass().getName());
        if (a_3 == 0) {
            n current = b_2.a().q();
            if (current != null) {
                current.b();
            }
            // stop services if no activity started again within the delay
            Runnable stopTask = new Runnable() {
                @Override
                public final void run() {
                    try {
                        // The wait runs on its own thread, so the caller is not blocked. An a()
                        // call during it raises the count and skips g().
                        Thread.sleep(2000L);
                        if (c.a_3 == 0) {
                            l.a(c.c_3, "ACtivity count is 0");
                            c.g();
                        }
                    } catch (InterruptedException ex) {
                        l.a(c.c_3, ex);
                    }
                }
            };
            new Thread(stopTask).start();
        }
    }
}
