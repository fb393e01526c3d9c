#!/usr/bin/env bash
# Unpacks each AAR (copied by maven-dependency-plugin) and puts its classes.jar into the class output
# directory, since Maven puts no AAR on a class path; then runs Debian's aapt over the app's resources and
# those of the AARs whose classes use their own R, generating R.java and the resource APK Robolectric loads.
# Usage: android.sh AAR_DIR CLASSES_DIR R_DIR RESOURCE_APK EXTRA_PACKAGES
set -euo pipefail
aars=$1 classes=$2 rdir=$3 apk=$4 packages=$5
mkdir -p "$classes" "$rdir"
for aar in "$aars"/*.aar "$aars"/res-only/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
  fi
  if [ "${aar%/res-only/*}" = "$aar" ] && [ -f "$dir/classes.jar" ] && [ ! -f "$dir/.unpacked" ]; then
    (cd "$classes" && jar xf "$dir/classes.jar" && rm -rf META-INF) && touch "$dir/.unpacked"
  fi
done
res=(-S src/main/res)
for name in appcompat appcompat-resources res-only/core fragment work-runtime startup-runtime; do
  [ -d "$aars/$name/res" ] && res+=(-S "$aars/$name/res")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" -J "$rdir" -F "$apk"
