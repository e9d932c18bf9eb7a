/*
 * Caches decoded bitmaps in a two-level map, keyed first by group and then by path. A missing
 * bitmap is decoded either synchronously in getBitmap or ahead of time on a dedicated background
 * thread. Every read and write of the map happens under the bitmapCache lock, so the caller's
 * thread and the decode thread can share it. The decode thread starts in the constructor and stops
 * in release, which also recycles each cached bitmap.
 */
package com.welnolix.perfectme.effect;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.util.BitmapUtil;

import java.util.HashMap;
import java.util.Map;

public class FrameBitmapCache {
    private final Map<String, Map<String, Bitmap>> bitmapCache = new HashMap<>();
    private final HandlerThread decodeThread = new HandlerThread("FrameEffectDecodeHandler") {
        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            // The handler is created on the decode thread once its looper exists, so decodeHandler
            // stays null for a short time after construction.
            decodeHandler = new DecodeHandler(decodeThread.getLooper());
        }
    };
    private String basePath;
    private DecodeHandler decodeHandler;

    public FrameBitmapCache() {
        decodeThread.start();
    }

    @Nullable
    public Bitmap getBitmap(String FrameId, String path) {
        synchronized (bitmapCache) {
            Bitmap res = null;
            Map<String, Bitmap> map = bitmapCache.get(FrameId);
            if (map != null && map.containsKey(path)) {
                res = map.get(path);
            }
            // A missing entry, a stored null or an invalid bitmap all lead to a synchronous decode
            // on the caller's thread while the lock is held.
            if (!BitmapUtil.isBitmapValid(res)) {
                res = loadIntoCache(new CacheKey(FrameId, path));
            }
            return res;
        }
    }

    public void setBasePath(String basePath) {
        if (TextUtils.equals(basePath, this.basePath)) {
            return;
        }
        // Any change of base path, including a change to empty, drops all cached bitmaps. An empty
        // path then leaves the previous basePath value in place.
        clearCache();
        if (TextUtils.isEmpty(basePath)) {
            return;
        }
        this.basePath = basePath;
    }

    public void requestDecode(String group, String key) {
        // Requests made before the decode thread has prepared its looper do nothing.
        if (decodeHandler != null) {
            // Removing queued load messages first leaves only the most recent request waiting in
            // the queue. A request already being handled still runs.
            decodeHandler.removeMessages(DecodeHandler.MSG_LOAD_TEXTURE);
            Message message = decodeHandler.obtainMessage(DecodeHandler.MSG_LOAD_TEXTURE, new CacheKey(group, key));
            decodeHandler.sendMessage(message);
        }
    }

    public void clearCache() {
        synchronized (bitmapCache) {
            for (String FrameId : bitmapCache.keySet()) {
                Map<String, Bitmap> map = bitmapCache.get(FrameId);
                if (map != null) {
                    for (String path : map.keySet()) {
                        Bitmap bitmap = map.get(path);
                        // Each bitmap is recycled before the maps are cleared, so a caller holding
                        // a bitmap from this cache must not use it afterwards.
                        BitmapUtil.recycleIfValid(bitmap);
                    }
                    map.clear();
                }
            }
            bitmapCache.clear();
        }
    }

    private Bitmap loadIntoCache(CacheKey key) {
        synchronized (bitmapCache) {

            Map<String, Bitmap> map = bitmapCache.get(key.group);
            if (map == null) {
                map = new HashMap<>();
                bitmapCache.put(key.group, map);
            }
            Bitmap res = null;

            if (map.containsKey(key.key)) {
                res = map.get(key.key);
            }
            if (!BitmapUtil.isBitmapValid(res)) {
                res = BitmapUtil.loadDownsampledBitmap(key.key);
                // The decode result is stored even if it is null, and is retried on the next
                // lookup since it fails isBitmapValid.
                map.put(key.key, res);
            }
            return res;
        }
    }

    public void release() {
        clearCache();
        // quit discards messages still queued, so pending decode requests are dropped.
        decodeThread.quit();
    }

    private static class CacheKey {

        public String group;
        public String key;

        public CacheKey(String group, String key) {
            this.group = group;
            this.key = key;
        }
    }

    private class DecodeHandler extends Handler {
        static final int MSG_LOAD_TEXTURE = 0x45;

        public DecodeHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Messages with a different what, or with a payload that is not a CacheKey, are
            // ignored.
            if (msg.what != MSG_LOAD_TEXTURE || !(msg.obj instanceof CacheKey)) {
                return;
            }
            CacheKey key = (CacheKey) msg.obj;
            loadIntoCache(key);
        }
    }
}
