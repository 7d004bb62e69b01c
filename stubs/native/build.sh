#!/bin/bash
# Builds the native stand-in (libndkframework.so) into target/native, the folder that surefire's argLine
# puts on java.library.path. Argument: the JDK home whose JNI headers to use (default: from javac on PATH).
set -euo pipefail
cd "$(dirname "$0")/../.."
jdk=${1:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
[ -f "$jdk/include/jni.h" ] || jdk=$(dirname "$jdk")
mkdir -p target/native
gcc -O2 -shared -fPIC -Wall -I"$jdk/include" -I"$jdk/include/linux" \
  -o target/native/libndkframework.so stubs/native/ndkframework.c
