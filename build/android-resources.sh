#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, test-only ones into target/test-classes),
# makes R with Debian's aapt and the resource package Robolectric reads. Run by Maven (generate-sources).
set -euo pipefail
FRAMEWORK_RES="$1"
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar-unpacked" "$T/merged-assets" "$T/generated-sources/aapt"
mkdir -p "$T/aar-unpacked" "$T/merged-assets" "$T/generated-sources/aapt" "$T/classes" "$T/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$T"/aars/*.aar; do
    d="$T/aar-unpacked/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
    for jar in "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"; done
    [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/merged-assets/"
    if [ -d "$d/res" ]; then
        # aapt1 rejects a few newer forms: fix the unpacked copies
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
        find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
        res_args+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
for aar in "$T"/test-aars/*.aar; do
    [ -f "$T/aars/$(basename "$aar")" ] && continue
    d="$T/aar-unpacked/test-$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}"):com.norrevex.ministryone:com.norrevex.fmskit:mb.android.kits.ministryid
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 21 \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" -S src/main/res "${res_args[@]}" \
    -A "$T/merged-assets" -J "$T/generated-sources/aapt" --extra-packages "$extra" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.norrevex.genesisapp
PROPS
