/*
 * Pairs a label with either a VideoDecoder, whose frame size it reports, or a bare texture id kept
 * in the inherited frameIndex.
 */
package app.effect3;

import texture.TextureParams;

public class VideoTextureItem extends TextureParams {
    private String label;

    public VideoDecoder decoder;
    public boolean selected = false;

    public VideoTextureItem(VideoDecoder decoder, String label) {
        this.decoder = decoder;
        this.label = label;
    }

    public int getHeight() {
        return decoder.getHeight();
    }

    public int getWidth() {
        return decoder.getWidth();
    }

    public String getLabel() {
        return label;
    }

    /**
     * getWidth and getHeight need a decoder, which this constructor leaves unset.
     */
    public VideoTextureItem(int textureId, String label) {
        this.frameIndex = textureId;
        this.label = label;
    }

}
