/*
 * Runs a two-pass colour grade on a GPU texture: a warm/cold pass that mixes two lookup textures
 * under a mask, then a colour-map pass that applies a third lookup texture under the same mask.
 * The setters hand textures to this object, which releases any texture it replaces and, in
 * release(), every texture it still holds. apply chains the two passes, each drawing into a fresh
 * target from the RenderContext, and frees every intermediate so only the final texture reaches
 * the caller. The shader filters are built lazily during the first pass, so that pass must run
 * with the GL context current.
 */
package app.teldetec;

import java.util.Objects;

import app.gl4.RenderContext;
import app.gl4.Texture;

public class ColorGradeFilter {
    /**
     * The three lookup textures and the mask are all required; apply skips grading entirely if any
     * of them is null.
     */
    private Texture firstLutTexture;
    private Texture secondLutTexture;
    private Texture lutTexture;
    private Texture maskTexture;
    private float colorMapAlpha;
    private float warmColdAlpha;
    private boolean is512Map;

    /**
     * Both filters stay null until their pass first runs and are set back to null by release(), so
     * a later apply rebuilds them.
     */
    private WarmColdFilter warmColdFilter;
    private ColorMapFilter colorMapFilter;

    private void releaseFilters() {
        if (warmColdFilter != null) {
            warmColdFilter.release();
            warmColdFilter = null;
        }
        if (colorMapFilter != null) {
            colorMapFilter.release();
            colorMapFilter = null;
        }
    }

    private void releaseTextures() {
        releaseMask();
        if (firstLutTexture != null) {
            firstLutTexture.release();
            firstLutTexture = null;
        }
        if (secondLutTexture != null) {
            secondLutTexture.release();
            secondLutTexture = null;
        }
        if (lutTexture != null) {
            lutTexture.release();
            lutTexture = null;
        }
    }

    public void release() {
        releaseFilters();
        releaseTextures();
    }

    public void releaseMask() {
        if (maskTexture != null) {
            maskTexture.release();
            maskTexture = null;
        }
    }

    public Texture apply(Texture input, RenderContext rc, int w, int h) {
        // Retained so the method always returns a texture the caller must release, even when
        // grading is skipped and the input comes back as is.
        Texture end = input.retain(); // as clone
        if (maskTexture != null && firstLutTexture != null && secondLutTexture != null && lutTexture != null) {
            // The warm/cold pass must run first because its output feeds the colour map, and each
            // intermediate is released right after the next pass has consumed it.
            Texture temp = applyWarmCold(end, rc, w, h);
            end.release();
            end = applyColorMap(temp, rc, w, h);
            temp.release();
        }
        return end;
    }

    public Texture applyColorMap(Texture inputTexture, RenderContext rc, int w, int h) {
        if (colorMapFilter == null) {
            colorMapFilter = new ColorMapFilter();
        }

        // The target is taken from the RenderContext at w by h, and ownership of it passes to the
        // caller.
        Texture output = rc.obtainCompact(w, h);
        rc.bindTarget(output);
        colorMapFilter.render(inputTexture.getId(), lutTexture.getId(), maskTexture.getId(), colorMapAlpha, is512Map);
        rc.unbind();

        return output;
    }

    public Texture applyWarmCold(Texture inputTexture, RenderContext rc, int w, int h) {
        if (warmColdFilter == null) {
            warmColdFilter = new WarmColdFilter();
        }

        Texture output = rc.obtainCompact(w, h);
        rc.bindTarget(output);
        warmColdFilter.render(inputTexture.getId(), firstLutTexture.getId(), secondLutTexture.getId(), maskTexture.getId(), warmColdAlpha);
        rc.unbind();

        return output;
    }

    public void setColorMapAlpha(float colorMapAlpha) {
        this.colorMapAlpha = colorMapAlpha;
    }

    public void setSecondLutTexture(Texture texture) {
        // Passing the texture already held returns early, so that texture is not released and then
        // stored again.
        if (java.util.Objects.equals(texture, secondLutTexture)) {
            return;
        }
        if (secondLutTexture != null) {
            secondLutTexture.release();
            secondLutTexture = null;
        }
        this.secondLutTexture = texture;
    }

    public void setWarmColdAlpha(float warmColdAlpha) {
        this.warmColdAlpha = warmColdAlpha;
    }

    public void setMaskTexture(Texture texture) {
        releaseMask();
        this.maskTexture = texture;
    }

    public void setIs512Map(boolean is512Map) {
        this.is512Map = is512Map;
    }

    public void setLutTexture(Texture texture) {
        if (java.util.Objects.equals(texture, lutTexture)) {
            return;
        }
        if (lutTexture != null) {
            lutTexture.release();
            lutTexture = null;
        }
        this.lutTexture = texture;
    }

    public void setFirstLutTexture(Texture texture) {
        if (java.util.Objects.equals(texture, firstLutTexture)) {
            return;
        }
        if (firstLutTexture != null) {
            firstLutTexture.release();
            firstLutTexture = null;
        }
        this.firstLutTexture = texture;
    }
}
