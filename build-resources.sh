#!/usr/bin/env bash
# Unpacks the aar dependencies, makes R with Debian's aapt and writes Robolectric's test config.
# Run by Maven (exec-maven-plugin) in generate-sources, from the project folder.
set -euo pipefail
T=target
rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

res_args=(-S src/main/res)
packages=()
for aar in $(tr ':' '\n' < "$T/aars.txt"); do
  name=$(basename "$aar" .aar)
  dir="$T/aars/$name"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
  done
  if [ -d "$dir/res" ]; then
    # aar resources are written for aapt2; rewrite what aapt v1 rejects
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's/<id name=/<item type="id" name=/g' \
      -e 's/(<attr[^>]*name="android:[^"]*"[^>]*) format="[^"]*"/\1/g' \
      -e 's/(<attr[^>]*) format="[^"]*"([^>]*name="android:[^"]*")/\1\2/g' {} +
    find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res_args[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

here=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_resource_apk=$here/$T/resources.ap_
android_custom_package=jp.elvirex.android.sports.maelzsports
EOF
