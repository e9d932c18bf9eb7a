package com.welnolix.perfectme.bean;

/**
 * A "new" tag from resource/newTag.json: the function it marks (mode, funcType, funcId), its
 * version (raised to show the tag again), and the app version range it shows in.
 */
public class NewTagBean {
    public String mode;
    public String funcType;
    public String funcId;
    public int version;
    /** Lowest app version code that shows the tag; 0 for any. */
    public int minVersion;
    /** Highest app version code that shows the tag; 0 for no limit. */
    public int maxVersion;

    public boolean satisfy(int versionCode) {
        // For example, min 100 and max 0 shows from version 100 onward; min 100 and max 120 shows
        // versions 100 to 120 inclusive.
        return versionCode >= minVersion && (maxVersion <= 0 || versionCode <= maxVersion);
    }
}
