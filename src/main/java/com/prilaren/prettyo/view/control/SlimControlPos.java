/*
 * Holds a saved control layout: an array of transformation matrices (nine when allocated or copied
 * here), six control points and a rotation. The Matrix objects are left out of fastjson
 * serialization and are carried instead as matricesValue, one nine-float row per matrix, produced
 * by getMatricesValue and written back into the matrices by setMatricesValue. copyInstance builds
 * a deep copy for independent snapshots.
 */
package com.prilaren.prettyo.view.control;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.alibaba.fastjson.annotation.JSONField;

public class SlimControlPos {
    /**
     * Excluded from JSON; matricesValue carries the same data.
     */
    @JSONField(serialize = false)
    private Matrix[] matrices;
    private float[][] matricesValue;
    private PointF center;
    private PointF centerLeft;
    private PointF centerTop;
    private PointF centerRight;
    private PointF centerBottom;
    private PointF centerRotate;
    private float rotation;
    public SlimControlPos(){
    }

    public SlimControlPos(Matrix[] matrices, PointF center, PointF centerLeft, PointF centerTop, PointF centerRight, PointF centerBottom, PointF centerRotate, float rotation) {
        this.matrices = matrices;
        this.center = center;
        this.centerLeft = centerLeft;
        this.centerTop = centerTop;
        this.centerRight = centerRight;
        this.centerBottom = centerBottom;
        this.centerRotate = centerRotate;
        this.rotation = rotation;
    }

    /**
     * Allocates nine matrices when the array is null and fills any null slot with a new identity
     * Matrix, so every slot can be read or written afterwards.
     */
    private void checkMatrices() {
        if (matrices == null) {
            matrices = new Matrix[9];
        }
        for (int i = 0; i < matrices.length; i++) {
            if (matrices[i] == null) {
                matrices[i] = new Matrix();
            }
        }
    }

    /**
     * Deep copy: every matrix and point is duplicated, so edits to the copy leave this object
     * unchanged. Needs a matrices array of at least nine entries and all six points set.
     */
    public SlimControlPos copyInstance() {
        Matrix[] copyMatrixs = new Matrix[9];
        for(int i = 0; i < 9; i++){
            copyMatrixs[i] = new Matrix(matrices[i]);
        }
        PointF copyCenter = new PointF(center.x, center.y);
        PointF copycenterLeft = new PointF(centerLeft.x, centerLeft.y);
        PointF copycenterTop = new PointF(centerTop.x, centerTop.y);
        PointF copycenterRight = new PointF(centerRight.x, centerRight.y);
        PointF copycenterBottom = new PointF(centerBottom.x, centerBottom.y);
        PointF copycenterRotate = new PointF(centerRotate.x, centerRotate.y);
        return new SlimControlPos(copyMatrixs, copyCenter, copycenterLeft, copycenterTop, copycenterRight, copycenterBottom, copycenterRotate, rotation);
    }

    public PointF getCenter() {
        return center;
    }

    public PointF getCenterBottom() {
        return centerBottom;
    }

    public PointF getCenterLeft() {
        return centerLeft;
    }

    public PointF getCenterRight() {
        return centerRight;
    }

    public PointF getCenterRotate() {
        return centerRotate;
    }

    public PointF getCenterTop() {
        return centerTop;
    }

    public Matrix[] getMatrices() {
        return matrices;
    }

    /**
     * Rebuilt from the current matrices on every call into fresh nine-float rows, so it reflects
     * the latest matrix state; the outer array is reused while its length still matches.
     */
    public float[][] getMatricesValue(){
        checkMatrices();
        if(this.matricesValue == null || this.matricesValue.length != this.matrices.length){
            this.matricesValue = new float[this.matrices.length][];
        }
        for (int i = 0; i < this.matrices.length; i++) {
            this.matricesValue[i] = new float[9];
            matrices[i].getValues(this.matricesValue[i]);
        }
        return this.matricesValue;
    }


    public float getRotation() {
        return rotation;
    }

    public void setCenter(PointF center) {
        this.center = center;
    }

    public void setCenterBottom(PointF centerBottom) {
        this.centerBottom = centerBottom;
    }

    public void setCenterLeft(PointF centerLeft) {
        this.centerLeft = centerLeft;
    }

    public void setCenterRight(PointF centerRight) {
        this.centerRight = centerRight;
    }

    public void setCenterRotate(PointF centerRotate) {
        this.centerRotate = centerRotate;
    }

    public void setCenterTop(PointF centerTop) {
        this.centerTop = centerTop;
    }

    public void setMatrices(Matrix[] matrices) {
        this.matrices = matrices;
    }

    /**
     * Copies rows into the matrices in order; rows beyond the matrix count are ignored, each row
     * needs at least nine values for Matrix.setValues, and null leaves the matrices unchanged
     * apart from filling empty slots.
     */
    public void setMatricesValue(float[][] matricesValue){

        this.matricesValue = matricesValue;
        checkMatrices();

        if(matricesValue == null){
            return;
        }

        for (int i = 0; i < matricesValue.length; i++) {
            if(i >= this.matrices.length){
                break;
            }
            matrices[i].setValues(matricesValue[i]);
        }
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
