/*
 * Holder for static operations on editable keyframes; it is never instantiated itself.
 */
package app.keyframe;

public abstract class KeyframeHelper {
    public static void setEnabledAll(EditableKeyframe editableKeyframe,boolean isEnable)
    {
    }
}
