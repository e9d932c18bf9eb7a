/*
 * Stand-in for the native library "ArmArchNewEncrypt" (libArmArchNewEncrypt.so), which can't be had.
 * It is NOT a decoder of any real encryption: the assets that ship with this build are plain
 * placeholders, so decryptPictureData returns its input unchanged. It exists so that
 * com.prilaren.utils.EncryptShaderUtil's static System.loadLibrary succeeds on the JVM host
 * (Robolectric), and the code around it runs. Built by build-tools/native.sh.
 */
#include <jni.h>

/* com.prilaren.utils.EncryptShaderUtil: public static synchronized native byte[] decryptPictureData(byte[] data) */
JNIEXPORT jbyteArray JNICALL
Java_com_prilaren_utils_EncryptShaderUtil_decryptPictureData(JNIEnv *env, jclass cls, jbyteArray data)
{
    (void) env;
    (void) cls;
    return data;
}
