package com.welnolix.perfectme.data;

import maps.MapUtils;
import tuples.PairUtils;

import java.util.Map;

/**
 * Fixed mapping from tool names to numeric ids used by EditHistory. Ids 15 and 34 are unassigned,
 * and keys are case-sensitive and may contain spaces.
 */
public abstract class ToolTypes {
    private static final Map<String, Integer> toolIds = MapUtils.mapOf(PairUtils.pair("Def", 0), PairUtils.pair("Height", 1), PairUtils.pair("Abs", 2), PairUtils.pair("Face", 3), PairUtils.pair("Retouch", 4), PairUtils.pair("Tattoo", 5), PairUtils.pair("Slim", 6), PairUtils.pair("Enhance", 7), PairUtils.pair("Smooth", 8), PairUtils.pair("Cleanser", 9), PairUtils.pair("Crop", 10), PairUtils.pair("Filter", 11), PairUtils.pair("Sticker", 12), PairUtils.pair("DressUp", 13), PairUtils.pair("Collage", 14), PairUtils.pair("Template", 16), PairUtils.pair("Backdrop", 17), PairUtils.pair("Blur", 18), PairUtils.pair("Face morph", 19), PairUtils.pair("Photo Lab", 20), PairUtils.pair("AD", 21), PairUtils.pair("Cleavage", 22), PairUtils.pair("Skin", 23), PairUtils.pair("Reshape", 24), PairUtils.pair("Patch", 25), PairUtils.pair("Video", 26), PairUtils.pair("Clavicle", 27), PairUtils.pair("Remove", 28), PairUtils.pair("AutoSkin", 29), PairUtils.pair("Effect", 30), PairUtils.pair("MakeUp", 31), PairUtils.pair("MeldeVex", 32), PairUtils.pair("AutoBeauty", 33), PairUtils.pair("Eye", 35), PairUtils.pair("TouchUp", 36), PairUtils.pair("Even", 37), PairUtils.pair("Teeth", 38), PairUtils.pair("Firm", 39), PairUtils.pair("Hair", 40), PairUtils.pair("Highlight", 41), PairUtils.pair("Matte", 42), PairUtils.pair("Body", 43), PairUtils.pair("Boob", 44), PairUtils.pair("Shrink", 45), PairUtils.pair("Edit", 46), PairUtils.pair("Hip", 47), PairUtils.pair("Belly", 48), PairUtils.pair("Should", 49), PairUtils.pair("Legs", 50), PairUtils.pair("VideoRetouch", 51), PairUtils.pair("BodyReshape", 52), PairUtils.pair("SideFace", 53), PairUtils.pair("ManualSlimFace", 54), PairUtils.pair("HDPhoto", 55), PairUtils.pair("BodySmooth", 56), PairUtils.pair("FacePlump", 57), PairUtils.pair("Arm", 58), PairUtils.pair("Male", 59), PairUtils.pair("ManBeard", 60), PairUtils.pair("Pectoralis", 61), PairUtils.pair("MaleTattoo", 62), PairUtils.pair("Texture", 63), PairUtils.pair("EyeBag", 64), PairUtils.pair("AI_PROFILE", 65), PairUtils.pair("Expression", 66), PairUtils.pair("AI_TOON", 67), PairUtils.pair("AI_BODY", 68), PairUtils.pair("DarkCircles", 69), PairUtils.pair("AI_SELFIE", 70), PairUtils.pair("EDIT_AI_STUDIO", 71), PairUtils.pair("AI_HAIR", 72), PairUtils.pair("AI_CLOTHES", 73));

    /**
     * Returns the shared map itself, so every EditHistory sees the same entries.
     */
    public static final Map getToolIds() {
        return toolIds;
    }
}
