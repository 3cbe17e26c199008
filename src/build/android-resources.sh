#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin copied every AAR
# to target/aars/.  Needs Debian's aapt (v1) and framework-res.apk:  apt-get install -y aapt android-framework-res
#   1. unzips each AAR; puts its classes.jar (and libs/*.jar) into target/classes, which Maven has on the
#      compile class path of kotlinc and javac and on the test class path (needs Kotlin K2, and rules out kapt:
#      see the pom; variant-two-module/ keeps them in a module of their own instead);
#   2. merges the libraries' manifest entries into target/android/AndroidManifest.xml (src/build/MergeManifest.java);
#   3. runs aapt on src/main/res + every AAR's res/: R.java for the app package and (via --extra-packages)
#      for every library package (androidx.appcompat.R, com.google.android.material.R, ...);
#   4. packages the compiled resources into target/android/resources.apk and writes
#      target/test-classes/com/android/tools/test_config.properties, which Robolectric reads
#      (keys android_merged_manifest, android_resource_apk, android_custom_package).
set -euo pipefail
BASE=$1 T=$2 PKG=$3 MIN_SDK=$4 TARGET_SDK=$5
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }

AARS=$T/aars OUT=$T/android
rm -rf $OUT $T/generated-sources/r; mkdir -p $OUT/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools

RES=(); [ -d $BASE/src/main/res ] && RES+=(-S $BASE/src/main/res)
EXTRA=()
for aar in $AARS/*.aar; do
  n=$(basename $aar .aar); d=$OUT/aar/$n
  unzip -qo $aar -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
  for j in $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  # aapt v1 cannot read two things that AAPT2-built AARs contain: <id name="x"/> (write <item type="id" .../>)
  # and a format= on a reference to a framework attr inside declare-styleable ("android:alpha has already been defined")
  if [ -d $d/res ]; then
    find $d/res -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then RES+=(-S $d/res); EXTRA+=($p); fi
done

# library <provider>/<service>/... (e.g. ProcessLifecycleOwnerInitializer, WorkManager's startup provider) into the app manifest
java $BASE/src/build/MergeManifest.java $OUT/AndroidManifest.xml $BASE/src/main/AndroidManifest.xml $PKG $OUT/aar/*/AndroidManifest.xml

# -S order: app first (it wins), then libraries.  --auto-add-overlay lets later -S dirs add new resources.
aapt package -f --auto-add-overlay --no-version-vectors \
  --min-sdk-version $MIN_SDK --target-sdk-version $TARGET_SDK \
  -M $OUT/AndroidManifest.xml -I $FW "${RES[@]}" \
  $( [ -d $BASE/src/main/assets ] && echo -A $BASE/src/main/assets ) \
  -m -J $T/generated-sources/r --custom-package $PKG --extra-packages $(IFS=:; echo "${EXTRA[*]}") \
  -F $OUT/resources.apk

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$OUT/AndroidManifest.xml
android_resource_apk=$OUT/resources.apk
android_custom_package=$PKG
EOF
echo "android-resources: $(ls $AARS/*.aar | wc -l) AARs, R for $PKG + ${#EXTRA[@]} library packages, $OUT/resources.apk"
