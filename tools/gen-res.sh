#!/usr/bin/env bash
# gen-res.sh - run by Maven (exec-maven-plugin, phase generate-sources) after
# maven-dependency-plugin:copy-dependencies has copied every compile-scope AAR into $AAR_FILES.
#
#  0. unzips each $AAR_FILES/NAME.aar into $AARS/NAME/;
#  1. extracts each AAR's classes.jar (and libs/*.jar) into $CLASSES (= target/classes),
#     so that javac and, later, Robolectric find the library classes;
#  2. compiles the app's res dir together with every AAR's res dir with Debian's aapt
#     (--auto-add-overlay, one --extra-packages entry per library package), linked against
#     Debian's framework-res.apk, writing R.java for the app and every library into $GEN
#     and the compiled resources, with the merged assets of step 3, into $APK (.ap_);
#  3. copies the app's and the AARs' assets into $ASSETS and writes Robolectric's
#     com/android/tools/test_config.properties into $TESTCFG (a test resource dir).
#
#  4. (optional) extracts the classes of test-scope-only AARs (the files in $TEST_AAR_FILES that
#     are not in $AAR_FILES, e.g. androidx.test:monitor brought by Robolectric) into $TEST_CLASSES.
#
# usage: gen-res.sh AAR_FILES AARS MANIFEST APP_RES GEN APK CLASSES ASSETS TESTCFG [TEST_AAR_FILES TEST_CLASSES]
set -euo pipefail
AAR_FILES=$1 AARS=$2 MANIFEST=$3 APP_RES=$4 GEN=$5 APK=$6 CLASSES=$7 ASSETS=$8 TESTCFG=$9
TEST_AAR_FILES=${10:-} TEST_CLASSES=${11:-}
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v aapt >/dev/null || { echo "gen-res.sh: aapt missing (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "gen-res.sh: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }

unjar() {  # unjar JAR DIR : extract classes, skip META-INF (unzip exits 11 when nothing matched -x)
  local rc=0; unzip -qo "$1" -d "$2" -x 'META-INF/*' || rc=$?
  [ $rc -eq 0 ] || [ $rc -eq 11 ] || exit $rc
}
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

rm -rf "$AARS" "$GEN" "$ASSETS"
mkdir -p "$AARS" "$GEN" "$CLASSES" "$ASSETS" "$TESTCFG/com/android/tools" "$(dirname "$APK")"
for f in "$AAR_FILES"/*.aar; do
  [ -f "$f" ] || continue
  n=$(basename "$f" .aar)
  unzip -qo "$f" -d "$AARS/$n"
done

app_pkg=$(pkg_of "$MANIFEST")
# the app's own assets (fonts) go with the libraries' into the merged assets
[ -d "$(dirname "$MANIFEST")/assets" ] && cp -R "$(dirname "$MANIFEST")/assets/." "$ASSETS/"
res_args=() pkgs=()
shopt -s nullglob
for d in "$AARS"/*/; do
  d=${d%/}
  # 1. library classes
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unjar "$j" "$CLASSES"
  done
  # 3. assets
  [ -d "$d/assets" ] && cp -R "$d/assets/." "$ASSETS/"
  # 2. resources and the package whose R class the library's code reads
  p=$(pkg_of "$d/AndroidManifest.xml")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  if [ -n "$p" ] && [ "$p" != "$app_pkg" ] && [ -s "$d/R.txt" ]; then
    pkgs+=("$p")
  fi
done
# de-duplicate packages (several AARs can share one)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

set -x
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -S "$APP_RES" "${res_args[@]}" \
  -A "$ASSETS" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  -F "$APK" \
  ${extra:+--extra-packages "$extra"}
{ set +x; } 2>/dev/null

# 4. test-scope-only AARs: classes only
if [ -n "$TEST_AAR_FILES" ] && [ -d "$TEST_AAR_FILES" ]; then
  mkdir -p "$TEST_CLASSES"
  for f in "$TEST_AAR_FILES"/*.aar; do
    [ -f "$AAR_FILES/$(basename "$f")" ] && continue
    t=$(mktemp -d); unzip -qo "$f" -d "$t"
    for j in "$t/classes.jar" "$t"/libs/*.jar; do [ -f "$j" ] && unjar "$j" "$TEST_CLASSES"; done
    rm -rf "$t"; echo "gen-res.sh: test-scope AAR classes: $(basename "$f")"
  done
fi

abs() { (cd "$(dirname "$1")" && printf '%s/%s\n' "$(pwd -P)" "$(basename "$1")"); }
cat > "$TESTCFG/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$(abs "$APK")
android_merged_manifest=$(abs "$MANIFEST")
android_merged_assets=$(abs "$ASSETS")
android_custom_package=$app_pkg
EOF
echo "gen-res.sh: R.java for $app_pkg${extra:+:$extra} in $GEN; resources in $APK"
