package com.welnolix.video.redact.info;

/**
 * A single strength for one face (nasolabial folds, eye bags).
 */
public class SimpleRedactInfo extends BasicsRedactInfo {
    public float intensity;

    /**
     * Copies target and strength; the copy shares no state.
     */
    @Override
    public SimpleRedactInfo copy() {
        SimpleRedactInfo info = new SimpleRedactInfo();
        info.targetIndex = targetIndex;
        info.intensity = intensity;
        return info;
    }
}
