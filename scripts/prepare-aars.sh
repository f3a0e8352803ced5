#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin:copy-dependencies put in
#   $TARGET/aar-files/main (compile/runtime scope)  -> classes merged into $TARGET/classes
#   $TARGET/aar-files/test (test scope, e.g. androidx.test:monitor) -> merged into $TARGET/test-classes
# and keeps each AAR's res/, AndroidManifest.xml, R.txt, assets/ in $TARGET/aar/<artifact>/ for aapt.
# Writes $TARGET/aar/<scope>-aars.txt: "<dir-name> <manifest package> <has-res 0|1>" per AAR.
# Maven puts no AAR on a class path, and plexus-archiver has no 'aar' unarchiver, hence this script.
set -euo pipefail
TARGET=${1:?usage: prepare-aars.sh TARGET_DIR}
mkdir -p "$TARGET/aar"
x() { # extract zip entries matching patterns; unzip exits 11 when a pattern matches nothing
  unzip -qq -o "$@" 2>/dev/null || { rc=$?; [ $rc -eq 11 ] || return $rc; }
}
for scope in main test; do
  src=$TARGET/aar-files/$scope
  list=$TARGET/aar/$scope-aars.txt
  : > "$list"
  [ -d "$src" ] || continue
  if [ $scope = main ]; then cls=$TARGET/classes; else cls=$TARGET/test-classes; fi
  mkdir -p "$cls"
  for aar in "$src"/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    d=$TARGET/aar/$name
    rm -rf "$d"; mkdir -p "$d"
    x "$aar" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 'assets/*'
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && x "$j" -d "$cls" -x 'META-INF/MANIFEST.MF'
    done
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | sed 's/package="//; s/"$//')
    hasres=0; [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && hasres=1
    echo "$name $pkg $hasres" >> "$list"
  done
done
echo "prepare-aars: $(wc -l < "$TARGET/aar/main-aars.txt") main AARs, $(wc -l < "$TARGET/aar/test-aars.txt") test AARs unpacked"
