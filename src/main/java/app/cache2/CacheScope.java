/*
 * Two-value scope setting, Session or None, with no logic attached.
 */
package app.cache2;

public enum CacheScope {
    Session,
    None
}
