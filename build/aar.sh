#!/usr/bin/env bash
# Unpacks each AAR that Maven copied, then runs Debian's aapt over the app's and the AARs'
# resources: R classes for misavia.pgrace and every AAR package, and the resources .ap_ and
# test_config.properties that Robolectric loads.
# Usage: build/aar.sh AAR_DIR TARGET_DIR
set -euo pipefail
aars=$1
target=$2
root=$(cd "$(dirname "$0")/.." && pwd)
res_args=(-S "$root/src/main/res")
packages=()
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    [ -d "$dir/res" ] || continue
    # aapt v1 reads no <id name="..."/> in values files.
    find "$dir/res" -path '*/values*/*.xml' -exec \
        sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
asset_args=()
for assets in "$root/src/main/assets" "$root/src/test/assets"; do
    [ -d "$assets" ] && asset_args+=(-A "$assets")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${res_args[@]}" "${asset_args[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=misavia.pgrace
PROPS
