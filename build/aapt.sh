#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes into target/classes, test ones into
# target/aars/test-classes), then runs aapt to make R.java and target/resources.ap_.
set -euo pipefail
target=$1
cd "$(dirname "$0")/.."
mkdir -p "$target/classes" "$target/aars/test-classes" "$target/generated-sources/r"
res_args=() packages=()
for kind in main test; do
    out="$target/classes"; [ "$kind" = test ] && out="$target/aars/test-classes"
    for aar in "$target/aars/$kind"/*.aar; do
        [ -e "$aar" ] || continue
        dir="${aar%.aar}"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
            done
        fi
        if [ "$kind" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
gen=$(mktemp -d)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$gen" -F "$target/resources.ap_"
# Only R classes: BuildConfig.java and Manifest.java are the first commit's own.
rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
(cd "$gen" && find . -name R.java -exec cp --parents {} "$target/generated-sources/r" \;)
rm -rf "$gen"
