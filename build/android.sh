#!/usr/bin/env bash
# The Android part of the build, run by Maven in generate-sources after it has copied the AARs to
# target/aars (and the test-scope ones to target/aars-test): unpacks each AAR, puts its classes in
# target/classes (test AARs in target/test-classes), lets Debian's aapt (v1, against
# framework-res.apk) make branovio.R, every library's R and the resource APK target/resources.ap_,
# compiles the R classes into target/classes and tells Robolectric where the manifest and APK are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
if [ -f $T/resources.ap_ ] && [ -f $T/classes/branovio/R.class ] &&
   [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml pom.xml build -newer $T/resources.ap_ -print -quit)" ]; then
    exit 0
fi
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r $T/test-classes/com/android/tools

unpack() { # AAR folder, classes folder
    for f in "$1"/*.aar; do
        [ -f "$f" ] || continue
        d=$T/aar/$(basename "$f" .aar)
        unzip -qo "$f" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d "$2"
        done
    done
    return 0
}
unpack $T/aars $T/classes
unpack $T/aars-test $T/test-classes

# aapt v1 does not know three bits of aapt2 syntax that the AARs' res use.
res=() packages=()
for d in $T/aar/*; do
    [ -f "$d/AndroidManifest.xml" ] || continue
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$p" ] && packages+=("$p")
    # The old support library's res repeats AndroidX's: its R classes are made from AndroidX's.
    case $(basename "$d") in com.android.support.*|android.arch.*) continue ;; esac
    [ -d "$d/res" ] || continue
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name=#<item type="id" name=#g' -e 's#</id>#</item>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx branovio | paste -sd:)

aapt package -f -m --custom-package branovio --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW -A src/main/assets \
    -S src/main/res "${res[@]}" --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_

javac -nowarn -encoding UTF-8 -source 8 -target 8 -d $T/classes $(find $T/generated-sources/r -name R.java) 2>&1 |
    grep -v '^warning\|^1 warning\|^Note' || true

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=branovio
PROPS
