#!/bin/sh
# generate-sources helper: unpack AARs (copied to target/aar by maven-dependency-plugin),
# put their classes into target/classes, build target/resources.ap_ + R classes with aapt.
set -eu
T=target S="" P=""
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ ! -f "$j" ] || unzip -qo "$j" -d $T/classes
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    sed -i 's/<id name=/<item type="id" name=/' "$d"/res/values*/*.xml  # aapt2-only <id/> tag
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
rm -rf $T/r && mkdir -p $T/r
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res $S --extra-packages "${P#:}" \
  -J $T/r -F $T/resources.ap_
"$1/bin/javac" --release 17 -nowarn -d $T/classes $(find $T/r -name R.java)
