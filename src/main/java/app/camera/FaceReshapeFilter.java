/*
 * Applies per-face beauty retouching, then a whole-frame tone adjustment, driven by intensities in
 * the shared beauty section. For each face in the landmark array it computes the face box, an
 * expanded pixel-snapped region around it, and eye geometry for the shared mask renderer. It then
 * runs each enabled retouch pass in a fixed order, each taking the previous pass's output. When
 * any pass ran, the retouched frame is blended over a copy taken before that face's passes.
 * initFilters creates the sub-filters lazily and release frees them. Each step retains its input
 * and releases the texture it replaces.
 */
package app.camera;

import android.graphics.RectF;
import app.beauty3.LipsBrightenFilter;
import app.beauty3.MatteFilter;
import app.beauty3.TextureFilter;
import app.blur.EyeGeometry;
import app.camera.state.BeautySection;
import app.camera.state.CameraParamManager;
import app.gl.base.EyebagFilter;
import app.gl.base.NasolabialFilter;
import app.gl.base.SmoothFilter;
import app.gl.base.TeethWhitenFilter;
import app.gl4.Texture;
import app.gl8.LandmarkRegions;
import app.gl8.QuadCoords;
import app.teldetec.WhiteBalanceFilter;
import app.glow.BlendPass;
import app.mask.MaskRenderer;
import app.util6.LandmarkGeometry;
import app.util6.RectConverter;
import elrobex.EyeBrightenFilter;
import facedata.FaceLandmarks;
import preview.GlRenderer;

public class FaceReshapeFilter extends LandmarkFilter {
    /**
     * Read on every frame, so intensity changes apply from the next frame without notifying this
     * filter.
     */
    private BeautySection settings = CameraParamManager.getInstance().getStore().beauty;

    /**
     * Receives each face's eye geometry and is handed to every retouch pass except sharpenFilter
     * as its mask source.
     */
    private MaskRenderer faceWarp;
    private SmoothFilter eyeEnlarge;
    private TeethWhitenFilter slimWarp;
    private EyebagFilter noseWarp;
    private NasolabialFilter mouthWarp;
    private MatteFilter toneCurve;
    private LipsBrightenFilter smoothCurve;
    private EyeBrightenFilter sharpenFilter;
    private WhiteBalanceFilter bilateralFilter;
    private TextureFilter lutFilter;
    private BlendPass colorCurve;
    private app.config2.MaskRenderer bodyFilter;

    public FaceReshapeFilter(GlRenderer renderHost) {
        super(renderHost);
        initFilters();
    }

    /**
     * Returns 0 when there are no beauty settings, which disables every pass guarded by a positive
     * check.
     */
    private float getBeautyIntensity(int key) {
        if (settings.getBeauty() == null) {
            return 0.0f;
        }
        return settings.getBeauty().getIntensity(key);
    }

    private Texture applyTone(Texture input, int width, int height) {
        Texture current = input.retain();
        // Example: intensity 4 gives strength 0.5 and value 1 - 0.5^3 = 0.875. The filter strength
        // below, which reduces to 0.75 * value + 0.5, is then 1.15625. Negative intensities mirror
        // through sign, and 0 skips the pass.
        float strength = getBeautyIntensity(28) / 8;
        int sign = strength < 0f ? -1 : 1;
        // Cubic ease-out of the signed intensity
        float value = sign * Math.abs((float) (1f - Math.pow(1f - Math.abs(strength), 3.0f)));
        // Values within 1e-5 of zero leave the frame untouched.
        if (Math.abs(value - 0f) > 1e-5f) {
            bilateralFilter.setStrength(((value + 1f) / 2f - 0.5f) * 1.5f + 0.5f);
            bilateralFilter.setRenderer(glContext);
            Texture resultTex = bilateralFilter.process(current, width, height);
            current.release();
            current = resultTex;
        }
        return current;
    }

    private Texture applyFaceEffects(Texture input, int width, int height, float[] landmarks) {
        Texture current = input.retain();
        
        // landmarks[0] is the face count; below one there is nothing to retouch.
        if (landmarks == null || landmarks[0] < 1) {
            return current;
        }
        
        // Buffers for 106 x,y points and a face box. They are reused for every face, and a face
        // that extractFace rejects is skipped.
        float[] points106 = new float[106 * 2];
        float[] rect = new float[4];
        int faceCount = (int) (landmarks[0]);
        for (int i = 0; i < faceCount; ++i) {
            if (!LandmarkGeometry.extractFace(landmarks, i, points106, rect)) {
                continue;
            }

            // Cloned so that rect keeps its original units for canApply and EyeGeometry while the
            // copy is converted in place.
            float[] exRect = rect.clone();
            LandmarkGeometry.toPixelCoordsUnit(exRect);
            RectF newRect = RectConverter.toRectF(exRect);

            // Widens the face box by a quarter of its width on each side, moves the top up by half
            // its height and the bottom down by 0.4 of it, then clamps to 0..1. For example, a box
            // 0.2 wide with its left edge at 0.4 becomes 0.35 to 0.65.
            float eyeOffsetW = newRect.width() * 0.25f;
            float bottomH = newRect.height() * 0.5f;
            float topBottomH = newRect.height() * 0.4f;
            RectF exSmoothRect = new RectF(Math.max(newRect.left - eyeOffsetW, 0f),
                    Math.max(newRect.top - bottomH, 0),
                    Math.min(newRect.right + eyeOffsetW, 1f),
                    Math.min(newRect.bottom + topBottomH, 1f));

            // Snaps each edge to a whole pixel; e.g. 0.3504 on a 720-wide frame is 252.3 pixels,
            // which rounds to 252 and gives 0.35.
            exSmoothRect.left = Math.round(exSmoothRect.left * width) * 1f / width;
            exSmoothRect.right = Math.round(exSmoothRect.right * width) * 1f / width;
            exSmoothRect.top = Math.round(exSmoothRect.top * height) * 1f / height;
            exSmoothRect.bottom = Math.round(exSmoothRect.bottom * height) * 1f / height;

            // Corner texture coordinates in the order top-left, top-right, bottom-left,
            // bottom-right. y is flipped because texture space runs upward from the bottom.
            float[] texExRectCoords = new float[] {exSmoothRect.left, 1f - exSmoothRect.top,
                    exSmoothRect.right, 1f - exSmoothRect.top,
                    exSmoothRect.left, 1f - exSmoothRect.bottom,
                    exSmoothRect.right, 1f - exSmoothRect.bottom};
            float[] vertexRectCoords = new float[8];
            // Maps the same corners from 0..1 to the -1..1 vertex range; e.g. 0.35 becomes -0.3.
            for (int j = 0; j < 8; j++) {
                vertexRectCoords[j] = texExRectCoords[j] * 2f - 1f;
            }

            EyeGeometry.EyePoints eyeRegion = EyeGeometry.create(points106, rect, width, height);

            faceWarp.setMaskBean(eyeRegion);
            
            // Extra reference to the frame as it was before this face's passes. It is the base of
            // the final blend and is released at the end of the iteration.
            Texture beforeTex = current.retain();

            // Each pass below runs only for a positive intensity. Order matters, because every
            // pass works on the previous pass's output. This one also needs canApply to accept the
            // face and scales its intensity by 0.8.
            if (getBeautyIntensity(21) > 0 && slimWarp.canApply(rect, points106)) {
                QuadCoords region = LandmarkRegions.teethRegion(points106, width, height);
                slimWarp.setCoords(region.textureCoords, region.vertexCoords);
                slimWarp.setMaskRenderer(faceWarp);
                slimWarp.setRenderContext(glContext);
                Texture slimTex = slimWarp.process(current, width, height, getBeautyIntensity(21) * 0.8f);
                current.release();
                current = slimTex;
            }
            if (getBeautyIntensity(36) > 0) {
                // Uses the expanded landmarks of the face at the same index in the shared face
                // frame, and the pass is skipped when there is none. It is given half the face
                // box's width and height.
                FaceLandmarks faceLandmarks = getFaceArr().getFaceAt(i);
                if (faceLandmarks != null) {
                    float[] expandedLandmarks = faceLandmarks.getExpandedLandmarks();
                    QuadCoords region = LandmarkRegions.eyeRegion(expandedLandmarks, width, height);
                    bodyFilter.updateGeometry(region.textureCoords, region.vertexCoords);
                    bodyFilter.setFboAdapter(glContext);
                    Texture bodyTex = bodyFilter.render(current, width, height, getBeautyIntensity(36),
                        expandedLandmarks,
                        new float[]{Math.abs(newRect.width()) / 2.0f, Math.abs(newRect.height()) / 2.0f}, faceWarp);
                    current.release();
                    current = bodyTex;
                }
            }
            if (getBeautyIntensity(22) > 0) {
                QuadCoords region = LandmarkRegions.eyeRegion(points106, width, height);
                noseWarp.setCoords(region.textureCoords, region.vertexCoords);
                noseWarp.setMaskRenderer(faceWarp);
                noseWarp.setRenderContext(glContext);
                Texture noseTex = noseWarp.process(current, width, height, 
                    getBeautyIntensity(22), points106, new float[]{newRect.width(), newRect.height()});
                current.release();
                current = noseTex;
            }
            if (getBeautyIntensity(23) > 0) {
                QuadCoords region = LandmarkRegions.nasolabialRegion(points106, width, height);
                mouthWarp.setCoords(region.textureCoords, region.vertexCoords);
                mouthWarp.setMaskRenderer(faceWarp);
                mouthWarp.setRegionSize(Math.abs(newRect.width()), Math.abs(newRect.height()));
                mouthWarp.setRenderContext(glContext);
                Texture mouthTex = mouthWarp.process(current, width, height, 
                    getBeautyIntensity(23));
                current.release();
                current = mouthTex;
            }
            if (getBeautyIntensity(24) > 0) {
                // This pass and the rect-based passes after it cover the expanded face region
                // instead of a landmark region. This one gets no mask renderer.
                sharpenFilter.setCoords(vertexRectCoords, texExRectCoords);
                sharpenFilter.setFrameCache(glContext);
                Texture sharpenTex = sharpenFilter.applyBrighten(current, width, height, 
                    getBeautyIntensity(24), points106);
                current.release();
                current = sharpenTex;
            }
            if (getBeautyIntensity(27) > 0) {
                QuadCoords region = LandmarkRegions.lipsRegion(points106, width, height);
                smoothCurve.setMatrices(region.textureCoords, region.vertexCoords);
                smoothCurve.setImageLoader(faceWarp);
                smoothCurve.setRenderContext(glContext);
                Texture smoothTex = smoothCurve.apply(current, width, height, getBeautyIntensity(27));
                current.release();
                current = smoothTex;
            }
            if (getBeautyIntensity(20) > 0) {
                eyeEnlarge.setPoints(vertexRectCoords, texExRectCoords);
                eyeEnlarge.setMaskRenderer(faceWarp);
                eyeEnlarge.setRenderContext(glContext);

                // Fixed parameters are set each time before processing; the eye scale comes from
                // this face's eye geometry.
                eyeEnlarge.setMaxIntensity(1.0f);
                eyeEnlarge.setBlendFactor(0.75f);

                Texture eyeTex = eyeEnlarge.process(current, width, height, 
                    eyeRegion.scale, getBeautyIntensity(20));
                current.release();
                current = eyeTex;
            }
            if (getBeautyIntensity(34) > 0) {
                lutFilter.setMatrices(vertexRectCoords, texExRectCoords);
                lutFilter.setImageLoader(faceWarp);
                lutFilter.setRenderContext(glContext);
                Texture lutTex = lutFilter.applySkinSmooth(current, width, height, getBeautyIntensity(34));
                current.release();
                current = lutTex;
            }
            // Runs when either intensity is positive. Both values are passed, so one of them may
            // be zero.
            if (getBeautyIntensity(26) > 0 || getBeautyIntensity(25) > 0) {
                float effectStrength = getBeautyIntensity(25);
                float skinToneRatio = getBeautyIntensity(26);
                
                toneCurve.setMatrices(vertexRectCoords, texExRectCoords);
                toneCurve.setImageLoader(faceWarp);
                toneCurve.setRenderContext(glContext);
                
                Texture toneTex = toneCurve.applyMaskedBlend(
                    current, width, height, effectStrength, skinToneRatio);
                current.release();
                current = toneTex;
            }

            // Blend the processed face back over the unprocessed frame
            if (!current.equals(beforeTex)) {
                // When any pass ran, current differs from beforeTex. The blend is drawn into a new
                // pooled texture, with beforeTex as the first input and the retouched frame as the
                // second, without flipping.
                Texture resultTexture = glContext.obtainCompact(width, height);
                glContext.bindTarget(resultTexture);
                colorCurve.setFlip(false);
                colorCurve.blend(beforeTex.getId(),
                        current.getId(),
                        null, null);
                glContext.unbind();
                current.release();
                current = resultTexture;
            }

            // Drops the reference from the start of the iteration. The next face starts from this
            // face's result.
            beforeTex.release();
        }
        
        return current;
    }

    /**
     * Creates only the sub-filters that are null, so it can be called on every frame and rebuilds
     * everything after release. mouthWarp is sized from the view size when it is created.
     */
    public void initFilters() {
        if (faceWarp == null) {
            faceWarp = new MaskRenderer(glContext);
        }
        if (eyeEnlarge == null) {
            eyeEnlarge = new SmoothFilter();
        }
        if (slimWarp == null) {
            slimWarp = new TeethWhitenFilter();
        }
        if (noseWarp == null) {
            noseWarp = new EyebagFilter();
        }
        if (mouthWarp == null) {
            mouthWarp = new NasolabialFilter();
            mouthWarp.setSize(viewWidth, viewHeight);
        }
        if (toneCurve == null) {
            toneCurve = new MatteFilter();
        }
        if (smoothCurve == null) {
            smoothCurve = new LipsBrightenFilter();
        }
        if (sharpenFilter == null) {
            sharpenFilter = new EyeBrightenFilter(true);
        }
        if (bilateralFilter == null) {
            bilateralFilter = new WhiteBalanceFilter();
            bilateralFilter.setModeAndBlur(WhiteBalanceFilter.Mode.MODE_WB, 0);
        }
        if (lutFilter == null) {
            lutFilter = new TextureFilter();
        }
        if (colorCurve == null) {
            colorCurve = new BlendPass();
        }
        if (bodyFilter == null) {
            bodyFilter = new app.config2.MaskRenderer();
        }
    }

    @Override
    public void onSizeChanged(int oldWidth, int oldHeight, int newWidth, int newHeight) {
        super.onSizeChanged(oldWidth, oldHeight, newWidth, newHeight);
        if (mouthWarp != null) {
            mouthWarp.setSize(oldWidth, oldHeight);
        }
    }

    @Override
    public void release() {
        // Each sub-filter is nulled after release so that a later initFilters call recreates it.
        super.release();
        if (faceWarp != null) {
            faceWarp.release();
            faceWarp = null;
        }
        if (eyeEnlarge != null) {
            eyeEnlarge.release();
            eyeEnlarge = null;
        }
        if (slimWarp != null) {
            slimWarp.release();
            slimWarp = null;
        }
        if (noseWarp != null) {
            noseWarp.release();
            noseWarp = null;
        }
        if (mouthWarp != null) {
            mouthWarp.release();
            mouthWarp = null;
        }
        if (toneCurve != null) {
            toneCurve.release();
            toneCurve = null;
        }
        if (smoothCurve != null) {
            smoothCurve.release();
            smoothCurve = null;
        }
        if (sharpenFilter != null) {
            sharpenFilter.release();
            sharpenFilter = null;
        }
        if (bilateralFilter != null) {
            bilateralFilter.release();
            bilateralFilter = null;
        }
        if (lutFilter != null) {
            lutFilter.release();
            lutFilter = null;
        }
        if (bodyFilter != null) {
            bodyFilter.release();
            bodyFilter = null;
        }
        if (colorCurve != null) {
            colorCurve.release();
            colorCurve = null;
        }
    }

    @Override
    public Texture processFrame(Texture input, int width, int height) {
        Texture current = input.retain();
        // With no beauty settings the frame passes through unchanged, and the tone step is skipped
        // too.
        if (settings.getBeauty() == null) {
            return current;
        }
        // Recreates any sub-filter cleared by release before the passes use it.
        initFilters();
        float[] landmarks = getFaceLandmarks();
        if (landmarks != null && landmarks[0] > 0) {
            Texture result1 = applyFaceEffects(current, width, height, landmarks);
            current.release();
            current = result1;
        }
        // The tone step runs even when no face is found.
        Texture result0 = applyTone(current, width, height);
        current.release();
        current = result0;
        return current;
    }

}
