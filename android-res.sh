#!/bin/bash
# Unpacks the AndroidX AARs (their classes.jar into the class output) and runs Debian's aapt on
# the app's resources and theirs, writing R classes for each library package and the resource APK.
# Usage: android-res.sh AAR_DIR CLASSES_DIR R_DIR FRAMEWORK_RES_APK
set -e
aars=$1 classes=$2 rdir=$3 framework=$4
mkdir -p "$classes" "$rdir"
res=() packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" || true  # unzip warns (1) on overwrites
  # Debian's aapt reads <item type="id"> but not the newer <id> tag, and its framework lacks lStar.
  [ -d "$dir/res" ] && res+=(-S "$dir/res") \
    && find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
      -e '/<attr name="android:lStar"/d' {} +
  packages+=("$(grep -o 'package="[^"]*' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$framework" -J "$rdir" --extra-packages "$extra" -F "$(dirname "$rdir")/../taknet.ap_"
# The given R.java files stay the R classes of the app and of material3.
rm -f "$rdir/io/belvalio/taknet/R.java" "$rdir/androidx/compose/material3/R.java"
