// Stand-in for the Baidu face SDK (com.baidu.aip), which is not served: the detection thresholds the
// app sets; the stand-in detector reads none of them.
package com.baidu.aip;

public class FaceConfig {
    public float blurness, brightness, notFace, occlusion;
    public int cropFace, headPitch, headRoll, headYaw, minFaceSize, threads;
    public boolean checkQuality, verifyLive, sound;

    public void setBlurnessValue(float v) { blurness = v; }
    public void setBrightnessValue(float v) { brightness = v; }
    public void setCropFaceValue(int v) { cropFace = v; }
    public void setHeadPitchValue(int v) { headPitch = v; }
    public void setHeadRollValue(int v) { headRoll = v; }
    public void setHeadYawValue(int v) { headYaw = v; }
    public void setMinFaceSize(int v) { minFaceSize = v; }
    public void setNotFaceValue(float v) { notFace = v; }
    public void setOcclusionValue(float v) { occlusion = v; }
    public void setCheckFaceQuality(boolean v) { checkQuality = v; }
    public void setFaceDecodeNumberOfThreads(int v) { threads = v; }
    public void setVerifyLive(boolean v) { verifyLive = v; }
    public void setSound(boolean v) { sound = v; }
}
