/*
 * Subtype of Keyframe that declares no methods of its own.
 */
package app.keyframe;

public interface EditableKeyframe extends Keyframe {

}
