/*
 * A runtime-retained annotation with no elements that carries six render state type names as
 * string constants.
 */
package com.welnolix.perfectme.aiprofile.renderstate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RenderStateType {
    String BEAUTY = "Beauty";
    String EFFECT = "Effect";
    String FACE_PLUMP = "FacePlump";
    String FILTER = "Filter";
    String MAKEUP = "Makeup";
    String RETOUCH = "Retouch";
    /**
     * Companion repeats the same six values as static fields, reached through one shared instance;
     * e.g. FACE_PLUMP is "FacePlump" in both places.
     */
    public static final Companion Companion = RenderStateType.Companion.$$INSTANCE;

    public static final class Companion {
        public static final String BEAUTY = "Beauty";
        public static final String EFFECT = "Effect";
        public static final String FACE_PLUMP = "FacePlump";
        public static final String FILTER = "Filter";
        public static final String MAKEUP = "Makeup";
        public static final String RETOUCH = "Retouch";
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }
}
