/*
 * Caches decoded bitmaps in groups, keyed by group and then by key, and recycles them a group at a
 * time. getBitmap returns a cached valid bitmap or decodes one on the calling thread, while
 * requestDecode asks a background HandlerThread to decode ahead so a later getBitmap finds it
 * cached. Both paths go through decodeBitmap under the bitmapCache lock, so one key is never
 * decoded by two threads at once. release clears the cache and stops the thread.
 */
package effect.decode;

import com.welnolix.perfectme.util.BitmapUtils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

//帧动画的对象池管理
public class FrameEffectDecoder {
    private final Map<String, Map<String, Bitmap>> bitmapCache = new HashMap<>();
    private DecodeHandler handler;
    private final HandlerThread handlerThread = new HandlerThread("FrameEffectDecodeHandler") {
        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            // handler is set on the background thread once its looper is ready; until then
            // requestDecode does nothing.
            FrameEffectDecoder.this.handler = new DecodeHandler(handlerThread.getLooper());
        }
    };
    private String cacheDir;

    public FrameEffectDecoder() {
        handlerThread.start();
    }


    /**
     * Creates the group's map on demand and keeps a cached bitmap only while BitmapUtils.isValid
     * accepts it; otherwise it loads from the key and stores the result.
     */
    private Bitmap decodeBitmap(CacheKey cacheKey) {
        synchronized (bitmapCache) {
            Map<String, Bitmap> bitmapMap = bitmapCache.get(cacheKey.group);
            if (bitmapMap == null) {
                bitmapMap = new HashMap<>();
                bitmapCache.put(cacheKey.group, bitmapMap);
            }
            Bitmap bitmap = null;
            if (bitmapMap.containsKey(cacheKey.key)) {
                bitmap = bitmapMap.get(cacheKey.key);
            }
            if (!BitmapUtils.isValid(bitmap)) {
                bitmap = BitmapUtils.loadScaledBitmap(cacheKey.key);
                bitmapMap.put(cacheKey.key, bitmap);
            }
            return bitmap;
        }
    }


    public void requestDecode(String group, String key) {
        if (handler != null) {
            // Drops any decode still queued, so only the newest request waits; requests for A then
            // B in quick succession decode only B unless A already started.
            handler.removeMessages(0x45);

            Message msg = handler.obtainMessage(0x45, new FrameEffectDecoder.CacheKey(group, key));
            handler.sendMessage(msg);
        }
    }


    public Bitmap getBitmap(String group, String key) {
        synchronized (bitmapCache) {
            Map<String, Bitmap> bitmapMap = bitmapCache.get(group);
            Bitmap bitmap = null;
            if (bitmapMap != null && bitmapMap.containsKey(key)) {
                bitmap = bitmapMap.get(key);
            }
            // decodeBitmap re-enters the same monitor, which Java's reentrant locks allow.
            if (!BitmapUtils.isValid(bitmap)) {
                bitmap = decodeBitmap(new CacheKey(group, key));
            }
            return bitmap;
        }
    }


    public void release() {
        clearAll();
        handlerThread.quit();
    }

    public void clearAll() {
        synchronized (bitmapCache) {
            // Iterates a copy because recycleGroup removes entries from bitmapCache, which would
            // break iteration over the live key set.
            Set<String> groups = new HashSet<>(bitmapCache.keySet());
            for (String group : groups) {
                recycleGroup(group);
            }
            bitmapCache.clear();
        }
    }

    public void recycleGroup(String group) {
        Map<String, Bitmap> bitmapMap;
        // The group is detached under the lock and its bitmaps recycled after, so other threads
        // can no longer reach them through the cache.
        synchronized (bitmapCache) {
            bitmapMap = bitmapCache.get(group);
            bitmapCache.remove(group);
        }
        if (bitmapMap != null) {
            Set<String> keys = bitmapMap.keySet();
            for (String key : keys) {
                BitmapUtils.recycleSafely(bitmapMap.get(key));
            }
            bitmapMap.clear();
        }
    }


    private class DecodeHandler extends Handler {

        public DecodeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x45:
                    if (msg.obj instanceof CacheKey) {
                        CacheKey key = (CacheKey) msg.obj;
                        decodeBitmap(key);
                    }
                    break;
            }
        }
    }

    private static class CacheKey {
        public CacheKey(String group, String key) {
            this.group = group;
            this.key = key;
        }

        public String group;
        public String key;
    }


    /**
     * Any change of value clears every group; an empty or null value still clears but leaves the
     * old cacheDir, so repeating it clears again.
     */
    public void setCacheDir(String cacheDir) {
        if (!TextUtils.equals(cacheDir, this.cacheDir)) {
            clearAll();
            if (!TextUtils.isEmpty(cacheDir)) {
                this.cacheDir = cacheDir;
            }
        }
    }

}
