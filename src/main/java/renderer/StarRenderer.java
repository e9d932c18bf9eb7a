/*
 * Renders a star-glow effect over a color texture. drawStar thresholds the input into a pooled
 * offscreen buffer, reads its pixels back to the CPU, scans for dense bright spots, merges nearby
 * spots into clusters and passes their positions and brightness values to glowLayer, which draws
 * the result into a new pooled buffer. setTextureId must be called first, and minThreshold,
 * maxThreshold and hasPoints carry over between calls until reset. release frees the three filter
 * passes and the star texture.
 */
package renderer;

import android.opengl.GLES20;
import android.util.Log;

import app.gl.effect.BlendAddFilter;
import app.gl.effect.DiscoPointFilter;
import app.gl.effect.LumThresholdFilter;
import app.gl.effect.StarEffect;
import app.gl4.RenderContext;
import app.gl4.Texture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class StarRenderer {

    /**
     * Scan resolution for the threshold pass and the pixel search; destWidth and destHeight in
     * drawStar size only the output.
     */
    public int width = 512;
    public int height = 512;

    private int textureId = -1;

    //star point threshold
    private float minThreshold = 0.1f;
    /**
     * drawStar raises both bounds by 0.1 after each empty pass, capping maxThreshold at 0.7, until
     * points appear or the range inverts.
     */
    private float maxThreshold = 0.5f;

    private boolean hasPoints = false;
    /**
     * When true, drawStar seeds its Random with 47 so the per-cluster brightness jitter repeats
     * from call to call.
     */
    private boolean deterministic = false;

    /**
     * Used only by release, to free every filter.
     */
    private List passes = new ArrayList<>();

    private LumThresholdFilter starLayer = new LumThresholdFilter();
    private DiscoPointFilter glowLayer = new DiscoPointFilter();
    private BlendAddFilter blurLayer = new BlendAddFilter();

    private RenderContext bufferPool;

    public StarRenderer(RenderContext pool) {
        passes.add(starLayer);
        passes.add(glowLayer);
        passes.add(blurLayer);
        bufferPool = pool;
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;

        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Linear interpolation; for example lerp(0, 0.5, 0.5) gives 0.25.
     */
    private float lerp(float a, float b, float t) {
        return a + t * (b - a);
    }

    /**
     * Draws both textures through blurLayer with the single parameter 1.0 into whatever target is
     * already bound, since nothing is bound here.
     */
    public void applyBlur(int sourceTextureId, int overlayTextureId, int width, int height) {
        blurLayer.draw(
                new int[]{sourceTextureId, overlayTextureId},
                width, height,
                new float[]{1.0f});
    }

    public void release() {
        for (int i = 0; i < passes.size(); i++) {
            ((StarEffect) passes.get(i)).release();
        }

        // Setting the id back to -1 makes later drawStar calls log and return null until
        // setTextureId supplies a texture.
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        textureId = -1;
    }

    /**
     * params needs at least four values; the first three are interpolation factors, so brightness
     * 1 becomes 0.5 and threshold 0 becomes minThreshold, while params[3] goes to glowLayer
     * unchanged.
     */
    public Texture drawStar(int colorTextureId, int destWidth, int destHeight, float[] params) {

        if (textureId == -1) {
            Log.e("DiscoStarRenderer", "draw: starTexId=-1");
            return null;
        }

        Random random = deterministic ? new Random(47L) : new Random(System.currentTimeMillis());

        float threshold = params[0];
        float spread = params[1];
        float brightness = params[2];
        float length = params[3];
        float _threshold = lerp(0.0f, 0.5f, spread);
        float _brightness = lerp(0.0f, 0.5f, brightness);

        int mainBufferId = colorTextureId;
        int scaledWidth = width;
        int scaledHeight = height;

        // This first buffer is released at the top of the loop, which runs at least once because
        // _points starts empty.
        Texture starLayerBuffer = (bufferPool.obtainCompact(scaledWidth, scaledHeight));

        List _points = new ArrayList<>();

        // Each pass renders, scans and clusters; the loop leaves through the break below once
        // points exist from this or an earlier call, or once the threshold range has inverted.
        while (_points.isEmpty()) {

            starLayerBuffer.release();

            //render star points
            starLayerBuffer = (bufferPool.obtainCompact(scaledWidth, scaledHeight));
            bufferPool.bindTarget(starLayerBuffer);

            starLayer.draw(new int[]{mainBufferId}, scaledWidth, scaledHeight,
                    new float[]{lerp(minThreshold, maxThreshold, threshold), //threshold
                            20f,
                            _threshold
                    });

            ByteBuffer pixels = ByteBuffer.allocateDirect(scaledWidth * scaledHeight * 4).order(ByteOrder.nativeOrder());
            // capture pixels into JVM
            GLES20.glReadPixels(0, 0, scaledWidth, scaledHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);

            // The pixels must be read before unbinding, because glReadPixels reads the currently
            // bound target.
            bufferPool.unbind();

            byte[] _pixels = new byte[pixels.capacity()];
            pixels.get(_pixels);

            // Window size for the density test: 34 pixels at the default width of 512. Only the
            // first byte of each RGBA pixel is examined.
            int xJump = scaledWidth / 15;
            //find star pixels
            int y = 0;
            // At width 512 a row with no hits advances y by 1, and a row with hits by 9, since 8.5
            // truncates to 8 and the added 1.28 truncates away.
            while (y < scaledHeight) {
                int rowHits = 0;
                int passedX = 0;
                while (passedX < scaledWidth) {
                    // Bytes are signed, so channel values are masked to read as 0..255.
                    if ((_pixels[passedX * 4 + y * scaledWidth * 4] & 0xFF) > 5) {

                        // A seed brighter than 5 counts pixels above 0 in a window of about xJump
                        // by xJump around it, and becomes a hit only when more than xJump of them
                        // are lit; counting stops as soon as that limit is passed.
                        int ky = Math.max(0, y - xJump / 2);

                        int litCount = 0;
                        while (ky < Math.min(y + xJump / 2, scaledHeight)) {
                            int kx = Math.max(0, passedX - xJump / 2);
                            while (kx < Math.min(passedX + xJump / 2, scaledWidth)) {
                                if ((_pixels[kx * 4 + ky * scaledWidth * 4] & 0xFF) > 0)
                                    litCount++;
                                if (litCount > xJump) break;
                                kx++;
                            }
                            if (litCount > xJump) break;
                            ky++;
                        }

                        if (litCount > xJump) {
                            _points.add((float) passedX);
                            _points.add((float) y);

                            rowHits++;
                        }
                        // After any seed the scan skips half a window, so one bright spot does not
                        // produce a run of adjacent seeds.
                        passedX += xJump / 2;
                    }
                    // The compound assignment truncates to int: at width 512 it adds 1.28 and
                    // moves one pixel, at width 1000 it adds 2.5 and moves two.
                    passedX += scaledWidth / 400f;
                }
                // rows that contained stars advance a little further
                y = (int) ((int) (y + Math.min(1, rowHits) * xJump * 0.25) + scaledWidth / 400f);
            }


            List points = new ArrayList();
            List colorCodes = new ArrayList();
            int maximum = 0;

            int clusterSize = 0;
            float lastX = 0.0f;
            float lastY = 0.0f;
            float avgY = 0.0f;
            float avgX = 0.0f;
            // _points holds flat x, y pairs in scan order; avgX and avgY both at 0 mark that no
            // cluster is open yet.
            for (int y1 = 0; y1 < _points.size(); y1 += 2) {
                if (avgX == 0.0f && avgY == 0.0f) {
                    avgX = (float) _points.get(y1);
                    avgY = (float) _points.get(y1 + 1);
                    lastX = (float) _points.get(y1);
                    lastY = (float) _points.get(y1 + 1);
                    clusterSize = 1;
                } else {
                    float dist = distance(lastX, lastY, (float) _points.get(y1), (float) _points.get(y1 + 1));
                    // Consecutive hits closer than 0.8 windows merge; clusterSize counts members for
                    // the brightness code.
                    if (dist < 0.8 * xJump) {
                        // The average moves halfway toward the previous member, not the current
                        // one, so recent members weigh more in the emitted center.
                        avgX = (avgX + lastX) / 2f;
                        avgY = (avgY + lastY) / 2f;
                        lastX = (float) _points.get(y1);
                        lastY = (float) _points.get(y1 + 1);
                        clusterSize++;
                    } else {
                        // pixel position to normalized device coordinates
                        points.add(((avgX + lastX) / 2f) / scaledWidth * 2f - 1f);
                        points.add(((avgY + lastY) / 2f) / scaledHeight * 2f - 1f);

                        colorCodes.add((float) clusterSize);

                        maximum = Math.max(maximum, clusterSize);

                        clusterSize = 1;
                        avgX = (float) _points.get(y1);
                        avgY = (float) _points.get(y1 + 1);
                        lastX = (float) _points.get(y1);
                        lastY = (float) _points.get(y1 + 1);
                    }
                }
            }
            if (_points.size() > 0) {

                // Flushes the cluster still open after the last pair with the same conversion; for
                // example x 256 on width 512 maps to 0, and x 0 maps to -1.
                points.add(((avgX + lastX) / 2f) / scaledWidth * 2f - 1f);
                points.add(((avgY + lastY) / 2f) / scaledHeight * 2f - 1f);
                maximum = Math.max(maximum, clusterSize);
                colorCodes.add((float) clusterSize);
            }

            if (!points.isEmpty()) {
                hasPoints = true;

                float[] vertices;

                vertices = new float[points.size()];
                for (int l = 0; l < vertices.length; l++) {
                    vertices[l] = (float) points.get(l);
                }

                float[] colors;
                colors = new float[points.size() / 2];
                Iterator codes = colorCodes.iterator();
                int k = 0;
                // With maximum 1, d is 0 and every cluster maps to 2; a cluster of
                // maximum members maps to 2.
                int d = maximum - 1;
                while (codes.hasNext()) {
                    float color = (float) codes.next();
                    // Cluster sizes scale linearly into the range 1 to 2; with maximum 5, a
                    // cluster of 3 gives 1.5.
                    colors[k] = d == 0 ? 2f : ((color - 1.0f) / d + 1f);
                    // nextInt(20) yields 0 to 19, so this factor lies between 0.8 and 0.99, and
                    // after the doubling below final values fall between 1.6 and 3.96.
                    colors[k] = colors[k] * (random.nextInt(20) / 100f + 0.8f);
                    colors[k] *= 2;
                    k++;
                }

                glowLayer.setVertices(vertices);
                glowLayer.setColors(colors);


            } else if (!hasPoints) {
                // Runs only while no pass has ever found points; once hasPoints is true, an empty
                // pass leaves the thresholds unchanged.
                minThreshold += 0.1f;
                maxThreshold += 0.1f;
                maxThreshold = Math.min(maxThreshold, 0.7f);
            }

            if (hasPoints || minThreshold > maxThreshold) {
                // glowLayer gets single-zero arrays instead of data left from an earlier call when
                // this pass found nothing.
                if (points.isEmpty()) {
                    glowLayer.setVertices(new float[]{0});
                    glowLayer.setColors(new float[]{0});
                }

                break;
            }
            // Reached only when this pass was empty, so _points stays empty and the loop repeats
            // with the raised thresholds.
            _points = points;

        }

        // Sized by destWidth and destHeight, independent of the scan size; it is returned
        // unreleased to the caller.
        Texture bloomBuffer = (bufferPool.obtainCompact(destWidth, destHeight));
        bufferPool.bindTarget(bloomBuffer);

        // glowLayer receives the star texture, the thresholded buffer and the original color
        // texture, in that order.
        glowLayer.draw(new int[]{
                        textureId,
                        starLayerBuffer.getId(),
                        mainBufferId},
                destWidth,
                destHeight,
                new float[]{_brightness, length});

        bufferPool.unbind();

        // The thresholded buffer is released only after glowLayer has drawn from it.
        starLayerBuffer.release();

        return bloomBuffer;
    }

    /**
     * Lets the next drawStar search again from the default range; without it, thresholds raised by
     * earlier empty passes stay in effect, and once hasPoints is true an empty pass no longer
     * raises them.
     */
    public void reset() {
        minThreshold = 0.1f;
        maxThreshold = 0.5f;
        hasPoints = false;
    }

    public void setTextureId(int id) {
        textureId = id;
    }

    public void setDeterministic(boolean flag) {
        deterministic = flag;
    }


}
