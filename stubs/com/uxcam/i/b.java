/*
 * Stand-in for the UXCam SDK (com.uxcam), which no registry serves: the gesture listener.
 */
package com.uxcam.i;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.uxcam.c.e;

/**
 * Counts the gestures (taps, double taps, long presses, flings, pinches) on the screen shown last.
 * It never consumes an event.
 */
public class b implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
        ScaleGestureDetector.OnScaleGestureListener {

    private static void count() {
        e screen = a.a().f().a();
        if (screen != null) {
            screen.d();
        }
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent first, MotionEvent now, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        count();
    }

    @Override
    public boolean onFling(MotionEvent first, MotionEvent now, float velocityX, float velocityY) {
        count();
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        count();
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        count();
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    /** A pinch counts once, when it begins; true lets the detector follow it. */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        count();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
