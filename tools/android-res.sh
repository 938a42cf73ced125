# (run with bash) Android side of the Maven build (exec-maven-plugin runs it in generate-sources,
# from the project root, after maven-dependency-plugin copied the AARs):
#  1. unpacks every AAR of target/aar-files into target/aar/<name>/ and its classes.jar
#     (+ libs/*.jar) into target/classes; test-scope AARs (target/aar-test-files) into
#     target/test-classes;
#  2. makes the AARs' aapt2-era values acceptable to aapt (1);
#  3. runs Debian's aapt against the API 29 framework: R.java for the app package, the
#     project's other packages and every AAR package (target/generated-sources/aapt),
#     R.txt, and the resource APK target/resources.ap_;
#  4. writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
set -euo pipefail

AAPT=${AAPT:-/usr/bin/aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PACKAGE=ixnorex.com.protank
# the former Gradle modules: their code imports <package>.R
PROJECT_PACKAGES="ixnorex.com.core ixnorex.com.core_traffic_analysis ixnorex.com.module_defects ixnorex.com.module_sewer_drain ixnorex.com.module_traffic_analysis ixnorex.com.module_trash_collection"

MANIFEST=src/main/AndroidManifest.xml
RES=src/main/res
ASSETS=src/main/assets
OUT=target
R_DIR=$OUT/generated-sources/aapt
APK=$OUT/resources.ap_

for f in "$AAPT" "$FRAMEWORK_RES"; do
  [ -e "$f" ] || { echo "android-res.sh: $f missing (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
command -v unzip >/dev/null || { echo "android-res.sh: unzip missing (apt-get install unzip)" >&2; exit 1; }

# 1. Unpack each AAR that maven-dependency-plugin copied into target/aar-files
#    (and target/aar-test-files) and put its classes.jar + libs/*.jar on the
#    class path: compile-scope AARs into target/classes, test ones into target/test-classes.
# unzip, quiet; exit code 11 ("a listed name is not in this archive") is fine
uz() {
  local err rc=0
  err=$(unzip -qqo "$@" 2>&1) || rc=$?
  if [ $rc -ne 0 ] && [ $rc -ne 11 ]; then echo "$err" >&2; return $rc; fi
  return 0
}
unpack() { # $1 = dir of .aar files, $2 = where the AARs go, $3 = classes dir
  rm -rf "$2"; mkdir -p "$2" "$3"
  local aar name jar
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    uz "$aar" classes.jar 'libs/*' 'res/*' AndroidManifest.xml R.txt 'assets/*' -d "$2/$name"
    for jar in "$2/$name"/classes.jar "$2/$name"/libs/*.jar; do
      if [ -e "$jar" ]; then uz "$jar" -x 'META-INF/MANIFEST.MF' -d "$3"; fi
    done
  done
}
unpack "$OUT/aar-files" "$OUT/aar" "$OUT/classes"
unpack "$OUT/aar-test-files" "$OUT/aar-test" "$OUT/test-classes"

# 2. The AARs' values were written for aapt2; make them acceptable to aapt (1):
#    <id name="x"/>  ->  <item type="id" name="x"/>
#    <attr format="float" name="android:alpha"/> in a styleable  ->  <attr name="android:alpha"/>
find "$OUT/aar" -path '*/res/values*' -name '*.xml' -exec sed -i \
  -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
#    layouts etc. refer to ids declared further down ("@id/x"): aapt (1) wants "@+id/x"
find "$OUT/aar" -path '*/res/*' -name '*.xml' ! -path '*/res/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +

# Resource dirs: the app's first (it wins), then each AAR's; packages: each AAR
# whose R.txt is non-empty gets its own R class (library code reads <its package>.R).
res_args=(-S "$RES")
packages=($PROJECT_PACKAGES)
for d in "$OUT"/aar/*/; do
  d=${d%/}
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && packages+=("$pkg")
  fi
done
# a package whose R.java is kept in the sources already must not get a second one
keep=()
for pkg in $(printf '%s\n' "${packages[@]}" | sort -u); do
  if [ -f "src/main/java/${pkg//.//}/R.java" ]; then
    echo "android-res.sh: src/main/java/${pkg//.//}/R.java exists, no R generated for $pkg" >&2
  else
    keep+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${keep[@]}" | paste -sd: -)

asset_args=()
[ -d "$ASSETS" ] && asset_args+=(-A "$ASSETS")

rm -rf "$R_DIR" && mkdir -p "$R_DIR"
"$AAPT" package -f -m \
  --auto-add-overlay \
  --min-sdk-version 21 \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  -J "$R_DIR" \
  --custom-package "$APP_PACKAGE" \
  --extra-packages "$extra" \
  --output-text-symbols "$OUT" \
  -F "$APK"

# Robolectric (binary resources): it reads this file from the test class path.
cfg=$OUT/test-classes/com/android/tools
mkdir -p "$cfg"
{
  echo "android_merged_manifest=$PWD/$MANIFEST"
  echo "android_resource_apk=$PWD/$APK"
  [ -d "$ASSETS" ] && echo "android_merged_assets=$PWD/$ASSETS"
  echo "android_custom_package=$APP_PACKAGE"
} > "$cfg/test_config.properties"
