#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the classes of AAR dependencies onto the
# class path, runs Debian's aapt to make R.java and the resource package, and writes the
# test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-res
for aar in $T/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  case "$name" in monitor-*|*-test-*|runner-*|core-1.*test*) dest=$T/test-classes ;; *) dest=$T/classes ;; esac
  stamp=$T/aar-res/$name.done
  [ -f "$stamp" ] && continue
  tmp=$(mktemp -d)
  unzip -q -o "$aar" -d "$tmp"
  [ -f "$tmp/classes.jar" ] && unzip -q -o "$tmp/classes.jar" -d "$dest" -x 'META-INF/*'
  # FlexibleAdapter's only served release is compiled for Java 21 (class version 65) from source that uses
  # nothing past Java 8: mark its classes as version 61 so that Java 17 reads them.
  [ -d "$dest/eu/davidea" ] && find "$dest/eu/davidea" -name '*.class' -exec python3 -c '
import sys
for p in sys.argv[1:]:
    b = bytearray(open(p, "rb").read())
    if b[7] > 61: b[6], b[7] = 0, 61; open(p, "wb").write(b)' {} +
  if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
    mkdir -p "$T/aar-res/$name"
    cp -r "$tmp/res" "$T/aar-res/$name/"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1)
    echo "$pkg" > "$T/aar-res/$name/package"
  fi
  rm -rf "$tmp"
  touch "$stamp"
done
extra=() pkgs=()
for d in $T/aar-res/*/; do
  [ -f "$d/package" ] || continue
  extra+=(-S "$d/res"); pkgs+=("$(cat "$d/package")")
done
args=(package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml
      -S src/main/res "${extra[@]}" -I /usr/share/android-framework-res/framework-res.apk
      -F $T/resources.ap_)
if [ ${#pkgs[@]} -gt 0 ]; then args+=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")"); fi
[ -d src/main/assets ] && args+=(-A src/main/assets)
aapt "${args[@]}"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.torletro.powerdirector.DRA140414_02
PROPS
bash .ci/natives.sh
