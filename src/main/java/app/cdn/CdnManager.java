package app.cdn;

import app.device2.EncryptUtil;

/**
 * Looks up the version of a file on the config CDN (the setting EncryptUtil.cdnBaseUrl).
 */
public class CdnManager {

    private static final CdnManager instance = new CdnManager();

    public static CdnManager getInstance() {
        return instance;
    }

    /**
     * The part of the file's CDN URL after the last '?', e.g. "v=3" for "gzy/ad.json?v=3"; "" when
     * the URL has no version. With encrypted false the plain path is used instead of the CDN URL.
     */
    public String getVersion(boolean encrypted, String path) {
        String url = encrypted ? EncryptUtil.encryptUrl(path) : path;
        // The last '?' is used, so a '?' earlier in the path stays out of the version; a URL
        // ending in '?' gives "".
        int i = url.lastIndexOf('?');
        return i < 0 ? "" : url.substring(i + 1);
    }
}
