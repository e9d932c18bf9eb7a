/*
 * Stand-in for the native library "face_native", which can't be had. It runs no face model: the
 * inits load nothing, the analyses return null (FaceManager then gives its default
 * AgeGenderRaceGlass) and the glass score is 0. Lets FaceNative's System.loadLibrary succeed on
 * the JVM host (Robolectric). Built by build-tools/native.sh.
 */
#include <jni.h>

/* com.prilaren.jni.facelib.FaceNative: static native void initFaceAgeGenderRace(byte[]) */
JNIEXPORT void JNICALL
Java_com_prilaren_jni_facelib_FaceNative_initFaceAgeGenderRace(JNIEnv *env, jclass cls, jbyteArray rawParam)
{
}

/* static native void initFaceGlass(byte[]) */
JNIEXPORT void JNICALL
Java_com_prilaren_jni_facelib_FaceNative_initFaceGlass(JNIEnv *env, jclass cls, jbyteArray rawParam)
{
}

/* static native float[] analyseAGRG(Bitmap) */
JNIEXPORT jfloatArray JNICALL
Java_com_prilaren_jni_facelib_FaceNative_analyseAGRG(JNIEnv *env, jclass cls, jobject bitmap)
{
    return NULL;
}

/* static native float[] cropAnalyseAGRG(Bitmap, float[], float[]) */
JNIEXPORT jfloatArray JNICALL
Java_com_prilaren_jni_facelib_FaceNative_cropAnalyseAGRG(JNIEnv *env, jclass cls, jobject bitmap, jfloatArray cropValues, jfloatArray borderPoints)
{
    return NULL;
}

/* static native float[] cropAnalyseAgeGenderRace(Bitmap, float[], float[]) */
JNIEXPORT jfloatArray JNICALL
Java_com_prilaren_jni_facelib_FaceNative_cropAnalyseAgeGenderRace(JNIEnv *env, jclass cls, jobject bitmap, jfloatArray cropValues, jfloatArray borderPoints)
{
    return NULL;
}

/* static native float cropAnalyseGlass(Bitmap, float[], float[]) */
JNIEXPORT jfloat JNICALL
Java_com_prilaren_jni_facelib_FaceNative_cropAnalyseGlass(JNIEnv *env, jclass cls, jobject bitmap, jfloatArray cropValues, jfloatArray borderPoints)
{
    return 0.0f;
}

/* static native void release() */
JNIEXPORT void JNICALL
Java_com_prilaren_jni_facelib_FaceNative_release(JNIEnv *env, jclass cls)
{
}
