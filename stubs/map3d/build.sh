#!/bin/sh
# Builds the stand-in of the native 3D renderer library (stubs/map3d/map3d.c) with the machine's own gcc into
# target/native/libmap3d.so; run from the project directory. A JVM finds it with -Djava.library.path=target/native.
set -e
JDK=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p target/native
gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" -o target/native/libmap3d.so stubs/map3d/map3d.c
