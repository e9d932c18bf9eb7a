package com.welnolix.perfectme.view.anim;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the animation callbacks that are attached (idle between runs); a callback detaches itself
 * while a reverse run is under way.
 */
public class AnimCallbackUtil {
    /**
     * Weak keys: a callback no longer referenced anywhere else drops out by itself, even without
     * detach.
     */
    private static final Set<DualFloatAnimator.AnimationCallback> attached =
            Collections.newSetFromMap(new WeakHashMap<>());

    public static void attach(DualFloatAnimator.AnimationCallback callback) {
        attached.add(callback);
    }

    public static void detach(DualFloatAnimator.AnimationCallback callback) {
        attached.remove(callback);
    }
}
