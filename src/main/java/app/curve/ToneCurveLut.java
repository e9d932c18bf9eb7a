/*
 * Turns a CurveSet into a 256x1 RGBA lookup texture. update ignores a null or identity set and
 * clears dirty, and it skips the work when the set matches the one last uploaded. Otherwise it
 * converts the master, red, green and blue lookup tables into integer offsets from the identity
 * and uploads their sum. The texture is created on the first upload and updated in place
 * afterwards.
 */
package app.curve;

import android.graphics.PointF;
import android.opengl.GLES20;

import app.curve2.CurveMath;

import app.curve3.CurveSet;

import app.gl4.Texture;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ToneCurveLut {

    /**
     * Deltas of CurveMath.createIdentityCurve(), used in place of any channel the set leaves null.
     */
    private final List linearDeltas;
    private boolean dirty;
    private List blueDeltas;
    private List greenDeltas;
    private CurveSet lastSource;
    private List masterDeltas;
    private Texture lutTexture;
    private List redDeltas;

    public ToneCurveLut() {
        this.linearDeltas = toDeltas(CurveMath.createIdentityCurve());
    }

    private List toDeltas(List curve) {
        ArrayList deltas = new ArrayList(256);
        for (int i = 0; i < 256; i++) {
            PointF pointF = (PointF) curve.get(i);
            // Takes y minus x, scales it by 256 and truncates it, so a point 0.1 above x gives 25;
            // each curve must hold at least 256 points.
            deltas.add(Integer.valueOf((int) ((pointF.y - pointF.x) * 256.0f)));
        }
        return deltas;
    }

    private void setCurves(List master, List red, List green, List blue) {
        this.masterDeltas = master == null ? this.linearDeltas : toDeltas(master);
        this.redDeltas = red == null ? this.linearDeltas : toDeltas(red);
        this.greenDeltas = green == null ? this.linearDeltas : toDeltas(green);
        this.blueDeltas = blue == null ? this.linearDeltas : toDeltas(blue);
        uploadLut();
    }

    // Combines the master curve with each channel curve into a 256x1 RGBA lookup texture
    private void uploadLut() {
        byte[] pixels = new byte[1024];
        for (int i = 0; i < 256; i++) {
            int offset = i * 4;
            // Each channel adds its own offset and the master offset to the level and clamps to
            // 0..255; master 25 and red 0 at level 100 give red 125.
            pixels[offset] = (byte) (Math.min(Math.max(((Integer) this.redDeltas.get(i)).intValue() + i + ((Integer) this.masterDeltas.get(i)).intValue(), 0), 255) & 255);
            pixels[offset + 1] = (byte) (Math.min(Math.max(((Integer) this.greenDeltas.get(i)).intValue() + i + ((Integer) this.masterDeltas.get(i)).intValue(), 0), 255) & 255);
            pixels[offset + 2] = (byte) (Math.min(Math.max(((Integer) this.blueDeltas.get(i)).intValue() + i + ((Integer) this.masterDeltas.get(i)).intValue(), 0), 255) & 255);
            pixels[offset + 3] = -1;
        }
        if (this.lutTexture == null) {
            this.lutTexture = new Texture(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256, 1, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        }
        this.lutTexture.bind();
        GLES20.glTexSubImage2D(this.lutTexture.getTarget(), this.lutTexture.getLevel(), 0, 0, 256, 1, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(pixels));
    }

    /**
     * Null until the first update with a non-identity set.
     */
    public Texture getLutTexture() {
        return this.lutTexture;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void update(CurveSet curveSet) {
        // A null or identity set only clears dirty; the last texture is kept.
        if (curveSet == null || curveSet.isIdentity()) {
            this.dirty = false;
            return;
        }
        this.dirty = true;
        if (curveSet.isSameAs(this.lastSource)) {
            return;
        }
        // The stored copy is what the next isSameAs call compares against.
        this.lastSource = curveSet.copy();
        setCurves(curveSet.getRgb() != null ? curveSet.getRgb().getLookupTable() : null, curveSet.getRed() != null ? curveSet.getRed().getLookupTable() : null, curveSet.getGreen() != null ? curveSet.getGreen().getLookupTable() : null, curveSet.getBlue() != null ? curveSet.getBlue().getLookupTable() : null);
    }
}
