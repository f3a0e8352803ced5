#!/usr/bin/env bash
# Compiles the app's res/ together with every AAR's res/ (unpacked by prepare-aars.sh) with
# Debian's aapt (1:10.0.0) against Debian's framework-res.apk (API 29), and writes
#   $TARGET/generated-sources/r/<pkg>/R.java   for the app package and (--extra-packages) com.health.client.common and every AAR package
#   $TARGET/resources.ap_                      the binary resource APK that Robolectric loads
# usage: aapt-package.sh BASEDIR TARGET [MANIFEST] [RES_DIR]
set -euo pipefail
BASEDIR=${1:?}; TARGET=${2:?}
MANIFEST=${3:-$BASEDIR/src/main/AndroidManifest.xml}
RES=${4:-$BASEDIR/src/main/res}
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
OUT=$TARGET/generated-sources/r
rm -rf "$OUT"; mkdir -p "$OUT"
# aapt 10 predates some forms used by newer AARs: rewrite them in our unpacked copies
python3 "$(dirname "$0")/normalize_aar_res.py" "$TARGET"/aar/*/res
args=(-S "$RES")
pkgs=()
# AAR res dirs in the order of main-aars.txt (material/appcompat first is not required: names don't clash)
while read -r name pkg hasres; do
  [ "$hasres" = 1 ] && args+=(-S "$TARGET/aar/$name/res")
  [ -n "$pkg" ] && pkgs+=("$pkg")
done < "$TARGET/aar/main-aars.txt"
# R for the app's shared package, and for PictureSelector's package whose R the app names (stubs/java/com/luck)
pkgs+=(com.health.client.common com.luck.picture.lib)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${args[@]}" -I "$FRAMEWORK" \
  --extra-packages "$extra" -J "$OUT" -F "$TARGET/resources.ap_"
