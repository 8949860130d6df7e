#!/bin/bash
# Stages the sources less those in excluded.txt, unpacks the support libraries' classes,
# generates R for the app and every library package, and packs the resources Robolectric reads.
set -e
T=target
rm -rf $T/staged; mkdir -p $T/classes $T/generated-sources/r
cp -r src/main/java $T/staged
sed -e 's/[[:space:]]*#.*//' -e '/^$/d' excluded.txt | while read -r f; do rm -f "$T/staged/${f#src/main/java/}"; done
S=(-S src/main/res); P=()
for a in $T/aars/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
  for j in $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  [ -d $d/res ] && S+=(-S $d/res)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); [ -n "$p" ] && P+=($p)
done
extra=$(IFS=:; echo "${P[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
