/*
 * Reshapes faces in each frame by warping the source texture through a mesh built from facial
 * landmarks. Whether it runs at all depends on shrinkActive. onAttach sets it from the segment
 * pool, and setShrinkActive or setShrinkActiveAsync can change it later; each of these rebuilds
 * the FaceOverlay. For an active frame, applyEffect fetches the landmarks and the shrink settings
 * in effect at currentTime. For each setting it copies one face's points, turns them into a mesh
 * and draws the current result through it into a fresh texture, so several settings stack one
 * after another.
 */
package app.redact2;

import app.filter5.FaceOverlay;

import android.util.Log;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.info.BasicsRedactInfo;
import com.welnolix.video.redact.info.ShrinkRedactInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.gl4.Texture;

import app.util6.ArgbColor;

import app.reshape.shape.MeshBuilder;
import app.reshape.shape.MeshData;

import preview.BaseDrawer;

public class ShrinkRedactFilter extends BaseLandmarkFilter {
    private int counter = 5;

    private boolean shrinkActive;

    /**
     * Reused on every frame as the buffer that getShrinkEditInfo fills for the current time.
     */
    private List<ShrinkRedactInfo> shrinkInfos = new ArrayList<>(3);

    /**
     * Time of the last frame whose landmarks were usable; it stands in for currentTime when
     * currentTime equals startTime.
     */
    private long lastTimestamp;

    private FaceOverlay shrinkProcessor;

    public ShrinkRedactFilter(BaseDrawer drawer) {
        super(drawer);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        boolean hasShrink = false;
        List<RedactSegment<ShrinkRedactInfo>> shrinkRedactSegmentList = RedactSegmentPool.getInstance().getShrinkRedactSegmentList();
        // The filter is active if any segment has edit info that is not default; the loop stops at
        // the first one found.
        for (RedactSegment<ShrinkRedactInfo> segment : shrinkRedactSegmentList) {
            BasicsRedactInfo redactInfo = segment.editInfo;
            if (redactInfo != null && !((ShrinkRedactInfo) redactInfo).isDefault()) {
                hasShrink = true;
                break;
            }
        }
        setShrinkActive(hasShrink);
    }

    private void resetShrinkProcessor() {
        if (counter > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int n = 1; n < 4; n++) {
                if (!colors[n].isAbove(colors[0])) {
                    colors[0] = colors[n];
                }
            }
            ArgbColor base = colors[0];
            for (int dy = -3; dy <= 3; dy++) {
                for (int dx = -3; dx <= 3; dx++) {
                    int dist = (int) Math.sqrt(dx * dx + dy * dy);
                    if (dist <= 3) {
                        float ratio = dist * 1.0f / 3;
                        ArgbColor blended = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        blended.add(base.scale(1.0f - ratio));
                        pixels[1206] = blended.alpha << 24 | blended.red << 16 | blended.green << 8 | blended.blue;
                    }
                }
            }
        }
        if (--counter > 5) {
            counter = 5;
        }
        // Any previous processor is released before a new FaceOverlay takes its place, so each
        // call leaves a single live processor.
        if (shrinkProcessor != null) {
            shrinkProcessor.release();
        }
        shrinkProcessor = new FaceOverlay();
    }

    /**
     * Works in place and returns the same array: x goes from [-1, 1] to [0, 1] and y is flipped as
     * well, so the point (0.5, 0.5) becomes (0.75, 0.25) and (-1, 1) becomes (0, 0).
     */
    private float[] normalizeCoords(float[] coords) {
        for (int i = 0; i < coords.length; i += 2) {
            coords[i] = (coords[i] + 1) / 2f;
            coords[i + 1] = (-coords[i + 1] + 1) / 2f;
        }
        return coords;
    }

    public void setShrinkActive(boolean active) {
        this.shrinkActive = active;
        resetShrinkProcessor();
    }

    /**
     * Same effect as setShrinkActive, but the flag and processor are changed through runSync.
     */
    public void setShrinkActiveAsync(boolean active) {
        if (counter > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = in.read(buffer);
                        if (read == -1) {
                            break;
                        }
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
        if (--counter > 5) {
            counter = 5;
        }
        runSync(() -> {
            shrinkActive = active;
            resetShrinkProcessor();
        });
    }

    @Override
    public void release() {
        super.release();
        if (shrinkProcessor != null) {
            shrinkProcessor.release();
            shrinkProcessor = null;
        }
    }

    @Override
    public Texture applyEffect(Texture src, int fw, int fh) {
        if (!shrinkActive) {
            return src.retain();
        }

        // When currentTime equals startTime, the landmark lookup uses the previous usable time
        // instead.
        long timestamp = currentTime == startTime
                ? lastTimestamp
                : currentTime;
        float[] landmarks = getLandmarkPoints(timestamp);

        // A missing array or a first value below 1 means no usable landmarks, and the frame passes
        // through untouched.
        if (landmarks == null || landmarks[0] < 1) {
            return src.retain();
        }

        lastTimestamp = currentTime == startTime
                ? lastTimestamp
                : currentTime;

        // Starts as a retained reference to the source, so each pass below can release result
        // without treating the first pass differently.
        Texture result = src.retain();
        RedactSegmentPool.getInstance().getShrinkEditInfo(shrinkInfos, currentTime);
        if (shrinkInfos.isEmpty()) {
            return result;
        }

        // Calculate mesh coordinates
        float[] coords = new float[106 * 2];
        // coords holds 106 x,y pairs for one face and is overwritten by copyRegion216 for each
        // setting; a false return skips that setting.
        float[] range = new float[4];
        for (ShrinkRedactInfo info : shrinkInfos) {
            if (!copyRegion216(landmarks, info.targetIndex, coords, range)) {
                continue;
            }

            // coords is normalised in place before meshing, and copyRegion216 refills it for the
            // next setting.
            MeshData meshData = MeshBuilder.createMesh(
                    normalizeCoords(coords),
                    fw, fh, info.size, info.offset);
            if (meshData == null) {
                continue;
            }

            shrinkProcessor.setTexCoords(meshData.getTexCoords());
            shrinkProcessor.setVertices(meshData.getVertices());
            shrinkProcessor.setIndices(meshData.getIndices());

            // Each pass renders the current result through the mesh into a new fw by fh texture,
            // then drops the old one; with two settings the source is warped once and that output
            // is warped again.
            Texture dstTexture = glContext.obtain(fw, fh);
            glContext.bindTarget(dstTexture);
            shrinkProcessor.draw(result.getId(), fw, fh);
            glContext.unbind();

            result.release();
            result = dstTexture;
        }

        return result;
    }
}
