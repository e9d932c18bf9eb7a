/*
 * Pairs a version code with its channel version code. VersionTable returns the channel code of the
 * first entry whose versionCode is at least the requested one.
 */
package version;

public class VersionBean {
    private final int versionCode;
    private final int channelVersionCode;

    public VersionBean(int versionCode, int channelVersionCode) {
        this.versionCode = versionCode;
        this.channelVersionCode = channelVersionCode;
    }

    public int getChannelVersionCode() {
        return channelVersionCode;
    }

    public boolean isVersionCodeAtLeast(int versionCode) {
        return this.versionCode >= versionCode;
    }

    @Override
    public String toString() {
        return "VersionBean{" +
                "versionCode=" + versionCode +
                ", channelVersionCode=" + channelVersionCode +
                '}';
    }
}
