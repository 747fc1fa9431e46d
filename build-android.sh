#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml): unpacks the support aars onto the class path, makes
# R and a resources apk with Debian's aapt, and writes the config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=()
pkgs=(com.lordavia.core com.lordavia.ad.facebook com.lordavia.ad.admob)

# unpack <folder of aars> <classes folder>: each aar's classes.jar and libs/*.jar go to the folder
unpack() {
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        d=$T/aar-x/$(basename "$aar" .aar)
        mkdir -p "$d"
        unzip -qo "$aar" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -e "$j" ] && unzip -qo "$j" -d "$2"
        done
        if [ "$2" = "$T/classes" ]; then
            [ -d "$d/res" ] && res+=(-S "$d/res")
            [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    done
    return 0
}
unpack "$T/aar" "$T/classes"
unpack "$T/aar-test" "$T/test-classes"

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res[@]}" -J "$T/generated-sources/r" --extra-packages "$extra" \
    -F "$T/resources.ap_"

package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$package
PROPS
