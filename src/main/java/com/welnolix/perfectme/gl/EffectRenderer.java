package com.welnolix.perfectme.gl;

import app.gl6.GlRenderer;

/**
 * The texture views' plain texture drawer: draw(textureMatrix, vertexMatrix, textureId) and
 * release() of GlRenderer.
 */
public class EffectRenderer extends GlRenderer {
}
