#!/bin/sh
# Called by Maven (generate-sources). Unpacks every AAR that maven-dependency-plugin copied to target/aar:
# classes.jar (+libs/*.jar) into target/classes, res/ and package names into one aapt run, assets merged.
# Writes R.java (target/generated-sources/r), target/resources.ap_, and Robolectric's test_config.properties.
set -e
B=$PWD/target; rm -rf "$B/aar-x" "$B/assets"; mkdir -p "$B/classes" "$B/assets" "$B/generated-sources/r" "$B/test-classes/com/android/tools"
S=; P=
for a in "$B"/aar/*.aar; do
  d=$B/aar-x/$(basename "$a" .aar); mkdir -p "$d"; (cd "$d" && jar xf "$a")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$B/classes" && jar xf "$j"); done
  [ -d "$d/res" ] && S="$S -S $d/res"
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$B/assets/"
  [ -s "$d/R.txt" ] && P="$P:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)" || true
done
cp -r src/main/assets/. "$B/assets/"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A "$B/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$B/generated-sources/r" --extra-packages "${P#:}" -F "$B/resources.ap_"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$B/assets
android_resource_apk=$B/resources.ap_
android_custom_package=com.eldatro.videoeditor
P
