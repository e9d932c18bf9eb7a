/*
 * Computes where and how to draw a face sticker. Given a detected face and a sticker,
 * resolvePlacement returns a MeshParams holding the sticker's pixel size, center and rotation, or
 * null. It first matches the exact sticker id against a fixed table and, only if that yields
 * nothing, falls back to the resource type. Each entry calls one of six anchor methods with its
 * own scale and offsets. Every anchor first calls createPlacement, which sizes the sticker from
 * two reference landmarks and sets the rotation from their angle, then picks an anchor point in
 * pixels and shifts it by fractions of the sticker size. No state is kept; all methods are static
 * and read only the given PlacementInput.
 */
package app.face.sticker;

import placement.MeshParams;
import placement.PlacementInput;

import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Size;

import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.StickerBean;

import app.util6.GeometryUtils;

public abstract class StickerPlacer {

    // --- Placement Methods ---

    private static MeshParams placeHighNecklace(PlacementInput input) {
        // Uses the jawline anchor: the width is 2.5 times the reference distance, the center is
        // horizontal on the face rectangle's middle, and it is lowered by 0.4 of the sticker
        // height.
        return placeJawline(input, 2.5f, 0.0f, 0.4f);
    }

    private static MeshParams placeMidNecklace(PlacementInput input) {
        return placeJawline(input, 2.45f, 0.04f, 0.5f);
    }

    private static MeshParams placeLowNecklace(PlacementInput input) {
        return placeJawline(input, 4.5f, -0.02f, 0.3f);
    }

    /**
     * Anchors at the midpoint of landmarks 98 and 102, converted to pixels. The offsets are
     * fractions of the sticker's own pixel size, and positive y points down the image. With a
     * yOffset of -0.45, a sticker 200 pixels tall moves its center up 90 pixels.
     */
    private static MeshParams placeNoseBridge(PlacementInput input, float sizeScale, float xOffset, float yOffset) {
        FaceInfoBean face = input.face;
        int width = input.getWidth();
        int height = input.getHeight();

        // createPlacement must run first, because the center offsets below read params.size.
        MeshParams params = createPlacement(input, sizeScale);

        float x = (getLandmarkX(face, 102) + getLandmarkX(face, 98)) / 2.0f * width;
        float y = (getLandmarkY(face, 102) + getLandmarkY(face, 98)) / 2.0f * height;
        params.center = new PointF(
                x + params.size.getWidth() * xOffset,
                y + params.size.getHeight() * yOffset
        );

        return params;
    }

    /**
     * The wrappers below differ only in the scale and offsets they pass. Wrappers passing the same
     * three values produce the same placement, so editing one preset leaves the others unchanged.
     */
    private static MeshParams placeNoseBridgeDeep(PlacementInput input) {
        return placeNoseBridge(input, 2.0f, 0.0f, 0.0f);
    }
    private static MeshParams placeNoseBridgeLower(PlacementInput input) {
        return placeNoseBridge(input, 1.0f, 0.0f, -0.45f);
    }
    private static MeshParams placeNoseBridgeRaised(PlacementInput input)  {
        return placeNoseBridge(input, 2.0f, 0.0f, 0.1f);
    }
    private static MeshParams placeNoseBridgeWide(PlacementInput input) {
        return placeNoseBridge(input, 2.0f, 0.0f, 0.0f);
    }
    private static MeshParams placeNoseBridgeLow(PlacementInput input)
    {
        return placeNoseBridge(input, 2.1f, 0.0f, 0.15f);
    }
    private static MeshParams placeNoseBridgeHigh(PlacementInput input) {
        return placeNoseBridge(input, 1.0f, 0.0f, -0.7f);
    }
    private static MeshParams placeNoseBridgeOffset(PlacementInput input)
    {
        return placeNoseBridge(input, 2.0f, 0.0f, 0.1f);
    }
    private static MeshParams placeNoseBridgeSoft(PlacementInput input) {
        return placeNoseBridge(input, 1.2f, 0.0f, 0.1f);
    }
    private static MeshParams placeNoseBridgeShifted(PlacementInput input)  {
        return placeNoseBridge(input, 2.0f, 0.0f, 0.1f);
    }
    private static MeshParams placeNoseBridgeCentred(PlacementInput input)  {
        return placeNoseBridge(input, 2.0f, 0.0f, 0.0f);
    }
    private static MeshParams placeNoseBridgeShiftedB(PlacementInput input)    {
        return placeNoseBridge(input, 2.0f, 0.0f, 0.1f);
    }
    private static MeshParams placeNoseBridgeSmall(PlacementInput input) {
        return placeNoseBridge(input, 1.0f, 0.0f, 0.0f);
    }
    private static MeshParams placeNoseBridgeAlt(PlacementInput input) {
        return placeNoseBridge(input, 1.0f, 0.0f, 0.0f);
    }

    /**
     * x is the horizontal middle of the face rectangle; y is whichever of landmarks 10 and 22 has
     * the larger normalized y, that is, the one lower in the image. For placeJawlineDeep on a
     * 1000x800 image: a rect from 0.3 to 0.7 gives x 500, and landmark y values 0.60 and 0.62 give
     * y 496. A 250x125 sticker with yOffset 0.35 then gets its center at (500, 539.75).
     */
    private static MeshParams placeJawline(PlacementInput input, float sizeScale, float xOffset, float yOffset) {
        FaceInfoBean face = input.face;
        int width = input.getWidth();
        int height = input.getHeight();

        MeshParams params = createPlacement(input, sizeScale);

        float x = (getFaceRectLeft(face) + getFaceRectRight(face)) / 2.0f * width;
        float y = Math.max(getLandmarkY(face, 10), getLandmarkY(face, 22)) * height;
        params.center = new PointF(
                x + params.size.getWidth() * xOffset,
                y + params.size.getHeight() * yOffset
        );

        return params;
    }

    /**
     * In the jawline presets, scale sets the width as a multiple of the reference distance,
     * xOffset shifts sideways in sticker widths, and a positive yOffset lowers the sticker in
     * sticker heights.
     */
    private static MeshParams placeJawlineDeep(PlacementInput input) {
        return placeJawline(input, 2.5f, 0f, 0.35f);
    }
    private static MeshParams placeJawlineWide(PlacementInput input) {
        return placeJawline(input, 4.75f, -0.02f, 0.5f);
    }
    private static MeshParams placeJawlineNarrow(PlacementInput input) {
        return placeJawline(input, 2.75f, 0f, 0.225f);
    }
    private static MeshParams placeJawlineMid(PlacementInput input) {
        return placeJawline(input, 2.75f, 0f, 0.3f);
    }
    private static MeshParams placeJawlineSmall(PlacementInput input) {
        return placeJawline(input, 2.25f, 0f, 0.25f);
    }
    private static MeshParams placeJawlineLow(PlacementInput input) {
        return placeJawline(input, 2.5f, 0f, 0.2f);
    }
    private static MeshParams placeJawlineTight(PlacementInput input) {
        return placeJawline(input, 2.0f, 0f, 0.4f);
    }
    private static MeshParams placeJawlineBroad(PlacementInput input) {
        return placeJawline(input, 2.5f, 0f, 0.3f);
    }
    private static MeshParams placeJawlineWideAlt(PlacementInput input) {
        return placeJawline(input, 3.5f, 0.03f, 0.375f);
    }
    private static MeshParams placeJawlineOffset(PlacementInput input) {
        return placeJawline(input, 3.5f, -0.02f, 0.45f);
    }
    private static MeshParams placeJawlineShift(PlacementInput input) {
        return placeJawline(input, 3f, 0.025f, 0.35f);
    }
    private static MeshParams placeJawlineLowest(PlacementInput input) {
        return placeJawline(input, 3f, 0f, 0.25f);
    }
    private static MeshParams placeJawlineBase(PlacementInput input) {
        return placeJawline(input, 2.4f, 0f, 0.4f);
    }

    /**
     * Anchors at the middle of the face rectangle's bottom edge, so the position depends only on
     * the rectangle. Size and rotation still come from landmarks through createPlacement.
     */
    private static MeshParams placeBelowChin(PlacementInput input, float sizeScale, float xOffset, float yOffset) {
        FaceInfoBean face = input.face;
        int width = input.getWidth();
        int height = input.getHeight();

        MeshParams params = createPlacement(input, sizeScale);

        float x = (getFaceRectLeft(face) + getFaceRectRight(face)) / 2.0f * width;
        float y = getFaceRectBottom(face) * height;
        params.center = new PointF(
                x + params.size.getWidth() * xOffset,
                y + params.size.getHeight() * yOffset
        );

        return params;
    }

    private static MeshParams placeBelowChinNarrow(PlacementInput input) {
        return placeBelowChin(input, 1.65f, 0.0f, 0.5f);
    }
    private static MeshParams placeBelowChinDeep(PlacementInput input) {
        return placeBelowChin(input, 1.85f, 0.0f, 0.45f);
    }

    private static MeshParams placeBelowChinWide(PlacementInput input) {
        return placeBelowChin(input, 1.75f, 0.0f, 0.5f);
    }

    /**
     * Takes x from landmark 43 and y from the top of the face rectangle, mixing one landmark with
     * the rectangle. The presets here use negative yOffsets to lift the sticker above that top
     * edge. The cheek and temple presets further down reuse this same anchor and move sideways
     * with a negative xOffset.
     */
    private static MeshParams placeForehead(PlacementInput input, float sizeScale, float xOffset, float yOffset) {
        FaceInfoBean face = input.face;
        int width = input.getWidth();
        int height = input.getHeight();

        MeshParams params = createPlacement(input, sizeScale);

        float x = getLandmarkX(face, 43) * width;
        float y = getFaceRectTop(face) * height;
        params.center = new PointF(
                x + params.size.getWidth() * xOffset,
                y + params.size.getHeight() * yOffset
        );

        return params;
    }

    /**
     * A yOffset of -0.4 lifts the center 0.4 of the sticker height above the rectangle's top; for
     * a 300-pixel-tall sticker that is 120 pixels up.
     */
    private static MeshParams placeForeheadDeep(PlacementInput input) {
        return placeForehead(input, 3.0f, 0.0f, -0.4f);
    }

    private static MeshParams placeForeheadMid(PlacementInput input) {
        return placeForehead(input, 3.0f, 0.0f, -0.25f);
    }

    private static MeshParams placeForeheadMidAlt(PlacementInput input) {
        return placeForehead(input, 3.0f, 0.0f, -0.25f);
    }

    private static MeshParams placeForeheadLow(PlacementInput input) {
        return placeForehead(input, 3.0f, 0.0f, -0.2f);
    }

    private static MeshParams placeForeheadHigh(PlacementInput input) {
        return placeForehead(input, 3.5f, 0.0f, -0.25f);
    }

    private static MeshParams placeForeheadLowAlt(PlacementInput input) {
        return placeForehead(input, 3.0f, 0.0f, -0.2f);
    }

    private static MeshParams placeForeheadWide(PlacementInput input) {
        return placeForehead(input, 4.0f, 0.0f, -0.3f);
    }

    private static MeshParams placeForeheadTall(PlacementInput input) {
        return placeForehead(input, 4.0f, 0.0f, -0.25f);
    }

    private static MeshParams placeForeheadMild(PlacementInput input) {
        return placeForehead(input, 3.5f, 0.0f, -0.2f);
    }

    private static MeshParams placeForeheadSlight(PlacementInput input) {
        return placeForehead(input, 3.0f, 0.0f, -0.3f);
    }

    private static MeshParams placeForeheadSmall(PlacementInput input) {
        return placeForehead(input, 2.5f, 0.0f, -0.3f);
    }

    private static MeshParams placeForeheadFlat(PlacementInput input) {
        return placeForehead(input, 3.5f, 0.0f, -0.05f);
    }

    private static MeshParams placeForeheadShifted(PlacementInput input) {
        return placeForehead(input, 3.75f, 0.025f, 0.0f);
    }

    private static MeshParams placeForeheadCenter(PlacementInput input) {
        return placeForehead(input, 3.0f, 0.0f, 0.0f);
    }

    private static MeshParams placeForeheadRaised(PlacementInput input) {
        return placeForehead(input, 3.75f, 0.0f, -0.1f);
    }

    /**
     * Uses the forehead anchor. At scale 1.5 it shifts left by 0.6 of the sticker width and up by
     * 0.2 of its height, so a 150-pixel-wide sticker moves 90 pixels left.
     */
    private static MeshParams placeCheekLeft(PlacementInput input) {
        return placeForehead(input, 1.5f, -0.6f, -0.2f);
    }

    private static MeshParams placeCheekRightTop(PlacementInput input) {
        return placeForehead(input, 3.0f, -0.1f, -0.3f);
    }

    private static MeshParams placeTempleLeft(PlacementInput input) {
        return placeForehead(input, 4.0f, -0.1f, 0.0f);
    }

    /**
     * x comes from landmark 43 alone, while y averages landmarks 43 and 44. The center therefore
     * lies on the vertical line through landmark 43.
     */
    private static MeshParams placeEyeLevel(PlacementInput input, float sizeScale, float xOffset, float yOffset) {
        FaceInfoBean face = input.face;
        int width = input.getWidth();
        int height = input.getHeight();

        MeshParams params = createPlacement(input, sizeScale);

        float x = getLandmarkX(face, 43) * width;
        float y = (getLandmarkY(face, 43) + getLandmarkY(face, 44)) / 2.0f * height;
        params.center = new PointF(
                x + params.size.getWidth() * xOffset,
                y + params.size.getHeight() * yOffset
        );

        return params;
    }

    /**
     * Chosen for resource type 6. With no offsets, the center sits exactly on the eye-level
     * anchor.
     */
    private static MeshParams placeEyeLevelWide(PlacementInput input) {
        return placeEyeLevel(input, 2.0f, 0.0f, 0.0f);
    }

    private static MeshParams placeEyeLevelNarrow(PlacementInput input) {
        return placeEyeLevel(input, 1.85f, 0.0f, 0.0f);
    }
    private static MeshParams placeEyeLevelSmall(PlacementInput input)
    {
        return placeEyeLevel(input, 1.75f, 0.0f, 0.0f);
    }
    /**
     * Centers on landmark 45 itself, the same point placePointBasedOnId uses for index 0.
     */
    private static MeshParams placeNoseTip(PlacementInput input, float sizeScale, float xOffset, float yOffset) {
        FaceInfoBean face = input.face;
        int width = input.getWidth();
        int height = input.getHeight();

        MeshParams params = createPlacement(input, sizeScale);

        float x = getLandmarkX(face, 45) * width;
        float y = getLandmarkY(face, 45) * height;
        params.center = new PointF(
                x + params.size.getWidth() * xOffset,
                y + params.size.getHeight() * yOffset
        );

        return params;
    }

    private static MeshParams placeNoseTipWide(PlacementInput input) {
        return placeNoseTip(input, 1.8f, 0.0f, 0.05f);
    }

    /**
     * Resolves the anchor landmark from idIndex, which getEarSideIndex supplies, then applies the
     * same offset rule as the other anchors.
     */
    private static MeshParams placePointBasedOnId(PlacementInput input, float sizeScale, float xOffset, float yOffset, int idIndex) {
        FaceInfoBean face = input.face;
        int width = input.getWidth();
        int height = input.getHeight();

        MeshParams params = createPlacement(input, sizeScale);

        float x, y;
        switch (idIndex) {
            case 0:
                x = getLandmarkX(face, 45) * width;
                y = getLandmarkY(face, 45) * height;
                break;
            case 1:
                x = getLandmarkX(face, 5) * width;
                y = getLandmarkY(face, 5) * height;
                break;
            case 2:
                x = getLandmarkX(face, 27) * width;
                y = getLandmarkY(face, 27) * height;
                break;
            default:
                // Any other index returns the sized and rotated params without setting a center
                // here. The shown callers never reach this case, because getEarSideIndex returns
                // only 0, 1 or 2.
                return params; // No center set, invalid index
        }

        params.center = new PointF(
                x + params.size.getWidth() * xOffset,
                y + params.size.getHeight() * yOffset
        );

        return params;
    }

    /**
     * Helper to determine the side index based on stickerId.
     * 0 = landmark 45, 1 ("_left") = landmark 5, 2 ("_right") = landmark 27
     */
    private static int getEarSideIndex(PlacementInput input) {
        // A null or empty id falls through to 0. "_left" is tested first, so an id containing both
        // "_left" and "_right" resolves to 1.
        if (!TextUtils.isEmpty(input.stickerId)) {
            if (input.stickerId.contains("_left")) {
                return 1;
            } else if (input.stickerId.contains("_right")) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Placed at landmark 45 if no "_left" or "_right" is found,
     * otherwise placed at landmark 5 or landmark 27.
     */
    private static MeshParams placeEarSide(PlacementInput input) {
        // Scale 0.15 gives a small sticker: with a reference distance of 100 pixels it is 15
        // pixels wide. yOffset 0.4 lowers it by 0.4 of its height, which is 6 pixels at an aspect
        // ratio of 1.
        return placePointBasedOnId(input, 0.15f, 0.0f, 0.4f, getEarSideIndex(input));
    }

    private static MeshParams placeEarSideSmall(PlacementInput input) {
        // Uses the same landmark choice, but at scale 0.1 and with no offset, so the center sits
        // directly on the chosen landmark.
        return placePointBasedOnId(input, 0.1f, 0.0f, 0.0f, getEarSideIndex(input));
    }

    private static MeshParams placeEarSideAlt(PlacementInput input) {
        return placePointBasedOnId(input, 0.15f, 0.0f, 0.4f, getEarSideIndex(input));
    }

    // --- Helpers ---

    /**
     * Creates a MeshParams object with its size and rotation.
     */
    private static MeshParams createPlacement(PlacementInput input, float scale) {
        FaceInfoBean face = input.face;

        // Size comes from the distance between landmarks 104 and 105 (21 and 38 for 72-point sets)
        // in pixels, times scale. With
        // 104-105 = (0.1, 0.0) on a 1000x800 image, d1 = 100, and scale 2.5 gives a width of 250.
        int index1 = 104;
        int index2 = 105;
        // A 144-float array holds 72 interleaved x,y points, so indices 104 and 105 would be out
        // of range for it. Any other length must contain at least 106 points for the default pair
        // to be read.
        if (face.getLandmark().length == 144) {
            index1 = 21;
            index2 = 38;
        }
        PointF p1 = new PointF(getLandmarkX(face, index1) - getLandmarkX(face, index2), getLandmarkY(face, index1) - getLandmarkY(face, index2));
        // Scale by the image dimensions before measuring the distance
        PointF e1 = GeometryUtils.multiplyPoints(p1, new PointF(input.getWidth(), input.getHeight()));
        float d1 = GeometryUtils.distance4(0.0f, 0.0f, e1.x, e1.y);

        // aspectRatio is used as width over height: a 250-pixel width with ratio 2.0 gives a
        // 125-pixel height.
        float widthHeightRatio = input.aspectRatio;
        float size = d1 * scale;
        // Rotation uses the same landmark pair and image dimensions as the size.
        float rotation = computeRotation(face, input.getWidth(), input.getHeight());

        MeshParams params = new MeshParams();
        // Both sides are truncated toward zero by the int casts, so a computed width of 250.9
        // becomes 250.
        params.size = new Size((int) size, (int) (size / widthHeightRatio));
        params.rotation = rotation;
        return params;
    }

    /**
     * Main dispatch method.
     */
    public static MeshParams resolvePlacement(PlacementInput input) {
        // Without a face there are no landmarks or rectangle to anchor on, so no placement is
        // produced.
        if (input.face == null) {
            return null;
        }

        // This check also guards the string switch below, which throws on a null id. An empty id
        // returns null as well.
        if (TextUtils.isEmpty(input.stickerId)) {
            return null;
        }

        MeshParams params = null;

        // Exact, case-sensitive id matches take priority over the resource type. Ids not listed
        // here leave params null.
        switch (input.stickerId) {
            case "darknecklace_2":
                params = placeJawlineBase(input);
                break;
            case "darknecklace_3":
                params = placeJawlineOffset(input);
                break;
            case "darknecklace_4":
                params = placeJawlineShift(input);
                break;
            case "darknecklace_5":
                params = placeJawlineLowest(input);
                break;
            case "darknecklace_6":
                params = placeLowNecklace(input);
                break;
            case "darknecklace_7":
                params = placeMidNecklace(input);
                break;
            case "darknecklace_8":
                params = placeHighNecklace(input);
                break;
            case "darknecklace_10":
                params = placeJawlineDeep(input);
                break;
            case "darknecklace_11":
                params = placeJawlineWideAlt(input);
                break;
            case "choker_2":
                params = placeBelowChinNarrow(input);
                break;
            case "choker_3":
                params = placeBelowChinDeep(input);
                break;
            case "hat_1":
                params = placeForeheadTall(input);
                break;
            case "glasses_2":
                params = placeEyeLevelSmall(input);
                break;
            case "glasses_12":
                params = placeEyeLevelNarrow(input);
                break;
            case "hat_5":
                params = placeForeheadHigh(input);
                break;
            case "hat_6":
                params = placeForeheadLowAlt(input);
                break;
            case "hat_7":
                params = placeForeheadDeep(input);
                break;
            case "hat_8":
                params = placeTempleLeft(input);
                break;
            case "hat_9":
                params = placeForeheadMild(input);
                break;
            case "headbands_1":
                params = placeForeheadCenter(input);
                break;
            case "headbands_4":
                params = placeForeheadRaised(input);
                break;
            case "headbands_6":
                params = placeForeheadShifted(input);
                break;
            case "beard_10":
                params = placeNoseBridgeWide(input);
                break;
            case "beard_11":
                params = placeNoseBridgeLow(input);
                break;
            case "beard_12":
                params = placeNoseBridgeHigh(input);
                break;
            case "beard_2":
                params = placeNoseBridgeOffset(input);
                break;
            case "beard_3":
                params = placeNoseBridgeSoft(input);
                break;
            case "beard_4":
                params = placeNoseBridgeShifted(input);
                break;
            case "beard_5":
                params = placeNoseBridgeCentred(input);
                break;
            case "beard_6":
                params = placeNoseBridgeShiftedB(input);
                break;
            case "beard_7":
                params = placeNoseBridgeDeep(input);
                break;
            case "beard_8":
                params = placeNoseBridgeLower(input);
                break;
            case "beard_9":
                params = placeNoseBridgeRaised(input);
                break;
            case "beard_1":
                params = placeNoseBridgeSmall(input);
                break;
            case "accessory_3":
                params = placeCheekLeft(input);
                break;
            case "accessory_4":
                params = placeCheekRightTop(input);
                break;
            case "lightnecklace_1":
                params = placeJawlineWide(input);
                break;
            case "lightnecklace_2":
                params = placeJawlineNarrow(input);
                break;
            case "lightnecklace_3":
                params = placeJawlineMid(input);
                break;
            case "lightnecklace_4":
                params = placeJawlineSmall(input);
                break;
            case "lightnecklace_5":
                params = placeJawlineLow(input);
                break;
            case "hat_10":
                params = placeForeheadMid(input);
                break;
            case "hat_11":
                params = placeForeheadMidAlt(input);
                break;
            case "hat_12":
                params = placeForeheadLow(input);
                break;
        }

        // Only when no id matched does the placement fall back to the resource type.
        if (params != null) {
            return params;
        }

        // Types not listed, such as 0 or 14, leave params null, and that null is returned to the
        // caller as no placement.
        switch (input.resource.getType()) {
            case 1:
                params = placeEarSideSmall(input);
                break;
            case 2:
                params = placeEarSideAlt(input);
                break;
            case 5:
                params = placeEarSide(input);
                break;
            case 6:
                params = placeEyeLevelWide(input);
                break;
            case 11:
                params = placeNoseTipWide(input);
                break;
            case 4:
                params = placeForeheadFlat(input);
                break;
            case 12:
                params = placeForeheadSlight(input);
                break;
            case 13:
                params = placeForeheadSmall(input);
                break;
            case 7:
                params = placeForeheadWide(input);
                break;
            case 9:
                params = placeJawlineBroad(input);
                break;
            case 3:
                params = placeJawlineTight(input);
                break;
            case 8:
                params = placeBelowChinWide(input);
                break;
            case 10:
                params = placeNoseBridgeAlt(input);
                break;
        }

        return params;
    }

    /**
     * Whether the resource type is one of those placed at a single landmark point (types 1, 2 and 5).
     */
    public static boolean isSupportedResource(StickerBean.ResourceBean resource) {
        // Only types 1, 2 and 5 report true. Types 6 or 11, which resolvePlacement also handles,
        // return false here.
        return resource.getType() == 1 ||
                resource.getType() == 2 ||
                resource.getType() == 5;
    }

    // Landmark and face rect accessors
    private static float getLandmarkX(FaceInfoBean face, int index) {
        // Landmarks are stored interleaved as x0, y0, x1, y1 and so on, so point i has its x at 2i
        // and its y at 2i+1. Callers treat the values as fractions of the image size and multiply
        // them by the width or height.
        return face.getLandmark()[index * 2];
    }

    private static float getLandmarkY(FaceInfoBean face, int index) {
        return face.getLandmark()[index * 2 + 1];
    }

    private static float getFaceRectLeft(FaceInfoBean face) {
        // Face rectangle edges are read in the same normalized units as landmarks, since callers
        // also scale them by the width or height.
        return face.getRectF().left;
    }

    private static float getFaceRectRight(FaceInfoBean face) {
        return face.getRectF().right;
    }

    private static float getFaceRectBottom(FaceInfoBean face) {
        return face.getRectF().bottom;
    }

    private static float getFaceRectTop(FaceInfoBean face) {
        return face.getRectF().top;
    }

    /**
     * Returns the angle, in radians from Math.atan2, of the vector from the first reference
     * landmark to the second. Both components are scaled to pixels first, because on a non-square
     * image a normalized delta is uneven. For example, (0.1, 0.1) on 1000x800 is 100 by 80 pixels
     * and gives about 0.675 radians rather than 0.785. A pair sharing the same y gives 0.
     */
    private static float computeRotation(FaceInfoBean face, float width, float height) {
        int index1 = 104;
        int index2 = 105;

        // 72-point landmark sets use indices 21 and 38
        if (face.getLandmark().length == 144) {
            index1 = 21;
            index2 = 38;
        }

        PointF d1 = new PointF(getLandmarkX(face, index1), getLandmarkY(face, index1));
        PointF d2 = new PointF(getLandmarkX(face, index2), getLandmarkY(face, index2));
        return (float) Math.atan2(
                (d2.y - d1.y) * height,
                (d2.x - d1.x) * width
        );
    }
}
