package app.cdn;

/**
 * Version info of the config CDN handed to LaunchListener; null while none has been fetched.
 */
public class CdnVersionInfo {
}
