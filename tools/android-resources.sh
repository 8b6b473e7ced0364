#!/usr/bin/env bash
# Build step (run by the pom in generate-sources): unpacks the AARs that Maven copied to target/, puts
# their classes on the class path (target/classes, and target/test-classes for test-only AARs), makes
# com.talnonor.R and the support libraries' R from src/main/res with Debian's aapt, and writes the
# resource package and test_config.properties that Robolectric reads.
set -e
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk

unpack() {   # unpack <aar folder> <class output>
  for aar in "$target/$1"/*.aar; do
    [ -f "$aar" ] || continue
    if [ "$1" != aar-files ] && [ -f "$target/aar-files/$(basename "$aar")" ]; then continue; fi
    dir="$target/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
    fi
    mkdir -p "$2"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # exit 11: a jar that holds nothing but META-INF
      if [ -f "$jar" ]; then unzip -qqo "$jar" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 11 ]; fi
    done
  done
}
unpack aar-files "$target/classes"
unpack test-aar-files "$target/test-classes"

# an apklib brings sources (a source root in the pom) and res
for apklib in "$target"/apklib-files/*.apklib; do
  [ -f "$apklib" ] || continue
  dir="$target/apklib/$(basename "$apklib" .apklib)"
  if [ ! -d "$dir" ]; then mkdir -p "$dir"; unzip -qo "$apklib" -x 'libs/*' -d "$dir"; fi
done

res=(-S "$base/src/main/res")
for dir in "$target"/apklib/*/res; do
  if [ -d "$dir" ]; then res+=(-S "$dir"); fi
done
for dir in "$target"/aar/*/res; do
  # androidx.core's res are support-compat's again (same names): its R is made from those
  case "$dir" in */androidx.core.core-*) continue ;; esac
  if [ -d "$dir" ]; then res+=(-S "$dir"); fi
done
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.v7.cardview:android.support.compat:android.support.coordinatorlayout:android.support.transition:me.dm7.barcodescanner.core:com.viewpagerindicator:com.google.android.gms.maps:com.google.android.gms.base:com.google.android.gms.common:androidx.core:com.fourmob.datetimepicker:com.etsy.android.grid
# the first commit holds com.talnonor.Manifest: build that copy, not aapt's
rm -f "$target/generated-sources/r/com/talnonor/Manifest.java"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.talnonor
PROPS
