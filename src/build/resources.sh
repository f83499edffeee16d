#!/bin/bash
# Unpacks the AARs that copy-dependencies put in target/aar: their classes go to target/classes,
# and Debian's aapt builds R for the app and the libraries whose R the component reaches, and
# the resource package that Robolectric loads (src/test/resources/com/android/tools).
set -e
cd target
res=()
for aar in aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -d classes
  if [ -d "$dir/res" ]; then
    # aapt knows neither <id name=…/> tags nor API 31's android:lStar.
    find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/; /android:lStar/d' {} +
    res+=(-S "$dir/res")
  fi
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
  --extra-packages androidx.recyclerview:androidx.core:androidx.customview.poolingcontainer:com.facebook.react:com.bumptech.glide:com.facebook.drawee:androidx.appcompat
