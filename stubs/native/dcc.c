/*
 * Stand-in for the native library "dcc", which can't be had. It detects no lines and builds no
 * mesh: detectIsAvailable and buildMesh answer false, so ForeheadWarpFilter stays not ready and
 * passes its input through unchanged; the list calls return empty lists. Lets DCC's
 * System.loadLibrary succeed on the JVM host (Robolectric). Built by build-tools/native.sh.
 */
#include <jni.h>

static jobject empty_list(JNIEnv *env)
{
    jclass c = (*env)->FindClass(env, "java/util/ArrayList");
    return c ? (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V")) : NULL;
}

/* com.prilaren.jni.dcc.DCC: static native ArrayList<Vec5> detectLines(long matAddr) */
JNIEXPORT jobject JNICALL
Java_com_prilaren_jni_dcc_DCC_detectLines(JNIEnv *env, jclass cls, jlong matAddr)
{
    return empty_list(env);
}

/* static native boolean buildMesh(int, int, ArrayList<Point2F>, Mesh) */
JNIEXPORT jboolean JNICALL
Java_com_prilaren_jni_dcc_DCC_buildMesh(JNIEnv *env, jclass cls, jint width, jint height, jobject polygonPoint, jobject mesh)
{
    return JNI_FALSE;
}

/* static native void deform(Mesh, ArrayList<Vec6>, int, int, double, double, double, Mesh, int, double, double, double) */
JNIEXPORT void JNICALL
Java_com_prilaren_jni_dcc_DCC_deform(JNIEnv *env, jclass cls, jobject mesh, jobject lines, jint width, jint height, jdouble alpha,
        jdouble beta, jdouble gamma, jobject newMesh, jint maxInIter1, jdouble maxOutIter2, jdouble alphaXi, jdouble damper)
{
}

/* static native ArrayList<Vec6> segmentLines(ArrayList<Vec5>, Mesh) */
JNIEXPORT jobject JNICALL
Java_com_prilaren_jni_dcc_DCC_segmentLines(JNIEnv *env, jclass cls, jobject lines, jobject mesh)
{
    return empty_list(env);
}

/* static native boolean detectIsAvailable(int, int, ArrayList<Point2F>) */
JNIEXPORT jboolean JNICALL
Java_com_prilaren_jni_dcc_DCC_detectIsAvailable(JNIEnv *env, jclass cls, jint width, jint height, jobject polygonPoint)
{
    return JNI_FALSE;
}
