#!/bin/sh -e
# Unpacks the AARs and makes R and res.apk with Debian's aapt, patching the AAR resources that it rejects.
cd target
for f in dependency/*.aar; do
  d=${f%.aar}
  unzip -qo $f -d $d
  unzip -qo $d/classes.jar -d classes
  [ ! -d $d/res ] || S="$S -S $d/res" P="$P:$(sed -nE 's/.*package="([^"]*)".*/\1/p' $d/AndroidManifest.xml)"
done
sed -i -E 's/<id name=/<item type="id" name=/; s/<attr format="[^"]*" name="android:/<attr name="android:/g; s/"@id\//"@+id\//g' dependency/*/res/*/*.xml
mkdir -p r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S --extra-packages ${P#:} \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F res.apk
