/*
 * Stand-in for the native library "exceptionhandle2", which can't be had. It runs no iris model and
 * decodes nothing: init reports success and detection finds no iris (null), which IrisHelper's
 * callers turn into their "no iris" result {0}. Lets ExceptionHelper2's System.loadLibrary succeed
 * on the JVM host (Robolectric). Built by build-tools/native.sh.
 */
#include <jni.h>

/* com.prilaren.jni.exceptionhandle.ExceptionHelper2: static native boolean l111lll1lll(byte[], byte[], int) */
JNIEXPORT jboolean JNICALL
Java_com_prilaren_jni_exceptionhandle_ExceptionHelper2_l111lll1lll(JNIEnv *env, jclass cls, jbyteArray parameterData, jbyteArray paramData, jint deviceType)
{
    return JNI_TRUE;
}

/* static native float[] ll11l11l1l1(float[] leftEye, byte[] image, int, int, int, int, int) */
JNIEXPORT jfloatArray JNICALL
Java_com_prilaren_jni_exceptionhandle_ExceptionHelper2_ll11l11l1l1(JNIEnv *env, jclass cls, jfloatArray leftEye, jbyteArray image,
        jint srcWidth, jint srcHeight, jint pixelStride, jint rotate, jint deviceType)
{
    return NULL;
}

/* static native void ll1l11lllll(int deviceType) */
JNIEXPORT void JNICALL
Java_com_prilaren_jni_exceptionhandle_ExceptionHelper2_ll1l11lllll(JNIEnv *env, jclass cls, jint deviceType)
{
}
