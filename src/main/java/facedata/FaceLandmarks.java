/*
 * Stores one face's raw landmark array and face rectangle and returns clones of both from the
 * getters. It derives normalized, optionally mirrored or extended landmark arrays on request.
 * fromDict and toBundle share the keys landmarks and faceRect.
 */
package facedata;

import app.blur.FaceDetector2;
import app.blur.FaceMeshUtils;
import app.responsecache.SerializableMap;
import app.util6.Assertions;
import landmark.LandmarkMirror;

public class FaceLandmarks {

    private float[] landmarks;
    private float[] faceRect;

    public FaceLandmarks(float[] landmarks, float[] faceRect){
        this.landmarks = landmarks;
        this.faceRect = faceRect;
    }

    public static FaceLandmarks fromDict(SerializableMap bundle) {
        float[] lm = bundle.getFloatArray("landmarks");
        float[] rect = bundle.getFloatArray("faceRect");
        return new FaceLandmarks(lm, rect);
    }

    public float[] getFaceRect(){
        return faceRect.clone();
    }

    public float[] getLandmarksRaw() {
        return landmarks.clone();
    }

    public float[] getProcessedLandmarks(){
        return computeLandmarks(true);
    }

    public float[] computeLandmarks(boolean mirror){
        // Normalization runs through FaceDetector2 on every call; LandmarkMirror.mirror is applied
        // to a non-null result only when mirror is false, so getProcessedLandmarks, which passes
        // true, does not call it.
        float[] landmarks = FaceDetector2.normalizeLandmarks(this.landmarks);
        if(!mirror && landmarks != null){
            LandmarkMirror.mirror(landmarks);
        }
        return landmarks;
    }

    public float[] getExpandedLandmarks(){
        // A 560-value array comes back as a copy, and a 212-value array is expanded by
        // FaceMeshUtils into a new 560-value array. Any other length fails the assertion and, if
        // execution continues, is returned as an unchanged copy.
        if(landmarks.length == 560){
            return landmarks.clone();
        }
        if(landmarks.length == 212){
            float[] res = new float[560];
            FaceMeshUtils.computeExtendedLandmarks(landmarks, res);
            return res;
        }
        Assertions.assertTrueMsg(false,"landmarks长度不符合 "+landmarks.length);
        return landmarks.clone();
    }

    public SerializableMap toBundle(){
        SerializableMap bundle = new SerializableMap();
        bundle.putFloatArray("landmarks", landmarks);
        bundle.putFloatArray("faceRect", faceRect);
        return bundle;
    }
}
