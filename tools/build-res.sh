#!/usr/bin/env bash
# Called by the pom (generate-sources): unpacks each AAR (and the number picker's apklib) that
# dependency:copy-dependencies put in target/aar into its own folder, puts their classes on the
# class path (androidx.test's on the test class path only), then lets aapt make R for the app,
# droidvalidate, DateSlider and each library package, and the resources file Robolectric reads.
# Usage: build-res.sh <target dir> <framework-res.apk>
set -e
target=$1; framework=$2
aars=$target/aar; classes=$target/classes; rdir=$target/generated-sources/r
mkdir -p "$classes" "$rdir" "$target/test-aar" "$target/test-classes/com/android/tools"
res="-S src/main/res"; pkgs=com.jalsalio.droidvalidate:com.googlecode.android.widgets.DateSlider
for f in "$aars"/*.aar "$aars"/*.apklib; do
  d=${f%.*}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  case $f in *androidx.test*) out=$target/test-aar;; *) out=$classes;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out"
  done
  case $f in *androidx.test*) continue;; esac
  [ -d "$d/res" ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  $res --extra-packages "$pkgs" -J "$rdir" -F "$target/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.ralratra.android\n' \
  "$target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$target/test-classes/com/android/tools/test_config.properties"
