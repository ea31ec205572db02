#!/usr/bin/env bash
# Unpacks the AAR and apklib archives that maven-dependency-plugin copied to target/archives,
# puts their classes into target/classes, generates R with Debian's aapt and writes the
# configuration through which Robolectric finds the app's manifest and resources.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
out=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/unpacked" "$out/generated-sources/r" "$out/generated-sources/indicator"
mkdir -p "$out/unpacked" "$out/classes" "$out/generated-sources/r" "$out/generated-sources/indicator/com/viewpagerindicator"

res_args=(-S "$base/src/main/res")
packages=()
for archive in "$out"/archives/*.aar "$out"/archives/*.apklib; do
    name=$(basename "$archive")
    dir=$out/unpacked/${name%.*}
    mkdir -p "$dir"
    unzip -qo "$archive" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        # unzip answers 11 when a jar has no META-INF to leave out.
        unzip -qo "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*' >/dev/null || [ $? -eq 11 ]
    fi
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -f "$dir/AndroidManifest.xml" ]; then
        pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        [ -n "$pkg" ] && packages+=("$pkg")
    fi
done

# Only the title indicator and its interface are compiled from the apklib's sources.
indicator=$(ls -d "$out"/unpacked/com.viewpagerindicator*)
cp "$indicator"/src/com/viewpagerindicator/{TitlePageIndicator,PageIndicator}.java \
   "$out/generated-sources/indicator/com/viewpagerindicator/"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I "$framework" --extra-packages "$extra" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"

mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.melmevo.liulianglib
PROPS
