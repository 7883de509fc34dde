#!/usr/bin/env bash
# Unpacks the AAR dependencies onto Maven's class path, compiles the resources with aapt into
# R.java and resources.ap_, and writes Robolectric's test_config.properties.
set -euo pipefail
base=$1
target=$2
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar"

res_dirs=()
packages=()

jar_into() { # jar, folder; unzip exits 11 when META-INF is absent
    unzip -q -o "$1" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]
}

unpack() { # aar, class output folder
    local aar=$1 out=$2 name dir
    name=$(basename "$aar" .aar)
    dir=$target/aar/$name
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        jar_into "$dir/classes.jar" "$out"
    fi
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && jar_into "$jar" "$out"
    done
    return 0
}

for aar in "$target"/aars/*.aar; do
    [ -f "$aar" ] || continue
    unpack "$aar" "$target/classes"
    dir=$target/aar/$(basename "$aar" .aar)
    [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

for aar in "$target"/test-aars/*.aar; do
    [ -f "$aar" ] || continue
    [ -f "$target/aars/$(basename "$aar")" ] && continue
    unpack "$aar" "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_dirs[@]}" \
    -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    ${extra:+--extra-packages "$extra"} \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.elnovik
PROPS
