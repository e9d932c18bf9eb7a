/*
 * Cache whose misses fall back to a new TextRange instance.
 */
package app.cache;

import facedata.TextRange;

public class LutCache extends BaseDataCache {

    @Override
    protected TextRange createDefault() {
        return new TextRange();
    }
}
