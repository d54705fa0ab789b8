#!/bin/bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the AARs to
#   target/aar/main/*.aar (compile scope)   -> classes into target/classes, res/ + R classes via aapt
#   target/aar/test/*.aar (test-only scope) -> classes into target/test-classes
# It first copies src/main/java to target/src-main, less the first-commit files that do not compile
# yet (the first argument: pom.xml's <excluded> list). aapt (Debian packages aapt,
# android-framework-res) then writes target/generated-sources/r/**/R.java and the resource apk
# target/resources.ap_, and Robolectric's build-system properties are written.
# Further arguments: extra R packages to generate besides the app's and the AARs'.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
for tool in aapt unzip; do command -v $tool >/dev/null || { echo "$0: $tool missing" >&2; exit 1; }; done
[ -f $FRAMEWORK ] || { echo "$0: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }
excluded=$1; shift
rm -rf $T/src-main $T/aar/x $T/generated-sources/r
cp -r src/main/java $T/src-main
for f in $excluded; do rm "$T/src-main/$f"; done
mkdir -p $T/aar/x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=() pkgs=("$@")
for scope in main test; do
  out=$T/classes
  if [ $scope = test ]; then out=$T/test-classes; fi
  for aar in $T/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar/x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    if [ $scope = test ]; then continue; fi
    # androidx.* AARs (pulled in by lottie 2.8.0) are jetified twins of the support-28 ones: same
    # resource names, but aapt rejects their duplicate attrs. Their R classes are still generated.
    case $(basename "$d") in androidx.*) ;; *) if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi ;; esac
    # an AAR whose R.txt is empty never references its R class
    if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
  done
done
# Stand-in resource packs (stubs/packs/<name>: manifest + res, no dex) -> target/packs/<name>.zip; the
# built-in ones go into the app's res/raw (R.raw.portrait, sweet, lipsticks) through target/packs-res.
rm -rf $T/packs $T/packs-res
mkdir -p $T/packs $T/packs-res/raw
for pack in stubs/packs/*/; do
  name=$(basename "$pack")
  aapt package -f -M "$pack/AndroidManifest.xml" -S "$pack/res" -I $FRAMEWORK -F $T/packs/$name.zip
done
cp $T/packs/filter_portrait.zip $T/packs-res/raw/portrait.zip
cp $T/packs/filter_sweet.zip $T/packs-res/raw/sweet.zip
cp $T/packs/sticker_lipsticks.zip $T/packs-res/raw/lipsticks.zip
res+=(-S $T/packs-res)
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
# the first -S wins: app resources override library ones
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${res[@]}" "${assets[@]}" -F $T/resources.ap_ \
  -J $T/generated-sources/r --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
PROPS
