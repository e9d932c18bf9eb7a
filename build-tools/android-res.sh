#!/usr/bin/env bash
# Unpacks the AAR dependencies listed by maven-dependency-plugin:build-classpath,
# puts their classes.jar on the classpath (extracted into target/classes or target/test-classes),
# compiles app + library resources with Debian's aapt, and writes Robolectric's test_config.properties.
set -euo pipefail
BASE="$1"; T="${2:-$BASE/target}"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }
rm -rf "$T/aars" "$T/generated-sources/r" "$T/generated-test-resources/robolectric"
mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$T/generated-sources/r" \
         "$T/generated-test-resources/robolectric/com/android/tools" "$T/merged-assets"
RES_ARGS=(-S "$BASE/src/main/res"); PKGS=()
jarx() {  # extract a jar's classes (keep META-INF/*.kotlin_module: Kotlin needs them for top-level functions)
  unzip -qo "$1" -d "$2"; rm -f "$2/META-INF/MANIFEST.MF"
}
unpack() {  # $1 = aar file, $2 = classes destination; prints unpack dir
  local aar="$1" dest="$2" d
  d="$T/aars/$(basename "$aar" .aar)"
  mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then jarx "$d/classes.jar" "$dest"; fi
  if [ -d "$d/libs" ]; then for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then jarx "$j" "$dest"; fi; done; fi
  echo "$d"
}
# main (compile+runtime scope) AARs, in Maven's resolution order = overlay priority order
for aar in $(tr ':' '\n' < "$T/aars-main.txt"); do
  [ -n "$aar" ] || continue
  d=$(unpack "$aar" "$T/classes")
  # the old support libraries (28.x) define attrs that clash with androidx: classes only
  case "$(basename "$aar")" in *-28.0.0.aar) continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
# test-scope AARs (androidx.test:monitor etc. needed by Robolectric itself): classes only
if [ -s "$T/aars-test.txt" ]; then
  for aar in $(tr ':' '\n' < "$T/aars-test.txt"); do if [ -n "$aar" ]; then unpack "$aar" "$T/test-classes" >/dev/null; fi; done
fi
# aapt (v1) vs. AAPT2-built AAR values: normalise two constructs aapt 10 rejects
find "$T/aars" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'
# API>29 attribute workaround hook (see PATCH_LSTAR)
if [ "${PATCH_LSTAR:-1}" = 1 ]; then
  # framework-res.apk is API 29: android:lStar (API 31) is unknown to aapt. Replace the styleable reference
  # by a local attr named android_lStar so the field R.styleable.ColorStateListItem_android_lStar still exists.
  { grep -rl 'name="android:lStar"' "$T/aars" --include='*.xml' || true; } | while read -r f; do
    sed -i 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' "$f"; done
  { grep -rl 'android:lStar=' "$T/aars" --include='*.xml' || true; } | while read -r f; do
    sed -i 's#android:lStar="[^"]*"##g' "$f"; done
fi
# code that imports R from another package (com.weltetec.moledetect.R, butterknife.R, org.litepal.R) means the app's merged R
PKGS+=(com.weltetec.moledetect butterknife org.litepal)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
echo "[android-res] aapt over ${#PKGS[@]} library res dirs; extra packages: $EXTRA"
rm -rf "$T/merged-assets"; mkdir -p "$T/merged-assets"
for d in "$T"/aars/*/assets; do if [ -d "$d" ]; then cp -r "$d"/. "$T/merged-assets"/; fi; done
if [ -d "$BASE/src/main/assets" ]; then cp -r "$BASE/src/main/assets"/. "$T/merged-assets"/; fi
aapt package -f -m --auto-add-overlay -A "$T/merged-assets" \
  -M "$BASE/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" \
  -I "$FRAMEWORK_RES" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  ${EXTRA:+--extra-packages "$EXTRA"}
cat > "$T/generated-test-resources/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$T/merged-assets
android_custom_package=com.welnolix.perfectme
PROPS
