/*
 * Lets each layer renderer ask which kind of media the effect pipeline is drawing.
 */
package texture;

public interface SourceProvider {
    EffectLayerRenderer.MediaType2 getSourceType();
}
