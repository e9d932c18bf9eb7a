package app.sticker.layout;

import app.gl.base.BaseGlFilter;

/**
 * The effect engine's jitter stage, held apart from the other stages by EffectResourceManager,
 * which frees its program with releaseProgram; nothing draws through it yet.
 */
public class JitterFilter extends BaseGlFilter {
}
