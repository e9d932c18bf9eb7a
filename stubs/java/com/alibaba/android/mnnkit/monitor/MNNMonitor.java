// Stand-in for the Alibaba MNNKit face detection SDK, which is not served: a detection engine is
// not rebuilt here. The SDK's usage reporting switch; the stand-in reports nothing.
package com.alibaba.android.mnnkit.monitor;

public class MNNMonitor {
    public static void setMonitorEnable(boolean enable) {
    }
}
