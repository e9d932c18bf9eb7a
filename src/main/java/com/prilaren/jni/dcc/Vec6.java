/*
 * Wraps a float array for lines returned by segmentLines and passed to deform.
 */
package com.prilaren.jni.dcc;

public class Vec6 {
    public float[] vector;

    public Vec6(float[] vector) {
        this.vector = vector;
    }
}
