/*
 * Wraps a float array; filterLines reads indices 0-3 as segment endpoints.
 */
package com.prilaren.jni.dcc;

public class Vec5 {
    public float[] vector;

    public Vec5(float[] vector) {
        this.vector = vector;
    }
}
