/*
 * Detects when the app goes to the background through a lifecycle listener. A pause schedules a
 * check two seconds later, and a resume within that window cancels it. Activity starts, stops and
 * pauses are passed on to other static helpers.
 */
package com.uxcam.a;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.uxcam.b_2;
import com.uxcam.j.l;

@TargetApi(14)
public class a implements Application.ActivityLifecycleCallbacks {
  private static a b;
  public static final String a_3 = a.class.getName();
  private Runnable f;
  /**
   * Set when an activity resumes and cleared once the background is reported, so each visit is
   * reported once.
   */
  private boolean c;
  private boolean d_2;
  private Handler e;

  public a() {
    c = false;
    d_2 = true;
    e = new Handler();
  }


  /**
   * Creates and registers the shared instance on the first call. Later calls return it without
   * registering again.
   */
  public static a a(Application application) {
    if (b == null) {
      b = new a();
      application.registerActivityLifecycleCallbacks(b);
    }
    return b;
  }


  @Override
  public void onActivityCreated(Activity activity, Bundle bundle) {
  }

  @Override
  public void onActivityStarted(Activity activity) {
    b_2.a(activity);
  }

  @Override
  public void onActivityStopped(Activity activity) {
    com.uxcam.video.screen.d.k.remove(activity);
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
  }

  @Override
  public void onActivityPaused(Activity activity) {
    b_2.b();
    d_2 = true;

    if (f != null) {
      e.removeCallbacks(f);
    }
    // treat the app as backgrounded only if no activity resumed within the delay
    e.postDelayed((f = new Runnable() {
      @Override
      public final void run() {
        if (c && d_2) {
          c = false;
          l.a(a_3, "went background");
          b_2.c();
        } else {
          String tag = a_3;
        }
      }
    }), 2000L);
  }

  @Override
  public void onActivityResumed(Activity activity) {
    d_2 = false;
    c = true;
    if (f != null) {
      e.removeCallbacks(f);
    }
  }
}
