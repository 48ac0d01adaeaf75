#!/usr/bin/env bash
# Android pre-build step, run by Maven (exec-maven-plugin, phase generate-sources) after
# maven-dependency-plugin:copy-dependencies has copied every AAR to target/aar-files/.
#
#   usage: android-prebuild.sh BASEDIR APP_PACKAGE ANDROID_ALL_JAR [MORE_R_PACKAGES]
#   MORE_R_PACKAGES: further names (colon-separated) under which the app's own R is made too
#
#  0. each AAR -> target/aars/<groupId.artifactId-version>/  (no jni/); src/main/res ->
#     target/android/app/res; all those res/ rewritten by aar-res-fixup.py (Debian's aapt2 10
#     knows no <macro>; the framework stub below is still made by aapt v1)
#  1. AAR classes.jar + libs/*.jar -> unzipped into target/classes, so kotlinc, javac and
#     surefire see them (target/classes is on every classpath Maven builds).
#  2. framework stub: Debian's framework-res.apk is API 29; the resources that API 30-35 added
#     (android:lStar, @android:color/system_accent1_*, ...) are defined, with their real IDs
#     read from android-all's android.R classes, in target/android/framework-stub.apk, which
#     aapt2 gets as a second -I.
#  3. aapt2: every AAR's res + app res (overlays) -> R.java for the app package and for every
#     AAR package (target/generated-sources/r) and the compiled resource package
#     target/android/resources.ap_ (resources.arsc + binary XML + assets) for Robolectric.
#  4. com/android/tools/test_config.properties (Robolectric's build-system API file).
#  5. aidl: src/main/aidl/**/*.aidl -> Java binder interfaces in target/generated-sources/aidl.
#
# Needs: aapt (aapt + aapt2), aidl and android-framework-res (Debian packages), unzip, python3, javap (JDK).
set -euo pipefail

BASEDIR=$(cd "${1:?basedir}" && pwd)
APP_PACKAGE=${2:?app package}
ANDROID_ALL=${3:?android-all jar}
MORE_R=${4:-}
cd "$BASEDIR"

T=$BASEDIR/target
AARS=$T/aars
GEN=$T/generated-sources/r
OUT=$T/android
TESTRES=$T/generated-test-resources/android
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml

command -v aapt2 >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }
[ -f "$ANDROID_ALL" ] || { echo "$ANDROID_ALL missing" >&2; exit 1; }

shopt -s nullglob
rm -rf "$AARS" "$GEN" "$OUT"
mkdir -p "$AARS" "$T/classes" "$GEN" "$OUT" "$TESTRES/com/android/tools"

# 0. unpack the AARs (maven-dependency-plugin has no unarchiver for .aar)
for aar in "$T"/aar-files/*.aar; do
  n=$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$AARS/$n"
  rm -rf "$AARS/$n/jni"
done
# the app's own res/ is copied too: it goes through the same fix-ups as the AARs' res/
mkdir -p "$OUT/app"
cp -r "$BASEDIR/src/main/res" "$OUT/app/res"
# resources written for aapt2 -> what aapt v1 accepts (<id/>, <macro>, forward @id, ...)
python3 "$(dirname "$0")/aar-res-fixup.py" "$OUT/app" "$AARS"/*

# 1. classes of the AARs
for jar in "$AARS"/*/classes.jar "$AARS"/*/libs/*.jar; do
  unzip -qo "$jar" -d "$T/classes"
done
rm -rf "$T/classes/module-info.class" "$T/classes/META-INF/versions" "$T/classes/META-INF/MANIFEST.MF"

# 2. framework stub with the resources added after API 29 (real IDs from android-all)
STUB=$OUT/framework-stub
mkdir -p "$STUB/res/values"
aapt dump resources "$FRAMEWORK_RES" 2>/dev/null \
  | sed -nE 's/.*spec resource 0x[0-9a-f]+ android:([a-z]+)\/([^:]+):.*/\1 \2/p' | tr . _ > "$STUB/old.txt"
javap -constants -cp "$ANDROID_ALL" \
  'android.R$attr' 'android.R$color' 'android.R$dimen' 'android.R$string' 'android.R$id' \
  'android.R$bool' 'android.R$integer' 'android.R$drawable' 'android.R$array' 'android.R$style' \
  | awk '/^public final class android\.R\$/ { t = $4; sub(/.*\$/, "", t); sub(/[ {].*/, "", t) }
         /public static final int .* = / { n = $5; v = $7; sub(/;/, "", v); print t, n, v }' > "$STUB/new.txt"
awk -v pub="$STUB/res/values/public.xml" -v val="$STUB/res/values/values.xml" '
  NR == FNR { old[$1 " " $2] = 1; next }
  !(($1 " " $2) in old) {
    t = $1; n = $2; if (t == "style") gsub(/_/, ".", n)
    printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", t, n, $3 > pub
    if (t == "attr") v = "<attr name=\"" n "\"/>"
    else if (t == "color" || t == "drawable") v = "<" t " name=\"" n "\">#00000000</" t ">"
    else if (t == "dimen") v = "<dimen name=\"" n "\">0dp</dimen>"
    else if (t == "string") v = "<string name=\"" n "\">stub</string>"
    else if (t == "id") v = "<item type=\"id\" name=\"" n "\"/>"
    else if (t == "bool") v = "<bool name=\"" n "\">false</bool>"
    else if (t == "integer") v = "<integer name=\"" n "\">0</integer>"
    else if (t == "array") v = "<array name=\"" n "\"/>"
    else if (t == "style") v = "<style name=\"" n "\"/>"
    print "  " v > val; count++
  }
  END { print count > "/dev/stderr" }' "$STUB/old.txt" "$STUB/new.txt" 2> "$STUB/count.txt"
sed -i '1i <resources>' "$STUB/res/values/public.xml" "$STUB/res/values/values.xml"
echo '</resources>' | tee -a "$STUB/res/values/public.xml" >> "$STUB/res/values/values.xml"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$STUB/AndroidManifest.xml"
aapt package -f -x -M "$STUB/AndroidManifest.xml" -S "$STUB/res" -F "$OUT/framework-stub.apk" \
  2>&1 | grep -v 'entry count inconsistent' || true
[ -f "$OUT/framework-stub.apk" ]

# 3. resources: every AAR's res, then the app's (aapt2 overlays: the last one given wins)
mkdir -p "$OUT/compiled"
res_args=()
asset_args=()
[ -d "$BASEDIR/src/main/assets" ] && asset_args+=(-A "$BASEDIR/src/main/assets")
declare -A pkgs=()
for d in "$AARS"/* "$OUT/app"; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o "$OUT/compiled/$(basename "$d").zip"
    res_args+=(-R "$OUT/compiled/$(basename "$d").zip")
  fi
  if [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ]; then asset_args+=(-A "$d/assets"); fi
  # an R class for every library whose R.txt is not empty (its own + its dependencies' res)
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ]; then pkgs[$pkg]=1; fi
  fi
done
IFS=: read -ra more <<< "$MORE_R"
for p in "${more[@]}"; do pkgs[$p]=1; done
extra=$(IFS=:; echo "${!pkgs[*]}")

# the ids pinned by <public> in res/values/*_public.xml hold; lookups that land in the stub warn
NOISE='beyond type entryCount|entry count inconsistent|Entry identifier|Package not found for resource'
if ! aapt2 link --auto-add-overlay --no-version-vectors \
    --manifest "$MANIFEST" "${res_args[@]}" "${asset_args[@]}" \
    -I "$FRAMEWORK_RES" -I "$OUT/framework-stub.apk" \
    --java "$GEN" ${extra:+--extra-packages "$extra"} \
    -o "$OUT/resources.ap_" > "$OUT/aapt.log" 2>&1; then
  grep -Ev "$NOISE" "$OUT/aapt.log" >&2
  exit 1
fi
grep -Ev "$NOISE" "$OUT/aapt.log" || true

# 4. Robolectric's build-system API file (binary resources mode)
cat > "$TESTRES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PACKAGE
EOF
# 5. AIDL interfaces (parcelable declarations only name classes of src/main/java)
AIDL_OUT=$T/generated-sources/aidl
rm -rf "$AIDL_OUT"; mkdir -p "$AIDL_OUT"
if [ -d "$BASEDIR/src/main/aidl" ]; then
  command -v aidl >/dev/null || { echo "aidl missing: apt-get install -y aidl" >&2; exit 1; }
  mapfile -t ifaces < <(cd "$BASEDIR/src/main/aidl" && grep -rlE '^\s*(oneway\s+)?interface ' --include='*.aidl' . | sort)
  if [ ${#ifaces[@]} -gt 0 ]; then
    (cd "$BASEDIR/src/main/aidl" && aidl --lang=java -I . -o "$AIDL_OUT" "${ifaces[@]}")
  fi
fi
echo "android-prebuild: $(ls "$T"/aar-files/*.aar | wc -l) AARs, $((${#res_args[@]} / 2)) res dirs," \
     "$(( ${#pkgs[@]} + 1 )) R classes, $(cat "$STUB/count.txt") post-API-29 framework resources stubbed"
