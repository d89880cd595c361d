#!/bin/bash
# Unpacks every copied AAR into target/unpacked/<name>/ and its classes into the module's
# class folders: main AARs into target/classes, test AARs into target/test-aar-classes.
set -e
target="$1"
unpack() {
  local kind="$1" classes="$2"
  mkdir -p "$classes"
  for aar in "$target/aar/$kind"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/unpacked/$kind/$name"
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    # Debian's aapt knows ids only in the <item type="id"> form.
    if [ -d "$dir/res/values" ]; then
      sed -i 's|<id name="\([^"]*\)"/>|<item name="\1" type="id"/>|' "$dir"/res/values/*.xml
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then (cd "$classes" && jar xf "$jar"); fi
    done
  done
  rm -f "$classes"/META-INF/MANIFEST.MF "$classes"/META-INF/*.SF "$classes"/META-INF/*.RSA
}
unpack main "$target/classes"
unpack test "$target/test-aar-classes"
