#!/usr/bin/env bash
# Prepares the Android parts of the plain-Maven build (run by maven-antrun-plugin in generate-sources):
#  1. unpacks every AAR listed in target/aar-main.txt and target/aar-test.txt (maven-dependency-plugin);
#  2. copies their classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test only);
#  3. links the app res and all AAR res with Debian's aapt against framework-res.apk: target/resources.ap_
#     and R.java for com.welnotro.app (the manifest's package is the application id com.welnotro.forum),
#     com.hyphenate.easeui and every library package, all with the same ids;
#  4. writes com/android/tools/test_config.properties for Robolectric into target/test-classes.
set -euo pipefail
BASEDIR=$1; OUT=$2; APP_PACKAGE=$3
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

AARDIR=$OUT/aar; mkdir -p "$AARDIR" "$OUT/classes" "$OUT/test-classes" "$OUT/generated-sources/r"
read_list() { [ -s "$1" ] && tr ':' '\n' < "$1" | grep '\.aar$' || true; }
MAIN_AARS=$(read_list "$OUT/aar-main.txt")
TEST_AARS=$(read_list "$OUT/aar-test.txt")

normalize_res() { # $1 res dir (a copy): AAPT2-only forms -> forms that aapt 1 accepts
  # a) <id name="x"/> -> <item type="id" name="x"/>
  grep -rlE '<id +name=' "$1" | xargs -r sed -i -E 's#<id +name="([^"]*)" */>#<item type="id" name="\1"/>#g' || true
  # b) <attr format=".." name="android:x"/> in a declare-styleable redefines the framework attr
  grep -rl 'name="android:' "$1" | xargs -r sed -i -E 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' || true
  # c) forward references "@id/x" -> "@+id/x"
  grep -rl '"@id/' "$1" | xargs -r sed -i 's#"@id/#"@+id/#g' || true
}

unpack() { # $1 aar file -> prints the unpack dir (named by the last groupId segment and the file name)
  local aar=$1 name dir; name=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")_$(basename "$aar" .aar); dir=$AARDIR/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir" || { echo "cannot unzip $aar" >&2; exit 1; }
    [ -d "$dir/res" ] && normalize_res "$dir/res"
    touch "$dir/.done"
  fi
  echo "$dir"
}
classes_into() { # $1 unpack dir, $2 class dir; keeps META-INF/*.kotlin_module for top-level functions
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$2" -x 'META-INF/MANIFEST.MF' 2>&1 | grep -v 'caution: excluded' || true; fi
  done
}

RES_ARGS=(); PKGS=(com.hyphenate.easeui)
for aar in $MAIN_AARS; do
  dir=$(unpack "$aar"); classes_into "$dir" "$OUT/classes"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
  [ -n "$pkg" ] && PKGS+=("$pkg")
done
for aar in $TEST_AARS; do
  grep -qxF "$aar" <<<"$MAIN_AARS" && continue
  dir=$(unpack "$aar"); classes_into "$dir" "$OUT/test-classes"
done

# aapt 1 knows no res/navigation: stage the app res, move navigation/* to xml/, link, then add R.navigation
APPRES=$OUT/res-app; rm -rf "$APPRES"; cp -r "$BASEDIR/src/main/res" "$APPRES"; normalize_res "$APPRES"
NAV_NAMES=()
for d in "$APPRES"/navigation*; do
  [ -d "$d" ] || continue
  x=$APPRES/$(basename "$d" | sed 's/^navigation/xml/'); mkdir -p "$x"
  for f in "$d"/*.xml; do NAV_NAMES+=("$(basename "$f" .xml)"); mv "$f" "$x/"; done
  rmdir "$d"
done
if [ ${#NAV_NAMES[@]} -gt 0 ]; then
  grep -rl '@navigation/' "$APPRES" | xargs -r sed -i 's#@navigation/#@xml/#g' || true
fi

EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vxF "$APP_PACKAGE" | paste -sd: -)
rm -rf "$OUT/generated-sources/r"; mkdir -p "$OUT/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -S "$APPRES" "${RES_ARGS[@]}" -A "$BASEDIR/src/main/assets" \
  -I "$FRAMEWORK_RES" \
  --custom-package "$APP_PACKAGE" \
  --extra-packages "$EXTRA" \
  -J "$OUT/generated-sources/r" \
  -F "$OUT/resources.ap_"
if [ ${#NAV_NAMES[@]} -gt 0 ]; then
  RJ=$OUT/generated-sources/r/${APP_PACKAGE//.//}/R.java
  python3 - "$RJ" "${NAV_NAMES[@]}" <<'EOPY'
import re, sys
path, names = sys.argv[1], sorted(set(sys.argv[2:]))
src = open(path).read()
xml = re.search(r'public static final class xml \{(.*?)\n    \}', src, re.S).group(1)
fields = "".join("        public static final int %s=%s;\n" % (n, re.search(r'int %s=(0x[0-9a-f]+);' % n, xml).group(1)) for n in names)
src = src.replace("public final class R {", "public final class R {\n    public static final class navigation {\n" + fields + "    }", 1)
open(path, "w").write(src)
EOPY
fi
mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_merged_assets=$BASEDIR/src/main/assets
android_custom_package=$APP_PACKAGE
EOP
echo "android-prep: ${#RES_ARGS[@]} res args, packages: $EXTRA"
