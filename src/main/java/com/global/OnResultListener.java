package com.global;

/** Told once whether an operation, such as a Facebook sign-in, succeeded. */
public interface OnResultListener {
    /**
     * true on success, false on any failure.
     */
    void handle(boolean result);
}
