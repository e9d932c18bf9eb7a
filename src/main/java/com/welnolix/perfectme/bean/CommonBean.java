/*
 * General-purpose mutable holder with numbered slots (two strings, five ints, four floats, a
 * boolean and three PointF values), plus an inner name, a ReshapeType and a half-face flag. Each
 * constructor fills a different subset and leaves the rest at Java defaults (0, false or null). A
 * reader therefore has to know which constructor built the bean before trusting a slot. The class
 * gives the numbered slots no meaning of their own; what each one holds is set by the code that
 * fills it.
 */
package com.welnolix.perfectme.bean;

import android.graphics.PointF;

import com.welnolix.perfectme.data.ReshapeType;

public class CommonBean {
    private String string1;
    private String string2;
    private int int1;
    private int int2;
    private int int3;
    private int int4;
    private int int5;
    private float float1;
    private float float2;
    private float float3;
    private float float4;
    private boolean b1;

    /**
     * This is separate from string1. The constructors that take a name store it in string1, and
     * only the two constructors whose last parameter is innerName set this field.
     */
    private String innerName;
    /**
     * No constructor sets the PointF fields, so they stay null until a setter runs, and the
     * setters keep the object passed rather than a copy.
     */
    private PointF pointF1;
    private PointF pointF2;
    private PointF pointF3;

    private ReshapeType faceEnum;
    private boolean hasHalfFaceMode;

    /**
     * Leaves every slot at its default, so all values must come through the setters.
     */
    public CommonBean() {
    }

    public ReshapeType getFaceEnum() {
        return faceEnum;
    }

    public float getFloat1() {
        return float1;
    }

    public float getFloat2() {
        return float2;
    }

    public float getFloat3() {
        return float3;
    }

    public float getFloat4() {
        return float4;
    }

    public String getInnerName() {
        return innerName;
    }

    public int getInt1() {
        return int1;
    }

    public int getInt2() {
        return int2;
    }

    public int getInt3() {
        return int3;
    }

    public int getInt4() {
        return int4;
    }

    public int getInt5() {
        return int5;
    }

    public PointF getPointF1() {
        return pointF1;
    }

    public PointF getPointF2() {
        return pointF2;
    }

    public PointF getPointF3() {
        return pointF3;
    }

    public String getString1() {
        return string1;
    }

    public String getString2() {
        return string2;
    }

    public boolean isB1() {
        return b1;
    }

    public boolean isHasHalfFaceMode() {
        return hasHalfFaceMode;
    }

    public void setB1(boolean b1) {
        this.b1 = b1;
    }

    public void setFaceEnum(ReshapeType faceEnum) {
        this.faceEnum = faceEnum;
    }

    public void setFloat1(float float1) {
        this.float1 = float1;
    }

    public void setFloat2(float float2) {
        this.float2 = float2;
    }

    public void setFloat3(float float3) {
        this.float3 = float3;
    }

    public void setFloat4(float float4) {
        this.float4 = float4;
    }

    public void setHasHalfFaceMode(boolean hasHalfFaceMode) {
        this.hasHalfFaceMode = hasHalfFaceMode;
    }

    public void setInnerName(String innerName) {
        this.innerName = innerName;
    }

    public void setInt1(int int1) {
        this.int1 = int1;
    }

    public void setInt2(int int2) {
        this.int2 = int2;
    }

    public void setInt3(int int3) {
        this.int3 = int3;
    }

    public void setInt4(int int4) {
        this.int4 = int4;
    }

    public void setPointF1(PointF pointF1) {
        this.pointF1 = pointF1;
    }

    public void setPointF2(PointF pointF2) {
        this.pointF2 = pointF2;
    }

    public void setPointF3(PointF pointF3) {
        this.pointF3 = pointF3;
    }

    public void setString1(String string1) {
        this.string1 = string1;
    }

    public void setString2(String string2) {
        this.string2 = string2;
    }

    /**
     * The name argument goes into string1, not innerName; int5, the floats and b1 stay at their
     * defaults.
     */
    public CommonBean(int int1, int int2, int int3, int int4, String name) {
        this.int1 = int1;
        this.int2 = int2;
        this.int3 = int3;
        this.int4 = int4;
        this.string1 = name;
    }

    public CommonBean(int int1, int int2, int int3, int int4, int int5, String name) {
        this.int1 = int1;
        this.int2 = int2;
        this.int3 = int3;
        this.int4 = int4;
        this.int5 = int5;
        this.string1 = name;
    }

    /**
     * The string comes first, so CommonBean("x", 3) and CommonBean(3, 4) resolve to different
     * constructors and fill different slots.
     */
    public CommonBean(String string1, int int1) {
        this.string1 = string1;
        this.int1 = int1;
    }

    public CommonBean(int int1, int int2) {
        this.int1 = int1;
        this.int2 = int2;
    }

    /**
     * b1 is filled only by this constructor, the one below it, and setB1.
     */
    public CommonBean(int int1, int int2, boolean b1) {
        this.int1 = int1;
        this.int2 = int2;
        this.b1 = b1;
    }

    public CommonBean(int int1, int int2, boolean b1, String innerName) {
        this.int1 = int1;
        this.int2 = int2;
        this.b1 = b1;
        this.innerName = innerName;
    }

    /**
     * Sets faceEnum and hasHalfFaceMode along with innerName. string1 stays null here, unlike in
     * the name-taking constructors above.
     */
    public CommonBean(int int1, int int2, ReshapeType faceEnum, boolean hasHalfFaceMode, String innerName) {
        this.int1 = int1;
        this.int2 = int2;
        this.faceEnum = faceEnum;
        this.hasHalfFaceMode = hasHalfFaceMode;
        this.innerName = innerName;
    }
}
