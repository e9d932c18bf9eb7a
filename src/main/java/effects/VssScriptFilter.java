package effects;

import app.sticker.layout.BaseGlFilter;

/**
 * The effect engine's stage for one VSS script, kept by EffectResourceManager, which reloads it
 * in place when another script id is asked for; nothing draws through it yet.
 */
public class VssScriptFilter extends BaseGlFilter {
    public String scriptId;

    public VssScriptFilter(String scriptId) {
        loadScript(scriptId);
    }

    public void loadScript(String scriptId) {
        // Only the id is recorded, so reloading in place means replacing scriptId on the existing
        // filter.
        this.scriptId = scriptId;
    }
}
