/*
 * Holds one custom permission name as a string constant.
 */
package com.talnonor;

public final class Manifest {
public static final class permission {
    public static final String C2D_MESSAGE = "com.talnonor.pt178720.permission.C2D_MESSAGE";
}
}
