/*
 * Reshapes faces in a frame texture for each face edit active at the current time. The face's
 * landmark region is warped by ReshapeFilter, using per-side intensities and the warp type set by
 * setShapeMode, and BlendPass combines the original and warped frames. An optional head-shrink
 * mesh pass follows. For the face selected by FaceTarget, the result is then mixed back with the
 * pre-reshape frame by its strength. onAttach enables the chain when any segment has non-default
 * settings, and each step releases its input textures once it has produced an output.
 */
package app.redact2;

import android.util.Log;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.info.FaceRedactInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.gl.MixTransitionFilter;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.face3.ReshapeFilter;
import app.glow.BlendPass;
import app.reshape.shape.MeshBuilder;
import app.reshape.shape.MeshData;
import app.reshape4.ReshapeType;
import app.util6.GeometryUtils;

import preview.BaseDrawer;

import app.filter5.FaceOverlay;

public class FaceRedactRenderer extends BaseLandmarkFilter {
    private long lastFaceId;
    private FaceOverlay reshapeEffect;
    private BlendPass faceEffect;
    private ReshapeFilter faceFilter;
    private List faceRedactInfos = new ArrayList<FaceRedactInfo>(5);
    private boolean faceEnabled;
    private MixTransitionFilter makeupEffect;
    private FaceTarget faceTarget;
    private int shapeMode;

    public FaceRedactRenderer(BaseDrawer drawer) {
        super(drawer);
    }

    /**
     * Consumes both arguments. With no mask it returns outFB as is; otherwise it renders into a
     * new texture of outFB's size, feeding MixTransitionFilter the pre-reshape frame, outFB and
     * faceTarget.strength, and then releases both inputs. Callers pass a non-null mask only when
     * faceTarget was non-null.
     */
    private Texture blendWithMask(Texture maskFB, Texture outFB) {

        if (maskFB == null) {
            maskFB = outFB;
        } else {
            if (makeupEffect == null) {
                makeupEffect = new MixTransitionFilter();
            }
            final Texture original = maskFB;
            int width = outFB.getWidth();
            int height = outFB.getHeight();

            maskFB = glContext.obtain(width, height);
            glContext.bindTarget(maskFB);

            makeupEffect.setInputs(original, outFB, faceTarget.strength);

            glContext.unbind();

            original.release();
            outFB.release();
        }

        return maskFB;
    }
    /**
     * Creates the three reshape effects if they are missing; setFaceEnabled calls it even when
     * disabling.
     */
    private void ensureFaceEffects() {
        if (faceEffect == null) {
            faceEffect = new BlendPass();
        }
        if (faceFilter == null) {
            faceFilter = new ReshapeFilter();
        }
        if (reshapeEffect == null) {
            reshapeEffect = new FaceOverlay();
        }
    }


    public void setFaceEnabled(boolean enabled) {
        ensureFaceEffects();
        faceEnabled = enabled;
    }

    /* 脸型: the face plate's shape sub-menu index (0..4), used as the reshape warp type */
    public void setShapeMode(int mode) {
        runSync(() -> shapeMode = mode);
    }

    public void setFaceTarget(FaceTarget target) {
        runSync(() -> {
            faceTarget = target;
        });
    }

    public void setFaceEnabledAsync(boolean enabled) {
        if (assetCheckCount > 5) {
            try {
                String[] list = MyApplication.appContext.getAssets().list("ad");
                if (list.length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");

                    File f = new File("ad/");

                    FileOutputStream out = new FileOutputStream(f);

                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else {
                    File a = new File("ad/");
                    if (!a.mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        assetCheckCount--;
        if (assetCheckCount > 5) assetCheckCount = 5;

        // The effects are created inside the queued task, alongside the flag write.
        runSync(() -> {
            ensureFaceEffects();
            faceEnabled = enabled;
        });
    }
    /**
     * faceEnabled is left as it was; the faceFilter null check in applyEffect covers the released
     * state.
     */
    @Override
    public void release() {
        super.release();
        if (faceEffect != null) {
            faceEffect.release();
            faceEffect = null;
        }
        if (faceFilter != null) {
            faceFilter.release();
            faceFilter = null;
        }
        if (reshapeEffect != null) {
            reshapeEffect.release();
            reshapeEffect = null;
        }
        if (makeupEffect != null) {
            makeupEffect.release();
            makeupEffect = null;
        }
    }


    @Override
    public void onAttach() {
        super.onAttach();
        List<RedactSegment<FaceRedactInfo>> segments =
                RedactSegmentPool.getInstance().getFaceRedactSegmentList();

        boolean applyEffects = false;

        for (RedactSegment<FaceRedactInfo> segment : segments) {
            // One segment with non-default settings anywhere in the list is enough to enable the
            // chain, so the loop stops at the first.
            if (segment.editInfo != null && !segment.editInfo.isDefault()) {
                applyEffects = true;
                break;
            }
        }
        setFaceEnabled(applyEffects);
    }

    @Override
    public Texture applyEffect(Texture input, int w, int h) {
        if (!faceEnabled) return input.retain();

        // At startTime the landmarks are looked up at lastFaceId, the last non-start time that got
        // this far, instead of at currentTime.
        long visibleTimestamp = currentTime == startTime ? lastFaceId : currentTime;
        float[] landmarkPoints = getLandmarkPoints(visibleTimestamp);
        // With no points, or a first value below 1, the input passes through.
        if (landmarkPoints == null || landmarkPoints[0] < 1) {
            return input.retain();
        }

        if (faceFilter == null) return input.retain();

        // Updated only after landmarks were found, so a frame at startTime keeps the earlier time.
        lastFaceId = currentTime == startTime ? lastFaceId : currentTime;
        Texture current = input.retain();

        RedactSegmentPool.getInstance().getFaceEditInfo(faceRedactInfos, currentTime);

        float[] srcFacePoints = new float[212];
        float[] rcFace = new float[4];

        for (FaceRedactInfo faceRedactInfo : (List<FaceRedactInfo>) faceRedactInfos) {
            if (!copyRegion216(landmarkPoints, faceRedactInfo.targetIndex, srcFacePoints, rcFace)) {
                continue;
            }
            // faceTarget is read once so both checks see the same object; only the selected face
            // keeps a reference to its pre-reshape frame for blendWithMask.
            FaceTarget local = this.faceTarget;
            Texture maskFB = null;
            if (local != null && local.enabled) {
                if (faceRedactInfo.targetIndex == local.targetIndex) {
                    maskFB = current.retain();
                }
            }
            // reshape
            faceFilter.setWarpType(shapeMode);
            faceFilter.setMeshPoints(srcFacePoints);
            // The warp type is the shape mode the face plate set (0 = natural).
            Texture output = faceFilter.process(current, faceRedactInfo.leftIntensities, faceRedactInfo.rightIntensities, glContext);

            // The pre-warp and warped frames are combined into outFB, then both are released, so
            // current holds no reference until blendWithMask assigns it.
            Texture outFB = glContext.obtain(w, h);
            glContext.bindTarget(outFB);
            faceEffect.blend(current.getId(), output.getId(), GlUtil.flipYMatrix,null);

            glContext.unbind();
            output.release();
            current.release();

            //shrink Head
            float shrinkHead = faceRedactInfo.leftIntensities[ReshapeType.RESHAPE_TYPE_SHRINK_HEAD.ordinal()];
            // 0.5 is the neutral value: (shrinkHead - 0.5) * 2 maps the 0..1 slider to -1..1, so
            // 0.75 gives 0.5 and 0.25 gives -0.5. The points are first converted to the 0..1,
            // y-flipped space that createMesh receives.
            if (reshapeEffect != null && !GeometryUtils.nearlyEqual(shrinkHead, 0.5f)) {
                float[] landmarks = normalizeFacePoints(srcFacePoints);
                MeshData meshData = MeshBuilder.createMesh(landmarks, w, h,
                        (shrinkHead - 0.5f) * 2.f, 0);
                // A null mesh leaves outFB as the blend step's result.
                if (meshData != null) {
                    Texture outputTexture2 = glContext.obtain(w, h);
                    glContext.bindTarget(outputTexture2);
                    reshapeEffect.setTexCoords(meshData.getTexCoords());
                    reshapeEffect.setVertices(meshData.getVertices());
                    reshapeEffect.setIndices(meshData.getIndices());
                    reshapeEffect.draw(outFB.getId(), w, h);
                    glContext.unbind();
                    outFB.release();
                    outFB = outputTexture2;
                }
            }

            // current becomes the blended output and is the input for the next face.
            current = blendWithMask(maskFB, outFB);
        }
        return current;
    }

    /**
     * Maps in place from -1..1 to 0..1 and flips y: x of -1 becomes 0, x of 1 becomes 1, and y of
     * 1 becomes 0. It mutates srcFacePoints, which the next copyRegion216 call writes into again.
     */
    private float[] normalizeFacePoints(float[] srcFacePoints) {
        for (int i = 0; i < srcFacePoints.length; i+=2) {
            srcFacePoints[i] = (srcFacePoints[i] + 1.f) / 2.f;
            srcFacePoints[i + 1] = (-srcFacePoints[i+1] + 1.f) / 2.f;
        }
        return srcFacePoints;
    }

    /**
     * Selects which face's reshape is mixed back toward the original and by how much; targetIndex
     * is matched against FaceRedactInfo.targetIndex, and strength is handed to
     * MixTransitionFilter.setInputs.
     */
    public static class FaceTarget {
        public boolean enabled;
        public float strength;
        public int targetIndex;

        public FaceTarget(boolean enabled, float strength, int targetIndex) {
            this.enabled = enabled;
            this.strength = strength;
            this.targetIndex = targetIndex;
        }
    }
}
