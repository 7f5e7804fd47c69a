#!/usr/bin/env bash
# Does for Maven what Android's build does with AARs: puts each library's classes into
# target/classes, compiles the app's resources with the libraries' through aapt (R classes with
# final ids for the app, and for each library package), merges the assets, and tells Robolectric
# where the packaged resources, assets and manifest lie.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
aars=$target/aars
rm -rf "$aars" "$target/generated-sources/r" "$target/merged-assets"
mkdir -p "$aars" "$target/classes" "$target/generated-sources/r" "$target/merged-assets" \
         "$target/test-classes/com/android/tools"
cp -r src/main/assets/. "$target/merged-assets/"

resdirs=()
packages=()
IFS=: read -ra files < "$target/aars.txt" || true
for aar in "${files[@]}"; do
    dir=$aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$target/merged-assets/"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resdirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

rm -rf "$target/classes/META-INF"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -A "$target/merged-assets" -J "$target/generated-sources/r" --extra-packages "$extra" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_custom_package=com.belrotor.videokitnew
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
