/*
 * Stand-in for the FFmpeg library "avcodec-57" (libavcodec-57.so), which can't be had. It is empty and codes
 * nothing: no Java class binds a native method to it; MyApplication loads it only before
 * native-lib, so its System.loadLibrary("avcodec-57") must succeed on the JVM host (Robolectric).
 * Built by build-tools/native.sh.
 */
#include <jni.h>
