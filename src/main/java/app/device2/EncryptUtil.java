package app.device2;

/**
 * Builds the URLs of files on the config CDN. The CDN's address is the setting cdnBaseUrl, which
 * points at this machine.
 */
public class EncryptUtil {

    public static String cdnBaseUrl = "http://127.0.0.1:8765/";

    public static String encryptUrl(String path) {
        // cdnBaseUrl ends with '/', so paths go without a leading slash.
        return cdnBaseUrl + path;
    }
}
