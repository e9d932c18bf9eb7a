/*
 * Host build of OpenCV's Android library "opencv_java4" for the JVM (Robolectric). OpenCV itself is
 * the served desktop build (org.openpnp:opencv, the same 4.9.0), unpacked by the pom and linked in
 * here, so org.opencv.core/imgproc/... run for real. This file adds only what the desktop build
 * lacks: the two natives of org.opencv.android.Utils, which copy between an android.graphics.Bitmap
 * (through its Java getPixels/setPixels) and a Mat (8-bit RGBA, as on Android; 1, 3 or 4 channels
 * back). Built by build-tools/native.sh against libopencv_java490.so.
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT void JNICALL Java_org_opencv_core_Mat_n_1create__JIII(JNIEnv *, jclass, jlong, jint, jint, jint);
JNIEXPORT jint JNICALL Java_org_opencv_core_Mat_nPutB(JNIEnv *, jclass, jlong, jint, jint, jint, jbyteArray);
JNIEXPORT jint JNICALL Java_org_opencv_core_Mat_nGetB(JNIEnv *, jclass, jlong, jint, jint, jint, jbyteArray);
JNIEXPORT jint JNICALL Java_org_opencv_core_Mat_n_1rows(JNIEnv *, jclass, jlong);
JNIEXPORT jint JNICALL Java_org_opencv_core_Mat_n_1cols(JNIEnv *, jclass, jlong);
JNIEXPORT jint JNICALL Java_org_opencv_core_Mat_n_1type(JNIEnv *, jclass, jlong);

static jint call_int(JNIEnv *env, jobject bmp, const char *name)
{
    jclass c = (*env)->GetObjectClass(env, bmp);
    return (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, name, "()I"));
}

static void pixels(JNIEnv *env, jobject bmp, jintArray px, int w, int h, const char *name)
{
    jclass c = (*env)->GetObjectClass(env, bmp);
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, name, "([IIIIIII)V"), px, 0, w, 0, 0, w, h);
}

JNIEXPORT void JNICALL Java_org_opencv_android_Utils_nBitmapToMat2(JNIEnv *env, jclass cls, jobject bmp, jlong mat, jboolean unpremultiply)
{
    int w = call_int(env, bmp, "getWidth"), h = call_int(env, bmp, "getHeight"), n = w * h;
    jintArray px = (*env)->NewIntArray(env, n);
    pixels(env, bmp, px, w, h, "getPixels");
    jint *p = (*env)->GetIntArrayElements(env, px, NULL);
    jbyteArray bytes = (*env)->NewByteArray(env, n * 4);
    jbyte *b = (*env)->GetByteArrayElements(env, bytes, NULL);
    for (int i = 0; i < n; i++) {
        unsigned int v = (unsigned int) p[i], a = v >> 24;
        unsigned int r = (v >> 16) & 255, g = (v >> 8) & 255, bl = v & 255;
        if (!unpremultiply) { r = r * a / 255; g = g * a / 255; bl = bl * a / 255; }
        b[4 * i] = (jbyte) r; b[4 * i + 1] = (jbyte) g; b[4 * i + 2] = (jbyte) bl; b[4 * i + 3] = (jbyte) a;
    }
    (*env)->ReleaseIntArrayElements(env, px, p, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, bytes, b, 0);
    Java_org_opencv_core_Mat_n_1create__JIII(env, cls, mat, h, w, 24 /* CV_8UC4 */);
    Java_org_opencv_core_Mat_nPutB(env, cls, mat, 0, 0, n * 4, bytes);
}

JNIEXPORT void JNICALL Java_org_opencv_android_Utils_nMatToBitmap2(JNIEnv *env, jclass cls, jlong mat, jobject bmp, jboolean premultiply)
{
    int h = Java_org_opencv_core_Mat_n_1rows(env, cls, mat), w = Java_org_opencv_core_Mat_n_1cols(env, cls, mat);
    int ch = (Java_org_opencv_core_Mat_n_1type(env, cls, mat) >> 3) + 1, n = w * h;
    if (w != call_int(env, bmp, "getWidth") || h != call_int(env, bmp, "getHeight")) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "org/opencv/core/CvException"), "Utils.matToBitmap: sizes differ");
        return;
    }
    jbyteArray bytes = (*env)->NewByteArray(env, n * ch);
    Java_org_opencv_core_Mat_nGetB(env, cls, mat, 0, 0, n * ch, bytes);
    jbyte *b = (*env)->GetByteArrayElements(env, bytes, NULL);
    jintArray px = (*env)->NewIntArray(env, n);
    jint *p = (*env)->GetIntArrayElements(env, px, NULL);
    for (int i = 0; i < n; i++) {
        unsigned char *s = (unsigned char *) b + i * ch;
        unsigned int r = s[0], g = ch > 1 ? s[1] : s[0], bl = ch > 2 ? s[2] : s[0], a = ch > 3 ? s[3] : 255;
        if (!premultiply && a) { r = r * 255 / a; g = g * 255 / a; bl = bl * 255 / a; }   /* raw data is premultiplied; setPixels takes it unpremultiplied */
        p[i] = (jint) ((a << 24) | ((r > 255 ? 255 : r) << 16) | ((g > 255 ? 255 : g) << 8) | (bl > 255 ? 255 : bl));
    }
    (*env)->ReleaseByteArrayElements(env, bytes, b, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, px, p, 0);
    pixels(env, bmp, px, w, h, "setPixels");
}
