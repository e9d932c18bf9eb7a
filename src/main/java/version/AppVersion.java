package version;

/**
 * The store build a channel belongs to.
 */
public enum AppVersion {
    VERSION_GP
}
