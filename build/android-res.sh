#!/bin/bash
# Unpacks the AARs that Maven copied into target/aar (their classes onto the class paths) and
# compiles src/main/res with Debian's aapt into target/resources.ap_ and the R classes.
set -e
cd "$(dirname "$0")/.."
T=target; rm -rf $T/aar/x; mkdir -p $T/classes $T/test-classes $T/generated-sources/r
RES=(); PKGS=com.lanlatra.novel.modules_bookstore:com.lanlatra.novel.modules_reader
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for aar in $T/aar/$kind/*.aar; do
    [ $kind = test ] && [ -e "$T/aar/main/$(basename "$aar")" ] && continue
    d=$T/aar/x/$(basename "$aar" .aar); mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $out; done
    if [ $kind = main ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
      RES+=(-S "$d/res"); PKGS=$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  --custom-package com.lanlatra.novel.modules_index --extra-packages $PKGS \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
