package com.welnolix.perfectme.data;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.AIMenuBean;

import java.util.Arrays;
import java.util.List;

/**
 * State of the AI face change (AIEditActivity, AIDoodleActivity): the landmarks of the face being
 * changed and whether the doodle editor returned an edit.
 */
public class AIDataManager {
    private static final AIDataManager INSTANCE = new AIDataManager();

    private int[] landmarks;
    private boolean edited;

    public static AIDataManager getInstance() {
        return INSTANCE;
    }

    public int[] getLandmarks() {
        return landmarks;
    }

    public void saveLandmarks(int[] landmarks) {
        // The array is kept as passed, not copied, so later changes by the caller show through.
        this.landmarks = landmarks;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    /** Drops the face and the edit flag. */
    public void reset() {
        // Leaves brushUsed, saved and choosingPhoto as they are.
        landmarks = null;
        edited = false;
    }

    // ---- the AI face screen (AIEditActivity): its menu, the sticker colours, brush/saved/photo flags ----
    private boolean brushUsed;
    private boolean saved;
    private boolean choosingPhoto;

    /** The menu bar: the brush (the AI doodle screen), then brows, lips and hair (menu position = type index + 1). */
    public List<AIMenuBean> getMenuList() {
        // A new fixed-size list is built on each call. The order must stay in step with the type
        // indexes, so brows, type 0, sit at position 1.
        return Arrays.asList(new AIMenuBean(R.drawable.pic_magic_ai, R.string.brush),
                new AIMenuBean(R.drawable.eyebrow, R.string.brow),
                new AIMenuBean(R.drawable.lips, R.string.lips),
                new AIMenuBean(R.drawable.icon_func_hair, R.string.hair));
    }

    /** The colours a sticker of a type (0 brows, 1 lips, 2 hair) can be tinted in ("#RRGGBB"). */
    public List<String> getColors(int type) {
        // The type is not read, so every type gets the same palette.
        return ColorPaletteManager.getInstance().getColors();
    }

    /** A new sticker keeps its own colours: index -1, "none" (colour 0, not tinted). */
    public int getDefaultColorIndex(int type) {
        // Paired with getDefaultColor: index -1 goes with colour 0.
        return -1;
    }

    public int getDefaultColor(int type) {
        return 0;
    }

    public boolean isBrushUsed() {
        return brushUsed;
    }

    public void setBrushUsed(boolean brushUsed) {
        this.brushUsed = brushUsed;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public void setChoosingPhoto(boolean choosingPhoto) {
        this.choosingPhoto = choosingPhoto;
    }
}
