#!/bin/bash
# Generates R.java (the app's in com.meldetro.souraski, not the manifest's package; the package of every AAR; same ids) and the resource APK
# target/resources.ap_ with aapt1 (Debian package 'aapt').
# usage: aapt-res.sh <project basedir> <build dir> [framework-res.apk]
set -euo pipefail
BASE=$1
OUT=$2
FW=${3:-/usr/share/android-framework-res/framework-res.apk}   # Debian package android-framework-res (API 29)
AAPT=${AAPT:-aapt}
GEN=$OUT/generated-sources/r
STAMP=$OUT/aapt.stamp
# up to date? (keeps R.java timestamps stable so javac/kotlinc need not recompile everything)
if [ -f "$STAMP" ] && [ -f "$OUT/resources.ap_" ] && [ -z "$(find "$BASE/src/main/res" "$BASE/src/main/assets" "$BASE/src/main/AndroidManifest.xml" \
     "$BASE/tools" "$OUT/aar-files" -newer "$STAMP" -print -quit)" ]; then
  echo "aapt: up to date"; exit 0
fi
rm -rf "$GEN"; mkdir -p "$GEN"

# API 29 framework-res lacks attrs newer than Q that AARs use (android:lStar, API 31):
# build a tiny package-0x01 stub that declares them with their real ids, used as a 2nd -I.
STUB=$OUT/framework-stub.apk
"$AAPT" package -f -x -M "$BASE/tools/framework-stub/AndroidManifest.xml" \
  -S "$BASE/tools/framework-stub/res" -F "$STUB"

# aapt2-only syntax in AAR values files that aapt1 rejects: <id name="x"/> -> <item type="id" name="x"/>
for f in $(grep -rlE '<id name=' "$OUT"/aars/*/res/values*/ 2>/dev/null || true); do
  sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$f"
done

RES=(-S "$BASE/src/main/res")            # first -S wins on duplicates: app before libraries
PKGS=()
for aar in "$OUT"/aar-files/*.aar; do      # only AARs of the current dependency set
  d=$OUT/aars/$(basename "$aar" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  # an R class only for libraries that have symbols (non-empty R.txt): their code reads them
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done
PKGS+=(com.meldetro.dizinav.app es.zaltaren.sdk com.instabug.survey)   # the navigation library's, the SDK's and the survey stand-in's R
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

ASSETS=()
if [ -d "$BASE/src/main/assets" ]; then ASSETS=(-A "$BASE/src/main/assets"); fi

"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES[@]}" "${ASSETS[@]}" \
  -I "$FW" -I "$STUB" \
  --custom-package com.meldetro.souraski \
  --extra-packages "$EXTRA" \
  -J "$GEN" \
  -F "$OUT/resources.ap_" \
  2> >(grep -v 'ResourceType W' >&2)   # drop harmless "entry index beyond type entryCount" noise (stub -I)
touch "$STAMP"
echo "aapt: R.java for $(find "$GEN" -name R.java | wc -l) packages, $(stat -c %s "$OUT/resources.ap_") bytes resources.ap_"
