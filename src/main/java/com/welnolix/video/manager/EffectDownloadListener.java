/*
 * Adapts one effect download's callbacks: it carries the main file, bean, resource key and
 * caller's listener and forwards the detailed onProgress to
 * EffectConfigManager.onEffectDownloaded, which settles the state and relays it to the caller's
 * listener. The int progress overload and isActive are delegated to DownloadCallbacks.
 */
package com.welnolix.video.manager;

import com.welnolix.perfectme.bean.effect.EffectBean;
import com.welnolix.video.download.DownloadCallbacks;
import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

import java.io.File;

public final class EffectDownloadListener implements DownloadManager.DownloadListener {
    public final File file;
    public final EffectBean effectBean;
    public final String resourceKey;
    public final DownloadManager.DownloadListener listener;

    public EffectDownloadListener(File file, EffectBean effectBean, String resourceKey, DownloadManager.DownloadListener listener) {
        this.file = file;
        this.effectBean = effectBean;
        this.resourceKey = resourceKey;
        this.listener = listener;
    }

    @Override
    public void onProgress(int progress) {
        DownloadCallbacks.onProgress(this, progress);
    }

    @Override
    public final void onProgress(String path, long total, long current, DownloadState2 state) {
        EffectConfigManager.onEffectDownloaded(file, effectBean, resourceKey, listener, path, total, current, state);
    }

    @Override
    public boolean isActive() {
        return DownloadCallbacks.isActive(this);
    }
}
