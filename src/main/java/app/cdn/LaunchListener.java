package app.cdn;

import androidx.annotation.Nullable;

/**
 * Called once per start when AppInitializer has decided whether this is the first launch.
 */
public interface LaunchListener {
    /**
     * versionInfo is null while no CDN version has been fetched.
     */
    void onLaunch(boolean isFirstLaunch, @Nullable CdnVersionInfo versionInfo);
}
