package effects;

import app.sticker.layout.BaseGlFilter;

/**
 * A render stage of the effect engine, created and released by EffectResourceManager; nothing
 * draws through it yet.
 */
public class AlphaMaskFilter extends BaseGlFilter {
}
