/*
 * Stand-in for the native library "JniTest", which can't be had. It runs no face, morph or
 * segmentation model and decodes nothing: the calls that return objects return null (FaceEffect
 * then keeps its input texture; the others have no callers in this tree), the void calls leave
 * their outputs as the caller made them, and the init-like ExceptionHelper.ll11l1l11ll reports
 * success; FaceMorph.seamlessClone does a plain copy-with-blend (see there). One library for
 * FaceMorph, Segement, HumanSeg and ExceptionHelper, so that their System.loadLibrary("JniTest") succeeds on the JVM host (Robolectric). Built by
 * build-tools/native.sh.
 */
#include <jni.h>

/* com.welnolix.perfectme.util.FaceMorph: static native String sayHello() */
JNIEXPORT jstring JNICALL
Java_com_welnolix_perfectme_util_FaceMorph_sayHello(JNIEnv *env, jclass cls)
{
    return NULL;
}

/* static native float[] getTriangleList(int, int, int[]) */
JNIEXPORT jfloatArray JNICALL
Java_com_welnolix_perfectme_util_FaceMorph_getTriangleList(JNIEnv *env, jclass cls, jint width, jint height, jintArray facePoints)
{
    return NULL;
}

/* static native Bitmap spot(Bitmap, Bitmap, Bitmap) */
JNIEXPORT jobject JNICALL
Java_com_welnolix_perfectme_util_FaceMorph_spot(JNIEnv *env, jclass cls, jobject src, jobject dst, jobject tmp)
{
    return NULL;
}

/* static native Bitmap spot2(Bitmap, Bitmap, Bitmap) */
JNIEXPORT jobject JNICALL
Java_com_welnolix_perfectme_util_FaceMorph_spot2(JNIEnv *env, jclass cls, jobject src, jobject dst, jobject tmp)
{
    return NULL;
}

/* static native void getMorphMat(long, long, long, int[], int[]) */
JNIEXPORT void JNICALL
Java_com_welnolix_perfectme_util_FaceMorph_getMorphMat(JNIEnv *env, jclass cls, jlong src, jlong dst, jlong out, jintArray srcFace, jintArray dstFace)
{
}

/* static native Bitmap thanapa(Bitmap, Bitmap) */
JNIEXPORT jobject JNICALL
Java_com_welnolix_perfectme_util_FaceMorph_thanapa(JNIEnv *env, jclass cls, jobject src, jobject dst)
{
    return NULL;
}

/* static native void seamlessClone(Bitmap, Bitmap, long maskMatrix) */
/* Stand-in: no Poisson clone. The Mat at maskMatrix becomes a copy of the first bitmap (the
 * destination area) with the centred circle of the second (the source area) laid over it, blended
 * into the destination over the circle's outer fifth. 8-bit RGBA, as Utils.bitmapToMat gives; written
 * through the Java Mat's own natives (n_create, nPutB). */
static jintArray argb(JNIEnv *env, jobject bmp, int *w, int *h)
{
    jclass c = (*env)->GetObjectClass(env, bmp);
    *w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getHeight", "()I"));
    jintArray px = (*env)->NewIntArray(env, *w * *h);
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "getPixels", "([IIIIIII)V"), px, 0, *w, 0, 0, *w, *h);
    return px;
}

JNIEXPORT void JNICALL
Java_com_welnolix_perfectme_util_FaceMorph_seamlessClone(JNIEnv *env, jclass cls, jobject src, jobject bitmap, jlong maskMatrix)
{
    int dw, dh, sw, sh;
    jintArray dpx = argb(env, src, &dw, &dh), spx = argb(env, bitmap, &sw, &sh);
    jint *d = (*env)->GetIntArrayElements(env, dpx, NULL), *s = (*env)->GetIntArrayElements(env, spx, NULL);
    jbyteArray bytes = (*env)->NewByteArray(env, dw * dh * 4);
    jbyte *b = (*env)->GetByteArrayElements(env, bytes, NULL);
    float r = (sw < sh ? sw : sh) / 2.0f, cx = dw / 2.0f, cy = dh / 2.0f;
    int ox = (dw - sw) / 2, oy = (dh - sh) / 2;
    for (int y = 0; y < dh; y++) for (int x = 0; x < dw; x++) {
        unsigned int dv = (unsigned int) d[y * dw + x], sv = dv;
        float dx = x + 0.5f - cx, dy = y + 0.5f - cy, dist = __builtin_sqrtf(dx * dx + dy * dy), k = (r - dist) / (r * 0.2f);
        if (k > 1) k = 1;
        if (k > 0 && x - ox >= 0 && x - ox < sw && y - oy >= 0 && y - oy < sh) sv = (unsigned int) s[(y - oy) * sw + x - ox];
        else k = 0;
        for (int ch = 0; ch < 3; ch++) {
            int sh8 = 16 - 8 * ch;
            b[4 * (y * dw + x) + ch] = (jbyte) (((sv >> sh8) & 255) * k + ((dv >> sh8) & 255) * (1 - k) + 0.5f);
        }
        b[4 * (y * dw + x) + 3] = (jbyte) 255;
    }
    (*env)->ReleaseIntArrayElements(env, dpx, d, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, spx, s, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, bytes, b, 0);
    jclass mat = (*env)->FindClass(env, "org/opencv/core/Mat");
    (*env)->CallStaticVoidMethod(env, mat, (*env)->GetStaticMethodID(env, mat, "n_create", "(JIII)V"), maskMatrix, dh, dw, 24 /* CV_8UC4 */);
    (*env)->CallStaticIntMethod(env, mat, (*env)->GetStaticMethodID(env, mat, "nPutB", "(JIII[B)I"), maskMatrix, 0, 0, dw * dh * 4, bytes);
}

/* static native Bitmap finetune1(Bitmap, Bitmap) */
JNIEXPORT jobject JNICALL
Java_com_welnolix_perfectme_util_FaceMorph_finetune1(JNIEnv *env, jclass cls, jobject dst_bmp32, jobject src_bmp32)
{
    return NULL;
}

/* static native Bitmap finetune2(Bitmap, Bitmap) */
JNIEXPORT jobject JNICALL
Java_com_welnolix_perfectme_util_FaceMorph_finetune2(JNIEnv *env, jclass cls, jobject dst_bmp32, jobject src_bmp32)
{
    return NULL;
}

/* static native Bitmap finetune3(Bitmap, Bitmap, int, int) */
JNIEXPORT jobject JNICALL
Java_com_welnolix_perfectme_util_FaceMorph_finetune3(JNIEnv *env, jclass cls, jobject dst_bmp32, jobject src_bmp32, jint finefacePoints1, jint finefacePoints2)
{
    return NULL;
}

/* static native Bitmap seamlessClones(Bitmap, Bitmap, Mat) */
JNIEXPORT jobject JNICALL
Java_com_welnolix_perfectme_util_FaceMorph_seamlessClones(JNIEnv *env, jclass cls, jobject src, jobject dstBitmap, jobject maskMat)
{
    return NULL;
}

/* com.weltetec.hdl.segement.Segement: native int[] crop(Bitmap, String, int, byte[], byte[]) */
JNIEXPORT jintArray JNICALL
Java_com_weltetec_hdl_segement_Segement_crop(JNIEnv *env, jobject self, jobject bitmap, jstring modelDir, jint size, jbyteArray param, jbyteArray bin)
{
    return NULL;
}

/* native float[] face(Bitmap, String) */
JNIEXPORT jfloatArray JNICALL
Java_com_weltetec_hdl_segement_Segement_face(JNIEnv *env, jobject self, jobject bitmap, jstring modelDir)
{
    return NULL;
}

/* native int[] fg(Bitmap, int, byte[], byte[]) */
JNIEXPORT jintArray JNICALL
Java_com_weltetec_hdl_segement_Segement_fg(JNIEnv *env, jobject self, jobject bitmap, jint size, jbyteArray param, jbyteArray bin)
{
    return NULL;
}

/* native int[] getHairBoundingBox(Bitmap) */
JNIEXPORT jintArray JNICALL
Java_com_weltetec_hdl_segement_Segement_getHairBoundingBox(JNIEnv *env, jobject self, jobject bitmap)
{
    return NULL;
}

/* native Bitmap seg(Bitmap, int, byte[], byte[]) */
JNIEXPORT jobject JNICALL
Java_com_weltetec_hdl_segement_Segement_seg(JNIEnv *env, jobject self, jobject bitmap, jint size, jbyteArray param, jbyteArray bin)
{
    return NULL;
}

/* com.weltetec.humanseg.HumanSeg: native Bitmap Transfer(Bitmap, int, byte[], byte[]) */
JNIEXPORT jobject JNICALL
Java_com_weltetec_humanseg_HumanSeg_Transfer(JNIEnv *env, jobject self, jobject bitmap, jint cpu_thread, jbyteArray param, jbyteArray bin)
{
    return NULL;
}

/* com.weltetec.jni.exceptionhandle.ExceptionHelper: static native float[] l1111111111(byte[], int, int, int, int, int, int, int) */
JNIEXPORT jfloatArray JNICALL
Java_com_weltetec_jni_exceptionhandle_ExceptionHelper_l1111111111(JNIEnv *env, jclass cls, jbyteArray input, jint offset, jint width,
        jint height, jint channels, jint val1, jint val2, jint val3)
{
    return NULL;
}

/* static native boolean ll11l1l11ll(byte[], byte[], int) */
JNIEXPORT jboolean JNICALL
Java_com_weltetec_jni_exceptionhandle_ExceptionHelper_ll11l1l11ll(JNIEnv *env, jclass cls, jbyteArray buf1, jbyteArray buf2, jint length)
{
    return JNI_TRUE;
}

/* static native void ll1lllll11l(int mode) */
JNIEXPORT void JNICALL
Java_com_weltetec_jni_exceptionhandle_ExceptionHelper_ll1lllll11l(JNIEnv *env, jclass cls, jint mode)
{
}
