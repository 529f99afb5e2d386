package com.baidu.location.indoor.mapversion;

/**
 * Map-matched heading for the step detector l. b() tells whether it is on, c() gives the latest
 * result with the heading in degrees at index 0 (NaN while none is known), a() ends it.
 * Nothing in this app turns it on, so l keeps the orientation sensor's heading.
 */
public class a_2 {
    private static boolean enabled = false;
    private static double[] result = new double[]{Double.NaN, Double.NaN, Double.NaN};

    public static synchronized void a() {
        enabled = false;
        result = new double[]{Double.NaN, Double.NaN, Double.NaN};
    }

    public static synchronized boolean b() {
        return enabled;
    }

    public static synchronized double[] c() {
        return result.clone();
    }
}
