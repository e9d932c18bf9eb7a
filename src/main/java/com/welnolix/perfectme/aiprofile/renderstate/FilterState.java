/*
 * Describes a filter by exposure, intensity, a LUT name and a sub-path, and turns the sub-path
 * into a cached file's absolute path on demand. All four fields are mutable, though only
 * lutSubPath has a setter. No detection codes are reported beyond the base empty list.
 */
package com.welnolix.perfectme.aiprofile.renderstate;

import c.d.a.a.o;

import com.welnolix.perfectme.cache.FileCache;
import com.welnolix.perfectme.manager.AiConfigManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FilterState extends RenderState {
    private float exposure;
    private float intensity;
    private String lutName;
    private String lutSubPath;

    public final float getExposure() {
        return this.exposure;
    }

    @o
    public final String getFullPath() {
        // Resolves lutSubPath through AiConfigManager.getLutPath, hands that to FileCache.cache,
        // then takes the absolute path of the file it returns; a null path makes the next check
        // throw.
        String absolutePath = FileCache.cache(AiConfigManager.instance.getLutPath(this.lutSubPath)).getAbsolutePath();
        Intrinsics.checkNotNullExpressionValue(absolutePath, "cache(AiConfigManager.ge…lutSubPath)).absolutePath");
        return absolutePath;
    }

    public final float getIntensity() {
        return this.intensity;
    }

    public final String getLutName() {
        return this.lutName;
    }

    public final String getLutSubPath() {
        return this.lutSubPath;
    }

    public final void setLutSubPath(String lutSubPath) {
        Intrinsics.checkNotNullParameter(lutSubPath, "<set-?>");
        this.lutSubPath = lutSubPath;
    }

    public FilterState() {
        // Leaves exposure and intensity at 0 and both strings null until a setter or the full
        // constructor supplies them.
        super(null);
    }

    public FilterState(float exposure, String lutName, String lutSubPath, float intensity) {
        super(null);
        Intrinsics.checkNotNullParameter(lutName, "lutName");
        Intrinsics.checkNotNullParameter(lutSubPath, "lutSubPath");
        this.exposure = exposure;
        this.lutName = lutName;
        this.lutSubPath = lutSubPath;
        this.intensity = intensity;
    }

    // Bit 1 of mask replaces the exposure argument with its default value.
    public FilterState(float exposure, String lutName, String lutSubPath, float intensity, int mask, DefaultConstructorMarker marker) {
        // Only exposure has a default, -0.05f; lutName, lutSubPath and intensity always pass
        // through, and the four-argument constructor's non-null checks still apply to both
        // strings.
        this((mask & 1) != 0 ? -0.05f : exposure, lutName, lutSubPath, intensity);
    }
}
