/*
 * Defines one fixed map from tool names to integer ids, built once with Kotlin's mapOf and handed
 * out by getToolIds. EditHistory uses it for lookups in both directions.
 */
package com.welnolix.perfectme.data;

import kotlin.collections.MapsKt;
import kotlin.TuplesKt;

import java.util.Map;

public abstract class ToolTypes {
    /**
     * Ids run from 0 to 73, with 15 and 34 unused, and each id appears once, so the reverse scan
     * in EditHistory.getToolName finds a single name. mapOf with several pairs keeps this
     * insertion order when iterated.
     */
    private static final Map<String, Integer> toolIds = MapsKt.mapOf(TuplesKt.to("Def", 0), TuplesKt.to("Height", 1), TuplesKt.to("Abs", 2), TuplesKt.to("Face", 3), TuplesKt.to("Retouch", 4), TuplesKt.to("Tattoo", 5), TuplesKt.to("Slim", 6), TuplesKt.to("Enhance", 7), TuplesKt.to("Smooth", 8), TuplesKt.to("Cleanser", 9), TuplesKt.to("Crop", 10), TuplesKt.to("Filter", 11), TuplesKt.to("Sticker", 12), TuplesKt.to("DressUp", 13), TuplesKt.to("Collage", 14), TuplesKt.to("Template", 16), TuplesKt.to("Backdrop", 17), TuplesKt.to("Blur", 18), TuplesKt.to("Face morph", 19), TuplesKt.to("Photo Lab", 20), TuplesKt.to("AD", 21), TuplesKt.to("Cleavage", 22), TuplesKt.to("Skin", 23), TuplesKt.to("Reshape", 24), TuplesKt.to("Patch", 25), TuplesKt.to("Video", 26), TuplesKt.to("Clavicle", 27), TuplesKt.to("Remove", 28), TuplesKt.to("AutoSkin", 29), TuplesKt.to("Effect", 30), TuplesKt.to("MakeUp", 31), TuplesKt.to("MeldeVex", 32), TuplesKt.to("AutoBeauty", 33), TuplesKt.to("Eye", 35), TuplesKt.to("TouchUp", 36), TuplesKt.to("Even", 37), TuplesKt.to("Teeth", 38), TuplesKt.to("Firm", 39), TuplesKt.to("Hair", 40), TuplesKt.to("Highlight", 41), TuplesKt.to("Matte", 42), TuplesKt.to("Body", 43), TuplesKt.to("Boob", 44), TuplesKt.to("Shrink", 45), TuplesKt.to("Edit", 46), TuplesKt.to("Hip", 47), TuplesKt.to("Belly", 48), TuplesKt.to("Should", 49), TuplesKt.to("Legs", 50), TuplesKt.to("VideoRetouch", 51), TuplesKt.to("BodyReshape", 52), TuplesKt.to("SideFace", 53), TuplesKt.to("ManualSlimFace", 54), TuplesKt.to("HDPhoto", 55), TuplesKt.to("BodySmooth", 56), TuplesKt.to("FacePlump", 57), TuplesKt.to("Arm", 58), TuplesKt.to("Male", 59), TuplesKt.to("ManBeard", 60), TuplesKt.to("Pectoralis", 61), TuplesKt.to("MaleTattoo", 62), TuplesKt.to("Texture", 63), TuplesKt.to("EyeBag", 64), TuplesKt.to("AI_PROFILE", 65), TuplesKt.to("Expression", 66), TuplesKt.to("AI_TOON", 67), TuplesKt.to("AI_BODY", 68), TuplesKt.to("DarkCircles", 69), TuplesKt.to("AI_SELFIE", 70), TuplesKt.to("EDIT_AI_STUDIO", 71), TuplesKt.to("AI_HAIR", 72), TuplesKt.to("AI_CLOTHES", 73));

    /**
     * Returns the shared map itself, raw-typed; EditHistory stores it as Map<String, Integer>.
     */
    public static final Map getToolIds() {
        return toolIds;
    }
}
