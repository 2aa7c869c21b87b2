#!/bin/sh
# Build step run by maven-antrun-plugin: unpacks the AARs that maven-dependency-plugin copied to
# target/aar (their classes onto the class path, the test-only ones onto the test class path) and
# makes R for the app and for every AAR package with resources, with Debian's aapt.
set -e
gen=$1
t=target
mkdir -p "$gen" $t/classes $t/test-classes
res=""
pkgs=android.support.v7.mediarouter
for a in $t/aar/all/*.aar; do
    n=$(basename "$a" .aar)
    d=$t/aar/x/$n
    rm -rf "$d"
    mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    out=$t/test-classes
    [ -f "$t/aar/main/$n.aar" ] && out=$t/classes
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
    if [ -d "$d/res" ]; then
        res="$res -S $d/res"
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages $pkgs -F $t/resources.ap_
