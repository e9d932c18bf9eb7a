/*
 * Renders one text layer into a Bitmap through a TextRenderer and wraps the result in a Texture.
 * Changes to size, program name, text or effect source set a dirty flag, and render redraws and
 * replaces the texture only while it is set. The text is the layer's own, or, when that is null,
 * the current time formatted with the layer's pattern. The bitmap and canvas are created only by
 * setSize.
 */
package app.textfx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.welnolix.perfectme.bean.effect.layer.TextEffectLayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import text.effect.TextRenderer;

import app.gl4.Texture;

/**
 * 文字特效渲染
 */
public class TextEffectRenderer {
    public String programName;

    private int width;
    private int height;
    private Bitmap bitmap;
    private Canvas canvas;
    private Texture renderedOutput;
    
    private TextRenderer effectSource;

    /**
     * Starts true so the first render draws.
     */
    private boolean dirty = true;

    private String text;

    private String pattern;
    private SimpleDateFormat dateFormat;

    private Date now = new Date();
    
    private void drawLayer(TextEffectLayer layer) {
        if (effectSource != null) {
            effectSource.draw(canvas, text, layer);
            // Cleared only after a draw; without an effect source it stays set and each render
            // rebuilds the texture.
            dirty = false;
        }
    }
    
    private String formatPattern(String pattern) {
        long time = System.currentTimeMillis();
        now.setTime(time);
        
        // The formatter is rebuilt only when the pattern changes; Locale.US keeps output
        // independent of the device locale.
        if (!TextUtils.equals(pattern, this.pattern)) {
            dateFormat = new SimpleDateFormat(pattern, Locale.US);
            this.pattern = pattern;
        }
        
        return dateFormat.format(now);
    }

    private void resizeBitmap(int w, int h) {
        if (bitmap != null) {
            bitmap.recycle();
        }

        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        width = w;
        height = h;
        dirty = true;
    }

    private void updateText(TextEffectLayer layer) {
        String newText;
        if (layer.text == null) {
            newText = formatPattern(layer.pattern);
        } else {
            newText = layer.text;
        }

        // Comparing the text means a time pattern such as HH:mm redraws only once the minute
        // changes.
        if (!TextUtils.equals(text, newText)) {
            dirty = true;
            text = newText;
        }
    }

    private void updateProgram(TextEffectLayer layer) {
        // clearProgram sets this to null, so the next layer with a non-null program marks the
        // renderer dirty.
        if (TextUtils.equals(layer.program, programName)) {
            return;
        }

        programName = layer.program;
        dirty = true;
    }
    
    public void clearProgram() {
        programName = null;
    }

    public void render(TextEffectLayer layer) {
        updateProgram(layer);
        updateText(layer);

        if (!dirty) {
            return;
        }

        drawLayer(layer);

        if (renderedOutput != null) {
            renderedOutput.release();
        }

        renderedOutput = new Texture(bitmap);
    }

    public void release() {
        if (renderedOutput != null) {
            renderedOutput.release();
            renderedOutput = null;
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public Texture getOutput() {
        if (renderedOutput != null) {
            // Hands out retain() of the current texture; null before any render or after release.
            return renderedOutput.retain();
        }
        return null;
    }

    public void setEffectSource(TextRenderer effect) {
        if (effect != effectSource) {
            effectSource = effect;
            dirty = true;
        }
    }

    public void setSize(int w, int h) {
        // release leaves width and height as they were, so asking for the same size afterwards
        // does not recreate the bitmap.
        if (w != width || h != height) {
            resizeBitmap(w, h);
        }
    }
}
