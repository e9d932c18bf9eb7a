package com.welnolix.perfectme.view.clip;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * 裁剪的形状的抽象类
 * 继承该类即可获得需要的裁剪形状
 */
public abstract class BaseClipShape {
    /**
     * Solid white fill used by clip(), so the drawn shape acts as a mask.
     */
    protected Paint paint;
    protected Paint paintLine;

    /**
     * Both paints are built here, so each subclass must call this constructor before drawing.
     */
    public BaseClipShape() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Half-transparent red stroke, 10 px wide, used only by drawFrame() to outline the shape.
        paintLine = new Paint();
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setColor(Color.argb(128, 0xff, 0, 0));
        paintLine.setStrokeWidth(10f);
    }

    /**
     * 在画布上裁剪该形状
     * @param canvas 画布
     */
    public abstract  void clip(Canvas canvas);

    /**
     * 测试包含点
     * @param x 测试点 x
     * @param y 测试点 y
     * @return 是否在形状内
     */
    public abstract boolean isPointInside(float x, float y);

    /**
     * 得到按比例缩放后的形状
     * @param sx scaleX
     * @param sy scaleY
     * @return 缩放后的形状
     */
    public abstract BaseClipShape getScaleShape(float sx, float sy);

    /**
     * 按照缩放比例，初始位置，从原图尺寸中映射到目标图像上
     * @param sacleX 缩放比例X
     * @param sacleY 缩放比例Y
     * @param offsetX 偏移点的X
     * @param offsetY 偏移点的Y
     * @return 缩放之后的形状
     */
    public abstract BaseClipShape getScaleOffsetShape(float sacleX, float sacleY, float offsetX, float offsetY);

    /**
     * 绘制当前形状的外边框
     * @param canvas 画布
     */
    public abstract void drawFrame(Canvas canvas);

    /**
     * 得到最小外接矩形
     * @return 外接矩形
     */
    public abstract RectF getRect();

}
