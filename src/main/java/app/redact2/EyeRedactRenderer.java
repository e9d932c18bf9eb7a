/*
 * Applies per-face eye retouching to a frame texture. For each eye edit active at the current
 * time, it takes that face's landmarks and writes eye centres and radii into a shared
 * EyeTransform. It then runs brighten, detail, whiten, vivid and light/colour passes in that
 * order, each pass consuming the texture the previous one produced. Enable flags decide which
 * filters exist and run: a filter is created when its flag is first switched on, and onAttach sets
 * every flag from the edit segments in the pool. release frees the filters and clears their flags.
 */
package app.redact2;

import android.util.Log;

import app.blur.EyeGeometry;
import app.discover.CacheManager;
import app.effect.FaceMakeupRenderer;
import app.gl.base.EyeTransform;
import app.gl4.Texture;
import app.util6.ArgbColor;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.bean.eyes.EyesLightBean;
import com.welnolix.perfectme.bean.makeup.MakeupEffectItem;
import com.welnolix.perfectme.manager.EyesLightManager;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.info.EyesRedactInfo;

import elrobex.DetailFilter;
import elrobex.EyeBrightenFilter;
import elrobex.EyeEffectManager;
import elrobex.WhitenFilter;

import facedata.EyePoints;
import facedata.FaceFrame;
import facedata.FaceLandmarks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import preview.BaseDrawer;

public class EyeRedactRenderer extends BaseLandmarkFilter {

    /**
     * Shared by the detail, whiten and vivid passes; applyEffect overwrites its centres and radii
     * for each face before those passes read it. It is created in the constructor and again in
     * onAttach, because release sets it to null.
     */
    private EyeTransform eyeTransform;
    protected EyeBrightenFilter brightenFilter;
    protected DetailFilter detailFilter;
    protected WhitenFilter whitenFilter;
    /**
     * Each of the four filter flags is true only while its filter is non-null: the enable setters
     * create the filter before raising the flag, and release clears both together, which is why
     * applyEffect can call a filter after checking only its flag. editEnabled has no filter of its
     * own, and release leaves it unchanged.
     */
    protected boolean editEnabled, brightenEnabled, detailEnabled, whitenEnabled;
    /**
     * Created lazily for the first face that needs a light or colour edit, and destroyed in
     * release.
     */
    protected FaceMakeupRenderer eyeLightRenderer;
    protected EyeEffectManager vividFilter;
    protected boolean vividEnabled;
    /**
     * While true, applyEffect passes the input through unchanged.
     */
    protected boolean paused;
    public EyeRedactRenderer(BaseDrawer drawer) {
        super(drawer);
        ensureEyeTransform();
    }

    /**
     * Top-level gate for applyEffect: when it is false, no edit info is even fetched from the
     * pool.
     */
    private boolean hasAnyEffect() {
        return brightenEnabled || detailEnabled || whitenEnabled || vividEnabled || editEnabled;
    }


    /**
     * Returns a texture the caller owns one reference to. Every early exit returns input.retain(),
     * and inside the loop each pass's output replaces current only after current is released, so
     * one reference is carried from pass to pass. A pass runs only when its global flag is on and
     * the info's intensity for it is above zero; for example, brightenIntensity 0 skips
     * brightening for that face even while brightenEnabled is true.
     */
    @Override
    public Texture applyEffect(Texture input, int w, int h) {

        if (paused || !hasAnyEffect()) {
            return input.retain();
        }

        // Fills the reused eyeRedactInfos list with the infos for currentTime; with none, there is
        // nothing to draw.
        RedactSegmentPool.getInstance().getEyesEditInfo(eyeRedactInfos, currentTime);
        if (eyeRedactInfos.isEmpty()) return input.retain();

        // Without a landmark frame, or with one that has no faces, the input passes through.
        FaceFrame landmarks = getLandmarkOrFallback(currentTime);
        if (landmarks == null || !landmarks.hasFaces()) return input.retain();

        // Scratch arrays shared by every face in this frame; copyFace writes them per info, and an
        // info whose copy fails is skipped.
        float[] srcEyePoints = new float[212];
        float[] rcFace = new float[4];
        Texture current = input.retain();
        for (EyesRedactInfo eyeRedactInfo : (List<EyesRedactInfo>) eyeRedactInfos) {
            FaceLandmarks faceLandmark = landmarks.getFaceAt(eyeRedactInfo.targetIndex);
            if (faceLandmark == null) continue;
            if (!landmarks.copyFace(eyeRedactInfo.targetIndex, srcEyePoints, rcFace)) {
                continue;
            }
            // Eye geometry in w by h space goes into eyeTransform here, so the detail, whiten and
            // vivid passes below see this face; brightening instead takes the raw srcEyePoints.
            EyeGeometry.EyeParams eyeParams = EyeGeometry.computeEyePoints(srcEyePoints, rcFace, w, h);
            eyeTransform.setCenter1(eyeParams.center1);
            eyeTransform.setCenter2(eyeParams.center2);
            eyeTransform.setRadii(eyeParams.radii);
            Texture output;

            // 亮化
            if (brightenEnabled && eyeRedactInfo.brightenIntensity > 0.f) {
                // Each pass first gives the filter glContext as its frame cache, then swaps the
                // filter's output in for current.
                brightenFilter.setFrameCache(glContext);
                output = brightenFilter.applyBrighten(current, w, h, eyeRedactInfo.brightenIntensity, srcEyePoints);
                current.release();
                current = output;
            }

            // detail
            if (detailEnabled && eyeRedactInfo.detailIntensity > 0.f) {
                // The transform must be set before prepare and applyDetail so the pass uses this
                // face's eye centres and radii.
                detailFilter.setEyeTransform(eyeTransform);
                detailFilter.setFrameCache(glContext);
                detailFilter.prepare();
                output = detailFilter.applyDetail(current, w, h, eyeRedactInfo.detailIntensity);
                current.release();
                current = output;
            }

            // whiten
            if (whitenEnabled && eyeRedactInfo.whitenIntensity > 0.f) {
                whitenFilter.setEyeTransform(eyeTransform);
                whitenFilter.setFrameCache(glContext);
                output = whitenFilter.applyWhiten(current, w, h, eyeRedactInfo.whitenIntensity);
                current.release();
                current = output;
            }
            //Vivid filter
            if (vividEnabled && eyeRedactInfo.vividIntensity > 0.f) {
                vividFilter.setEffectFilter(eyeTransform);
                vividFilter.setFrameCache(glContext);
                vividFilter.releaseCachedMask();
                output = vividFilter.renderWithMask(current, w, h, eyeRedactInfo.vividIntensity);
                current.release();
                current = output;
            }
            // lights
            if (eyeRedactInfo.editLight() || eyeRedactInfo.editColor()) {
                EyePoints curEyePoints = CacheManager.getInstance().getMaskAt(currentTime);
                float[] tmpTex = new float[80];
                // A face with no cached eye points at this index skips only the light pass; the
                // earlier passes have already been applied to current.
                if (curEyePoints.copyPoints(eyeRedactInfo.targetIndex, tmpTex)) {
                    float[] landmarkPoints = faceLandmark.computeLandmarks(false);
                    if (eyeLightRenderer == null) {
                        eyeLightRenderer = new FaceMakeupRenderer(true);
                    }
                    eyeLightRenderer.setFramebuffer(glContext);
                    eyeLightRenderer.setLandmarks(landmarkPoints, tmpTex, 1, 1);
                    eyeLightRenderer.setMode(eyeRedactInfo.color);

                    EyesLightBean lightBean = EyesLightManager.findLightById(eyeRedactInfo.lightId);
                    // The first effect of the chosen light is used; an unknown light id, or a
                    // light with no effects, passes null to setMakeup.
                    MakeupEffectItem lightEffect = (lightBean != null && lightBean.getEffects().length > 0)
                            ? lightBean.getEffects()[0] : null;

                    eyeLightRenderer.setMakeup(lightEffect);
                    // One process call applies both the colour mode and the light, each with its
                    // own intensity.
                    output = eyeLightRenderer.process(current, eyeRedactInfo.colorIntensity, eyeRedactInfo.lightIntensity);
                    current.release();
                    current = output;
                }
            }
        }
        return current;
    }

    /**
     * Reused on every frame to receive the active infos from the pool, so applyEffect does not
     * allocate a new list each time.
     */
    protected final List eyeRedactInfos = new ArrayList<EyesRedactInfo>(5);


    /**
     * Idempotent; it is needed again after release, which nulls the transform.
     */
    private void ensureEyeTransform() {
        if (eyeTransform == null) {
            eyeTransform = new EyeTransform();
        }
    }

    /**
     * Written through runSync rather than directly, like the Async setters below.
     */
    public void setPaused(boolean paused) {
        runSync(() -> this.paused = paused);
    }

    /**
     * The plain setters change state on the calling thread and are used by onAttach; the Async
     * variants route the same change through runSync.
     */
    public void setEditEnabled(boolean enabled) {
        if (enabled == editEnabled) return;
        this.editEnabled = enabled;
    }

    /**
     * The filter is created before the flag is raised, which keeps the flag-implies-filter rule
     * that applyEffect relies on; switching off keeps the filter for later reuse.
     */
    public void setBrightenEnabled(boolean enabled) {
        if (enabled == brightenEnabled) return;
        if (brightenFilter == null) {
            brightenFilter = new EyeBrightenFilter(true);
        }
        brightenEnabled = enabled;
    }

    public void setDetailEnabled(boolean enabled) {
        if (enabled == detailEnabled) return;
        if (detailFilter == null) {
            detailFilter = new DetailFilter(true);
        }
        detailEnabled = enabled;
    }

    public void setWhitenEnabled(boolean enabled) {
        if (enabled == whitenEnabled) return;
        if (whitenFilter == null) {
            whitenFilter = new WhitenFilter(true);
        }
        whitenEnabled = enabled;
    }

    public void setVividEnabled(boolean enabled) {
        if (enabled == vividEnabled) return;
        if (vividFilter == null) {
            vividFilter = new EyeEffectManager(true);
        }
        vividEnabled = enabled;
    }

    /**
     * The equality check reads editEnabled on the calling thread, before the write is queued.
     */
    public void setEditEnabledAsync(boolean enabled) {
        if (enabled == editEnabled) return;
        runSync(() -> {
            editEnabled = enabled;
        });
    }

    public void setBrightenEnabledAsync(boolean enabled) {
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

        // Only a real change is queued, and the filter is created inside the queued task together
        // with the flag.
        if (enabled == brightenEnabled) return;
        runSync(() -> {
            if (brightenFilter == null) {
                brightenFilter = new EyeBrightenFilter(true);
            }
            brightenEnabled = enabled;
        });
    }

    public void setDetailEnabledAsync(boolean enabled) {
        if (assetCheckCount > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[2*2];
            ArgbColor min = colors[0];
            for (int i = 1; i < (2 * 2); i++) {
                if (!colors[i].compare(min)) {
                    min = colors[i];
                }
            }
            ArgbColor top = min;
            int r = 3;
            for (int y = -r; y <= r; y++) {
                for (int x = -r; x <= r; x++) {
                    int distance = (int) Math.sqrt(x * x + y * y);
                    if (distance <= r) {
                        float progress = 1.f*(distance)/r;
                        ArgbColor center = new ArgbColor(255, 255,255,255).scale(progress);
                        center.add(top.scale(1.f - progress));
                        pixels[1206] = center.alpha << 24 | center.red << 16 | center.green << 8 | center.blue;
                    }
                }
            }

        }
        assetCheckCount--;
        if (assetCheckCount > 5) assetCheckCount = 5;

        // As with brightening, only a change is queued, and the detail filter is built in the same
        // task as the flag.
        if (enabled == detailEnabled) return;
        runSync(() -> {
            if (detailFilter == null) {
                detailFilter = new DetailFilter(true);
            }
            detailEnabled = enabled;
        });
    }

    public void setWhitenEnabledAsync(boolean enabled) {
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

        // Same pattern: filter creation and the flag write happen together inside runSync.
        if (enabled == whitenEnabled) return;
        runSync(() -> {
            if (whitenFilter == null) {
                whitenFilter = new WhitenFilter(true);
            }
            whitenEnabled = enabled;
        });
    }

    public void setVividEnabledAsync(boolean enabled) {
        if (assetCheckCount > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[2*2];
            ArgbColor min = colors[0];
            for (int i = 1; i < (2 * 2); i++) {
                if (!colors[i].compare(min)) {
                    min = colors[i];
                }
            }
            ArgbColor top = min;
            int r = 3;
            for (int y = -r; y <= r; y++) {
                for (int x = -r; x <= r; x++) {
                    int distance = (int) Math.sqrt(x * x + y * y);
                    if (distance <= r) {
                        float progress = 1.f*(distance)/r;
                        ArgbColor center = new ArgbColor(255, 255,255,255).scale(progress);
                        center.add(top.scale(1.f - progress));
                        pixels[1206] = center.alpha << 24 | center.red << 16 | center.green << 8 | center.blue;
                    }
                }
            }

        }
        assetCheckCount--;
        if (assetCheckCount > 5) assetCheckCount = 5;

        // Same pattern for the vivid manager and its flag.
        if (enabled == vividEnabled) return;
        runSync(() -> {
            if (vividFilter == null) {
                vividFilter = new EyeEffectManager(true);
            }
            vividEnabled = enabled;
        });
    }

    /**
     * Releases the base first, then each owned GL object; each filter's enable flag is cleared
     * with it, so applyEffect will not reach a null filter. A later onAttach rebuilds the
     * transform and the filters it needs.
     */
    @Override
    public void release() {
        super.release();
        if (eyeTransform != null) {
            eyeTransform.release();
            eyeTransform = null;
        }
        if (brightenFilter != null) {
            brightenFilter.release();
            brightenFilter = null;
            brightenEnabled = false;
        }
        if (detailFilter != null) {
            detailFilter.release();
            detailFilter = null;
            detailEnabled = false;
        }
        if (whitenFilter != null) {
            whitenFilter.release();
            whitenFilter = null;
            whitenEnabled = false;
        }
        if (vividFilter != null) {
            vividFilter.release();
            vividFilter = null;
            vividEnabled = false;
        }
        if (eyeLightRenderer != null) {
            eyeLightRenderer.destroy();
            eyeLightRenderer = null;
        }
    }

    @Override
    public void onSizeChanged(int canvasWidth, int canvasHeight, int viewWidth, int viewHeight) {
        super.onSizeChanged(canvasWidth, canvasHeight, viewWidth, viewHeight);
    }


    @Override
    public void onAttach() {
        super.onAttach();
        // release nulls the transform, so attaching after a release must rebuild it before
        // applyEffect uses it.
        ensureEyeTransform();

        boolean applyBrighten = false;
        boolean applyDetail = false;
        boolean applyWhiten = false;
        boolean applyVivid = false;
        boolean applyEdit = false;

        // A flag is turned on if any segment on the whole timeline needs that effect, not just the
        // segment at the current time; applyEffect then chooses per frame from the active infos.
        // For example, one segment with whitenIntensity 0.3 and the rest at 0 enables whitening
        // for all frames.
        List<RedactSegment<EyesRedactInfo>>
                eyesRedactSegmentList = RedactSegmentPool.getInstance().getEyesRedactSegmentList();
        for (RedactSegment<EyesRedactInfo> eyesRedactSegment : eyesRedactSegmentList) {
            if (eyesRedactSegment.editInfo == null) continue;
            if (eyesRedactSegment.editInfo.brightenIntensity > 0.) {
                applyBrighten = true;
            }

            if (eyesRedactSegment.editInfo.detailIntensity > 0.) {
                applyDetail = true;
            }

            if (eyesRedactSegment.editInfo.whitenIntensity > 0.) {
                applyWhiten = true;
            }

            if (eyesRedactSegment.editInfo.vividIntensity > 0.) {
                applyVivid = true;
            }

            // the edit flag is set when any segment with edit info edits colour or light
            if (eyesRedactSegment.editInfo.editColor() || eyesRedactSegment.editInfo.editLight()) {
                applyEdit = true;
            }
        }
        // Going through the plain setters creates each needed filter now, on the attaching thread.
        setBrightenEnabled(applyBrighten);
        setDetailEnabled(applyDetail);
        setWhitenEnabled(applyWhiten);
        setVividEnabled(applyVivid);
        setEditEnabled(applyEdit);
    }
}
