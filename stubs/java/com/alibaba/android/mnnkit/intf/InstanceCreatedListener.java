// Stand-in for the Alibaba MNNKit face detection SDK, which is not served: a detection engine is
// not rebuilt here. Result of an asynchronous detector creation.
package com.alibaba.android.mnnkit.intf;

import com.alibaba.android.mnnkit.actor.MNNKitBaseActor;

public interface InstanceCreatedListener {
    void onSucceeded(MNNKitBaseActor actor);

    void onFailed(int errorCode, Error error);
}
