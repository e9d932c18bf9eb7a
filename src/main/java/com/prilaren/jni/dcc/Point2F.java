/*
 * Mutable float x/y pair used for polygon vertices sent to native code.
 */
package com.prilaren.jni.dcc;

public class Point2F {
    public float x;
    public float y;
    public Point2F (float x, float y) {
        this.x = x;
        this.y = y;
    }
}
