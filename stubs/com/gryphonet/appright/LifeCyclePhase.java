/*
 * Stand-in for Gryphonet AppRight (app monitoring service), which no registry serves.
 */
package com.gryphonet.appright;

/** The phase of the app's life cycle that AppRight reports for. */
public enum LifeCyclePhase {
    DEVELOPMENT, RELEASE
}
