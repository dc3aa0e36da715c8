#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources). Maven resolves AARs but puts none on a class
# path: this unpacks each one's classes into target/classes (test-only ones into
# target/test-classes), then runs aapt over the app's and the libraries' resources, writing R into
# $2 and the resource apk, with the assets, that Robolectric reads through test_config.properties.
# $1: the local Maven repository.
set -euo pipefail
cd "$(dirname "$0")"
repo=$1 rdir=$2 out=$PWD/target
rm -rf "$out/aar" "$rdir"
mkdir -p "$out/aar" "$out/classes" "$out/test-classes/com/android/tools" "$rdir"
res=() pkgs=()

unpack() { # $1: the .aar, $2: where its classes go
    local dir="$out/aar/$(echo "${1#$repo/}" | tr / _)" jar
    unzip -qo "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
    if [ "$2" = "$out/classes" ]; then
        if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
}

IFS=: read -ra compile < "$out/aars-compile.txt" || true
IFS=: read -ra test < "$out/aars-test.txt" || true
for aar in "${compile[@]}"; do unpack "$aar" "$out/classes"; done
for aar in "${test[@]}"; do
    case ":$(cat "$out/aars-compile.txt"):" in
        *":$aar:"*) ;;
        *) unpack "$aar" "$out/test-classes" ;;
    esac
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$rdir" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$out/remotemacrokeys.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/remotemacrokeys.ap_
android_custom_package=com.lorratra.remotemacrokeys
EOF
