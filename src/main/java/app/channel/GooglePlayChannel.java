/*
 * Google Play channel with a fixed version and the name "GP". Premium is on, while trial-only and
 * device allowance are off.
 */
package app.channel;

import version.AppVersion;
import version.VersionManager;

class GooglePlayChannel implements Channel {
    GooglePlayChannel() {
    }

    @Override
    public AppVersion getVersion() {
        return AppVersion.VERSION_GP;
    }

    @Override
    public String getChannelName() {
        return "GP";
    }

    @Override
    public boolean isTrialOnly() {
        return false;
    }

    @Override
    public boolean isFeatureOn() {
        // ChannelHelper returns isPremiumEnabled, so this is always true here.
        return ChannelHelper.isChannelFeatureOn(this);
    }

    @Override
    public boolean isAllowedOnDevice() {
        return false;
    }

    @Override
    public boolean isPremiumEnabled() {
        return true;
    }

    @Override
    public void handleEvent(String str) {
        // The event string is ignored; VersionManager's onEvent is called with no arguments.
        VersionManager.getInstance().onEvent();
    }
}
