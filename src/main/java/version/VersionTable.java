/*
 * Maps a version code to a channel version code by scanning SizeTable entries in list order.
 */
package version;

import java.util.List;

import app.util6.SizeTable;

public abstract class VersionTable {
    public static int getChannelVersion(int versionCode) {
        return findChannelVersion(loadVersionList(), versionCode);
    }

    /**
     * The first entry whose code is at least versionCode wins, so list order decides the result;
     * no match yields Integer.MAX_VALUE.
     */
    private static int findChannelVersion(List<VersionBean> versionList, int versionCode) {
        for (VersionBean item : versionList) {
            if (item.isVersionCodeAtLeast(versionCode)) {
                return item.getChannelVersionCode();
            }
        }
        return Integer.MAX_VALUE;
    }

    private static List<VersionBean> loadVersionList() {
        // The list is reloaded on every call; nothing is cached.
        return new SizeTable().getEntries();
    }
}
