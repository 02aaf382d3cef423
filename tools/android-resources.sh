#!/usr/bin/env bash
# Does what Gradle's Android plugin would: unpacks the support library AARs that Maven copied to
# target/aar/<scope>/, links the app's resources with Debian's aapt into R.java and a resource apk,
# and writes the config that tells Robolectric where the manifest and that apk are.
set -euo pipefail
cd "$(dirname "$0")/.."
target="$PWD/target"
framework=/usr/share/android-framework-res/framework-res.apk
package=com.selvaza.rodelaginventario
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

libres=()
packages=()
for scope in compile test; do
    classes="$target/classes"
    if [ "$scope" = test ]; then classes="$target/test-classes"; fi
    for aar in "$target"/aar/"$scope"/*.aar; do
        if [ ! -f "$aar" ]; then continue; fi
        dir="$target/aar-unpacked/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qq -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$classes"; fi
        done
        if [ "$scope" = compile ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            libres+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${libres[@]}" \
    -I "$framework" --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/app.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=$package
PROPS
