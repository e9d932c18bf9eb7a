// Stand-in for the native CPU pose backend (the real library is not served): init and release do
// nothing and detect finds no pose.
package cpupose;

import android.content.Context;
import java.nio.ByteBuffer;
import java.util.List;

public class CpuPoseDetector {
    public static void init(Context context) {
    }

    public static float[] detect(ByteBuffer buffer, int width, int height, List parts) {
        return null;
    }

    public static void release() {
    }
}
