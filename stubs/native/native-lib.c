/*
 * Stand-in for the native library "native-lib" (the app's FFmpeg glue), which can't be had. It
 * decodes, mixes and converts nothing: initFFMPEG does nothing, AudioMixer.nativeInit gives the
 * handle 0, which AudioMixer checks before every other call (no mixer: 0 sounds, no frames), and
 * the remaining calls return 0/null. Loaded by MyApplication after the empty FFmpeg stand-ins
 * (avcodec-57, avfilter-6, avutil-55, swresample-2, avformat-57), so that AudioMixer, which
 * VideoDecoder creates for a clip with sound, can be constructed on the JVM host (Robolectric).
 * Built by build-tools/native.sh.
 */
#include <jni.h>

/* com.welnolix.perfectme.MyApplication: private native void initFFMPEG() */
JNIEXPORT void JNICALL
Java_com_welnolix_perfectme_MyApplication_initFFMPEG(JNIEnv *env, jobject self)
{
}

/* com.welnolix.video.jni.NativeObject: public native String nativeCompatPath(long, FileDescriptor) */
JNIEXPORT jstring JNICALL
Java_com_welnolix_video_jni_NativeObject_nativeCompatPath(JNIEnv *env, jobject self, jlong handle, jobject fd)
{
    return NULL;
}

/* com.welnolix.video.jni.AudioMixer: public native long nativeInit() */
JNIEXPORT jlong JNICALL
Java_com_welnolix_video_jni_AudioMixer_nativeInit(JNIEnv *env, jobject self)
{
    return 0;
}

/* public native void nativeDestroy(long) */
JNIEXPORT void JNICALL
Java_com_welnolix_video_jni_AudioMixer_nativeDestroy(JNIEnv *env, jobject self, jlong handle)
{
}

/* private native int nativeGetAudioCount(long) */
JNIEXPORT jint JNICALL
Java_com_welnolix_video_jni_AudioMixer_nativeGetAudioCount(JNIEnv *env, jobject self, jlong obj)
{
    return 0;
}

/* private native void nativeUpdateSound(long, int, double, double, double, float, float, boolean, boolean) */
JNIEXPORT void JNICALL
Java_com_welnolix_video_jni_AudioMixer_nativeUpdateSound(JNIEnv *env, jobject self, jlong object, jint id, jdouble srcBeginTime,
        jdouble beginTime, jdouble duration, jfloat volume, jfloat speed, jboolean fadeIn, jboolean fadeOut)
{
}

/* private native void nativePreparePlay(long, double) */
JNIEXPORT void JNICALL
Java_com_welnolix_video_jni_AudioMixer_nativePreparePlay(JNIEnv *env, jobject self, jlong object, jdouble clipStartTime)
{
}

/* private native int nativeAddSound(long, int, String, double, double, double, float, float, boolean, boolean) */
JNIEXPORT jint JNICALL
Java_com_welnolix_video_jni_AudioMixer_nativeAddSound(JNIEnv *env, jobject self, jlong obj, jint id, jstring audioPath, jdouble srcBeginTime,
        jdouble beginTime, jdouble duration, jfloat volume, jfloat speed, jboolean fadeIn, jboolean fadeOut)
{
    return -1;
}

/* private native void nativeSetSoundTime(long, int, double, double, double) */
JNIEXPORT void JNICALL
Java_com_welnolix_video_jni_AudioMixer_nativeSetSoundTime(JNIEnv *env, jobject self, jlong obj, jint id, jdouble srcBeginTime,
        jdouble beginTime, jdouble duration)
{
}

/* private native void nativeSetSoundParam(long, int, float, float, boolean, boolean) */
JNIEXPORT void JNICALL
Java_com_welnolix_video_jni_AudioMixer_nativeSetSoundParam(JNIEnv *env, jobject self, jlong obj, jint id, jfloat volume, jfloat speed,
        jboolean fadeIn, jboolean fadeOut)
{
}

/* private native byte[] nativeReadFrame(long, double) */
JNIEXPORT jbyteArray JNICALL
Java_com_welnolix_video_jni_AudioMixer_nativeReadFrame(JNIEnv *env, jobject self, jlong obj, jdouble presentation_time_us)
{
    return NULL;
}

/* private native void nativeDeleteSound(long, int) */
JNIEXPORT void JNICALL
Java_com_welnolix_video_jni_AudioMixer_nativeDeleteSound(JNIEnv *env, jobject self, jlong obj, jint id)
{
}
