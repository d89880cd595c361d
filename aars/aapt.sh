#!/bin/bash
# One Debian-aapt run over the app's manifest, res and assets and the unpacked AARs' res (see
# unpack.sh): writes R.java for the app package and, through --extra-packages, for every other
# package whose R the code or the AARs' classes read, the resources apk that Robolectric reads,
# and com/android/tools/test_config.properties pointing Robolectric at them.
# Usage: aapt.sh <project dir> <build dir>
set -e
base="$1"
target="$2"
aars="$base/aars/target/unpacked/main"
out="$target/generated-sources/r"
config="$target/test-config/com/android/tools"
rm -rf "$out" && mkdir -p "$out" "$config"
packages="com.norletor.board.commonui:com.norletor.sharedlobby:com.norletor.bindings"
res=()
assets=()
if [ -d "$base/src/main/res" ]; then
  res=(-S "$base/src/main/res")
fi
if [ -d "$base/src/main/assets" ]; then
  assets=(-A "$base/src/main/assets")
fi
for dir in "$aars"/*; do
  if [ -s "$dir/R.txt" ]; then
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
  fi
done
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" -J "$out" -F "$target/resources.ap_"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.norletor.smartink
PROPS
