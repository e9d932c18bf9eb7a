package memory;

import android.app.ActivityManager;
import android.content.Context;

public abstract class MemoryUtil {

    /**
     * Total RAM in GB, unrounded (e.g. 5.5); 0 when unknown.
     */
    public static float getMemory(Context context) {
        if (context == null) {
            return 0f;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem / 1024f / 1024f / 1024f;
    }
}
