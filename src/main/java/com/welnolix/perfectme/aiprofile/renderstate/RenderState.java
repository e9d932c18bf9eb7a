/*
 * Base type for every render state; subclasses reach the private constructor only through the
 * marker constructor, and each passes null.
 */
package com.welnolix.perfectme.aiprofile.renderstate;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

public abstract class RenderState {
    private RenderState() {
    }

    // Gives the subclasses access to the private constructor.
    public RenderState(DefaultConstructorMarker marker) {
        this();
    }

    public List<Integer> getDetectType() {
        // A read-only empty list; the Effect, Filter and Retouch states keep this.
        return CollectionsKt.emptyList();
    }
}
