/*
 * Works out where and how large a sticker texture should appear in a frame, then draws it as one
 * textured quad through a pass-through GL program. Each public draw method derives an output
 * width, height and center in pixels from the texture's aspect ratio and the frame size. It turns
 * these into vertex coordinates through the ShapeWarp helper or buildRotatedQuad, then hands them
 * to drawQuad or drawWithProgram to render. Landmark-driven placements copy face or body points
 * out of the layer and convert them to pixels. They size and rotate the quad from chosen point
 * pairs, easing size and angle per key across calls with two maps held by the instance.
 */
package app.sticker.layout;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.opengl.GLES20;

import com.welnolix.perfectme.bean.effect.layer.CustomFitPos;
import com.welnolix.perfectme.bean.effect.layer.StickerEffectLayer;
import effect.decode.ShapeWarp;
import app.gl4.Texture;
import text.effect.RendererFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * All methods divide by texture height or frame height to get aspect ratios, so both are expected
 * to be non-zero; the shader program, vertex upload and the final draw call come from
 * BaseGlFilter.
 */
public class StickerLayerFitter extends BaseGlFilter {
    /**
     * Shared vertex builder used by most placements (normalizedRect, unitSquare, aspectFitQuad,
     * flipVertical, computeQuad); created once in the constructor and kept for the object's
     * lifetime.
     */
    private final ShapeWarp geometry;
    /**
     * Reused by rotatePoints for every rotation instead of allocating; rotatePoints resets it
     * first so an earlier rotation never carries into the next.
     */
    private Matrix matrix = new Matrix();
    /**
     * Last eased landmark distance per key (the layer's resDir string joined with the face or body
     * index), kept across calls so size changes between frames can be damped; only smoothDistance
     * reads or writes it.
     */
    private Map smoothedDistances = new HashMap();
    /**
     * Last eased angle in radians per key, built the same way as for distances; only smoothAngle
     * reads or writes it, and entries persist until the object is discarded.
     */
    private Map smoothedAngles = new HashMap();

    /**
     * The vertex shader copies the position straight to gl_Position and forwards both texture
     * coordinates. The fragment shader outputs the sampled texel of inputImageTexture unchanged,
     * so all scaling, placement and rotation come from the vertex array alone.
     */
    public StickerLayerFitter() {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nattribute vec4 inputTextureCoordinate2;\n\nvarying vec2 textureCoordinate;\nvarying vec2 textureCoordinate2;\n\nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n    textureCoordinate2 = inputTextureCoordinate2.xy;\n}", "precision highp float;\n\nvarying highp vec2 textureCoordinate;\n\nuniform sampler2D inputImageTexture;\n\nvoid main()\n{\n    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n\n    gl_FragColor = base;\n}", true);
        this.geometry = new ShapeWarp();
    }

    /**
     * Only the base class resources are released; the smoothing maps keep their entries.
     */
    @Override
    public void release() {
        super.release();
    }

    /**
     * Sizes the sticker from half the texture size and shrinks it, keeping its aspect, only along
     * an axis where it would overflow the frame. It is then placed with its center at half its own
     * size, so the quad touches the x = 0 and y = 0 edges.
     */
    public void drawCoverFit(Texture texture, int frameWidth, int frameHeight, StickerEffectLayer layer) {
        // Starts from half of the texture size
        float outWidth = texture.getWidth() * 0.5f;
        float outHeight = texture.getHeight() * 0.5f;
        float mImageWHRatio = (outWidth * 1.0f) / outHeight;
        float frameW = (float) frameWidth;
        float frameH = (float) frameHeight;
        float mTexRatio = (1.0f * frameW) / frameH;
        // Both sides too large: the side that overflows more wins. Example: texture 2000x1000
        // gives 1000x500 and ratio 2; in an 800x600 frame (ratio 1.33) 2 > 1.33, so the size
        // becomes 800x400.
        if (outWidth >= frameW && outHeight >= frameH) {
            if (mImageWHRatio > mTexRatio) {
                outHeight = (int) (frameW / mImageWHRatio);
                outWidth = frameW;
            } else {
                outWidth = frameH * mImageWHRatio;
                outHeight = frameH;
            }
        } else if (outWidth >= frameW) {
            outHeight = frameW / mImageWHRatio;
            outWidth = frameW;
        } else if (outHeight >= frameH) {
            outWidth = frameH * mImageWHRatio;
            outHeight = frameH;
        }
        // With the 800x400 example above the center is (400, 200).
        PointF center = new PointF(outWidth / 2.0f, outHeight / 2.0f);
        drawQuad(texture, this.geometry.normalizedRect(center, outWidth, outHeight, frameW, frameH), true);
    }

    /**
     * Shorthand for drawWithProgram with flipH fixed to false; fullV passes through unchanged.
     */
    private void drawQuad(Texture texture, float[] vertices, boolean fullV) {
        drawWithProgram(texture, vertices, fullV, false);
    }

    /**
     * Vertices are set before the program is selected and the texture bound, and only then does
     * drawFrame run. Note that drawFrame takes flipH first and fullV second, the reverse of this
     * method's parameter order.
     */
    private void drawWithProgram(Texture texture, float[] vertices, boolean fullV, boolean flipH) {
        setVertexCoords(vertices);
        GLES20.glUseProgram(this.program);
        bindTexture("inputImageTexture", texture.getId(), 0);
        super.drawFrame(flipH, fullV);
    }

    /**
     * Returns atan2 of the vector from point pt2 to point pt1, in radians between -pi and pi.
     * Example: pt1 (0, 10) and pt2 (0, 0) give pi/2. An index outside the array yields the origin
     * for that point, which still produces an angle.
     */
    public float angleBetweenPoints(float[] points, int pt1Id, int pt2Id) {
        PointF gp1 = getLandmarkPoint(points, pt1Id);
        PointF gp2 = getLandmarkPoint(points, pt2Id);

        return (float)Math.atan2(gp1.y - gp2.y, gp1.x - gp2.x);
    }

    /**
     * Matrix works in degrees, so the radian angle is converted first. mapPoints rewrites the
     * given array in place, so the returned array is the same object that was passed in.
     */
    private float[] rotatePoints(float angle, float[] points, PointF pivot) {
        matrix.reset();
        matrix.postRotate((float)Math.toDegrees(angle), pivot.x, pivot.y);
        matrix.mapPoints(points);

        return points;
    }

    /**
     * Portrait frames use 27 percent of the frame height and others 33 percent, with width from
     * the texture aspect. The center x sits 0.7 widths in from frameW, leaving a 0.2-width gap.
     * Example: 1080x1920 frame, 2:1 texture gives height 518.4, width 1036.8 and center (354.24,
     * 1036.8).
     */
    public void drawRightLower(Texture texture, int frameW, int frameH, StickerEffectLayer layer) {
        float ratio = (float) texture.getWidth() / texture.getHeight();
        float scale = frameW < frameH ? 0.27f : 0.33f;
        float outHeight = frameH * scale;
        float outWidth = outHeight * ratio;
        PointF center = new PointF(frameW - outWidth * 0.7f, frameH * 0.54f);
        drawQuad(texture, this.geometry.normalizedRect(center, outWidth, outHeight, (float) frameW, (float) frameH), true);
    }

    /**
     * Same sizing rule as drawRightLower, but the center x is 0.8 widths from x = 0, leaving a
     * 0.3-width gap on that side; center y is at 64 percent of the frame height.
     */
    public void drawLeftBottom(Texture texture, int frameW, int frameH, StickerEffectLayer layer) {
        float ratio = (float) texture.getWidth() / texture.getHeight();
        float scale = frameW < frameH ? 0.27f : 0.33f;
        float outHeight = frameH * scale;
        float outWidth = outHeight * ratio;
        PointF center = new PointF(outWidth * 0.8f, frameH * 0.64f);
        drawQuad(texture, this.geometry.normalizedRect(center, outWidth, outHeight, (float) frameW, (float) frameH), true);
    }

    /**
     * Width is 82.8 percent of the frame and height follows the aspect. The center sits 1.5
     * heights from y = 0, so the near edge is one sticker height from that edge.
     */
    public void drawBottomTall(Texture texture, int frameW, int frameH, StickerEffectLayer layer) {
        float ratio = (float) texture.getWidth() / texture.getHeight();
        float outWidth = frameW * 0.828f;
        float outHeight = outWidth / ratio;
        PointF center = new PointF(frameW * 0.5f, outHeight * 1.5f);
        drawQuad(texture, this.geometry.normalizedRect(center, outWidth, outHeight, (float) frameW, (float) frameH), true);
    }

    /**
     * Width is 31.1 percent of the frame. The center sits 1.5 heights inside from y = frameH,
     * mirroring drawBottomTall's gap at the opposite edge.
     */
    public void drawBottomShort(Texture texture, int frameW, int frameH, StickerEffectLayer layer) {
        float ratio = (float) texture.getWidth() / texture.getHeight();
        float outWidth = frameW * 0.311f;
        float outHeight = outWidth / ratio;
        PointF center = new PointF(frameW * 0.5f, frameH - outHeight * 1.5f);
        drawQuad(texture, this.geometry.normalizedRect(center, outWidth, outHeight, (float) frameW, (float) frameH), true);
    }

    /**
     * Spans the full canvas width with height from the aspect, centered on the canvas; a tall
     * texture can give a height larger than the canvas, and it is not clamped.
     */
    public void drawSquareFit(Texture texture, int canvasW, int canvasH, StickerEffectLayer layer) {
        float mTexWHRatio = (float) texture.getWidth() / texture.getHeight();
        PointF mTexCenter = new PointF(((float) canvasW) / 2.0f, ((float) canvasH) / 2.0f);
        drawQuad(texture, this.geometry.normalizedRect(mTexCenter, (float) canvasW, ((float) canvasW) / mTexWHRatio, (float) canvasW, (float) canvasH), true);
    }

    /**
     * Starts at 60 percent of the frame width and falls back to full frame height if that would be
     * too tall. Example: 1000x1000 frame, 4:1 texture gives 600x150, half height 75, and center y
     * = 1000 - 75 - 135 = 790.
     */
    public void drawBottomBanner(Texture texture, int frameW, int frameH, StickerEffectLayer layer) {
        float mTexWHRatio = (float) texture.getWidth() / texture.getHeight();
        float outWidth = (float) frameW * 0.6f;
        float outHeight = outWidth / mTexWHRatio;
        if (outHeight > (float) frameH) {
            outWidth = (float) frameH * mTexWHRatio;
            outHeight = (float) frameH;
        }
        float halfHeight = outHeight / 2.0f;
        PointF center = new PointF(frameW / 2.0f, (((float) frameH) - halfHeight) - outHeight * 0.9f);
        // Keep the banner in the lower half of the frame
        if (center.y - halfHeight < frameH / 2.0f) {
            center.y = frameH / 2.0f + halfHeight;
        }
        drawQuad(texture, this.geometry.normalizedRect(center, outWidth, outHeight, (float) frameW, (float) frameH), true);
    }

    /**
     * Centered quad at 75 percent of the canvas width with height from the aspect; no clamp is
     * applied to the height.
     */
    public void drawCenterWide(Texture texture, int canvasW, int canvasH, StickerEffectLayer layer) {
        float ratio = (float) texture.getWidth() / texture.getHeight();
        float outWidth = canvasW * 0.75f;
        PointF center = new PointF(canvasW * 0.5f, canvasH * 0.5f);
        drawQuad(texture, this.geometry.normalizedRect(center, outWidth, outWidth / ratio, canvasW, canvasH), true);
    }

    public void drawByLandmarkType(Texture texture, int canvasW, int canvasH, StickerEffectLayer layer) {
        int landmarkType = layer.landmarkType;
        // Types 2 and 6 follow face landmarks, 3 and 5 follow body landmarks
        if (landmarkType == 2 || landmarkType == 6) {
            drawFaceStickers(texture, canvasW, canvasH, layer);
        } else if (landmarkType == 3 || landmarkType == 5) {
            drawBodyStickers(texture, canvasW, canvasH, layer);
        } else {
            drawRelativeRect(texture, canvasW, canvasH, layer);
        }
    }

    /**
     * Places the sticker inside a box given as fractions of the frame (left, top, right, bottom).
     * Fractions are measured from the top, so centerY is flipped before building a rotated quad.
     * Example: 1000x2000 frame, left 0.1, right 0.5, top 0.1, 2:1 texture, useWidth and useLeftTop
     * give 400x200 at center (300, 300), flipped to y = 1700.
     */
    private void drawRelativeRect(Texture texture, int frameW, int frameH, StickerEffectLayer layer) {
        float width = frameW;
        float left = layer.leftFactor * width;
        float height = frameH;
        float top = layer.topFactor * height;
        float right = layer.rightFactor * width;
        float bottom = layer.bottomFactor * height;
        float outWidth;
        float outHeight;
        float centerX;
        float centerY;
        // Width mode takes the box width and derives height from the aspect; the sticker hangs
        // from the top edge when useLeftTop is set, otherwise it rests on the bottom edge.
        if (layer.useWidth) {
            outWidth = right - left;
            outHeight = outWidth / ((float) texture.getWidth() / texture.getHeight());
            centerX = outWidth / 2.0f + left;
            if (!layer.useLeftTop) {
                centerY = bottom - outHeight / 2.0f;
            } else {
                centerY = outHeight / 2.0f + top;
            }
        } else {
            // Height mode takes the box height and derives width; it is anchored to the left edge
            // with useLeftTop and to the right edge otherwise, always hanging from the top.
            outHeight = bottom - top;
            outWidth = (float) texture.getWidth() / texture.getHeight() * outHeight;
            centerX = layer.useLeftTop ? outWidth / 2.0f + left : right - outWidth / 2.0f;
            centerY = outHeight / 2.0f + top;
        }
        // Stretch replaces both earlier modes with the exact box, so the texture aspect is
        // ignored.
        if (layer.stretch) {
            outWidth = right - left;
            outHeight = bottom - top;
            centerX = left + outWidth / 2.0f;
            centerY = top + outHeight / 2.0f;
        }
        // Centering flags override the computed center on that axis after sizing, so size still
        // comes from the box.
        if (layer.centerH) {
            centerX = width / 2.0f;
        }
        if (layer.centerV) {
            centerY = height / 2.0f;
        }
        // Skips drawing only when both sizes are zero or negative; one non-positive side alone
        // still draws.
        if (outWidth <= 0.0f && outHeight <= 0.0f) {
            return;
        }
        // buildRotatedQuad maps y = frameH to +1, so measuring y from the other edge keeps the
        // top-based fractions in place.
        PointF center = new PointF(centerX, height - centerY);
        // Offsets are fractions of the sticker's own size, not the frame; vertical offset is
        // subtracted because y has just been flipped.
        center.x += layer.offsetHFactor * outWidth;
        center.y -= layer.offsetVFactor * outHeight;
        // angleOffset is taken as degrees and negated before conversion to radians.
        drawQuad(texture, buildRotatedQuad(center, outWidth, outHeight, width, height, (float) Math.toRadians(-layer.angleOffset)), true);
    }

    /**
     * 90 percent of the frame width, with the center two sticker heights from y = 0, leaving a gap
     * of 1.5 heights on that side.
     */
    public void drawBottomDoubled(Texture texture, int frameW, int frameH, StickerEffectLayer layer) {
        float ratio = (float) texture.getWidth() / texture.getHeight();
        float outWidth = frameW * 0.9f;
        float outHeight = outWidth / ratio;
        PointF center = new PointF(frameW * 0.5f, outHeight * 2.0f);
        drawQuad(texture, this.geometry.normalizedRect(center, outWidth, outHeight, (float) frameW, (float) frameH), true);
    }

    /**
     * 40 percent of the frame width; the center sits one height from frameH, so the edge is half a
     * height inside that side.
     */
    public void drawBottomInset(Texture texture, int frameW, int frameH, StickerEffectLayer layer) {
        float ratio = (float) texture.getWidth() / texture.getHeight();
        float outWidth = frameW * 0.4f;
        float outHeight = outWidth / ratio;
        PointF center = new PointF(frameW * 0.5f, frameH - outHeight);
        drawQuad(texture, this.geometry.normalizedRect(center, outWidth, outHeight, (float) frameW, (float) frameH), true);
    }

    /**
     * 90 percent of the frame width. If that height exceeds the frame, height drops to 30 percent
     * of the frame and width follows; the center is 0.55 heights from y = 0, leaving a small
     * margin.
     */
    public void drawBottomStrip(Texture texture, int frameW, int frameH, StickerEffectLayer layer) {
        float ratio = (float) texture.getWidth() / texture.getHeight();
        float outWidth = frameW * 0.9f;
        float outHeight = outWidth / ratio;
        if (outHeight > frameH) {
            outHeight = frameH * 0.3f;
            outWidth = outHeight * ratio;
        }
        PointF center = new PointF(frameW * 0.5f, (outHeight * 0.5f) * 1.1f);
        drawQuad(texture, this.geometry.normalizedRect(center, outWidth, outHeight, (float) frameW, (float) frameH), true);
    }

    /**
     * Texture pixels are scaled by frameW / 1080, so at frameW 1080 the texture keeps its own
     * pixel size. Example: frameW 540 halves both sides and puts the center 85 pixels from frameH.
     */
    public void drawBottomAligned(Texture texture, int frameW, int frameH, StickerEffectLayer layer) {
        float scale = frameW / 1080.0f;
        float outWidth = texture.getWidth() * scale;
        float outHeight = texture.getHeight() * scale;
        PointF center = new PointF(frameW / 2.0f, frameH - (170.0f * scale));
        drawQuad(texture, this.geometry.normalizedRect(center, outWidth, outHeight, (float) frameW, (float) frameH), true);
    }

    /**
     * Draws two layers in order. The first texture covers the shape from unitSquare with fullV
     * false and flipH true. The second texture then goes into a fixed inner rectangle over it.
     */
    public void drawMaskedPair(Texture texture, Texture texture2, int outW, int outH, StickerEffectLayer layer) {
        ShapeWarp shapeWarp = this.geometry;
        drawWithProgram(texture, shapeWarp.unitSquare((float) outW, (float) outH, (float) texture.getWidth(), (float) texture.getHeight()), false, true);
        // The inner rectangle is centered horizontally at a fixed fraction of the output height,
        // with width and height at fixed fractions of the output size.
        PointF center2 = new PointF(((float) outW) * 0.5f, ((float) outH) * 0.44827586f);
        float[] maskQuad = this.geometry.normalizedRect(center2, 0.703f * ((float) outW), 0.70014995f * ((float) outH), (float) outW, (float) outH);
        // The inner rectangle passes through flipVertical before drawing.
        drawQuad(texture2, this.geometry.flipVertical(maskQuad), true);
    }

    /**
     * 70 percent of the frame width, capped at 30 percent of the frame height with width following
     * the aspect. It touches y = 0 and is drawn with fullV false and flipH true, unlike the
     * drawQuad path.
     */
    public void drawTopBand(Texture texture, int frameW, int frameH, StickerEffectLayer layer) {
        float ratio = (float) texture.getWidth() / texture.getHeight();
        float outWidth = frameW * 0.7f;
        float outHeight = outWidth / ratio;
        if (outHeight > frameH * 0.3f) {
            outHeight = frameH * 0.3f;
            outWidth = outHeight * ratio;
        }
        PointF center = new PointF(frameW * 0.5f, outHeight * 0.5f);
        drawWithProgram(texture, this.geometry.normalizedRect(center, outWidth, outHeight, (float) frameW, (float) frameH), false, true);
    }

    /**
     * Same sizing as drawTopBand but capped at 35 percent of the frame height and resting against
     * y = frameH; it is drawn with the same flags.
     */
    public void drawBottomBand(Texture texture, int frameW, int frameH, StickerEffectLayer layer) {
        float ratio = (float) texture.getWidth() / texture.getHeight();
        float outWidth = frameW * 0.7f;
        float outHeight = outWidth / ratio;
        if (outHeight > frameH * 0.35f) {
            outHeight = frameH * 0.35f;
            outWidth = outHeight * ratio;
        }
        PointF center = new PointF(frameW * 0.5f, frameH - outHeight * 0.5f);
        drawWithProgram(texture, this.geometry.normalizedRect(center, outWidth, outHeight, (float) frameW, (float) frameH), false, true);
    }

    /**
     * 83 percent of the frame width, placed with its edge 2 percent of the frame height from y =
     * 0; drawn with fullV false and flipH true.
     */
    public void drawTopLower(Texture texture, int frameW, int frameH, StickerEffectLayer layer) {
        float outWidth = frameW * 0.83f;
        float outHeight = outWidth / ((float) texture.getWidth() / texture.getHeight());
        PointF center = new PointF(frameW * 0.5f, (0.02f * frameH) + outHeight * 0.5f);
        drawWithProgram(texture, this.geometry.normalizedRect(center, outWidth, outHeight, (float) frameW, (float) frameH), false, true);
    }

    /**
     * 77 percent of the frame width, with its edge 1.4 percent of the frame height inside from y =
     * frameH; drawn with the same flags as drawTopLower.
     */
    public void drawBottomLower(Texture texture, int frameW, int frameH, StickerEffectLayer layer) {
        float outWidth = frameW * 0.77f;
        float outHeight = outWidth / ((float) texture.getWidth() / texture.getHeight());
        PointF center = new PointF(frameW * 0.5f, (frameH - (0.014f * frameH)) - outHeight * 0.5f);
        drawWithProgram(texture, this.geometry.normalizedRect(center, outWidth, outHeight, (float) frameW, (float) frameH), false, true);
    }

    /**
     * Frames wider than 3:4 get a short sticker at 7 percent of the frame height; narrower frames
     * get 72 percent of the frame width instead. Width or height then follows the texture aspect.
     */
    public void drawAboveAnchor(Texture texture, int frameW, int frameH, StickerEffectLayer layer) {
        float outWidth;
        float outHeight;
        float ratio = frameW * 1.0f / frameH;
        if (ratio > 0.75f) {
            outHeight = frameH * 0.07f;
            outWidth = outHeight * ((float) texture.getWidth() / texture.getHeight());
        } else {
            outWidth = frameW * 0.72f;
            outHeight = outWidth / ((float) texture.getWidth() / texture.getHeight());
        }
        // The sticker is stacked against a height measured by the clock renderer for this frame
        // size. Its center sits half its own height past that value, so its edge meets the
        // measured position.
        float anchorY = RendererFactory.getInstance().getClockRenderer().measureHeight(frameW, frameH, 102);
        PointF center = new PointF(frameW * 0.5f, anchorY + 0.5f * outHeight);
        drawWithProgram(texture, this.geometry.normalizedRect(center, outWidth, outHeight, (float) frameW, (float) frameH), false, true);
    }

    /**
     * The quad comes entirely from aspectFitQuad with the frame and texture sizes; no center or
     * size is computed here.
     */
    public void drawFullFrame(Texture texture, int frameW, int frameH, StickerEffectLayer layer) {
        int mTexWidth = texture.getWidth();
        int mTexHeight = texture.getHeight();
        float[] rect = this.geometry.aspectFitQuad(frameW, frameH, (float) mTexWidth, (float) mTexHeight);
        drawQuad(texture, rect, true);
    }

    /**
     * Scales the texture until it covers the whole canvas on both axes. A texture narrower than
     * the canvas matches the canvas width, otherwise it matches the height. Example: square
     * texture on 1000x2000 gives 2000x2000, center (500, 1000), overflowing left and right.
     */
    public void drawContainFit(Texture texture, int canvasW, int canvasH, StickerEffectLayer layer) {
        float ratio = (float) texture.getWidth() / texture.getHeight();
        float outWidth, outHeight;
        if (ratio < ((float) canvasW) / ((float) canvasH)) {
            outWidth = canvasW;
            outHeight = outWidth / ratio;
        } else {
            outHeight = canvasH;
            outWidth = outHeight * ratio;
        }
        PointF center = new PointF(canvasW / 2.0f, canvasH - outHeight / 2.0f);
        drawQuad(texture, this.geometry.normalizedRect(center, outWidth, outHeight, (float) canvasW, (float) canvasH), true);
    }

    /**
     * Fits the texture inside the frame by trying full width and falling back to full height when
     * that is too tall. It rests against y = frameH. Example: 1:2 texture in 1000x1000 gives
     * height 2000 > 1000, so 500x1000.
     */
    public void drawFitHeight(Texture texture, int frameW, int frameH, StickerEffectLayer layer) {
        float ratio = (float) texture.getWidth() / texture.getHeight();
        float outHeight = frameW / ratio;
        float outWidth;
        if (outHeight > frameH) {
            outHeight = frameH;
            outWidth = frameH * ratio;
        } else {
            outWidth = frameW;
        }
        PointF center = new PointF(frameW / 2.0f, frameH - outHeight / 2.0f);
        drawQuad(texture, this.geometry.normalizedRect(center, outWidth, outHeight, (float) frameW, (float) frameH), true);
    }

    /**
     * The face's quad size comes from the eased distance between two chosen landmarks and its
     * rotation from the eased angle between two others. Both are keyed by resDir plus the face
     * index, so each face is eased against its own previous frame.
     */
    private float[] computeFaceQuad(int faceIndex, float[] faceLmk, int frameW, int frameH, int mTexWidth, int mTexHeight, StickerEffectLayer params) {
        float smoothedDist, angle, smoothedAngle;

        // Face size from the distance between two landmarks
        PointF p1 = getLandmarkPoint(faceLmk, params.faceDisLeftIdx);
        PointF p2 = getLandmarkPoint(faceLmk, params.faceDisRightIdx);
        // Plain Euclidean distance in pixels; two out-of-range indices both give the origin and a
        // distance of zero.
        float faceDistance = (float)Math.sqrt(Math.pow(p2.x - p1.x, 2) + Math.pow(p2.y - p1.y, 2));

        smoothedDist = smoothDistance(params.resDir + faceIndex, faceDistance, frameW);

        // Smooth the angle variable for the current face ID
        angle = angleBetweenPoints(faceLmk, params.faceAngleRightIdx, params.faceAngleLeftIdx);
        smoothedAngle = smoothAngle(params.resDir + faceIndex, angle);

        // The face and body variants differ only in which index pairs they read; both finish in
        // computeCenteredQuad.
        return computeCenteredQuad(faceLmk, smoothedDist, smoothedAngle, frameW, frameH, mTexWidth, mTexHeight, params);
    }

    /**
     * Same steps as computeFaceQuad but using the layer's body index pairs, keyed by resDir plus
     * the body index.
     */
    private float[] computeBodyQuad(int bodyIndex, float[] bodyLmk, int frameW, int frameH, int mTexWidth, int mTexHeight, StickerEffectLayer params) {
        float smoothedDist, angle, smoothedAngle;

        // Body size from the distance between two landmarks
        PointF p1 = getLandmarkPoint(bodyLmk, params.bodyDisLeftIdx);
        PointF p2 = getLandmarkPoint(bodyLmk, params.bodyDisRightIdx);
        float faceDistance = (float)Math.sqrt(Math.pow(p2.x - p1.x, 2) + Math.pow(p2.y - p1.y, 2));

        smoothedDist = smoothDistance(params.resDir + bodyIndex, faceDistance, frameW);

        // Smooth the angle variable for the current body ID
        angle = angleBetweenPoints(bodyLmk, params.bodyAngleRightIdx, params.bodyAngleLeftIdx);
        smoothedAngle = smoothAngle(params.resDir + bodyIndex, angle);

        return computeCenteredQuad(bodyLmk, smoothedDist, smoothedAngle, frameW, frameH, mTexWidth, mTexHeight, params);
    }

    /**
     * Maps 0..1 coordinates to pixels and flips y, so y = 0 becomes frameH and y = 1 becomes 0;
     * used for body points.
     */
    private void denormalizeLandmarks(float[] faceLmk, int frameW, int frameH) {

        // Denormalize landmarks and convert it to pixel coords
        for(int j = 0; j < faceLmk.length / 2; ++j) {
            faceLmk[2 * j] = faceLmk[2 * j] * frameW;
            // The flip makes these points agree with buildRotatedQuad, where larger y maps toward
            // +1.
            faceLmk[2 * j + 1] = frameH - faceLmk[2 * j + 1] * frameH;
        }
    }

    /**
     * Maps -1..1 coordinates to pixels without flipping: -1 becomes 0, 0 the frame center, 1 the
     * full size; used for face points. Example: x = 0.5 on a 1000-wide frame gives 750.
     */
    private void toPixelCoords(float[] landmarks, int frameW, int frameH) {

        // Denormalize landmarks and convert it to pixel coords
        for(int j = 0; j < landmarks.length / 2; ++j) {
            landmarks[2 * j] = (frameW / 2.0f) + (landmarks[2 * j] * (frameW / 2.0f));
            landmarks[2 * j + 1] = (frameH / 2.0f) + (landmarks[2 * j + 1] * (frameH / 2.0f));
        }
    }

    /**
     * Points are stored as interleaved x,y pairs, so index n reads entries 2n and 2n+1. In a
     * 212-entry face array the last valid index is 105. Index 106 or any negative index falls back
     * to the origin.
     */
    private PointF getLandmarkPoint(float[] landmarks, int index) {
        if((index * 2) + 1 >= landmarks.length || index < 0) {
            // Out of range: return the origin
            return new PointF(0, 0);
        }

        return new PointF(landmarks[2 * index], landmarks[2 * index + 1]);
    }

    /**
     * outA is the eased landmark distance. Width is scaleFactor times that distance and height is
     * width divided by the texture aspect, despite the name ratio. Example: scaleFactor 2,
     * distance 100, 2:1 texture give 200x100.
     */
    private float[] computeCenteredQuad(float[] faceLmk, float outA, float angle, int frameW, int frameH, int mTexWidth, int mTexHeight, StickerEffectLayer params) {
        float scaledWidth = params.scaleFactor * outA;
        float mTexWHRatio = (float) mTexWidth / mTexHeight;
        float ratio = scaledWidth / mTexWHRatio;
        int[] centerIndexes = params.centerIndexes;
        float maxX = 0;
        float maxY = 0;
        // The center is the average of the listed landmark points; callers check the list is
        // non-empty, since the count is used as a divisor.
        for(int idx : centerIndexes) {
            PointF p = getLandmarkPoint(faceLmk, idx);
            maxX += p.x;
            maxY += p.y;
        }
        maxX /= params.centerIndexes.length;
        maxY /= params.centerIndexes.length;

        PointF center = new PointF(maxX, maxY);
        // Apply offset
        center.x += (params.offsetVFactor * ratio * Math.sin(-angle) + params.offsetHFactor * scaledWidth * Math.cos(-angle));
        center.y += (params.offsetVFactor * ratio * Math.cos(-angle) - params.offsetHFactor * scaledWidth * Math.sin(-angle));

        // Rotate bounding coordinates
        float[] rc = buildRotatedQuad(center, scaledWidth, ratio, (float) frameW, (float) frameH, (float)(angle + Math.toRadians(-params.angleOffset)));

        return rc;
    }

    /**
     * Needs faceLandmarks and a non-empty centerIndexes, otherwise nothing is drawn. faceLmk is
     * one 212-entry buffer reused and overwritten for every face.
     */
    private void drawFaceStickers(Texture texture, int frameW, int frameH, StickerEffectLayer params) {
        float[] faceLmk = new float[212];
        if(params.faceLandmarks == null)
            return;

        if(params.centerIndexes == null || params.centerIndexes.length <= 0)
            return;

        // Each face's 212 values are read from offset 1 + i*212 + (i+1)*4: one leading value is
        // skipped, then four extra values precede each face. Example: face 0 starts at 5 and face
        // 1 at 221.
        for(int i = 0; i < params.faceLandmarks.length / 212; ++i) {
            // Pick the landmark
            System.arraycopy(params.faceLandmarks, 1 + i * 212 + (i + 1) * 4, faceLmk, 0, 212);

            // Denormalize the landmarks
            toPixelCoords(faceLmk, frameW, frameH);

            // Compute new quad
            float[] rc = computeFaceQuad(i, faceLmk, frameW, frameH, texture.getWidth(), texture.getHeight(), params);

            // One quad is drawn per face, each with its own eased size and angle.
            drawQuad(texture, rc, true);
        }
    }

    /**
     * Body points are 34 values (17 x,y pairs) per body, packed without gaps after the leading
     * count, so body i starts at offset 1 + i*34. Points use 0..1 coordinates and are converted
     * with denormalizeLandmarks.
     */
    private void drawBodyStickers(Texture texture, int frameW, int frameH, StickerEffectLayer params) {
        float[] bodyLmk = new float[34];
        if(params.bodyLandmarks == null)
            return;

        if(params.centerIndexes == null || params.centerIndexes.length <= 0)
            return;

        // The first value holds the number of detected bodies
        for(int i = 0; i < params.bodyLandmarks[0]; ++i) {
            // Pick the landmark
            System.arraycopy(params.bodyLandmarks, 1 + i * 34, bodyLmk, 0, 34);

            // Denormalize the landmarks
            denormalizeLandmarks(bodyLmk, frameW, frameH);

            // Compute new quad
            float[] rc = computeBodyQuad(i, bodyLmk, frameW, frameH, texture.getWidth(), texture.getHeight(), params);

            // One quad is drawn per detected body.
            drawQuad(texture, rc, true);
        }
    }

    /**
     * rect and canvas share one coordinate space; rect is scaled by frameW / canvas.w to get the
     * width. Example: canvas.w 1500, rect.w 300, frame 1080 wide gives 216. Height follows the
     * aspect unless it exceeds 40 percent of the frame, in which case rect.h drives the size
     * instead.
     */
    public void drawPositionedRect(Texture texture, int frameW, int frameH, CustomFitPos pos) {
        float mTexWHRatio = texture.getWidth() * 1.0f / texture.getHeight();
        float width = frameW;
        CustomFitPos.CustomRect rect = pos.rect;
        CustomFitPos.CustomRect canvas = pos.canvas;
        float outWidth = rect.w * width / canvas.w;
        float outHeight = outWidth / mTexWHRatio;
        float height = frameH;
        if (outHeight > 0.4f * height) {
            outHeight = rect.h * height / canvas.h;
            outWidth = outHeight * mTexWHRatio;
        }
        PointF center = new PointF();
        // position[1] aligns horizontally, position[0] vertically
        int[] position = pos.position;
        // 0 puts the sticker's edge at rect.x, 1 centers it on the frame, 2 puts its far edge at
        // rect.x + rect.w; any other value leaves x at 0.
        int horizontalPos = position[1];
        if(horizontalPos == 0) {
            center.x = outWidth * 0.5f + rect.x * width / canvas.w;
        }
        else if(horizontalPos == 1) {
            center.x = width * 0.5f;
        }
        else if(horizontalPos == 2) {
            center.x = (rect.x + rect.w) * width / canvas.w - outWidth * 0.5f;
        }
        // The same three choices as the horizontal case, using rect.y and rect.h; any other value
        // leaves y at 0.
        int verticalPos = position[0];
        if(verticalPos == 0) {
            center.y = 0.5f * outHeight + rect.y * height / canvas.h;
        }
        else if(verticalPos == 1) {
            center.y = 0.5f * height;
        }
        else if(verticalPos == 2) {
            center.y = (rect.y + rect.h) * height / canvas.h - 0.5f * outHeight;
        }

        drawQuad(texture, this.geometry.normalizedRect(center, outWidth, outHeight, width, height), true);
    }

    /**
     * Uses exactly the sizing rules of drawCoverFit but places the sticker in the opposite corner,
     * touching x = frameW and y = frameH.
     */
    public void drawCornerFit(Texture texture, int canvasW, int canvasH, StickerEffectLayer layer) {
        // Starts from half of the texture size
        float outWidth = texture.getWidth() * 0.5f;
        float outHeight = texture.getHeight() * 0.5f;
        float mImageWHRatio = (outWidth * 1.0f) / outHeight;
        float frameW = (float) canvasW;
        float frameH = (float) canvasH;
        float canvasWHRatio = (1.0f * frameW) / frameH;
        if (outWidth >= frameW && outHeight >= frameH) {
            if (mImageWHRatio > canvasWHRatio) {
                outHeight = (int) (frameW / mImageWHRatio);
                outWidth = frameW;
            } else {
                outWidth = frameH * mImageWHRatio;
                outHeight = frameH;
            }
        } else if (outWidth >= frameW) {
            outHeight = frameW / mImageWHRatio;
            outWidth = frameW;
        } else if (outHeight >= frameH) {
            outWidth = frameH * mImageWHRatio;
            outHeight = frameH;
        }
        // Example: an 800x400 result in an 800x600 frame gives center (400, 400).
        PointF center = new PointF(frameW - (outWidth / 2.0f), frameH - (outHeight / 2.0f));
        drawQuad(texture, this.geometry.normalizedRect(center, outWidth, outHeight, frameW, frameH), true);
    }

    /**
     * Texture pixels are scaled by canvasH / 2208, keeping the aspect; at canvasH 1104 the sticker
     * is half the texture size. It sits in the corner touching x = canvasW and y = canvasH.
     */
    public void drawTopPiece(Texture texture, int canvasW, int canvasH, StickerEffectLayer layer) {
        float outHeight = (canvasH / 2208.0f) * texture.getHeight();
        float outWidth = (texture.getWidth() * outHeight) / texture.getHeight();
        PointF center = new PointF(canvasW - (outWidth / 2.0f), canvasH - (outHeight / 2.0f));
        drawQuad(texture, this.geometry.normalizedRect(center, outWidth, outHeight, (float) canvasW, (float) canvasH), true);
    }

    /**
     * Same scaling as drawTopPiece, touching x = 0, with its center half its height past the
     * canvas middle.
     */
    public void drawRightPiece(Texture texture, int canvasW, int canvasH, StickerEffectLayer layer) {
        float outHeight = (canvasH / 2208.0f) * texture.getHeight();
        float outWidth = (texture.getWidth() * outHeight) / texture.getHeight();
        PointF center = new PointF(outWidth / 2.0f, (canvasH / 2.0f) + (outHeight / 2.0f));
        drawQuad(texture, this.geometry.normalizedRect(center, outWidth, outHeight, (float) canvasW, (float) canvasH), true);
    }

    /**
     * Same scaling as drawTopPiece, in the corner touching x = 0 and y = canvasH.
     */
    public void drawLeftEdgePiece(Texture texture, int canvasW, int canvasH, StickerEffectLayer layer) {
        float outHeight = (canvasH / 2208.0f) * texture.getHeight();
        float outWidth = (texture.getWidth() * outHeight) / texture.getHeight();
        PointF center = new PointF(outWidth / 2.0f, canvasH - (outHeight / 2.0f));
        drawQuad(texture, this.geometry.normalizedRect(center, outWidth, outHeight, (float) canvasW, (float) canvasH), true);
    }

    /**
     * Portrait canvases use 25 percent of the height and others 36 percent. The center is 0.77
     * widths from x = 0 and 40 percent of the canvas height up.
     */
    public void drawLeftSide(Texture texture, int canvasW, int canvasH, StickerEffectLayer layer) {
        float ratio = (float) texture.getWidth() / texture.getHeight();
        float outHeight = canvasH * (canvasW < canvasH ? 0.25f : 0.36f);
        float outWidth = outHeight * ratio;
        PointF center = new PointF(outWidth * 0.77f, canvasH * 0.4f);
        drawQuad(texture, this.geometry.normalizedRect(center, outWidth, outHeight, (float) canvasW, (float) canvasH), true);
    }

    /**
     * Portrait canvases use 28 percent of the height and others 36 percent. The edge starts 10
     * percent of the canvas width from x = 0, vertically centered.
     */
    public void drawLeftInset(Texture texture, int canvasW, int canvasH, StickerEffectLayer layer) {
        float width = canvasW;
        float height = canvasH;
        float outHeight = height * (width / height < 1.0f ? 0.28f : 0.36f);
        float outWidth = texture.getWidth() * outHeight / texture.getHeight();
        PointF center = new PointF(0.1f * width + outWidth * 0.5f, 0.5f * height);
        drawQuad(texture, this.geometry.normalizedRect(center, outWidth, outHeight, width, height), true);
    }

    /**
     * The quad is exactly the canvas size at its center, so the texture aspect is ignored.
     */
    public void drawCenterFull(Texture texture, int canvasW, int canvasH, StickerEffectLayer layer) {
        PointF center = new PointF(canvasW * 0.5f, canvasH * 0.5f);
        drawQuad(texture, this.geometry.normalizedRect(center, canvasW, canvasH, canvasW, canvasH), true);
    }

    /**
     * 80 percent of the canvas width; the center is 0.64 heights in from y = canvasH, so the edge
     * sits 0.14 heights inside.
     */
    public void drawTopCenterLarge(Texture texture, int canvasW, int canvasH, StickerEffectLayer layer) {
        float ratio = (float) texture.getWidth() / texture.getHeight();
        float outWidth = canvasW * 0.8f;
        float outHeight = outWidth / ratio;
        PointF center = new PointF(canvasW * 0.5f, canvasH - 0.64f * outHeight);
        drawQuad(texture, this.geometry.normalizedRect(center, outWidth, outHeight, (float) canvasW, (float) canvasH), true);
    }

    /**
     * Width is the fraction 647/1500 of the canvas width, capped so height stays within 115/2200
     * of the canvas height. Offsets use the same 1500 by 2200 fractions, placing the edge at
     * 62/1500 across and 1522/2200 up.
     */
    public void drawLeftMid(Texture texture, int canvasW, int canvasH) {
        float ratio = (float) texture.getWidth() / texture.getHeight();
        float outWidth = canvasW * 647 / 1500f;
        float outHeight = outWidth / ratio;
        float maxHeight = canvasH * 115 / 2200f;
        if (outHeight > maxHeight) {
            outWidth = maxHeight * ratio;
            outHeight = maxHeight;
        }
        PointF center = new PointF(0.5f * outWidth + canvasW * 62 / 1500f, 0.5f * outHeight + canvasH * 1522 / 2200f);
        drawQuad(texture, geometry.normalizedRect(center, outWidth, outHeight, canvasW, canvasH), true);
    }

    /**
     * Same cap-and-offset pattern as drawLeftMid. The edge is 155/1500 of the canvas width in from
     * x = canvasW, and 320/2200 of the height from y = 0.
     */
    public void drawUpperRightOffset(Texture texture, int canvasW, int canvasH) {
        float ratio = (float) texture.getWidth() / texture.getHeight();
        float outWidth = canvasW * 540 / 1500f;
        float outHeight = outWidth / ratio;
        float maxHeight = canvasH * 94 / 2200f;
        if (outHeight > maxHeight) {
            outWidth = maxHeight * ratio;
            outHeight = maxHeight;
        }
        PointF center = new PointF(canvasW - (outWidth * 0.5f) - 155.0f * canvasW / 1500f, 0.5f * outHeight + canvasH * 320 / 2200f);
        drawQuad(texture, geometry.normalizedRect(center, outWidth, outHeight, canvasW, canvasH), true);
    }

    /**
     * Same pattern as drawLeftMid with width 549/1500 and cap 237/2200. The edge sits at 73/1500
     * across and 1661/2200 up.
     */
    public void drawLowerLeftOffset(Texture texture, int canvasW, int canvasH) {
        float ratio = (float) texture.getWidth() / texture.getHeight();
        float outWidth = canvasW * 549 / 1500f;
        float outHeight = outWidth / ratio;
        float maxHeight = canvasH * 237 / 2200f;
        if (outHeight > maxHeight) {
            outWidth = maxHeight * ratio;
            outHeight = maxHeight;
        }
        PointF center = new PointF(0.5f * outWidth + canvasW * 73 / 1500f, 0.5f * outHeight + canvasH * 1661 / 2200f);
        drawQuad(texture, geometry.normalizedRect(center, outWidth, outHeight, canvasW, canvasH), true);
    }

    /**
     * Height is 90 percent of the canvas and width follows the aspect, although the variable is
     * named HW. It is vertically centered, touching x = 0 before the nudge.
     */
    public void drawLeftOffset(Texture texture, int canvasW, int canvasH, StickerEffectLayer layer) {
        int mTexWidth = texture.getWidth();
        int mTexHeight = texture.getHeight();
        float mTexHWRatio = ((float) mTexWidth) / mTexHeight;
        float outHeight = canvasH * 0.9f;
        float outWidth = outHeight * mTexHWRatio;
        PointF center = new PointF(outWidth / 2.0f, canvasH / 2.0f);
        // Moves the sticker 5 percent of its own width away from the x = 0 edge.
        center.x += 0.05f * outWidth;
        drawQuad(texture, geometry.normalizedRect(center, outWidth, outHeight, canvasW, canvasH), true);
    }

    /**
     * Portrait canvases use 90 percent of the height, others the full height. The width keeps the
     * texture aspect, and the sticker touches x = canvasW, vertically centered.
     */
    public void drawRightRatio(Texture texture, int canvasW, int canvasH, StickerEffectLayer layer) {
        float outHeight, outWidth;
        float frameWHRatio = canvasW * 1.0f / canvasH;
        if(frameWHRatio < 1.0f)
            outHeight = canvasH * 0.9f;
        else
            outHeight = canvasH;

        // Example: 500x1000 texture with outHeight 900 gives width 450.
        outWidth = texture.getWidth() * outHeight / texture.getHeight();
        PointF center = new PointF(canvasW - (outWidth * 0.5f), canvasH * 0.5f);
        drawQuad(texture, geometry.normalizedRect(center, outWidth, outHeight, canvasW, canvasH), true);
    }

    /**
     * Mirror of drawRightRatio with the same sizing, touching x = 0 instead.
     */
    public void drawLeftRatio(Texture texture, int canvasW, int canvasH, StickerEffectLayer layer) {
        float outHeight, outWidth;
        float frameWHRatio = (canvasW * 1.0f) / ((float) canvasH);
        if (frameWHRatio < 1.0f) {
            outHeight = canvasH * 0.9f;
        } else {
            outHeight = (float) canvasH;
        }
        outWidth = texture.getWidth() * outHeight / texture.getHeight();
        PointF p2 = new PointF(outWidth * 0.5f, ((float) canvasH) * 0.5f);
        drawQuad(texture, this.geometry.normalizedRect(p2, outWidth, outHeight, (float) canvasW, (float) canvasH), true);
    }

    /**
     * Fits the texture inside the canvas: a texture narrower than the canvas takes full height,
     * otherwise full width.
     */
    public void drawOffsetFit(Texture texture, int canvasW, int canvasH, float offsetX, float offsetY, StickerEffectLayer layer) {
        float outHeight, outWidth;
        float mTexWHRatio = ((float) texture.getWidth()) / ((float) texture.getHeight());
        float frameWHRatio = (canvasW * 1.0f) / ((float) canvasH);
        if(mTexWHRatio < frameWHRatio) {
            outWidth = mTexWHRatio * canvasH;
            outHeight = canvasH;
        }
        else {
            outHeight = canvasW / mTexWHRatio;
            outWidth = canvasW;
        }
        PointF center = new PointF(0.0f, 0.0f);
        // offsetX and offsetY are fractions of the canvas size measured from the origin. Example:
        // 0.5 and 0.5 on 1000x2000 give center (500, 1000).
        center.offset(offsetX * canvasW, offsetY * canvasH);

        drawQuad(texture, geometry.normalizedRect(center, outWidth, outHeight, canvasW, canvasH), true);
    }

    /**
     * Fits inside the canvas by width first, falling back to full height when the width-fit would
     * be too tall.
     */
    public void drawFitCenter(Texture texture, int canvasW, int canvasH, StickerEffectLayer layer) {
        float mTexWHRatio = ((float) texture.getWidth()) / ((float) texture.getHeight());
        float outHeight, outWidth;
        outHeight = canvasW / mTexWHRatio;
        if(outHeight > canvasH) {
            outWidth = mTexWHRatio * canvasH;
            outHeight = canvasH;
        }
        else
            outWidth = canvasW;
        // Centered horizontally, with its edge touching y = 0.
        PointF center = new PointF(canvasW / 2.0f, outHeight / 2.0f);
        drawQuad(texture, geometry.normalizedRect(center, outWidth, outHeight, canvasW, canvasH), true);
    }

    /**
     * Same cap-and-offset pattern as drawLeftMid with width 478/1500 and cap 121/2200. The edge
     * sits at 418/1500 across and 1679/2200 up.
     */
    public void drawTopRightOffset(Texture texture, int canvasW, int canvasH) {
        float ratio = (float) texture.getWidth() / texture.getHeight();
        float outWidth = 478.0f * canvasW / 1500f;
        float outHeight = outWidth / ratio;
        float maxHeight = 121.0f * canvasH / 2200f;
        if (outHeight > maxHeight) {
            outWidth = maxHeight * ratio;
            outHeight = maxHeight;
        }
        PointF center = new PointF(0.5f * outWidth + canvasW * 418 / 1500f, 0.5f * outHeight + canvasH * 1679 / 2200f);
        drawQuad(texture, geometry.normalizedRect(center, outWidth, outHeight, canvasW, canvasH), true);
    }

    /**
     * Width 628/1500 capped at height 303/2200. It is inset by 74/1500 of the width and 74/2200 of
     * the height from the x = canvasW, y = canvasH corner.
     */
    public void drawTopLeftOffset(Texture texture, int canvasW, int canvasH) {
        float ratio = (float) texture.getWidth() / texture.getHeight();
        float outWidth = 628.0f * canvasW / 1500f;
        float outHeight = outWidth / ratio;
        float maxHeight = 303.0f * canvasH / 2200f;
        if (outHeight > maxHeight) {
            outWidth = maxHeight * ratio;
            outHeight = maxHeight;
        }
        PointF center = new PointF(canvasW - (outWidth * 0.5f) - canvasW * 74 / 1500f, canvasH - (outHeight * 0.5f) - canvasH * 74 / 2200f);
        drawQuad(texture, geometry.normalizedRect(center, outWidth, outHeight, canvasW, canvasH), true);
    }

    /**
     * Width 675/1500 capped at height 226/2200. It is inset by 50/1500 and 50/2200 from the same
     * corner as drawTopLeftOffset.
     */
    public void drawBottomRightOffset(Texture texture, int canvasW, int canvasH) {
        float ratio = (float) texture.getWidth() / texture.getHeight();
        float outWidth = canvasW * 675 / 1500f;
        float outHeight = outWidth / ratio;
        float maxHeight = canvasH * 226 / 2200f;
        if (outHeight > maxHeight) {
            outWidth = maxHeight * ratio;
            outHeight = maxHeight;
        }
        PointF center = new PointF(canvasW - (outWidth * 0.5f) - canvasW * 50 / 1500f, canvasH - (outHeight * 0.5f) - canvasH * 50 / 2200f);
        drawQuad(texture, geometry.normalizedRect(center, outWidth, outHeight, canvasW, canvasH), true);
    }

    /**
     * Width is 1611/1500 of the canvas, so the sticker is wider than the canvas and, touching x =
     * 0, overflows the other side. Height follows the aspect, with the edge 282/2200 of the height
     * from y = 0; no cap applies.
     */
    public void drawRightSide(Texture texture, int canvasW, int canvasH) {
        float ratio = (float) texture.getWidth() / texture.getHeight();
        float outWidth = canvasW * 1611 / 1500f;
        float outHeight = outWidth / ratio;
        PointF center = new PointF(outWidth * 0.5f, outHeight * 0.5f + canvasH * 282 / 2200f);
        drawQuad(texture, geometry.normalizedRect(center, outWidth, outHeight, canvasW, canvasH), true);
    }

    /**
     * 95 percent of the canvas width, with the center 0.82 heights from y = 0, leaving a
     * 0.32-height gap.
     */
    public void drawBottomWide(Texture texture, int canvasW, int canvasH, StickerEffectLayer layer) {
        float ratio = (float) texture.getWidth() / texture.getHeight();
        float outWidth = canvasW * 0.95f;
        float outHeight = outWidth / ratio;
        PointF center = new PointF(canvasW * 0.5f, 0.82f * outHeight);
        drawQuad(texture, this.geometry.normalizedRect(center, outWidth, outHeight, (float) canvasW, (float) canvasH), true);
    }

    /**
     * Landscape canvases use half the width and others 65 percent. Height follows the texture
     * aspect.
     */
    public void drawBottomOffset(Texture texture, int canvasW, int canvasH, StickerEffectLayer layer) {
        float outWidth;
        float ratio = canvasW * 1.0f / canvasH;
        if(ratio > 1.0f)
            outWidth = canvasW * 0.5f;
        else
            outWidth = canvasW * 0.65f;

        float outHeight = outWidth / ((float)texture.getWidth() / texture.getHeight());
        // The sticker's edge sits a fixed fraction of the canvas height inside from y = canvasH.
        PointF center = new PointF(canvasW * 0.5f, (canvasH - (canvasH * 0.072916664f)) - (outHeight * 0.5f));
        drawQuad(texture, geometry.normalizedRect(center, outWidth, outHeight, canvasW, canvasH), true);
    }

    /**
     * Mirror of drawLeftOffset: 90 percent height, touching x = canvasW, then moved 5 percent of
     * its width back toward the middle.
     */
    public void drawRightOffset(Texture texture, int canvasW, int canvasH, StickerEffectLayer layer) {
        int mTexWidth = texture.getWidth();
        int mTexHeight = texture.getHeight();
        float mTexHWRatio = ((float) mTexWidth) / mTexHeight;
        float outHeight = canvasH * 0.9f;
        float outWidth = outHeight * mTexHWRatio;
        PointF center = new PointF((float) (canvasW - (outWidth / 2.0f)), canvasH / 2.0f);
        center.x -= 0.05f * outWidth;
        drawQuad(texture, geometry.normalizedRect(center, outWidth, outHeight, canvasW, canvasH), true);
    }

    /**
     * Height starts at a fixed fraction of the canvas height, with width from the aspect.
     */
    public void drawBottomStretched(Texture texture, int canvasW, int canvasH, StickerEffectLayer layer) {
        int mTexWidth = texture.getWidth();
        int mTexHeight = texture.getHeight();
        float outHeight = canvasH * 0.29030797f;
        float outWidth = mTexWidth * outHeight / mTexHeight;
        // If the width would reach 90 percent of the canvas, width is pinned there and height
        // recomputed; the sticker rests against y = canvasH, centered horizontally.
        if (outWidth >= canvasW * 0.9f) {
            outHeight = (canvasW * 0.9f) / (((float) texture.getWidth()) / texture.getHeight());
            outWidth = canvasW * 0.9f;
        }
        PointF center = new PointF(canvasW / 2.0f, canvasH - (outHeight / 2.0f));
        drawQuad(texture, geometry.normalizedRect(center, outWidth, outHeight, canvasW, canvasH), true);
    }

    /**
     * 65 percent of the canvas width, centered at a quarter of the canvas height; no clamp is
     * applied.
     */
    public void drawTopMiddle(Texture texture, int canvasW, int canvasH, StickerEffectLayer layer) {
        float mTexWidth = texture.getWidth();
        float mTexHeight = texture.getHeight();
        float mTexWHRatio = mTexWidth / mTexHeight;
        float outWidth = canvasW * 0.65f;
        float outHeight = outWidth / (mTexWHRatio);
        PointF center = new PointF(canvasW * 0.5f, canvasH * 0.25f);
        drawQuad(texture, geometry.normalizedRect(center, outWidth, outHeight, canvasW, canvasH), true);
    }

    /**
     * Builds an axis-aligned box from center and size, rotates it about its own center, then maps
     * pixels to -1..1 using half the frame size. The result is 8 values for the corners in the
     * order (left,low), (right,low), (right,high), (left,high).
     */
    public float[] buildRotatedQuad(PointF center, float width, float height, float frameW, float frameH, float angle) {
        float[] pts = new float[4];
        pts[0] = center.x - width / 2.0f;
        pts[1] = center.y - height / 2.0f;
        pts[2] = center.x + width / 2.0f;
        pts[3] = center.y + height / 2.0f;
        // The frame center is subtracted first, so the later division by half the frame maps
        // 0..frameW to -1..1. Example: center (540, 960), 200x100 on 1080x1920 gives x -100..100
        // and y -50..50.
        float neg_cx = (pts[0] * 1.0f) - frameW / 2.0f;
        float pos_cx = (pts[2] * 1.0f) - frameW / 2.0f;
        float neg_cy = (pts[1] * 1.0f) - frameH / 2.0f;
        float pos_cy = (pts[3] * 1.0f) - frameH / 2.0f;
        float[] fpts = new float[]{
                neg_cx, neg_cy,
                pos_cx, neg_cy,
                pos_cx, pos_cy,
                neg_cx, pos_cy
        };

        // The pivot is the box center, so rotation does not move the box. The angle is in radians
        // and rotatePoints converts it.
        float[] rc = rotatePoints(angle, fpts, new PointF((neg_cx + pos_cx) / 2.0f,
                (pos_cy + neg_cy) / 2.0f));
        // Even entries are x and odd are y. Continuing the example at angle 0, x becomes about
        // ±0.185 and y about ±0.052.
        for(int i = 0; i < 8; ++i) {
            if(i % 2 == 0) {
                rc[i] /= frameW / 2.0f;
            }
            else {
                rc[i] /= frameH / 2.0f;
            }
        }

        return rc;
    }

    /**
     * Keeps the first distance seen for a key as is. A large jump (more than 5 percent of frameW
     * or more than 10 percent of the previous value) is taken at once. Small changes move only a
     * fifth of the way. Example: previous 100, frameW 1080: new 105 gives 101, while new 115 (over
     * 10) gives 115.
     */
    private float smoothDistance(String resDir, float faceDistance, int frameW) {
        float smoothedDist;
        float prevDistance = smoothedDistances.containsKey(resDir) ? (Float) smoothedDistances.get(resDir) : -1.0f;
        // -1 marks "no entry"; any stored distance is zero or more, so a negative value can only
        // come from a missing key.
        if(prevDistance < 0) {
            // No previous value, store the current one
            smoothedDistances.put(resDir, faceDistance);
            smoothedDist = faceDistance;
        }
        else if(Math.abs(faceDistance - prevDistance) > ((float)frameW * 0.05f) ||
                Math.abs(faceDistance - prevDistance) > (prevDistance * 0.1f)) {
            // Too much of a deviation, take the new value as is
            smoothedDistances.put(resDir, faceDistance);
            smoothedDist = faceDistance;
        }
        else {
            // Else, interpolate towards the new value
            smoothedDist = prevDistance + (faceDistance - prevDistance) * 0.2f;
            // The eased value, not the raw one, is stored, so easing continues from it on the next
            // call.
            smoothedDistances.put(resDir, smoothedDist);
        }
        return smoothedDist;
    }

    /**
     * Same scheme as smoothDistance for angles in radians, with a fixed absolute threshold and a
     * halfway step. Example: previous 0.10 and new 0.11 differ by 0.01, under the threshold,
     * giving 0.105.
     */
    private float smoothAngle(String resDir, float angle) {
        float smoothedAngle;
        Float prevAngle;

        prevAngle = smoothedAngles.containsKey(resDir) ? (Float) smoothedAngles.get(resDir) : null;
        // null means the key has no entry; the raw angle is stored and returned unchanged.
        if (prevAngle == null) {
            smoothedAngles.put(resDir, angle);
            smoothedAngle = angle;
        }
        else if (Math.abs(angle - prevAngle) > 0.023271056693257727) {
            smoothedAngles.put(resDir, angle);
            smoothedAngle = angle;
        }
        else {
            // Moves halfway toward the new angle and stores the result as the new previous value.
            smoothedAngle = prevAngle + (angle - prevAngle) * 0.5f;
            prevAngle = smoothedAngle;
            smoothedAngles.put(resDir, prevAngle);
        }
        return smoothedAngle;
    }

    /**
     * Same as drawFaceLandmarks with fullV set to true.
     */
    public void drawFaceLandmarksDefault(Texture texture, String resDir, int frameW, int frameH, StickerEffectLayer layer) {
        drawFaceLandmarks(texture, resDir, frameW, frameH, layer, true);
    }

    /**
     * Uses the same per-face layout and conversion as drawFaceStickers, but the quad comes from
     * ShapeWarp.computeQuad with the given resDir instead of the easing in this class. Only
     * faceLandmarks is checked; centerIndexes is not used here.
     */
    public void drawFaceLandmarks(Texture texture, String resDir, int frameW, int frameH, StickerEffectLayer layer, boolean fullV) {
        float[] faceLmk = new float[212];
        if(layer.faceLandmarks == null)
            return;

        // Offsets match drawFaceStickers: one leading value is skipped, and four extra values
        // precede each 212-value face.
        for(int i = 0; i < layer.faceLandmarks.length / 212; ++i) {
            // Pick the landmark
            System.arraycopy(layer.faceLandmarks, 1 + i * 212 + (i + 1) * 4, faceLmk, 0, 212);

            // Denormalize the landmarks
            toPixelCoords(faceLmk, frameW, frameH);

            // Compute new quad
            float[] rc = geometry.computeQuad(resDir, i, faceLmk, frameW, frameH, texture.getWidth(),
                    texture.getHeight());

            // fullV is passed through from the caller rather than fixed.
            drawQuad(texture, rc, fullV);
        }
    }

    /**
     * Width is the smaller of the canvas width and the width at half the canvas height, so the
     * height never exceeds half the canvas. Example: 1000x2000 canvas, 2:1 texture give min(1000,
     * 2000) = 1000 and height 500. It touches y = 0, centered horizontally.
     */
    public void drawCenterBottomPiece(Texture texture, int canvasW, int canvasH, StickerEffectLayer layer) {
        float ratio = (float) texture.getWidth() / texture.getHeight();
        float outWidth = Math.min((float) canvasW, canvasH * 0.5f * ratio);
        float outHeight = outWidth / ((float) texture.getWidth() / texture.getHeight());
        PointF center = new PointF(canvasW / 2.0f, outHeight / 2.0f);
        drawQuad(texture, this.geometry.normalizedRect(center, outWidth, outHeight, (float) canvasW, (float) canvasH), true);
    }

    /**
     * Same sizing as drawCenterBottomPiece, but its edge sits on the canvas middle line. Example:
     * 1000x2000 with height 500 puts the center at y = 750.
     */
    public void drawCenterUpperPiece(Texture texture, int canvasW, int canvasH, StickerEffectLayer layer) {
        float ratio = (float) texture.getWidth() / texture.getHeight();
        float outWidth = Math.min((float) canvasW, canvasH * 0.5f * ratio);
        float outHeight = outWidth / ((float) texture.getWidth() / texture.getHeight());
        PointF center = new PointF(canvasW / 2.0f, canvasH / 2.0f - outHeight / 2.0f);
        drawQuad(texture, this.geometry.normalizedRect(center, outWidth, outHeight, (float) canvasW, (float) canvasH), true);
    }

    /**
     * Width is the smaller of the canvas width and the width at 70 percent of the canvas height,
     * so height is at most 0.7 of the canvas. It rests against y = canvasH, centered horizontally.
     */
    public void drawBottomFitted(Texture texture, int canvasW, int canvasH, StickerEffectLayer layer) {
        float height = canvasH;
        float maxWidth = 0.7f * height * texture.getWidth() / texture.getHeight();
        float width = canvasW;
        float outWidth = Math.min(width, maxWidth);
        float outHeight = outWidth / ((float) texture.getWidth() / texture.getHeight());
        PointF center = new PointF(width / 2.0f, height - outHeight / 2.0f);
        drawQuad(texture, this.geometry.normalizedRect(center, outWidth, outHeight, width, height), true);
    }

    /**
     * The quad comes entirely from unitSquare with the canvas and texture sizes, as for the first
     * layer of drawMaskedPair, but drawn without the horizontal flip.
     */
    public void drawFullCanvas(Texture texture, int canvasW, int canvasH, StickerEffectLayer layer) {
        float[] quad = this.geometry.unitSquare((float) canvasW, (float) canvasH, (float) texture.getWidth(), (float) texture.getHeight());
        drawQuad(texture, quad, true);
    }

}
