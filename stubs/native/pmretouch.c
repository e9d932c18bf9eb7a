/*
 * Stand-in for the native library "pmretouch", which can't be had. It inpaints nothing: the
 * result bitmap (the last argument, which RemoveUtil's callers read) gets the source drawn into it
 * unchanged through android.graphics.Canvas, and the mask check counts the bitmap's non-zero
 * pixels (Bitmap.getPixels), so an untouched mask reads as empty and a drawn one does not. Lets
 * RemoveUtil's System.loadLibrary succeed on the JVM host (Robolectric). Built by
 * build-tools/native.sh.
 */
#include <jni.h>

/* com.welnolix.video.jni.RemoveUtil: private static native void nativeInpaintJFA(Bitmap src, Bitmap mask, Bitmap output, Bitmap textureCache) */
JNIEXPORT void JNICALL
Java_com_welnolix_video_jni_RemoveUtil_nativeInpaintJFA(JNIEnv *env, jclass cls, jobject src, jobject mask, jobject output, jobject textureCache)
{
    jclass c = (*env)->FindClass(env, "android/graphics/Canvas");
    if (!c || !src || !textureCache) return;
    jobject canvas = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(Landroid/graphics/Bitmap;)V"), textureCache);
    if (canvas) (*env)->CallVoidMethod(env, canvas, (*env)->GetMethodID(env, c, "drawBitmap",
            "(Landroid/graphics/Bitmap;FFLandroid/graphics/Paint;)V"), src, 0.0f, 0.0f, NULL);
}

/* private static native int nativeCvCountNonZero(Bitmap src) */
JNIEXPORT jint JNICALL
Java_com_welnolix_video_jni_RemoveUtil_nativeCvCountNonZero(JNIEnv *env, jclass cls, jobject src)
{
    jclass c = src ? (*env)->GetObjectClass(env, src) : NULL;
    if (!c) return 0;
    jint w = (*env)->CallIntMethod(env, src, (*env)->GetMethodID(env, c, "getWidth", "()I"));
    jint h = (*env)->CallIntMethod(env, src, (*env)->GetMethodID(env, c, "getHeight", "()I"));
    jintArray px = (*env)->NewIntArray(env, w * h);
    if (!px) return 0;
    (*env)->CallVoidMethod(env, src, (*env)->GetMethodID(env, c, "getPixels", "([IIIIIII)V"), px, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) return 0;
    jint *p = (*env)->GetIntArrayElements(env, px, NULL), n = 0;
    for (jint i = 0; i < w * h; i++) n += p[i] != 0;
    (*env)->ReleaseIntArrayElements(env, px, p, JNI_ABORT);
    return n;
}
