// Stand-in for the Alibaba MNNKit face detection SDK, which is not served: a detection engine is
// not rebuilt here. Base of the SDK's detector instances.
package com.alibaba.android.mnnkit.actor;

public abstract class MNNKitBaseActor {
    public void release() {
    }
}
