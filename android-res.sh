#!/bin/sh
# Called by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin copied every
# AAR dependency to target/aar/<scope>/. Puts each AAR's classes on the class path (target/classes,
# or target/test-classes for test-scope AARs such as androidx.test:monitor), then links
# src/main/res, the stand-ins' res and assets with the AARs' res/ through aapt into R.java (for the app and for every AAR
# package) in target/generated-sources/r and into target/resources.ap_, which Robolectric loads
# (src/test/resources/com/android/tools/test_config.properties).
# Needs: apt-get install aapt android-framework-res unzip
set -eu
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk   # Android 10 (API 29) resources
command -v aapt >/dev/null && [ -f $FRAMEWORK ] || { echo "run: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
rm -rf $T/generated-sources/r
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
res="" pkgs=""
for aar in $T/aar/*/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"
  unzip -q -o "$aar" -d "$d"
  case $aar in */test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d $out; fi
  done
  rm -f $out/META-INF/MANIFEST.MF
  if [ -d "$d/res" ]; then
    # aapt (v1) does not know AAPT2's <id name=".."/>, and the API 29 framework has no android:lStar
    # (API 31, used by androidx.core >= 1.7): turn it into a local attr with the same R field name.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' {} +
    res="$res -S $d/res"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -s "$d/R.txt" ] && [ -n "$pkg" ]; then pkgs="$pkgs:$pkg"; fi
done
# stubs/assets: the engine stand-in's content; stubs/res: the downloader stand-in's strings (README).
# R is made for se.cyreno.common and the downloader's package too.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res $res -A stubs/assets \
  -I $FRAMEWORK --extra-packages "se.cyreno.common:com.google.android.vending.expansion.downloader$pkgs" -J $T/generated-sources/r -F $T/resources.ap_
# aapt writes a Manifest.java (the declared permission) into each package: the first commit's
# se.cyreno.baconescape.Manifest is the one compiled
find $T/generated-sources/r -name Manifest.java -delete
rm -rf $T/aar   # copy-dependencies copies them afresh next time, so a changed dependency leaves no stale AAR
