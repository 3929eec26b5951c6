#!/usr/bin/env bash
# Build step for Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes on the class path, and runs Debian's aapt to make R and the resources apk
# that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/assets && mkdir -p $T/aar $T/assets $T/classes $T/test-classes $T/generated-sources/r

unpack() { # $1 = aar file, $2 = class output folder
    local d=$T/aar/$(basename "$1" .aar)
    mkdir -p "$d" && unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    rm -rf "$2/META-INF"
}
for f in $T/aar-main/*.aar; do unpack "$f" $T/classes; done
for f in $T/aar-all/*.aar; do
    [ -f $T/aar-main/$(basename "$f") ] || unpack "$f" $T/test-classes
done

res=(-S src/main/res)
packages=()
for f in $T/aar-main/*.aar; do
    d=$T/aar/$(basename "$f" .aar)
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -d "$d/assets" ] && cp -r "$d/assets/." $T/assets/
    if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
cp -r src/main/assets/. $T/assets/
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    "${res[@]}" -A $T/assets --extra-packages "$extra" \
    -J $T/generated-sources/r -F $T/rasad.ap_
