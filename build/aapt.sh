#!/usr/bin/env bash
# Unzips each AAR's classes into target/classes, then runs aapt over the app's and the libraries' resources.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
for a in $t/aars/*.aar; do d=$t/aar/$(basename "$a" .aar); mkdir -p "$d"; unzip -qo "$a" -d "$d"; [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/MANIFEST.MF'; done
res=(-S src/main/res); pk=()
for lib in work-runtime startup-runtime; do res+=(-S $t/aar/$lib/res); pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $t/aar/$lib/AndroidManifest.xml | head -1)"); done
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${pk[*]}")" -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.dalrinex.digitalpage
P
