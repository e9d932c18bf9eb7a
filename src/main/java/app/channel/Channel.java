/*
 * Describes a distribution channel: its app version, name, trial, feature and premium flags, and
 * an event hook.
 */
package app.channel;

import version.AppVersion;

public interface Channel {
    AppVersion getVersion();

    String getChannelName();

    boolean isTrialOnly();

    boolean isFeatureOn();

    boolean isAllowedOnDevice();

    boolean isPremiumEnabled();

    void handleEvent(String str);
}
