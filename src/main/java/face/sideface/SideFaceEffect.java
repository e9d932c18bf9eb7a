/*
 * Base class for side-face effects that holds the landmark points, parameters and strength set by
 * callers. apply caches the input size and then hands drawing to renderFrame. If renderFrame
 * throws, the stack trace is printed and a retained input texture is returned instead.
 */
package face.sideface;

import android.graphics.RectF;

import app.gl4.RenderContext;
import app.gl4.Texture;

import app.util6.Vector2D;

import org.opencv.core.Point;

public abstract class SideFaceEffect {
    protected final String shaderPath = "shader/sideface/";
    protected float[] params;
    protected RectF rect;
    protected float[] points;

    protected int width;
    protected int height;
    protected float strength;

    protected Point getPoint(int index) {
        // Points are interleaved x,y pairs in normalized units, so index n reads entries 2n and
        // 2n+1 and scales them to pixels using the size from the last apply.
        return new Point(points[index * 2] * width, points[index * 2 + 1] * height);
    }

    protected Vector2D getPointVector(int index) {
        return new Vector2D(points[index * 2] * width, points[index * 2 + 1] * height);
    }

    public Texture apply(Texture input, RenderContext context, int frameIndex) {
        // The size must be set before renderFrame runs, because every landmark lookup multiplies
        // by it.
        width = input.getWidth();
        height = input.getHeight();
        try {
            return renderFrame(input, context, frameIndex);
        } catch (Exception e) {
            e.printStackTrace();
            return input.retain();
        }
    }

    protected abstract Texture renderFrame(Texture input, RenderContext context, int frameIndex);

    public void setParams(float[] params) {
        this.params = params;
    }

    public void setRect(RectF rect) {
        this.rect = rect;
    }

    public void setPoints(float[] points) {
        this.points = points;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }
}
