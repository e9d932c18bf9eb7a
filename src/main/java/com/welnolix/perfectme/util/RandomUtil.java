/*
 * Returns uniformly random numbers between two bounds given in either order.
 */
package com.welnolix.perfectme.util;

import java.util.Random;

public class RandomUtil {
    private static final Random r = new Random();
    public static int randomAvg(int min, int max) {
        if (max < min) {
            int temp = min;
            min = max;
            max = temp;
        }
        // Both ends are inclusive: min 2, max 5 gives nextInt(4) + 2, one of 2 to 5; the float
        // version excludes max.
        return r.nextInt(max - min + 1) + min;
    }

    public static float randomAvg(float min, float max) {
        if (max < min) {
            float temp = min;
            min = max;
            max = temp;
        }
        return r.nextFloat() * (max - min) + min;
    }
}
