// Stand-in for the Baidu offline face SDK (com.baidu.idl.facesdk), which is not served: a face found
// by com.baidu.aip.face.FaceDetectManager, holding the SDK's 72 landmarks as x,y pairs in pixels.
package com.baidu.idl.facesdk;

public class FaceInfo {
    public int[] landmarks;

    public FaceInfo(int[] landmarks) {
        this.landmarks = landmarks;
    }
}
