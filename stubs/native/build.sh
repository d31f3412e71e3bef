#!/bin/sh
# Builds the JNI stand-ins in stubs/native (one C file per native library) into lib<name>.so files,
# in the folder given as argument (default target/native), for -Djava.library.path.
set -e
cd "$(dirname "$0")/../.."
OUT=${1:-target/native}
JDK=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$OUT"
for c in stubs/native/*.c; do
	gcc -shared -fPIC -I"$JDK/include" -I"$JDK/include/linux" -o "$OUT/lib$(basename "$c" .c).so" "$c"
done
