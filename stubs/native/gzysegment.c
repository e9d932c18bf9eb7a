/*
 * Stand-in for the native library "gzysegment", which can't be had. It runs no segmentation or
 * inpaint model and decodes no model bytes: inits report success and handles are 1, so the
 * callers' code runs on; nativeProcessHuman cuts out what differs from the photo's top-left corner
 * colour (a plain backdrop) as the person, opaque white in the output bitmap (stretched over it);
 * nativeApplySegModel2 (every model on pixel data: body, skin, hair...) marks the skin-toned input
 * pixels (the face and pose stand-ins' rule) opaque white in its output bitmap, stretched over it;
 * other masks stay empty (the output bitmaps are left as the caller made them), texture results
 * are 0, and inpainting gives its input back unchanged (drawn into the output bitmap through
 * android.graphics.Canvas). Lets SegmentHelper's System.loadLibrary succeed on the
 * JVM host (Robolectric). Built by build-tools/native.sh.
 */
#include <jni.h>
#include <stdlib.h>

/* Draws src at 0,0 into dst with new Canvas(dst).drawBitmap(src, 0, 0, null); Bitmaps only. */
static void draw_into(JNIEnv *env, jobject src, jobject dst)
{
    jclass bmp = (*env)->FindClass(env, "android/graphics/Bitmap");
    jclass c = (*env)->FindClass(env, "android/graphics/Canvas");
    if (!src || !dst || !bmp || !c || !(*env)->IsInstanceOf(env, src, bmp) || !(*env)->IsInstanceOf(env, dst, bmp)) return;
    jobject canvas = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(Landroid/graphics/Bitmap;)V"), dst);
    if (canvas) (*env)->CallVoidMethod(env, canvas, (*env)->GetMethodID(env, c, "drawBitmap",
            "(Landroid/graphics/Bitmap;FFLandroid/graphics/Paint;)V"), src, 0.0f, 0.0f, NULL);
}

/* com.prilaren.jni.segment.SegmentHelper: static native boolean nativeInit(byte[], byte[], int, int) */
JNIEXPORT jboolean JNICALL
Java_com_prilaren_jni_segment_SegmentHelper_nativeInit(JNIEnv *env, jclass cls, jbyteArray param, jbyteArray bin, jint modelId, jint modelVariant)
{
    return JNI_TRUE;
}

/* static native void nativeProcessHuman(Object, int, int, Object, int, int, int[], int, int, int, int, boolean) */
JNIEXPORT void JNICALL
Java_com_prilaren_jni_segment_SegmentHelper_nativeProcessHuman(JNIEnv *env, jclass cls, jobject inBitmap, jint inWidth, jint inHeight,
        jobject outBitmap, jint outWidth, jint outHeight, jintArray outBuf, jint format, jint r, jint g, jint b, jboolean deterministic)
{
    jclass c = (*env)->FindClass(env, "android/graphics/Bitmap");
    if (!inBitmap || !outBitmap || inWidth <= 0 || inHeight <= 0 || outWidth <= 0 || outHeight <= 0) return;
    jmethodID get = (*env)->GetMethodID(env, c, "getPixels", "([IIIIIII)V"), set = (*env)->GetMethodID(env, c, "setPixels", "([IIIIIII)V");
    jintArray in = (*env)->NewIntArray(env, inWidth * inHeight), out = (*env)->NewIntArray(env, outWidth * outHeight);
    if (!in || !out) return;
    (*env)->CallVoidMethod(env, inBitmap, get, in, 0, inWidth, 0, 0, inWidth, inHeight);
    if ((*env)->ExceptionCheck(env)) return;
    jint *p = (*env)->GetIntArrayElements(env, in, NULL), *q = malloc(sizeof(jint) * outWidth * outHeight);
    unsigned bg = (unsigned) p[0];
    for (jint y = 0; y < outHeight; y++) for (jint x = 0; x < outWidth; x++) {
        unsigned v = (unsigned) p[(y * inHeight / outHeight) * inWidth + x * inWidth / outWidth], d = 0;
        for (int s = 0; s < 24; s += 8) d += abs((int) ((v >> s) & 0xFF) - (int) ((bg >> s) & 0xFF));
        q[y * outWidth + x] = d > 60 ? (jint) 0xFFFFFFFF : 0;
    }
    (*env)->ReleaseIntArrayElements(env, in, p, JNI_ABORT);
    (*env)->SetIntArrayRegion(env, out, 0, outWidth * outHeight, q);
    free(q);
    (*env)->CallVoidMethod(env, outBitmap, set, out, 0, outWidth, 0, 0, outWidth, outHeight);
}

/* static native void nativeProcessHuman2(byte[], int, int, Object, int, int, int[], int, int, int, int, boolean) */
JNIEXPORT void JNICALL
Java_com_prilaren_jni_segment_SegmentHelper_nativeProcessHuman2(JNIEnv *env, jclass cls, jbyteArray inBytes, jint inWidth, jint inHeight,
        jobject outBitmap, jint outWidth, jint outHeight, jintArray outBuf, jint format, jint r, jint g, jint b, jboolean deterministic)
{
}

/* static native void nativeProcessAcne(Object, int, int, Object, int, int, int, int, int, int, boolean) */
JNIEXPORT void JNICALL
Java_com_prilaren_jni_segment_SegmentHelper_nativeProcessAcne(JNIEnv *env, jclass cls, jobject inBitmap, jint inWidth, jint inHeight,
        jobject outBitmap, jint outWidth, jint outHeight, jint format, jint r, jint g, jint b, jboolean deterministic)
{
}

/* static native void nativeGetContours2(Object, int, int, int, float[]) */
JNIEXPORT void JNICALL
Java_com_prilaren_jni_segment_SegmentHelper_nativeGetContours2(JNIEnv *env, jclass cls, jobject inBitmap, jint inWidth, jint inHeight,
        jint format, jfloatArray pointsBuf)
{
}

/* static native void nativeDispose(int modelId) */
JNIEXPORT void JNICALL
Java_com_prilaren_jni_segment_SegmentHelper_nativeDispose(JNIEnv *env, jclass cls, jint modelId)
{
}

/* static native long nativeCreateSegModel(int, byte[]) */
JNIEXPORT jlong JNICALL
Java_com_prilaren_jni_segment_SegmentHelper_nativeCreateSegModel(JNIEnv *env, jclass cls, jint modelType, jbyteArray model)
{
    return 1;
}

/* static native long nativeCreateSegModel2(int, byte[], int) */
JNIEXPORT jlong JNICALL
Java_com_prilaren_jni_segment_SegmentHelper_nativeCreateSegModel2(JNIEnv *env, jclass cls, jint modelType, jbyteArray model, jint size)
{
    return 1;
}

/* static native long nativeCreateSegModel3(int, byte[], int, int) */
JNIEXPORT jlong JNICALL
Java_com_prilaren_jni_segment_SegmentHelper_nativeCreateSegModel3(JNIEnv *env, jclass cls, jint modelType, jbyteArray model, jint width, jint height)
{
    return 1;
}

/* static native void nativeApplySegModel(long, int, int, int, int, Object, int, int, int, int) */
JNIEXPORT void JNICALL
Java_com_prilaren_jni_segment_SegmentHelper_nativeApplySegModel(JNIEnv *env, jclass cls, jlong handle, jint inTexture, jint inWidth,
        jint inHeight, jint inFormat, jobject outData, jint outWidth, jint outHeight, jint outFormat, jint mode)
{
}

/* static native void nativeApplySegModel2(long, Object, int, int, int, Object, int, int, int, int) */
JNIEXPORT void JNICALL
Java_com_prilaren_jni_segment_SegmentHelper_nativeApplySegModel2(JNIEnv *env, jclass cls, jlong handle, jobject inData, jint inWidth,
        jint inHeight, jint inFormat, jobject outData, jint outWidth, jint outHeight, jint outFormat, jint mode)
{
    jclass c = (*env)->FindClass(env, "android/graphics/Bitmap");
    if (!inData || !outData || inWidth <= 0 || inHeight <= 0 || outWidth <= 0 || outHeight <= 0 || !(*env)->IsInstanceOf(env, outData, c)) return;
    jint n = inWidth * inHeight, *argb = malloc(sizeof(jint) * n), *q = malloc(sizeof(jint) * outWidth * outHeight);
    jintArray out = (*env)->NewIntArray(env, outWidth * outHeight);
    if (!argb || !q || !out) { free(argb); free(q); return; }
    if ((*env)->IsInstanceOf(env, inData, c)) { /* a Bitmap: its ARGB pixels */
        jintArray in = (*env)->NewIntArray(env, n);
        (*env)->CallVoidMethod(env, inData, (*env)->GetMethodID(env, c, "getPixels", "([IIIIIII)V"), in, 0, inWidth, 0, 0, inWidth, inHeight);
        if ((*env)->ExceptionCheck(env)) { free(argb); free(q); return; }
        (*env)->GetIntArrayRegion(env, in, 0, n, argb);
    } else { /* bytes in the PixelFormat given: 1 RGB, 2 BGR, 3 gray, 4 RGBA, 5 BGRA */
        int ch = inFormat == 3 ? 1 : inFormat <= 2 ? 3 : 4, bgr = inFormat == 2 || inFormat == 5;
        jsize len = (*env)->GetArrayLength(env, (jbyteArray) inData);
        jbyte *b = (*env)->GetByteArrayElements(env, (jbyteArray) inData, NULL);
        for (jint i = 0; i < n; i++) {
            unsigned char *px = (unsigned char *) b + (jsize) i * ch;
            int r = 0, g = 0, bl = 0;
            if ((jsize) (i + 1) * ch <= len) { r = px[bgr ? 2 : 0]; g = px[ch == 1 ? 0 : 1]; bl = px[ch == 1 ? 0 : bgr ? 0 : 2]; }
            argb[i] = (jint) (0xFF000000u | (unsigned) r << 16 | (unsigned) g << 8 | (unsigned) bl);
        }
        (*env)->ReleaseByteArrayElements(env, (jbyteArray) inData, b, JNI_ABORT);
    }
    for (jint y = 0; y < outHeight; y++) for (jint x = 0; x < outWidth; x++) {
        unsigned v = (unsigned) argb[(y * inHeight / outHeight) * inWidth + x * inWidth / outWidth];
        int r = (v >> 16) & 0xFF, g = (v >> 8) & 0xFF, b = v & 0xFF, m = g < b ? g : b;
        int skin = r > 95 && g > 40 && b > 20 && r > g && r > b && r - m > 15;
        q[y * outWidth + x] = skin ? (jint) 0xFFFFFFFF : 0;
    }
    (*env)->SetIntArrayRegion(env, out, 0, outWidth * outHeight, q);
    free(argb);
    free(q);
    (*env)->CallVoidMethod(env, outData, (*env)->GetMethodID(env, c, "setPixels", "([IIIIIII)V"), out, 0, outWidth, 0, 0, outWidth, outHeight);
}

/* static native void nativeApplySegModel3(long, int, int, int, int, int, int, int, int) */
JNIEXPORT void JNICALL
Java_com_prilaren_jni_segment_SegmentHelper_nativeApplySegModel3(JNIEnv *env, jclass cls, jlong handle, jint inTexture, jint inWidth,
        jint inHeight, jint inFormat, jint outTarget, jint outWidth, jint outHeight, jint outFormat)
{
}

/* static native int nativeApplySegModel4(long, int, int, int, int, int, int, int) */
JNIEXPORT jint JNICALL
Java_com_prilaren_jni_segment_SegmentHelper_nativeApplySegModel4(JNIEnv *env, jclass cls, jlong handle, jint inTexture, jint inWidth,
        jint inHeight, jint inFormat, jint outWidth, jint outHeight, jint outFormat)
{
    return 0;
}

/* static native int nativeApplySegModel5(long, Object, int, int, int, int, int, int) */
JNIEXPORT jint JNICALL
Java_com_prilaren_jni_segment_SegmentHelper_nativeApplySegModel5(JNIEnv *env, jclass cls, jlong handle, jobject inData, jint inWidth,
        jint inHeight, jint inFormat, jint outWidth, jint outHeight, jint outFormat)
{
    return 0;
}

/* static native void nativeDestroySegModel(long handle) */
JNIEXPORT void JNICALL
Java_com_prilaren_jni_segment_SegmentHelper_nativeDestroySegModel(JNIEnv *env, jclass cls, jlong handle)
{
}

/* static native long nativeCreateInpaintModel(int, byte[]) */
JNIEXPORT jlong JNICALL
Java_com_prilaren_jni_segment_SegmentHelper_nativeCreateInpaintModel(JNIEnv *env, jclass cls, jint modelType, jbyteArray model)
{
    return 1;
}

/* static native void nativeApplyInpaintModel(long, Object inData, int, int, int, Object, int, int, int, Object outData, int, int) */
JNIEXPORT void JNICALL
Java_com_prilaren_jni_segment_SegmentHelper_nativeApplyInpaintModel(JNIEnv *env, jclass cls, jlong handle, jobject inData, jint inWidth,
        jint inHeight, jint inFormat, jobject maskData, jint maskWidth, jint maskHeight, jint maskFormat, jobject outData, jint outWidth,
        jint outHeight)
{
    draw_into(env, inData, outData);
}

/* static native void nativeDestroyInpaintModel(long handle) */
JNIEXPORT void JNICALL
Java_com_prilaren_jni_segment_SegmentHelper_nativeDestroyInpaintModel(JNIEnv *env, jclass cls, jlong handle)
{
}
