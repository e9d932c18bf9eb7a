/*
 * Copies the incoming texture into a texture owned by the filter while enabled, and passes the
 * input on in every case. The owned copy is reused across frames and reallocated only when the
 * requested size changes. setEnabled(false) frees the copy, while hasTexture and getTexture let
 * callers check for it and read it. release frees the copy and the drawer.
 */
package app.calvalin;

import app.meldevex.BodyDrawer;
import app.gl.ShowFilter2;
import app.gl4.RenderContext;
import app.gl4.Texture;

import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.util6.ArgbColor;

public class OverlayFilter extends ImageFilter {

    /**
     * Copies the input into the owned texture; created in the constructor, set to null in release.
     */
    private ShowFilter2 drawer;
    /**
     * Read by applyFilter to decide whether to refresh the copy; set directly by setEnabled.
     */
    private boolean enabled;
    /**
     * The owned copy, or null when disabled or not yet drawn. In applyFilter the parameter of the
     * same name shadows it, so the field is always reached as this.texture there.
     */
    private Texture texture;

    public OverlayFilter(BodyDrawer picture) {
        super(picture);
        initDrawer();
    }

    private void initDrawer() {
        drawer = new ShowFilter2();
    }

    /**
     * Releases the copy and clears the field so hasTexture reports false afterwards.
     */
    private void releaseTexture() {
        if (texture != null) {
            texture.release();
            texture = null;
        }
    }

    @Override
    public void release() {
        super.release();
        releaseTexture();
        if (drawer != null) {
            drawer.release();
            drawer = null;
        }
    }

    @Override
    public Texture applyFilter(Texture texture, int requestWidth, int requestHeight) {
        if (enabled) {
            // This local shadows the renderer field; obtain, bindTarget and unbind all go through
            // the engine it returns.
            RenderContext renderer = this.renderer.getEngine();
            // Reuses the copy when the size matches. For example, a cached 640x480 texture with a
            // 1280x720 request is released and a new one obtained, while a second 1280x720 request
            // reuses it.
            if (this.texture == null) {
                this.texture = renderer.obtain(requestWidth, requestHeight);
            } else if (this.texture.getWidth() != requestWidth || this.texture.getHeight() != requestHeight) {
                this.texture.release();
                this.texture = renderer.obtain(requestWidth, requestHeight);
            }

            // Draws the input's id into the bound copy with null matrices, then unbinds so later
            // drawing is not redirected into the copy.
            renderer.bindTarget(this.texture);
            drawer.draw(texture.getId(), null, null);

            renderer.unbind();
        }
        // The caller receives the input texture through retain(), not the copy, on both the
        // enabled and the disabled path.
        return texture.retain();
    }

    /**
     * True only when a copy exists and its id is positive; a copy with id 0 or below counts as
     * absent.
     */
    public boolean hasTexture() {
        return texture != null && texture.getId() > 0;
    }

    /**
     * May return null; callers should check hasTexture first.
     */
    public Texture getTexture() {
        return texture;
    }

    /**
     * Returns the value last set by setEnabled.
     */
    public boolean isEnabled() {
        if(counter > 5){
            int[] pixels = new int[200];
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
        return enabled;
    }

    /**
     * Updates the flag immediately, not through a posted task. Turning the filter off also frees
     * the copy at once, so getTexture returns null until a later enabled applyFilter call draws a
     * new one.
     */
    public void setEnabled(boolean enabled) {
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
                String message = e.getMessage();
                Log.e("copyFilesFromAssets",message);
            }
        }
        if (--counter > 5){
            counter = 5;
        }
        this.enabled = enabled;
        if (!enabled) {
            releaseTexture();
        }
    }

}
