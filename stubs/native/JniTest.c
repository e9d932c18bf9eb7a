/*
 * Stand-in for the native library "JniTest", which can't be had. It runs no face, morph or
 * segmentation model and decodes nothing: the calls that return objects return null (FaceEffect
 * then keeps its input texture; the others have no callers in this tree), the void calls leave
 * their outputs as the caller made them, and the init-like ExceptionHelper.ll11l1l11ll reports
 * success. One library for FaceMorph, Segement, HumanSeg and ExceptionHelper, so that their
 * System.loadLibrary("JniTest") succeeds on the JVM host (Robolectric). Built by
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
JNIEXPORT void JNICALL
Java_com_welnolix_perfectme_util_FaceMorph_seamlessClone(JNIEnv *env, jclass cls, jobject src, jobject bitmap, jlong maskMatrix)
{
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
