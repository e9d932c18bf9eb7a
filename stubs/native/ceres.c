/*
 * Stand-in for the native library "ceres" (libceres.so), which can't be had. It solves nothing:
 * no class in this tree declares a native method bound to it, so it is an empty library that only
 * lets app.nativelib.NativeLoader's System.loadLibrary("ceres") succeed on the JVM host
 * (Robolectric). Built by build-tools/native.sh.
 */
#include <jni.h>
