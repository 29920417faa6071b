#!/usr/bin/env bash
# Links the app's resources (src/main/res) with the AARs' compiled resources into the resource table
# that Robolectric loads, generates the R classes, stages the assets and writes test_config.properties.
# usage: link-resources.sh ROOT BUILD_DIR FRAMEWORK_RES_APK
set -euo pipefail
root=$1 out=$2 framework=$3
flat=$root/android-libs/target/flat
res=$out/res
rm -rf "$res" "$out/staged/r" "$out/assets"
mkdir -p "$res/gen" "$out/staged/r" "$out/assets" "$out/test-classes/com/android/tools"
args=()
for z in "$flat"/*.zip; do args+=(-R "$z"); done
if [ -d "$root/src/main/res" ] && [ -n "$(ls -A "$root/src/main/res")" ]; then
  aapt2 compile --dir "$root/src/main/res" -o "$res/app.zip"
  args+=(-R "$res/app.zip")
fi
for a in "$root/src/main/assets" "$root/stubs/assets"; do [ -d "$a" ] && cp -r "$a/." "$out/assets/"; done
# Robolectric reads the assets from the resource table in this mode, so they go into it.
aapt2 link -o "$res/res.ap_" -I "$framework" --manifest "$root/src/main/AndroidManifest.xml" \
  "${args[@]}" -A "$out/assets" --auto-add-overlay --stable-ids "$root/app/stable-ids.txt" \
  --java "$res/gen" --extra-packages "$(cat "$flat/packages.txt"):com.amplitude.android.engagement"
# The hand-written R classes of the project stay; their ids are pinned in app/stable-ids.txt.
rm -f "$res/gen/ai/character/app/R.java" "$res/gen/ad/simula/ad/sdk/R.java"
cp -r "$res/gen/." "$out/staged/r/"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$res/res.ap_
android_merged_assets=$out/assets
android_custom_package=ai.character.app
PROPS
