#!/usr/bin/env bash
# Unpacks the AARs in target/aars into target/classes; aapt makes R and the apk Robolectric reads.
set -e
cd target
rm -rf aar r && mkdir -p aar r classes test-classes/com/android/tools
res= packages=
for f in aars/*.aar; do
    d=aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    unzip -qo "$d/classes.jar" -d classes -x 'META-INF/*'
    for j in $(find "$d" -path '*/libs/*.jar'); do unzip -qo "$j" -d classes -x 'META-INF/*'; done
    if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $res \
    --extra-packages "${packages#:}" -J r -F app.apk
echo "android_resource_apk=$PWD/app.apk" > test-classes/com/android/tools/test_config.properties
