#!/usr/bin/env bash
# Turns the AARs that Maven copied into target/aar into what the build needs: their classes under
# target/classes, one resource table (target/resources.ap_) holding the app's resources, assets and
# those of every library, R classes for the app and every library package, and the file that points
# Robolectric at all of it. Needs Debian's aapt and android-framework-res.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/libres $T/generated-sources/r
mkdir -p $T/libres $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
S=() ; P=()
for aar in $T/aar/*.aar; do
  n=$(basename "$aar" .aar); d=$T/libres/$n
  mkdir -p $d && unzip -q -o "$aar" 'classes.jar' 'res/*' 'R.txt' 'AndroidManifest.xml' -d $d 2>/dev/null || true
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $T/classes
  if [ -s $d/R.txt ] && [ -d $d/res ]; then
    # aapt 1 knows neither <id name="…"/> nor android:lStar (API 31)
    find $d/res -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g; /<attr name="android:lStar"\s*\/>/d' {} +
    S+=(-S $d/res); P+=("$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)")
  fi
done
for aar in $T/aar-test/*.aar; do
  unzip -p "$aar" classes.jar > $T/test-aar.jar && unzip -q -o $T/test-aar.jar -d $T/test-classes
done
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -A src/main/assets --auto-add-overlay --extra-packages "$(IFS=:; echo "${P[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
# The app's own R.java is part of the sources; res/values/public.xml pins its ids in the table.
rm $T/generated-sources/r/net/belrevo/qualitytouch/R.java
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=net.belrevo.qualitytouch
EOT
