#!/bin/bash
# What Android's build does before compiling, run by Maven in generate-sources:
# unpacks the AARs that maven-dependency-plugin copied to target/aars, builds the resources and
# R with Debian's aapt, writes BuildConfig and Robolectric's test_config.properties.
# Arguments: flavor (prod or dev) and debug (true or false).
set -euo pipefail
cd "$(dirname "$0")"
FLAVOR=$1 DEBUG=$2
T=$PWD/target GEN=$PWD/target/generated-sources/android
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$GEN/com/solnovel"

RES=() PACKAGES=(com.brirenex.solnovel)
for scope in compile runtime test; do
    [ -d "$T/aars/$scope" ] || continue
    out=$T/classes; [ $scope = test ] && out=$T/test-classes
    for aar in "$T/aars/$scope"/*.aar; do
        dir=$T/aar/$(basename "$aar" .aar)
        rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        # aapt v1 does not know AAPT2's <id name="x"/>.
        [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' \
            -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && RES+=(-S "$dir/res")
        [ -s "$dir/R.txt" ] && PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    done
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" -J "$GEN" -F "$T/resources.ap_"

cat > "$GEN/com/solnovel/BuildConfig.kt" <<EOF
package com.solnovel

object BuildConfig {
    const val DEBUG: Boolean = $DEBUG
    const val FLAVOR: String = "$FLAVOR"
}
EOF

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.solnovel
EOF
