#!/usr/bin/env bash
# Builds GDAL's JNI glue library (libgdalalljni.so) from Debian's own gdal source package with SWIG.
# The Java classes come from Maven (org.gdal:gdal); this library joins them to the machine's libgdal.
# Usage: tools/build-gdal-jni.sh [OUT]   (OUT defaults to target/gdal-jni; skipped when already built)
set -euo pipefail
OUT=$(realpath -m "${1:-$(dirname "$0")/../target/gdal-jni}")
[ -f "$OUT/libgdalalljni.so" ] && exit 0
SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
export DEBIAN_FRONTEND=noninteractive
if ! dpkg -s libgdal-dev swig g++ >/dev/null 2>&1; then
  $SUDO apt-get update -qq
  $SUDO apt-get install -y -qq libgdal-dev swig g++ >/dev/null
fi
WORK=$(mktemp -d)
trap 'rm -rf "$WORK"' EXIT
cd "$WORK"
if ! apt-get source --download-only gdal >/dev/null 2>&1; then
  # add deb-src entries taken from the machine's own apt sources
  if [ -f /etc/apt/sources.list.d/debian.sources ]; then
    sed 's/^Types: deb$/Types: deb-src/' /etc/apt/sources.list.d/debian.sources | $SUDO tee /etc/apt/sources.list.d/debian-src.sources >/dev/null
  else
    grep '^deb ' /etc/apt/sources.list | sed 's/^deb /deb-src /' | $SUDO tee /etc/apt/sources.list.d/debian-src.list >/dev/null
  fi
  $SUDO apt-get update -qq
  apt-get source --download-only gdal >/dev/null
fi
tar xf gdal_*.orig.tar.* --wildcards '*/swig/include/*' '*/ogr/*.h' '*/gcore/*.h' '*/port/*.h'
mkdir -p "$OUT/j" "$OUT/obj"
cd gdal-*/swig/include
{
  swig -java -package org.gdal.gdalconst -outdir "$OUT/j" -I. -Ijava -o "$OUT/obj/gdalconst_wrap.c" gdalconst.i
  for t in gdal ogr osr; do
    swig -c++ -java -package org.gdal.$t -outdir "$OUT/j" -I. -Ijava -I../../gcore -o "$OUT/obj/${t}_wrap.cpp" $t.i
  done
} 2>"$WORK/swig.log" || { cat "$WORK/swig.log"; exit 1; }
JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
cd "$OUT/obj"
INC="-I/usr/include/gdal -I$JH/include -I$JH/include/linux"
gcc -fPIC -O1 -w -c $INC gdalconst_wrap.c
for t in gdal ogr osr; do g++ -fPIC -O1 -w -c $INC ${t}_wrap.cpp; done
g++ -shared -o "$OUT/libgdalalljni.so" *.o -lgdal
rm -rf "$OUT/j" "$OUT/obj"
