#!/bin/sh
# Build step run by pom.xml (antrun, generate-sources): unpacks the AARs that Maven copied into
# target/aars (classes into target/classes, resources into target/aar/<name>) and makes R with
# Debian's aapt into target/generated-sources/r, plus target/resources.ap_ for Robolectric.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar $T/generated-sources/r
packages="com.netease.cc.cui:com.netease.glfacedetect:com.netease.cclive.projectionscreen"
res_args=""
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d $T/classes; fi
    # aapt v1 does not know the <id name="x"/> tag that newer AARs use.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args="$res_args -S $dir/res"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" 2>/dev/null | head -1)
  if [ -n "$pkg" ]; then packages="$packages:$pkg"; fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res $res_args \
  $( [ -d src/main/assets ] && echo "-A src/main/assets" ) \
  -I $FRAMEWORK --extra-packages "$packages" \
  -J $T/generated-sources/r -F $T/resources.ap_
