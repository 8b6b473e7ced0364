/*
 * Static fields that any class can read or change, with defaults set when the class loads. Most
 * start unset. The flags d, j and y start true, D is 144, E is 4 and K is -1, and G and H start as
 * empty lists.
 */
package com.uxcam.c;

import java.util.ArrayList;

public final class d
{
    public static int F;
    public static String a;
    public static String b;
    public static String c;
    public static boolean e;
    public static String f;
    public static String g;
    public static boolean h;
    public static int i;
    public static boolean k;
    public static String l;
    public static String m;
    public static String n;
    public static String o;
    public static String p;
    public static String q;
    public static String r;
    public static String s;
    public static String t;
    public static String u;
    public static String v;
    public static String w;
    public static String x;
    public static boolean d = true;
    public static boolean j = true;
    public static boolean y = true;
    public static boolean z = false;
    public static boolean A = false;
    public static boolean B = false;
    /**
     * Set back to false by c.g() when services are stopped.
     */
    public static boolean C = false;
    public static int D = 144;
    public static int E = 4;
    public static ArrayList G = new ArrayList();
    public static ArrayList H = new ArrayList();
    public static boolean I = false;
    public static boolean J = false;
    public static int K = -1;
}
