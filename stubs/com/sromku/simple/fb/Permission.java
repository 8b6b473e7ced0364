/*
 * Stand-in for the Simple Facebook library (com.sromku.simple.fb), which no registry serves.
 * Facebook sign-in is a service that is not rebuilt here: this stand-in signs nobody in.
 */
package com.sromku.simple.fb;

/** The permissions the app asks Facebook for. */
public enum Permission {
    EMAIL
}
