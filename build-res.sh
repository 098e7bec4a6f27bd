#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, links the resources with Debian's aapt,
# writes the R classes (the app's package and each AAR's) and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
base=$(pwd)
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar-unpacked"
res_args=(-S "$base/src/main/res")
packages=(com.game.sdkkn)
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-unpacked/$name
  dest=$t/classes
  case "$name" in
    androidx.test.monitor|androidx.test.espresso.espresso-idling-resource) dest=$t/test-classes ;;
  esac
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$j" ] && (cd "$dest" && jar xf "$j")
    done
    touch "$dir"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && [ -d "$dir/res" ]; then packages+=("$pkg"); fi
done
rm -f "$t/classes/META-INF/MANIFEST.MF"
manifest=$base/src/main/AndroidManifest.xml
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f --auto-add-overlay -M "$manifest" "${res_args[@]}" -I "$framework" "${assets[@]}" -F "$t/resources.ap_"
for p in $(printf '%s\n' "${packages[@]}" | sort -u); do
  out=$t/generated-sources/r/${p//.//}
  rm -rf "$out" && mkdir -p "$out"
  aapt package -f -m --auto-add-overlay -M "$manifest" "${res_args[@]}" -I "$framework" \
    --custom-package "$p" -J "$out"
done
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$manifest
android_merged_assets=$base/src/main/assets
android_custom_package=com.game.sdkkn
EOF
