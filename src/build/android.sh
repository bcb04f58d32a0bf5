#!/bin/sh
# Build step run by Maven (antrun, generate-sources): puts the AARs' classes on the class path and
# links src/main/res with the AARs' resources through Debian's aapt, writing R for every package.
# Usage: android.sh TARGET_DIR FRAMEWORK_RES_APK
set -e
target="$1"
framework="$2"
aars="$target/aar"
work="$target/aar-x"
gen="$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$gen"
res_args=""
packages="com.ixmeto.library:com.ixmeto.offlinemodule:app.kit.debug"
for aar in "$aars"/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$work/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" 'AndroidManifest.xml' 'classes.jar' 'res/*' 'libs/*.jar' -d "$dir" 2>/dev/null || true
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$target/classes"
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args="$res_args -S $dir/res"
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done
aapt package -f -m --auto-add-overlay --min-sdk-version 21 --target-sdk-version 34 \
    -M src/main/AndroidManifest.xml -S src/main/res $res_args \
    -I "$framework" --extra-packages "$packages" \
    -J "$gen" -F "$target/resources.ap_"
