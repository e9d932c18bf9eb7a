#!/usr/bin/env bash
# Builds the JNI stand-ins for the native libraries that can't be had: each stubs/native/<name>.c
# becomes <target>/native/lib<name>.so, loadable by System.loadLibrary("<name>") when the JVM runs
# with -Djava.library.path=<target>/native. Works on any host gcc targets (x86_64, arm64).
# usage: native.sh BASEDIR [TARGETDIR]
set -euo pipefail
BASE="$1"; T="${2:-$BASE/target}"
OUT="$T/native"
if [ -z "${JAVA_HOME:-}" ] || [ ! -f "$JAVA_HOME/include/jni.h" ]; then
  JAVA_HOME="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
fi
[ -f "$JAVA_HOME/include/jni.h" ] || { echo "jni.h not found under JAVA_HOME=$JAVA_HOME (need a JDK)" >&2; exit 1; }
CC="${CC:-gcc}"
command -v "$CC" >/dev/null || { echo "$CC missing: apt-get install gcc" >&2; exit 1; }
mkdir -p "$OUT"
# OpenCV: the served desktop build for this host (unpacked by the pom into $T/opencv) under the name
# the stand-in opencv_java4.c links against.
case "$(uname -m)" in aarch64|arm64) OCV=ARMv8;; *) OCV=x86_64;; esac
[ -f "$T/opencv/nu/pattern/opencv/linux/$OCV/libopencv_java490.so" ] && cp -u "$T/opencv/nu/pattern/opencv/linux/$OCV/libopencv_java490.so" "$OUT/"
for c in "$BASE"/stubs/native/*.c; do
  [ -f "$c" ] || continue
  name="$(basename "$c" .c)"
  so="$OUT/lib$name.so"
  if [ "$so" -nt "$c" ]; then continue; fi
  libs=(); [ "$name" = opencv_java4 ] && libs=(-L"$OUT" -l:libopencv_java490.so -Wl,-rpath,'$ORIGIN')
  "$CC" -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o "$so" "$c" "${libs[@]}"
  echo "native stand-in: $so"
done
