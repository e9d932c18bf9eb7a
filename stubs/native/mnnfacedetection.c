/*
 * Stand-in for the native library "mnnfacedetection" of Alibaba MNNKit face detection, which can't be had. It
 * holds no code: the Java stand-in of the SDK (stubs/java/com/alibaba/android/mnnkit) does the
 * detection, and this library only lets FaceDetectionManager's System.loadLibrary("mnnfacedetection") succeed on
 * the JVM host (Robolectric). Built by build-tools/native.sh.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    return JNI_VERSION_1_6;
}
