/*
 * Keyframe contract: blend two values by t, plus locked, dirty and valid flags.
 */
package app.keyframe;

public interface Keyframe {

    Object interpolate(Object min, Object max, float t);

    void setLocked(boolean locked);

    void setDirty(boolean dirty);

    boolean isValid();
}
