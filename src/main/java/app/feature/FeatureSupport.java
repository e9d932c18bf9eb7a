/*
 * Routes a feature code to the version check of the manager that owns it: "effect", "quick_dialog"
 * and "style" each go to one singleton manager. isFeatureAvailable asks for the current or new
 * version, and isFeatureSupported asks for the legacy or old one. Both methods repeat the same
 * dispatch, so a code added to one has to be added to the other.
 */
package app.feature;

import com.welnolix.perfectme.manager.QuickMagicManager;
import com.welnolix.video.manager.EffectConfigManager;
import com.welnolix.video.manager.MakeupResourceManager;

import app.util6.Assertions;

public final class FeatureSupport {
    public static final FeatureSupport INSTANCE = new FeatureSupport();

    private FeatureSupport() {
    }

    public static final boolean isFeatureAvailable(String code, int version) {
        if (code != null) {
            int i = code.hashCode();

            // Each branch compares the hash first and only then checks the literal with equals, so
            // a code whose hash matches but whose text differs still falls through to the
            // assertion below.
            if (i != -1306084975) {
                if (i != -1213349926) {
                    if (i == 109780401) {
                        if (code.equals("style")) {
                            return  MakeupResourceManager.getInstance().isCurrentVersion(version);
                        }
                    }
                } else if (code.equals("quick_dialog")) {
                    return QuickMagicManager.getInstance().isNewVersion(version);
                }
            } else if (code.equals("effect")) {
                return EffectConfigManager.getInstance().isNewVersion(version);
            }
        }

        // Reached for a null, unknown or mismatched code. The assertion is given false and a
        // message naming the code, and the method then answers false.
        Assertions.assertTrueMsg(false, new RuntimeException(" 功能" + code + " 未定义版本号"));
        return false;
    }

    public static final boolean isFeatureSupported(String code, int version) {
        if (code != null) {
            int i = code.hashCode();

            if (i != -1306084975) {
                if (i != -1213349926) {
                    if (i == 109780401) {
                        if (code.equals("style")) {
                            return  MakeupResourceManager.getInstance().isLegacyVersion(version);
                        }
                    }
                } else if (code.equals("quick_dialog")) {
                    return QuickMagicManager.getInstance().isOldVersion(version);
                }
            } else if (code.equals("effect")) {
                return EffectConfigManager.getInstance().isLegacyVersion(version);
            }
        }

        Assertions.assertTrueMsg(false, new RuntimeException(" 功能" + code + " 未定义版本号"));
        return false;
    }
}
