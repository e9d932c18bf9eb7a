/*
 * Stand-in for the native library "pmretouch", which can't be had. Instead of the maker's
 * jump-flood inpainting it fills the hole by plain diffusion: the result bitmap (the last argument,
 * which RemoveUtil's callers read) gets the source, and every pixel that the remove mask covers
 * (alpha > 0, mask stretched over the source) and the protect mask does not, is filled ring by ring
 * with the mean of its already-known 4-neighbours. Pixels go through Bitmap.getPixels/setPixels.
 * The mask check counts the bitmap's non-zero pixels, so an untouched mask reads as empty and a
 * drawn one does not. Lets RemoveUtil's System.loadLibrary succeed on the JVM host (Robolectric).
 * Built by build-tools/native.sh.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

/* The bitmap's ARGB pixels (malloc'd, caller frees) and size, or NULL. */
static jint *pixels(JNIEnv *env, jobject bmp, jint *w, jint *h)
{
    jclass c = bmp ? (*env)->GetObjectClass(env, bmp) : NULL;
    if (!c) return NULL;
    *w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getHeight", "()I"));
    jintArray arr = (*env)->NewIntArray(env, *w * *h);
    if (!arr) return NULL;
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "getPixels", "([IIIIIII)V"), arr, 0, *w, 0, 0, *w, *h);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jint *p = malloc(sizeof(jint) * *w * *h);
    (*env)->GetIntArrayRegion(env, arr, 0, *w * *h, p);
    return p;
}

static void put_pixels(JNIEnv *env, jobject bmp, jint *p, jint w, jint h)
{
    jintArray arr = (*env)->NewIntArray(env, w * h);
    if (!arr) return;
    (*env)->SetIntArrayRegion(env, arr, 0, w * h, p);
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bmp), "setPixels", "([IIIIIII)V"),
            arr, 0, w, 0, 0, w, h);
}

/* com.welnolix.video.jni.RemoveUtil: private static native void nativeInpaintJFA(Bitmap src, Bitmap mask, Bitmap output, Bitmap textureCache) */
JNIEXPORT void JNICALL
Java_com_welnolix_video_jni_RemoveUtil_nativeInpaintJFA(JNIEnv *env, jclass cls, jobject src, jobject mask, jobject output, jobject textureCache)
{
    jint w, h, mw = 0, mh = 0, pw = 0, ph = 0;
    jint *p = pixels(env, src, &w, &h);
    if (!p || !textureCache) { free(p); return; }
    jint *m = pixels(env, mask, &mw, &mh), *k = pixels(env, output, &pw, &ph);
    unsigned char *hole = calloc(w * h, 1), *next = malloc(w * h);
    int left = 0;
    for (jint y = 0; y < h; y++) for (jint x = 0; x < w; x++) {
        int mi = m ? (y * mh / h) * mw + x * mw / w : -1, ki = k ? (y * ph / h) * pw + x * pw / w : -1;
        if (mi >= 0 && ((unsigned) m[mi] >> 24) && !(ki >= 0 && ((unsigned) k[ki] >> 24))) { hole[y * w + x] = 1; left++; }
    }
    static const int dx[] = {1, -1, 0, 0}, dy[] = {0, 0, 1, -1};
    while (left > 0) {
        int filled = 0;
        memcpy(next, hole, w * h);
        for (jint y = 0; y < h; y++) for (jint x = 0; x < w; x++) {
            if (!hole[y * w + x]) continue;
            unsigned s[4] = {0, 0, 0, 0}, n = 0;
            for (int d = 0; d < 4; d++) {
                jint nx = x + dx[d], ny = y + dy[d];
                if (nx < 0 || ny < 0 || nx >= w || ny >= h || hole[ny * w + nx]) continue;
                unsigned v = (unsigned) p[ny * w + nx];
                for (int b = 0; b < 4; b++) s[b] += (v >> (8 * b)) & 0xFF;
                n++;
            }
            if (!n) continue;
            p[y * w + x] = (jint) ((s[0] / n) | (s[1] / n) << 8 | (s[2] / n) << 16 | (s[3] / n) << 24);
            next[y * w + x] = 0;
            filled++;
        }
        memcpy(hole, next, w * h);
        left -= filled;
        if (!filled) break;   /* the whole image is hole: nothing to fill from */
    }
    put_pixels(env, textureCache, p, w, h);
    free(p); free(m); free(k); free(hole); free(next);
}

/* private static native int nativeCvCountNonZero(Bitmap src) */
JNIEXPORT jint JNICALL
Java_com_welnolix_video_jni_RemoveUtil_nativeCvCountNonZero(JNIEnv *env, jclass cls, jobject src)
{
    jint w, h, n = 0;
    jint *p = pixels(env, src, &w, &h);
    if (!p) return 0;
    for (jint i = 0; i < w * h; i++) n += p[i] != 0;
    free(p);
    return n;
}
