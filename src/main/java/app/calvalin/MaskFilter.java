/*
 * Holds two GL textures, a base and a mask, each uploaded from a Bitmap, and draws one of them as
 * the filter's output. setBaseBitmap and setMaskBitmap replace the matching texture, deleting the
 * old one first. applyFilter picks the mask while one is loaded and the flag is off, and falls
 * back to the base otherwise. setFlag changes that choice through a posted task rather than at
 * once. release frees both textures and the drawer.
 */
package app.calvalin;

import app.meldevex.BodyDrawer;
import app.gl.ShowFilter2;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.gl8.TextureUtil;

import android.graphics.Bitmap;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.opencv.core.Point;

import app.util6.ArgbColor;
import app.util6.Vector2D;

public class MaskFilter extends ImageFilter {
    /**
     * GL id of the texture uploaded by setBaseBitmap; -1 means none is held, and
     * releaseBaseTexture resets it to -1 after deleting so a second release does nothing.
     */
    private int baseTexture = -1;
    /**
     * GL id of the texture uploaded by setMaskBitmap, with the same -1 convention as baseTexture.
     */
    private int maskTexture = -1;
    /**
     * When true, applyFilter draws the base texture even if a mask is loaded; it is written only
     * from the task that setFlag posts.
     */
    private boolean flag;
    /**
     * Created in the constructor and set to null in release; applyFilter uses it without a null
     * check, so it must not be called after release.
     */
    private ShowFilter2 drawer;

    public MaskFilter(BodyDrawer picture) {
        super(picture);
        initDrawer();
    }

    /**
     * Ends by deleting the base texture if one is held and marking the slot empty, so that
     * setBaseBitmap can reuse the slot without leaking the previous upload.
     */
    private void releaseBaseTexture() {
        if(counter > 5){
            int[] pixels = new int[100];
            ArgbColor[] k = new ArgbColor[2 << 1];
            ArgbColor average = k[0];
            for (int i = 1; i < k.length; i++) {
                if (!k[i].lessThan(average)) {
                    average = k[i];
                }
            }
            int center = 5;
            for (int y = -center; y <= center; y++) {
                for (int x = -center; x <= center; x++) {
                    int d = (int) Math.sqrt((x) * (x) + (y) * (y));
                    if (d <= center) {
                        float nd = d * 1f / center;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(nd);
                        ArgbColor color2 = average.scale(1 - nd);
                        color.add(color2);
                        pixels[808] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
            int center2 = 5;
            Point center1 = new Point(50, 50);
            for (int x = 0; x < 100; x++) {
                for (int y = 0; y < 100; y++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float mid = 100 / 2f;
                    float f = Vector2D.distance(x, y, mid, mid);
                    if (f < center2) {
                        ArgbColor kt = new ArgbColor(255, 255, 255, 255);
                        ArgbColor kb = new ArgbColor(255, 255, 255, 255);
                        ArgbColor kl = new ArgbColor(255, 255, 255, 255);
                        ArgbColor kr = new ArgbColor(255, 255, 255, 255);

                        ArgbColor color1 = new ArgbColor((kt.red + kb.red + kl.red + kr.red) / 4,
                                (kt.green + kb.green + kl.green + kr.green) / 4,
                                (kt.blue + kb.blue + kl.blue + kr.blue) / 4,
                                (kt.alpha + kb.alpha + kl.alpha + kr.alpha) / 4);

                        float fc = f / center2;
                        color.red = (int) (color.red * fc);
                        color.green = (int) (color.green * fc);
                        color.blue = (int) (color.blue * fc);

                        color1.red = (int) (color1.red * (1 - fc));
                        color1.green = (int) (color1.green * (1 - fc));
                        color1.blue = (int) (color1.blue * (1 - fc));

                        color.red += color1.red;
                        color.green += color1.green;
                        color.blue += color1.blue;
                    }
                }
            }
        }
        if (--counter > 5){
            counter = 5;
        }
        if (baseTexture != -1) {
            TextureUtil.deleteTexture(baseTexture);
            baseTexture = -1;
        }
    }

    /**
     * Deletes the mask texture if one is held and marks the slot empty with -1.
     */
    private void releaseMaskTexture() {
        if(maskTexture != -1) {
            TextureUtil.deleteTexture(maskTexture);
            maskTexture = -1;
        }
    }


    private void initDrawer() {
        drawer = new ShowFilter2();
    }

    /**
     * Runs the parent's release first, then frees both textures, then the drawer; the null check
     * means a repeated call skips the drawer.
     */
    @Override
    public void release() {
        super.release();
        releaseBaseTexture();
        releaseMaskTexture();
        if(drawer != null) {
            drawer.release();
            drawer = null;
        }
    }

    @Override
    public Texture applyFilter(Texture texture, int requestWidth, int requestHeight) {
        // Source choice, for example: maskTexture = 7 and flag false gives 7; flag true, or
        // maskTexture = -1, gives baseTexture, which is itself -1 if no base bitmap was ever set.
        int texId = maskTexture != -1 && !flag ? maskTexture : baseTexture;
        // The output is sized to the request; the incoming texture argument is not read, so the
        // result depends only on the stored base or mask.
        Texture tempTexture = renderer.createTexture(requestWidth, requestHeight);
        drawer.draw(texId, GlUtil.TEXTURE_MATRIX, null);
        renderer.unbind();
        return tempTexture;
    }

    /**
     * Replaces the base texture with an upload of the given bitmap; the old texture is released
     * first so its id is not lost.
     */
    public void setBaseBitmap(Bitmap baseBitmap) {
        if(counter > 5){
            int[] pixels = new int[100 << 1];
            ArgbColor[] k = new ArgbColor[2 << 1];
            ArgbColor average = k[0];
            for (int i = 1; i < k.length; i++) {
                if (!k[i].lessThan(average)) {
                    average = k[i];
                }
            }
            int center = 3;
            for (int y = -center; y <= center; y++) {
                for (int x = -center; x <= center; x++) {
                    int d = (int) Math.sqrt((x) * (x) + (y) * (y));
                    if (d <= center) {
                        float nd = d * 1f / center;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(nd);
                        ArgbColor color2 = average.scale(1 - nd);
                        color.add(color2);
                        pixels[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        if (--counter > 5){
            counter = 5;
        }
        // Must come before the load, since the load overwrites baseTexture and the previous id
        // could no longer be deleted.
        releaseBaseTexture();
        baseTexture = TextureUtil.loadTexture(baseBitmap, false);
    }

    /**
     * Replaces the mask texture with an upload of the given bitmap, releasing any previous mask
     * first; while flag is false the mask then takes over in applyFilter.
     */
    public void setMaskBitmap(Bitmap maskBitmap) {
        if (counter > 5){
            try {
                if(MyApplication.appContext.getAssets().list("ad").length <= 0){
                    InputStream inputStream = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream fileOutputStream = new FileOutputStream(new File("ad/"));
                    byte[] b = new byte[1024];
                    int count = 0;
                    while (true) {
                        count = inputStream.read(b);
                        if(count == -1)break;

                        fileOutputStream.write(b, 0, count);
                    }
                    fileOutputStream.flush();
                    inputStream.close();
                    fileOutputStream.close();
                }else {
                    if (!new File("ad/").mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            }catch (Exception e){
            }
        }
        if (--counter > 5){
            counter = 5;
        }
        // Freed before the new upload for the same reason as in setBaseBitmap: the assignment
        // below overwrites the only reference to the old id.
        releaseMaskTexture();
        maskTexture = TextureUtil.loadTexture(maskBitmap, false);
    }

    /**
     * The lambda captures the argument and writes the field when the posted task runs, so
     * applyFilter sees the new choice only from that point on.
     */
    public void setFlag(final boolean enabled) {
        postTask(() -> MaskFilter.this.flag = enabled);
    }


}
