#!/usr/bin/env bash
# android-prep.sh BASEDIR   (run by exec-maven-plugin in generate-sources)
#
# Makes the AAR dependencies usable by a plain JVM Maven build (kotlinc, javac, Robolectric):
#  1. unpacks every AAR listed in target/aar/all.txt (written by dependency:build-classpath,
#     includeTypes=aar): classes.jar + libs/*.jar go into target/classes (AARs of the main
#     class path, target/aar/main.txt) or target/test-classes (test-only AARs, e.g.
#     androidx.test:monitor), which both lie on the compile and test class paths;
#  2. rewrites the AARs' res/ for aapt v1 (tools/res-compat.py), then runs aapt (v1) on
#     src/main/res + those res/ folders, against the API-29 framework-res.apk: writes the app's
#     R.java plus a small R for every AAR package (same ids), compiles them into target/classes,
#     and writes the resource apk (target/aapt/resources.ap_);
#  3. writes com/android/tools/test_config.properties, which points Robolectric at that apk.
set -euo pipefail
base=${1:?basedir}; cd "$base"
T=$base/target; A=$T/aar
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
JAVAC=${JAVA_HOME:+$JAVA_HOME/bin/}javac
for t in "$AAPT" unzip python3 "$JAVAC"; do command -v "$t" >/dev/null || { echo "android-prep: $t not found (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }; done
[[ -f $FRAMEWORK_RES ]] || { echo "android-prep: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

# Public framework attributes aapt can link against (API 29 here); res-compat.py renames or drops newer ones.
KNOWN=$A/framework-attrs.txt
mkdir -p "$A"
if [[ ! -s $KNOWN || $FRAMEWORK_RES -nt $KNOWN ]]; then
  "$AAPT" dump resources "$FRAMEWORK_RES" 2>/dev/null \
    | sed -n 's/^ *spec resource 0x0101[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\): flags=0x40000000.*/\1/p' | sort -u > "$KNOWN"
fi

t0=$(date +%s.%N)
split() { tr ':' '\n' < "$1" | sed '/^$/d'; }
mapfile -t MAIN < <(split "$A/main.txt")
mapfile -t ALL < <(split "$A/all.txt")
declare -A IS_MAIN=(); for f in "${MAIN[@]+"${MAIN[@]}"}"; do IS_MAIN[$f]=1; done

mkdir -p "$T/classes" "$T/test-classes" "$A/x"; touch "$A/renamed-attrs.txt"; fresh=()
res_args=(); pkgs=()
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
for aar in "${ALL[@]}"; do
  # one folder per AAR: <groupId path>/<file name> keeps artifacts with equal names apart
  key=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")_$(basename "$aar" .aar)
  d=$A/x/$key
  if [[ ! -f $d/.done || $aar -nt $d/.done ]]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    [[ -d $d/res ]] && fresh+=("$d/res")
    touch "$d/.done"
  fi
  if [[ -n ${IS_MAIN[$aar]:-} ]]; then out=$T/classes; else out=$T/test-classes; fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [[ -f $j ]] || continue
    # exit code 11 = an -x pattern matched nothing: fine
    unzip -qq -o "$j" -d "$out" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' 2>/dev/null || [[ $? == 11 ]]
  done
  [[ -n ${IS_MAIN[$aar]:-} ]] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [[ -n $p && $p != "$app_pkg" ]] && pkgs+=("$p")
  if [[ -d $d/res ]] && [[ -n $(ls -A "$d/res") ]]; then res_args+=(-S "$d/res"); fi
done
# make the freshly unpacked res/ folders linkable by aapt v1 (see tools/res-compat.py)
if [[ ${#fresh[@]} -gt 0 ]]; then
  python3 "$base/tools/res-compat.py" "$KNOWN" "${fresh[@]}" >> "$A/renamed-attrs.txt"
fi
# one definition of each attribute res-compat.py renamed (android:lStar -> android_lStar), last -S
C=$A/compat-res/values; rm -rf "$A/compat-res"; mkdir -p "$C"
{ echo '<resources>'
  sort -u "$A/renamed-attrs.txt" | sed 's/.*/  <attr name="android_&" format="reference|string|integer|boolean|color|float|dimension|fraction"\/>/'
  echo '</resources>'; } > "$C/compat_attrs.xml"
res_args+=(-S "$A/compat-res")
t1=$(date +%s.%N)

# --- resources ---
R=$T/generated-sources/aapt-r; O=$T/aapt
rm -rf "$R" "$O"; mkdir -p "$R" "$O"
assets=(); [[ -d src/main/assets ]] && assets=(-A src/main/assets)
"$AAPT" package -f -m --auto-add-overlay --no-crunch \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
  -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -J "$R" -F "$O/resources.ap_" > "$O/aapt.log" 2>&1 || { cat "$O/aapt.log" >&2; exit 1; }
# Robolectric lists an asset folder's subfolders only from the apk's folder entries, which aapt
# does not write (a device's AssetManager finds them from the file paths): add one per folder.
[[ -d src/main/assets ]] && python3 -c 'import os, sys, zipfile
with zipfile.ZipFile(sys.argv[1], "a") as z:
    for d, _, _ in sorted(os.walk("src/main/assets")):
        if d != "src/main/assets": z.writestr(zipfile.ZipInfo(os.path.relpath(d, "src/main") + "/"), b"")' "$O/resources.ap_"
t2=$(date +%s.%N)
# Every AAR package needs an R class with the same ids (library classes read e.g.
# androidx.appcompat.R$styleable.AppCompatTheme). aapt --extra-packages would write a full copy
# per package (2.5 MB of Java each); instead the app's R inner classes are made non-final and each
# library R$x just extends them: the JVM resolves a static field through the superclass.
app_r=$R/${app_pkg//.//}/R.java
sed -i 's/public static final class \([a-z]*\) {/public static class \1 {/' "$app_r"
inner=$(sed -n 's/^ *public static class \([a-z]*\) {.*/\1/p' "$app_r")
# the project's own R packages (r-packages.txt: one package a line)
[[ -f r-packages.txt ]] && pkgs+=($(sed 's/#.*//' r-packages.txt))
for p in $(printf '%s\n' "${pkgs[@]+"${pkgs[@]}"}" | sort -u); do
  mkdir -p "$R/${p//.//}"
  { echo "package $p;"; echo "public final class R {"
    for c in $inner; do echo "  public static final class $c extends $app_pkg.R.$c {}"; done
    echo "}"; } > "$R/${p//.//}/R.java"
done
find "$R" -name R.java > "$O/r-sources.txt"
"$JAVAC" -nowarn --release 17 -encoding UTF-8 -d "$T/classes" @"$O/r-sources.txt"
t3=$(date +%s.%N)

# --- Robolectric: use this apk (binary resources) and this manifest ---
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$O/resources.ap_
android_custom_package=$app_pkg
EOP
printf 'android-prep: %d AARs (%d main), %d res dirs, %d R packages; unpack %.1fs, aapt %.1fs, javac R %.1fs\n' \
  "${#ALL[@]}" "${#MAIN[@]}" $(( ${#res_args[@]} / 2 )) $(( ${#pkgs[@]} + 1 )) \
  "$(awk "BEGIN{print $t1-$t0}")" "$(awk "BEGIN{print $t2-$t1}")" "$(awk "BEGIN{print $t3-$t2}")"
