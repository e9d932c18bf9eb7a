/*
 * Maps a sticker resource's blend name to one of three blend modes, each of which carries the raw
 * resource id of its blend program.
 */
package app.beauty2;

import android.text.TextUtils;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.StickerBean;

public enum BlendMode {
    NONE(R.raw.blend_normal),
    SCREEN(R.raw.blend_screen),
    ADD(R.raw.blend_add)
    ;


    private int srcId;

    BlendMode(int srcId) {
        this.srcId = srcId;
    }

    public int getSrcId() {
        return srcId;
    }

    public void setSrcId(int srcId) {
        this.srcId = srcId;
    }

    public static BlendMode getFilter(StickerBean.ResourceBean item) {
        if (TextUtils.isEmpty(item.getBlend())) {
            return BlendMode.NONE;
        }
        // Matching is exact and case-sensitive; a null, empty or unknown name falls back to NONE.
        switch (item.getBlend()) {
            case "screen":
                return SCREEN;
            case "add":
                return ADD;
        }
        return BlendMode.NONE;
    }
}
