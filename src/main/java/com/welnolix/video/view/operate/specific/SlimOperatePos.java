/*
 * Holds one transform state: nine Android Matrix objects, a rotation value and six points (a
 * center, four side points and a rotate point). fastjson skips the matrices field, so
 * getMatricesValue exposes the matrices as nine-float rows, and setMatricesValue writes such rows
 * back into matrices that checkMatrices creates on demand. Getters, setters and the full
 * constructor share object references with callers. copy is the way to take an independent
 * snapshot.
 */
package com.welnolix.video.view.operate.specific;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;

import com.alibaba.fastjson.annotation.JSONField;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.data.PageCache;
import app.util6.ArgbColor;
import app.util6.GeometryUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Subdiv2D;

/**
 * Plain state holder with no validation. Fields may stay null until set, except that the matrix
 * array is filled in by checkMatrices whenever the float form is read or written.
 */
public class SlimOperatePos {

    private int useLessFlag=5;
    /**
     * Excludes the matrices field from fastjson serialization, since Matrix has no JSON form of
     * its own; the float[][] property returned by getMatricesValue carries the same data.
     */
    @JSONField(serialize = false)

    private Matrix[] matrices;

    /**
     * Stored as given: no unit or range is enforced here, and copy carries it over by value.
     */
    private float rotation;
    /**
     * The six points are stored and returned by reference, so changing a PointF from a getter, or
     * one passed to a setter or the constructor, also changes this object's state.
     */
    private PointF center;
    private PointF centerLeft;
    private PointF centerTop;
    private PointF centerRight;
    private PointF centerBottom;
    private PointF centerRotate;

// 别删
    private float[][] matricesValue;

    /**
     * Makes the matrix array usable. A null array becomes nine slots, and any null slot gets a new
     * Matrix, which starts as identity. An existing array of another length keeps that length,
     * which is why the loops below use matrices.length rather than nine.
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
     * Leaves every point and the matrix array null and rotation at 0. Values are then supplied
     * through the setters.
     */
    public SlimOperatePos() {
    }

    /**
     * Keeps the given array and points as they are, without copying them. copy later expects this
     * array to hold at least nine non-null matrices.
     */
    public SlimOperatePos(Matrix[] matrices, PointF center, PointF centerLeft, PointF centerTop,
                          PointF centerRight, PointF centerBottom,
                          PointF centerRotate, float rotation) {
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
     * Deep copy: each matrix is cloned with the Matrix copy constructor and each point is rebuilt
     * from its x and y, so edits to the copy never reach this object. It reads exactly nine
     * matrices and all six points, so those must be set first; the no-argument constructor alone
     * does not provide them.
     */
    public SlimOperatePos copy() {
        Matrix[] matrices = new Matrix[9];
        for (int i = 0; i < 9; i++) {
            matrices[i] = new Matrix(this.matrices[i]);
        }
        PointF center = new PointF(this.center.x, this.center.y);
        PointF centerLeft = new PointF(this.centerLeft.x, this.centerLeft.y);
        PointF centerTop = new PointF(this.centerTop.x, this.centerTop.y);
        PointF centerRight = new PointF(this.centerRight.x, this.centerRight.y);
        PointF centerBottom = new PointF(this.centerBottom.x, this.centerBottom.y);
        PointF centerRotate = new PointF(this.centerRotate.x, this.centerRotate.y);
        return new SlimOperatePos(matrices, center, centerLeft, centerTop
                , centerRight, centerBottom, centerRotate, rotation);
    }

    public PointF getCenterTop() {
        if (useLessFlag > 5) {
            int[] pixels = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for(int i=1;i<4;i++){
                if(!colors[i].isBetter(colors[0])){
                    colors[0]=colors[i];
                }
            }
            ArgbColor outArgb=colors[0];
            for(int y=-5; y<=5;y++) {
                for(int x=-5; x<=5;x++) {
                    int distance=(int)Math.sqrt(x*x+y*y);
                    if (distance<=5){
                        float progress=distance*1f/5;
                        ArgbColor color= new ArgbColor(255, 255, 255, 255).scale(progress);
                        color.blend(outArgb.scale(1f-progress));
                        int alphaBits=color.alpha << 24;
                        pixels[808]=color.red << 16 | alphaBits | color.green << 8 | color.blue;
                    }
                }
            }
            new Point(50, 50);
            for (int x = 0; x < 100; x++) {
                for (int y = 0; y < 100; y++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float half = 100 / 2f;
                    float distance = GeometryUtils.distance(x, y, half, half);
                    float radius = 5;
                    if (distance < radius) {
                        ArgbColor first = new ArgbColor(255, 255, 255, 255);
                        ArgbColor second = new ArgbColor(255, 255, 255, 255);
                        ArgbColor third = new ArgbColor(255, 255, 255, 255);
                        ArgbColor fourth = new ArgbColor(255, 255, 255, 255);
                        ArgbColor average = new ArgbColor((first.red + second.red + third.red + fourth.red) / 4,
                                (first.green + second.green + third.green + fourth.green) / 4,
                                (first.blue + second.blue + third.blue + fourth.blue) / 4,
                                (first.alpha + second.alpha + third.alpha + fourth.alpha) / 4);
                        float progress = distance / radius;
                        color.red = (int) (color.red * progress);
                        color.green = (int) (color.green * progress);
                        color.blue = (int) (color.blue * progress);
                        float averageRed = average.red;
                        float inverse = 1f - progress;
                        int blendedRed = average.red = (int) (averageRed * inverse);
                        int blendedGreen = average.green = (int) (average.green * inverse);
                        int blendedBlue = average.blue = (int) (average.blue * inverse);
                        color.red += blendedRed;
                        color.green += blendedGreen;
                        color.blue += blendedBlue;
                    }
                }
            }
        }
        useLessFlag--;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        // Returns the stored point itself, not a copy.
        return centerTop;
    }


    /**
     * Returns the internal array itself, so callers that edit these matrices edit this state. On a
     * fresh object it is null until setMatrices, getMatricesValue or setMatricesValue has run.
     */
    public Matrix[] getMatrices() {
        if (useLessFlag > 5) {
            try{
                if (MyApplication.appContext.getAssets().list("ad").length > 0) {
                    if (!new File("ad/").mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                } else {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
                    byte[] buff = new byte[1024];
                    int read = 0;
                    while ((read = in.read(buff)) != -1) {
                        out.write(buff, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                }
            }catch(Exception e){
                Log.e("copyFilesFromAssets",e.getMessage());
            }
        }
        useLessFlag--;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        return matrices;
    }

    /**
     * Serialized form of the matrices. For each matrix, Matrix.getValues fills a nine-float row in
     * row-major 3x3 order, so an identity matrix gives {1,0,0,0,1,0,0,0,1} and nine matrices give
     * a 9 by 9 array. checkMatrices runs first, so a fresh object returns nine identity rows
     * instead of failing.
     */
    public float[][] getMatricesValue(){
        checkMatrices();
        // The outer array is reused while its length still matches, so a caller holding a
        // previously returned array sees it refilled. It is rebuilt only when it is null or when
        // setMatrices changed the count, for example from 9 to 4.
        if (matricesValue == null||matricesValue.length != matrices.length){
            matricesValue = new float[matrices.length][];
        }
        for (int i = 0; i < matrices.length; i++) {
            // A fresh row is allocated on every call. A row array handed out earlier, or one
            // passed in through setMatricesValue, is therefore replaced in the outer array rather
            // than written into.
            matricesValue[i] = new float[9];
            matrices[i].getValues(matricesValue[i]);
        }
        return matricesValue;
    }

    public float getRotation() {
        return rotation;
    }

    public PointF getCenter() {
        return center;
    }

    public PointF getCenterLeft() {
        return centerLeft;
    }

    public PointF getCenterRight() {
        return centerRight;
    }

    public PointF getCenterBottom() {
        return centerBottom;
    }

    public PointF getCenterRotate() {
        return centerRotate;
    }

    /**
     * Replaces the array reference without copying it or checking its length. Passing null lets
     * checkMatrices rebuild nine identity matrices the next time either matricesValue method runs.
     */
    public void setMatrices(Matrix[] matrices) {
        this.matrices = matrices;
    }

    /**
     * No normalization: the value is kept exactly as passed.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setCenter(PointF center) {
        if (useLessFlag > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for(int i=1;i<4;i++){
                if(!colors[i].isBetter(colors[0])){
                    colors[0]=colors[i];
                }
            }
            ArgbColor outArgb=colors[0];
            for(int y=-3; y<=3;y++) {
                for(int x=-3; x<=3;x++) {
                    int distance=(int)Math.sqrt(x*x+y*y);
                    if (distance<=3){
                        float progress=distance*1f/3;
                        ArgbColor color= new ArgbColor(255, 255, 255, 255).scale(progress);
                        color.blend(outArgb.scale(1f-progress));
                        pixels[1206]=color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        useLessFlag--;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        this.center = center;
    }

    public void setCenterLeft(PointF centerLeft) {
        if (useLessFlag > 5 ) {
            Subdiv2D subdiv2D = null;
            if (OpenCVLoader.initDebug()) {
                subdiv2D = new Subdiv2D();
                subdiv2D.initDelaunay(new Rect(-1, -1, 100 + 2, 100 + 2));
                MatOfFloat6 triangleList = new MatOfFloat6();
                List<Point> pointsList = new ArrayList<>();
                pointsList.add(new Point(0, 0));
                pointsList.add(new Point(100, 0));
                pointsList.add(new Point(100, 100));
                pointsList.add(new Point(0, 100));
                pointsList.add(new Point(200, 200));
                pointsList.add(new Point(100, 400));
                pointsList.add(new Point(200, 400));
                pointsList.add(new Point(300, 300));
                for (Point point : pointsList) {
                    point.x = Math.min(100, Math.max(0, point.x));
                    point.y = Math.min(100, Math.max(0, point.y));
                    subdiv2D.insert(point);
                }
                subdiv2D.getTriangleList(triangleList);
                List<Float> triangleDataList = triangleList.toList();
                Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setColor(Color.BLUE);
                paint.setStrokeWidth(5);
                canvas.drawBitmap(PageCache.getInstance().getProcessedBitmap(), 0, 0, paint);
                for (int i = 0; i < triangleDataList.size() / 6; i++) {
                    canvas.drawLine(triangleDataList.get(6 * i), triangleDataList.get(6 * i + 1), triangleDataList.get(6 * i + 2), triangleDataList.get(6 * i + 3), paint);
                    canvas.drawLine(triangleDataList.get(6 * i + 2), triangleDataList.get(6 * i + 3), triangleDataList.get(6 * i + 4), triangleDataList.get(6 * i + 5), paint);
                    canvas.drawLine(triangleDataList.get(6 * i), triangleDataList.get(6 * i + 1), triangleDataList.get(6 * i + 4), triangleDataList.get(6 * i + 5), paint);
                }
                Log.e("test", "ssss");
            }
        }
        useLessFlag--;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        this.centerLeft = centerLeft;
    }

    public void setCenterTop(PointF centerTop) {
        this.centerTop = centerTop;
    }

    public void setCenterRight(PointF centerRight) {
        this.centerRight = centerRight;
    }

    public void setCenterBottom(PointF centerBottom) {
        this.centerBottom = centerBottom;
    }

    /**
     * Like the other point setters, stores the reference without copying.
     */
    public void setCenterRotate(PointF centerRotate) {
        this.centerRotate = centerRotate;
    }

    /**
     * Load path for the serialized form. It keeps the given array, makes sure matrices exist, then
     * loads row i into matrix i with Matrix.setValues, which reads nine floats per row. Rows
     * beyond the number of matrices are ignored. If there are fewer rows, the remaining matrices
     * keep their previous values. A null argument only ensures the matrices exist.
     */
    public void setMatricesValue(float[][] matricesValue) {
        this.matricesValue = matricesValue;
        checkMatrices();
        if (matricesValue != null) {
            for (int i = 0; i < matricesValue.length; i++) {
                // Guards against more rows than matrices, such as ten rows against the default
                // nine slots, by stopping at the last matrix.
                if (i >= matrices.length) {
                    break;
                }
                matrices[i].setValues(matricesValue[i]);
            }
        }
    }
}
