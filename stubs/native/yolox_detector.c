/*
 * Stand-in for the native library "yolox_detector", which can't be had. It runs no YOLOX model and
 * decodes no model bytes: Init reports success, Detect finds no moles (an empty DetectedObj[],
 * which MoleDetector reads as "no mole") and Release frees nothing. Lets the YOLOXDetector
 * object's System.loadLibrary succeed on the JVM host (Robolectric). Built by build-tools/native.sh.
 */
#include <jni.h>

/* com.weltetec.moledetect.YOLOXDetector (Kotlin object): private external fun Init(ByteArray, ByteArray): Boolean */
JNIEXPORT jboolean JNICALL
Java_com_weltetec_moledetect_YOLOXDetector_Init(JNIEnv *env, jobject self, jbyteArray param, jbyteArray bin)
{
    return JNI_TRUE;
}

/* private external fun Detect(Bitmap): Array<DetectedObj> */
JNIEXPORT jobjectArray JNICALL
Java_com_weltetec_moledetect_YOLOXDetector_Detect(JNIEnv *env, jobject self, jobject bitmap)
{
    jclass c = (*env)->FindClass(env, "com/weltetec/moledetect/DetectedObj");
    return c ? (*env)->NewObjectArray(env, 0, c, NULL) : NULL;
}

/* private external fun Release() */
JNIEXPORT void JNICALL
Java_com_weltetec_moledetect_YOLOXDetector_Release(JNIEnv *env, jobject self)
{
}
