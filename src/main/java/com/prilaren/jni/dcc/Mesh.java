/*
 * Public-field holder for point and triangle arrays passed to native mesh calls.
 */
package com.prilaren.jni.dcc;

public class Mesh {
    public int numberofpoints;
    public int numberoftriangles;
    public double[] pointlist;
    public int[] trianglelist;
    public int usize;
}
