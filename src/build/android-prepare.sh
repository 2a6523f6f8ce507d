#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (see pom.xml). Maven resolves the AARs; Maven puts
# no AAR on a class path, so this script:
#  1. unzips every AAR (paths given by maven-dependency-plugin:build-classpath) to target/aar/{main,test}
#  2. merges their classes.jar + libs/*.jar into target/aar-classes/{main,test}; pom.xml adds these
#     two folders to javac's -classpath and to surefire's additionalClasspathElements
#  3. runs Debian's aapt once over src/main/res + the AARs' res/ folders, writing
#       target/generated-sources/r/**/R.java  (app package + every library package that has an R)
#       target/android/resources.ap_          (AndroidManifest.xml, resources.arsc, res/, assets/)
#     Robolectric loads the .ap_ through com/android/tools/test_config.properties.
# Both steps are skipped when their inputs did not change, so a second `mvn test` is quick.
set -euo pipefail

BASEDIR=$1       # ${project.basedir}
TARGET=$2        # ${project.build.directory}
FRAMEWORK=$3     # /usr/share/android-framework-res/framework-res.apk (Debian: android-framework-res)
AARS_MAIN=${4:-}    # ${aar.main}: compile/runtime AARs, path-separated, in Maven's dependency order
AARS_TEST=${5:-}    # ${aar.test}: test-only AARs (Robolectric's androidx.test:monitor, ...)

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
RES=$BASEDIR/src/main/res
ASSETS=$BASEDIR/src/main/assets
EXPLODED=$TARGET/aar
GEN=$TARGET/generated-sources/r
APK=$TARGET/android/resources.ap_
STATE=$TARGET/android/aars.txt

for tool in aapt unzip; do
  command -v "$tool" >/dev/null || { echo "android-prepare: '$tool' missing: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "android-prepare: $FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }
mkdir -p "$TARGET/android"

# --- 1 + 2: unzip the AARs, merge their classes (only when the list of AARs changed) --------------
wanted=$(printf 'main=%s\ntest=%s\n' "$AARS_MAIN" "$AARS_TEST")
if [ ! -f "$STATE" ] || [ "$wanted" != "$(cat "$STATE")" ]; then
  rm -rf "$EXPLODED" "$TARGET/aar-classes" "$APK"
  for scope in main test; do
    if [ $scope = main ]; then list=$AARS_MAIN; else list=$AARS_TEST; fi
    mkdir -p "$TARGET/aar-classes/$scope"
    i=0
    IFS=: read -r -a aars <<< "$list"
    for aar in "${aars[@]}"; do
      [ -n "$aar" ] || continue
      i=$((i + 1))
      dir=$EXPLODED/$scope/$(printf '%03d' $i)-$(basename "$aar" .aar)   # keeps Maven's order
      mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      # -n: never overwrite, so as on a class path the first AAR in Maven's order wins. (support-compat
      # 28.0.0 and androidx.core 1.0.0 both hold android.support.v4.os.ResultReceiver & co.,
      # versionedparcelable 28.0.0 and androidx 1.0.0 both hold androidx.versionedparcelable.*)
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -n "$jar" -d "$TARGET/aar-classes/$scope"; fi
      done
    done
    echo "android-prepare: $scope: $i AARs unzipped into target/aar-classes/$scope"
  done
  echo "$wanted" > "$STATE"
fi

# --- 3: aapt (only when the manifest, res/, assets/ or the AAR list is newer than the .ap_) -------
if [ -f "$APK" ] && [ -d "$GEN" ] && \
   [ -z "$(find "$MANIFEST" "$RES" "$ASSETS" "$STATE" -newer "$APK" 2>/dev/null | head -1)" ]; then
  echo "android-prepare: R.java and resources.ap_ are up to date"
  exit 0
fi

res_args=(-S "$RES")        # first -S wins; the AARs' res/ are overlays (--auto-add-overlay)
packages=(cn.brinobex.product)   # the UI library compiled in this module reads its own R
for dir in "$EXPLODED"/main/*/; do
  dir=${dir%/}
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # A non-empty R.txt means the library's code reads <its package>.R: give it an R class too.
  if [ -s "$dir/R.txt" ]; then packages+=("$pkg"); fi
  # androidx 1.0.0 (pulled in by play-services 17.0.0) declares the same attrs as
  # android.support 28.0.0 with other formats; aapt stops with "Attribute "fontStyle" already
  # defined with incompatible format". Its resources are the support ones renamed, so its
  # res/ is left out (androidx.*.R is still generated above, from the support resources).
  case "$pkg" in androidx.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
done
extra=$(IFS=:; echo "${packages[*]}")
asset_args=()
if [ -d "$ASSETS" ]; then asset_args=(-A "$ASSETS"); fi

rm -rf "$GEN"; mkdir -p "$GEN"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  -J "$GEN" \
  --extra-packages "$extra" \
  -F "$APK"
set +x
# The checked-in com.selravan.kids.Manifest stays; aapt's Manifest copies (permission names) are not compiled.
find "$GEN" -name Manifest.java -delete
