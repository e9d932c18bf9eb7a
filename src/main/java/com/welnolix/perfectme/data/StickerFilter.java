/*
 * Sticker for filter packs that also records whether its pack's JSON carried blendMode.
 */
package com.welnolix.perfectme.data;

public class StickerFilter extends Sticker {
    public boolean isSpecial;

    public StickerFilter(int type, int id, String categoryTag, String imageName, String thumbnail, boolean isSpecial) {
        super(type, id, categoryTag, imageName, thumbnail);
        this.isSpecial = isSpecial;
    }
}
