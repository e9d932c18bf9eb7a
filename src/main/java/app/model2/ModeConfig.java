/*
 * Mutable holder pairing an AdCacheManager ad condition with an ad load listener. Both fields stay
 * null until the two-argument constructor or update sets them, and reset returns both to null.
 */
package app.model2;

import app.ads2.AdCacheManager;

public class ModeConfig {
    private AdCacheManager.AdCondition kind;
    private AdCacheManager.AdLoadListener scope;

    public ModeConfig() {
    }

    public AdCacheManager.AdCondition getKind() {
        return kind;
    }

    public AdCacheManager.AdLoadListener getScope() {
        return scope;
    }

    public void reset() {
        update(null, null);
    }

    public void update(AdCacheManager.AdCondition kind, AdCacheManager.AdLoadListener scope) {
        this.kind = kind;
        this.scope = scope;
    }

    public ModeConfig(AdCacheManager.AdCondition kind, AdCacheManager.AdLoadListener scope) {
        this.kind = kind;
        this.scope = scope;
    }
}
