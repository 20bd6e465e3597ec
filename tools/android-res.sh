#!/usr/bin/env bash
# Build step run by maven-antrun in generate-sources: unpacks every AAR that maven-dependency copied to
# target/aars, puts their classes into target/classes, and runs Debian's aapt over the app's res and the
# AARs' res to make the R classes (app and libraries) and the resource package that Robolectric reads.
# Arguments: the target folder, framework-res.apk, the resource package to write.
set -euo pipefail
target=$1 framework=$2 apk=$3
base=$(cd "$(dirname "$0")/.." && pwd)
exploded=$target/aar-exploded
generated=$target/generated-sources/r
mkdir -p "$exploded" "$generated" "$target/classes" "$target/tmp"

res=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
    dir=$exploded/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ]; then
        # Old aapt rejects <id name="x"/> in values; it takes the long form.
        find "$dir/res" -path '*/values*' -name '*.xml' \
            -exec sed -i 's#<id name="\([^"]*\)"[ ]*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --no-crunch --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    "${res[@]}" -J "$generated" --custom-package com.evretra.companyprofile --extra-packages "$extra" -F "$apk"
