/*
 * Stand-in for the native library "enhance", which can't be had. It enhances nothing: the image
 * comes back unchanged (the source bytes are copied into the caller's direct output buffer, and
 * the source array is returned). Lets EnhanceNative's System.loadLibrary succeed on the JVM host
 * (Robolectric). Built by build-tools/native.sh.
 */
#include <jni.h>

/* com.prilaren.jni.enhance.EnhanceNative: private native long init(byte[], int, int, int, boolean) */
JNIEXPORT jlong JNICALL
Java_com_prilaren_jni_enhance_EnhanceNative_init(JNIEnv *env, jobject self, jbyteArray param, jint width, jint height, jint stride, jboolean is_shadow)
{
    return 1;
}

/* private native void dispose(long handle) */
JNIEXPORT void JNICALL
Java_com_prilaren_jni_enhance_EnhanceNative_dispose(JNIEnv *env, jobject self, jlong handle)
{
}

/* private native byte[] enhanceAsSlice(long, byte[] src, int, int, ByteBuffer directByteBuffer, int) */
JNIEXPORT jbyteArray JNICALL
Java_com_prilaren_jni_enhance_EnhanceNative_enhanceAsSlice(JNIEnv *env, jobject self, jlong handle, jbyteArray src, jint rowStride,
        jint dstPixelStride, jobject directByteBuffer, jint processChannel)
{
    jbyte *dst = directByteBuffer ? (*env)->GetDirectBufferAddress(env, directByteBuffer) : NULL;
    if (dst && src) {
        jlong cap = (*env)->GetDirectBufferCapacity(env, directByteBuffer);
        jsize len = (*env)->GetArrayLength(env, src);
        (*env)->GetByteArrayRegion(env, src, 0, cap < len ? (jsize) cap : len, dst);
    }
    return src;
}
