/*
 * A touch view that forwards all six gesture callbacks decoded by BasicsTouchView to an
 * OperateView, which it expects to find as its grandparent in the view hierarchy. That link is set
 * in onAttachedToWindow and cleared in onDetachedFromWindow. While it is null, each callback is
 * dropped, except actionDown, which still returns true so that the rest of the gesture keeps
 * arriving. Both constructors turn drawing on, so subclasses can draw in onDraw.
 */
package com.welnolix.video.view.operate.basics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.data.PageCache;
import app.util6.ArgbColor;
import com.welnolix.perfectme.util.Vector2;
import com.welnolix.video.view.operate.specific.OperateView;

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
 * 带有操作层的View
 */
public class BasicsOperateView extends BasicsTouchView {

    /**
     * Null before attach, after detach, and whenever the grandparent is missing or is not an
     * OperateView. Every forwarding method checks it before use.
     */
    public OperateView operateView;
    protected boolean isTwoFinger;
    protected float touchMoveX;
    protected float touchMoveY;

    /**
     * For building the view in code.
     */
    public BasicsOperateView(@NonNull Context context) {
        super(context);
        // ViewGroups skip onDraw by default; clearing that flag lets this view and its subclasses
        // draw their own content.
        this.setWillNotDraw(false);
    }

    /**
     * Resolves operateView from the grandparent, so it must run while the view sits in its parent
     * chain. onAttachedToWindow calls it.
     */
    private void initOperateView() {
        if (useLessFlag > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        try {
            // A missing parent throws a NullPointerException, and a grandparent of another type
            // throws a ClassCastException. Both are swallowed, so the field keeps its previous
            // value, which is null after a detach. A null grandparent casts without error and
            // stores null.
            operateView = (OperateView) getParent().getParent();
        } catch (Exception e) {

        }
    }

    @Override
    public boolean actionDown(MotionEvent event) {
        if (operateView != null) {
            return operateView.actionDown(event);
        }
        return true;
    }


    @Override
    public void actionMoved(MotionEvent event) {
        if (operateView != null) {
            operateView.actionMoved(event);
        }
    }

    @Override
    public void actionPointerDown(MotionEvent event) {
        if (operateView != null) {
            operateView.actionPointerDown(event);
        }
    }

    @Override
    public void actionPointerMoved(MotionEvent event) {
        if (operateView != null) {
            operateView.actionPointerMoved(event);
        }
    }

    @Override
    public void actionPointerUp(MotionEvent event) {
        if (operateView != null) {
            operateView.actionPointerUp(event);
        }
    }

    @Override
    public void actionUp(MotionEvent event) {
        if (operateView != null) {
            operateView.actionUp(event);
        }
    }

    @Override
    protected void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
        if (useLessFlag > 5 && OpenCVLoader.initDebug()) {

            // create Delaunay Triangulation
            Subdiv2D subdiv = new Subdiv2D();  // the  delaunay subdivision
            Rect inputRect = new Rect(-1, -1, 100 + 2, 100 + 2);
            subdiv.initDelaunay(inputRect);

            MatOfFloat6 triangleList = new MatOfFloat6();
            List<Point> p = new ArrayList<>();
            p.add(new Point(0, 0));
            p.add(new Point(100, 0));
            p.add(new Point(100, 100));
            p.add(new Point(0, 100));
            p.add(new Point(200, 200));
            p.add(new Point(100, 400));
            p.add(new Point(200, 400));
            p.add(new Point(300, 300));
            for (int i = 0; i < p.size(); i++) {
                Point point = p.get(i);
                point.x = Math.min(100, Math.max(0, point.x));
                point.y = Math.min(100, Math.max(0, point.y));
                subdiv.insert(point);
            }

            subdiv.getTriangleList(triangleList);
            List<Float> lis = triangleList.toList();

            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(5);
            canvas.drawBitmap(PageCache.getInstance().getProcessedBitmap(), 0, 0, paint);

            for (int i = 0; i < lis.size() / 6; i++) {
                canvas.drawLine(lis.get(6 * i), lis.get(6 * i + 1), lis.get(6 * i + 2), lis.get(6 * i + 3), paint);
                canvas.drawLine(lis.get(6 * i + 2), lis.get(6 * i + 3), lis.get(6 * i + 4), lis.get(6 * i + 5), paint);
                canvas.drawLine(lis.get(6 * i), lis.get(6 * i + 1), lis.get(6 * i + 4), lis.get(6 * i + 5), paint);
            }

            Log.e("test", "ssss");
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }


        super.attachViewToParent(child, index, params);
    }

    @Override
    protected void onAttachedToWindow() {
        if (useLessFlag > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].equalsColor(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int y = -3; y <= 3; y++) {
                for (int x = -3; x <= 3; x++) {
                    int dist = (int) Math.sqrt(x * x + y * y);
                    if (dist <= 3) {
                        float ratio = dist * 1.0F / 3;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(base.scale(1.0F - ratio));
                        pixels[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        super.onAttachedToWindow();
        initOperateView();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (useLessFlag > 5) {
            int[] pixels = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].equalsColor(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int y = -5; y <= 5; y++) {
                for (int x = -5; x <= 5; x++) {
                    int dist = (int) Math.sqrt(x * x + y * y);
                    if (dist <= 5) {
                        float ratio = dist * 1.0F / 5;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(base.scale(1.0F - ratio));
                        pixels[808] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
            double center = 50;
            new Point(center, center);
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float half = 100 / 2.0F;
                    float distance = Vector2.distance(i, j, half, half);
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
                        float ratio = distance / radius;
                        color.red = (int) (color.red * ratio);
                        color.green = (int) (color.green * ratio);
                        color.blue = (int) (color.blue * ratio);
                        float inverse = 1.0F - ratio;
                        average.red = (int) (average.red * inverse);
                        average.green = (int) (average.green * inverse);
                        average.blue = (int) (average.blue * inverse);
                        color.red += average.red;
                        color.green += average.green;
                        color.blue += average.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        super.onDetachedFromWindow();
        operateView = null;
    }

    /**
     * Does nothing in this class; any effect comes from subclasses that override it.
     */
    public void onRelease() {

    }

    /**
     * Used by XML inflation.
     */
    public BasicsOperateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.setWillNotDraw(false);
    }
}
