#!/usr/bin/env bash
# Makes the AAR dependencies usable by javac and Robolectric. Maven lists them in $1/compile.txt and
# $1/test.txt; their classes go into the app's classes folder ($2), or into $1/test-classes for
# test-only ones, and Debian's aapt builds R ($1/r) and the resource package ($1/resources.ap_)
# from the app's resources and theirs.
set -euo pipefail
dir=$1
classes=$2
mkdir -p "$classes" "$dir/test-classes" "$dir/r"

unpack() { # $1: the AAR, $2: where its classes go; prints the folder it was unpacked in
    local out="$dir/unpacked/$(basename "$1" .aar)"
    rm -rf "$out" && mkdir -p "$out"
    unzip -q -o "$1" -d "$out"
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$2"; fi
    done
    echo "$out"
}

IFS=: read -ra compile_aars < "$dir/compile.txt" || true
IFS=: read -ra test_aars < "$dir/test.txt" || true
res=()
packages=()
for aar in "${compile_aars[@]}"; do
    out=$(unpack "$aar" "$classes")
    if [ -n "$(ls -A "$out/res" 2>/dev/null)" ]; then res+=(-S "$out/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
done
for aar in "${test_aars[@]}"; do
    case ":$(cat "$dir/compile.txt"):" in
        *":$aar:"*) ;;
        *) unpack "$aar" "$dir/test-classes" > /dev/null ;;
    esac
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$dir/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$dir/resources.ap_"
