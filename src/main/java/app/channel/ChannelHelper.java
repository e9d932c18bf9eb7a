/*
 * Reports a channel's feature flag by reading its premium flag.
 */
package app.channel;

public abstract class ChannelHelper {
    public static boolean isChannelFeatureOn(Channel channel) {
        return channel.isPremiumEnabled();
    }
}
