/*
 * Stand-in for the Simple Facebook library (com.sromku.simple.fb), which no registry serves.
 */
package com.sromku.simple.fb.listeners;

/** Told when the Facebook session has been closed. */
public interface OnLogoutListener {
    void onLogout();
}
