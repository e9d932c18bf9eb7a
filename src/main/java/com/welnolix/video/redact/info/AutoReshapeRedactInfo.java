/*
 * Stores an automatic body reshape setting: an AutoReshapeBean, a mode name and an intensity. The
 * constructor and updateRedactInfo both wrap the given bean in a new AutoReshapeBean, so the info
 * does not keep the caller's bean object.
 */
package com.welnolix.video.redact.info;

import androidx.annotation.NonNull;

import com.welnolix.perfectme.bean.autoreshape.AutoReshapeBean;

public class AutoReshapeRedactInfo extends BasicsRedactInfo {
    @NonNull
    public AutoReshapeBean autoReshapeBean;
    public String modeType;
    public float intensity;

public AutoReshapeRedactInfo(AutoReshapeBean autoReshapeBean, String modeType, float intensity) {
        this.autoReshapeBean = new AutoReshapeBean(autoReshapeBean);
        this.modeType = modeType;
        this.intensity = intensity;
    }

    public boolean isDefault() {
        // The literal comes first, so a null mode does not throw; a null mode counts as default
        // only when the intensity is exactly 0.
        return "NONE".equals(modeType) || intensity == 0;
    }

    public void updateRedactInfo(AutoReshapeRedactInfo autoReshapeInfo) {
        autoReshapeBean = new AutoReshapeBean(autoReshapeInfo.autoReshapeBean);
        modeType = autoReshapeInfo.modeType;
        intensity = autoReshapeInfo.intensity;
    }

    @Override
    public AutoReshapeRedactInfo copy() {
        AutoReshapeRedactInfo info = new AutoReshapeRedactInfo(autoReshapeBean, modeType, intensity);
        // The constructor does not take targetIndex, so it is carried over separately here.
        info.targetIndex = targetIndex;
        return info;
    }
}
