#!/bin/bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and, for the main
# build, compiles the app's resources with Debian's aapt into R.java and resources.ap_.
# Usage: android-resources.sh main|test BUILD_DIR FRAMEWORK_RES_APK
set -e
MODE=$1
B=$2
FRAMEWORK=$3
ROOT=$(cd "$(dirname "$0")/.." && pwd)
if [ "$MODE" = main ]; then CLASSES=$B/classes; else CLASSES=$B/test-classes; fi
UNPACKED=$B/aars/$MODE-unpacked
rm -rf "$UNPACKED"
mkdir -p "$UNPACKED" "$CLASSES"
for aar in "$B"/aars/$MODE/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    # Test AARs that the main build already unpacked are on the class path already.
    if [ "$MODE" = test ] && [ -e "$B/aars/main/$name.aar" ]; then continue; fi
    dir=$UNPACKED/$name
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qq -o "$jar" -d "$CLASSES" -x 'META-INF/*'
    done
done
[ "$MODE" = main ] || exit 0

RES_ARGS=()
PACKAGES=()
for dir in "$UNPACKED"/*; do
    if [ -d "$dir/res" ]; then
        # aapt 1 does not read <id name=...>; the same id as an item it does.
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e 's|</id>|</item>|g' {} +
        RES_ARGS+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && PACKAGES+=("$pkg")
    fi
done
mkdir -p "$B/generated-sources/r"
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$ROOT/src/main/AndroidManifest.xml" \
    -S "$ROOT/src/main/res" "${RES_ARGS[@]}" \
    -I "$FRAMEWORK" \
    ${EXTRA:+--extra-packages "$EXTRA"} \
    -J "$B/generated-sources/r" \
    -F "$B/resources.ap_"
