#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aars: its classes go to target/classes, its res/ to
# one aapt call that makes R for the app and every library package, and target/resources.ap_,
# the resource table that Robolectric reads.
set -e
t=target
mkdir -p $t/classes $t/generated-sources/r $t/aar-x
res=() pkgs=()
for aar in $t/aars/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  -F $t/resources.ap_ --extra-packages "$extra"
