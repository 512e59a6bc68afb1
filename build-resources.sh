#!/usr/bin/env bash
# Unpacks the androidx AARs (classes onto the class path, resources to link), makes R with Debian's aapt
# from src/main/res, and writes Robolectric's test_config.properties. Run by Maven in generate-sources.
set -euo pipefail
B="$(cd "$(dirname "$0")" && pwd)"
T="$B/target"; AAR="$T/aar"
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
for a in "$AAR"/*.aar; do
  d="${a%.aar}"; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec \
    sed -i -e 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
done
mkdir -p "$T/classes"
for j in "$AAR"/*/classes.jar "$AAR"/*/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
rm -f "$T/classes/META-INF/MANIFEST.MF"
S=(); P=()
for d in "$AAR"/*/; do
  [ -d "$d/res" ] || continue
  S+=(-S "${d}res")
  P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
done
PKGS="$(IFS=:; echo "${P[*]}")"
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
A=(); [ -d "$B/src/main/assets" ] && A=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${S[@]}" "${A[@]}" \
  -I "$FW" --extra-packages "$PKGS" -J "$T/generated-sources/r" -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.mymariahsboutique
PROPS
