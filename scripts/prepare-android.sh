#!/usr/bin/env bash
# Unpacks the AAR dependencies into the class folders, runs aapt over the app's and the
# libraries' resources (R classes and resources.ap_), and writes Robolectric's config.
set -euo pipefail
base="$(cd "$(dirname "$0")/.." && pwd)"
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar-unpacked"

unpack() { # $1 aar folder, $2 class folder
  local dir="$1" out="$2" aar name
  for aar in "$dir"/*.aar; do
    [ -f "$aar" ] || continue
    name="$(basename "$aar" .aar)"
    rm -rf "$target/aar-unpacked/$name"
    unzip -qo "$aar" -d "$target/aar-unpacked/$name"
    if [ -f "$target/aar-unpacked/$name/classes.jar" ]; then
      unzip -qo "$target/aar-unpacked/$name/classes.jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true
    fi
    for jar in "$target/aar-unpacked/$name"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true; fi
    done
  done
  return 0
}
unpack "$target/aars" "$target/classes"
unpack "$target/test-aars" "$target/test-classes"

res_args=(-S "$base/src/main/res")
packages="jp.drasavia.common"
for dir in "$target/aar-unpacked"/*; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    if [ -n "$pkg" ]; then packages="$packages:$pkg"; fi
  fi
done
asset_args=()
if [ -d "$base/src/main/assets" ]; then asset_args=(-A "$base/src/main/assets"); fi

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${asset_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$packages" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
PROPS
