/*
 * Applies a body-smoothing pass to each frame when it is switched on and the body-smooth segment
 * active at currentTime has a non-zero intensity. applyEffect looks up that segment and calls
 * buildMask, which takes a mask image either from a file path in the mask entry or from the
 * frame's own pixels. buildMask then draws that image into a pooled texture sized to the view's
 * aspect ratio. The mask and the frame go to FrameRenderer, which blends them with a scaled
 * intensity. setBodySmoothEnabled(true) must run before an enabled frame is rendered, because it
 * creates the helpers, including blendHelper, that applyEffect uses.
 */
package app.redact2;

import app.gl.ShowFilter2;
import app.gl4.Texture;
import app.gl6.GlUtil;

import app.teldetec.ColorColorMaskFilter;
import app.teldetec.MaskBlendFilter;
import facedata.TextRange;
import app.render3.FrameRenderer;
import app.util6.GeometryUtils;
import preview.BaseDrawer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.info.BodySmoothRedactInfo;
import com.welnolix.video.redact.segments.RedactSegmentWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 身体磨皮
 */
public class BodySmoothFilter extends BaseLandmarkFilter {

    private ColorColorMaskFilter bodySmoothRenderer;
    private MaskBlendFilter bodyBlurRenderer;
    private FrameRenderer blendHelper;
    private ShowFilter2 maskTool;

    /**
     * Reused on every frame: bodySegments.getRedactInfo fills it for currentTime and only element
     * 0 is read.
     */
    private final List redactInfos;
    private final RedactSegmentWrapper bodySegments;
    private boolean enabled = false;

    /**
     * Starts at -1 and is then passed back into GlUtil.updateTexture, so each mask upload goes
     * through the same texture id.
     */
    private int textureId = -1;

    public BodySmoothFilter(BaseDrawer baseDrawer) {
        super(baseDrawer);
        redactInfos = new ArrayList(1);
        bodySegments = RedactSegmentPool.getInstance().getBodySmoothSegments();
    }

    private void initRenderers() {
        if (bodySmoothRenderer == null) {
            bodySmoothRenderer = new ColorColorMaskFilter();
        }
        if (bodyBlurRenderer == null) {
            bodyBlurRenderer = new MaskBlendFilter();
        }

        if (blendHelper == null) {
            blendHelper = new FrameRenderer();
        }

        if(maskTool ==null){
            maskTool = new ShowFilter2();
        }

    }



    /**
     * Returns null when no bitmap can be obtained. Otherwise it returns a pooled texture that the
     * caller must release. A labelled mask file is drawn with the Y-flip matrix, while pixels read
     * back from the frame use the identity matrix.
     */
    private Texture buildMask(Texture texture) {
        Bitmap mBitmap;
        float[] matrix = GlUtil.identityMatrix;
        TextRange textRange = getMaskExact(currentTime);
        if (textRange != null && !TextUtils.isEmpty(textRange.label)) {
            mBitmap = BitmapFactory.decodeFile(textRange.label);
            matrix = GlUtil.flipYMatrix;
        } else {
            mBitmap = readPixelsToBitmap(texture);
        }
        if (mBitmap == null) {
            return null;
        }

        int bw = mBitmap.getWidth();
        int bh = mBitmap.getHeight();
        float tw = (float) viewWidth;
        float th = (float) viewHeight;
        // One side is shrunk to match the view ratio. A 1080x1920 view gives 0.5625, so a
        // 1000x1000 bitmap becomes 562x1000. A 1920x1080 view makes it 1000x562, and a ratio of
        // exactly 1 leaves it unchanged.
        float targetRatio = tw /th;
        if (targetRatio > 1.0f) {
            bh = (int) (bw / targetRatio);
        } else if (targetRatio < 1.0f) {
            bw = (int) (bh * targetRatio);
        }

        // The full bitmap is uploaded; only the target texture size below uses the cropped bw and
        // bh.
        textureId = GlUtil.updateTexture(mBitmap, textureId,true);

        Texture temptexture;
        temptexture = glContext.obtain(bw, bh);
        glContext.bindTarget(temptexture);
        maskTool.draw(textureId, matrix, null);
        glContext.unbind();

        return temptexture;
    }

    public void setBodySmoothEnabled(boolean bodySmoothEnabled) {
        // Runs through runSync; renderers are created only when enabling, and disabling keeps any
        // that already exist.
        runSync(() -> {
            enabled = bodySmoothEnabled;
            if (bodySmoothEnabled) {
                initRenderers();
            }
        });
    }


    @Override
    public Texture applyEffect(Texture texture, int width, int height) {
        // The retained input is the fallback result whenever smoothing is off, has no segment, has
        // zero intensity or yields no mask.
        Texture output = texture.retain();
        if (enabled) {
            Texture maskTexture = null;
            bodySegments.getRedactInfo(redactInfos, currentTime);
            BodySmoothRedactInfo info = redactInfos.isEmpty() ? null : (BodySmoothRedactInfo) redactInfos.get(0);
            // GeometryUtils.isZero is used here rather than an exact comparison, so a near-zero
            // float intensity also skips the pass.
            if (info != null && !GeometryUtils.isZero(info.intensity)) {

                maskTexture = buildMask(texture);
                // A missing mask returns the unprocessed frame.
                if(maskTexture == null){
                    return output;
                }
                if (maskTexture.getId() >= 0) {

                    // The segment intensity is damped to 60%, so 0.5 becomes 0.3 for the blend.
                    float currentIntensity = info.intensity * 0.6f;
                    blendHelper.setProcessor(glContext);
                    blendHelper.setBounds(width, height);
                    Texture ret = blendHelper.render(texture, maskTexture.getId(), width, height, currentIntensity);
                    // The retained input reference is dropped only after ret exists, because
                    // render still reads texture.
                    output.release();
                    output = ret;

                    blendHelper.releaseTexture();
                    maskTexture.release();
                }
            }
        }
        return output;
    }
}
