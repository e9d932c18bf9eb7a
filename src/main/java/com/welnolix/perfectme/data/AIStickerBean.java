package com.welnolix.perfectme.data;

/** A StickerBean drawn on the face: its image, optional colour layer and mask, all under aiFace/. */
public class AIStickerBean extends StickerBean {
    public String image;
    /**
     * Gson leaves colorImage and maskImage null when the JSON omits them.
     */
    public String colorImage;
    public String maskImage;
}
