#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the AAR dependencies (classes into target/classes, test-only ones into target/test-classes), patches the
# library resources that Debian's aapt 1 rejects, compiles R and the resource apk with aapt, generates the protobuf
# classes from src/main/proto, and writes Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/generated-sources/proto"

unpack() { # $1 = folder of .aar files, $2 = where their classes go
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    out="$t/aar-x/$name"
    if [ ! -e "$out/.done" ]; then
      rm -rf "$out"; mkdir -p "$out"
      unzip -q -o "$aar" -d "$out"
      rm -rf "$out"/res/*-v3[0-9] "$out"/res/*-v3[0-9]-* 2>/dev/null || true
      if [ -d "$out/res" ]; then
        find "$out/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
          -e 's#<id name="([^"]*)"( */>|>[^<]*</id>)#<item type="id" name="\1"/>#g' \
          -e 's#@id/#@+id/#g' \
          -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' \
          -e 's#<item name="android:lStar">[^<]*</item>##g' -e 's# android:lStar="[^"]*"##g' \
          -e 's#<attr name="android:lStar"[^>]*/>#<attr name="lStar" format="float"/>#g'
        # drop format= on android: attrs inside declare-styleable
        find "$out/res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e \
          's#(<declare-styleable\b.*?</declare-styleable>)#my $s=$1; $s=~s/<attr\b([^>]*?)\s+format="[^"]*"([^>]*name="android:)/<attr$1$2/g; $s=~s/(<attr\s+name="android:[^"]*")\s+format="[^"]*"/$1/g; $s#gse'
      fi
      for j in "$out/classes.jar" "$out"/libs/*.jar; do
        [ -e "$j" ] && unzip -q -o "$j" -d "$2"
      done
      touch "$out/.done"
    fi
  done
}
unpack "$t/aar" "$t/classes"
unpack "$t/aar-test" "$t/test-classes"

# R and the resource apk
ress=(); pkgs=()
for a in "$t/aar"/*.aar; do
  [ -e "$a" ] || continue
  d="$t/aar-x/$(basename "$a" .aar)"
  [ -d "$d/res" ] && ress+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
pkgs+=(com.melnevel.blelib) # blelib code reads its own R (com.melnevel.blelib.R.array)
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${ress[@]}" "${assets[@]}" --extra-packages "$extra" -I "$fw" -F "$t/app.ap_"

# androidx.core 1.9 reads android:lStar (API 31), which API 29's framework-res lacks: its styleable uses a local
# attribute instead (above), and the field name that core's classes look up is kept as an alias.
find "$t/generated-sources/r" -name R.java -print0 | xargs -0 -r sed -i -E \
  's#^( *)public static (final )?int ColorStateListItem_lStar( *)=( *)([0-9]+);#&\n\1public static \2int ColorStateListItem_android_lStar=\5;#'

# protobuf (lite) classes
if [ -d "$base/src/main/proto" ]; then
  protoc --java_out=lite:"$t/generated-sources/proto" -I"$base/src/main/proto" "$base"/src/main/proto/*.proto
fi

cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_custom_package=com.belleria.connect
P
