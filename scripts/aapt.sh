#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar, puts their classes on the
# build's class path (target/classes) and makes R and target/resources.ap_ with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r
res_args=() packages=()
for aar in $T/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }
  if [ -d "$dir/res" ]; then
    # aapt2 writes ids as <id name="x"/>; Debian's aapt reads only <item type="id" .../>.
    [ -f "$dir/res/values/values.xml" ] && sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' "$dir/res/values/values.xml"
    res_args+=(-S "$dir/res")
    pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # The first commit holds these two R classes itself.
    case "$pkg" in androidx.cardview|androidx.lifecycle.viewmodel.savedstate) ;; *) packages+=("$pkg") ;; esac
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $T/resources.ap_
