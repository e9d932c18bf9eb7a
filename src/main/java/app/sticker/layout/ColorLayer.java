package app.sticker.layout;

/**
 * A render stage of the effect engine, created and released by EffectResourceManager; nothing
 * draws through it yet.
 */
public class ColorLayer extends BaseGlFilter {
}
