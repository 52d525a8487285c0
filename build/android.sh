#!/bin/bash
# Puts the AARs' classes on Maven's class path (target/classes; androidx.test's in target/test-classes)
# and makes R for the app and each library with aapt. React Native's AAR comes from its npm package.
set -e
cd "$(dirname "$0")/.."
t=target
rn=$t/aars/com.facebook.react.react-native-0.59.10.aar
if [ ! -f $rn ]; then
  (cd $t && npm pack --silent react-native@0.59.10 >/dev/null \
    && tar xzf react-native-0.59.10.tgz -O package/android/com/facebook/react/react-native/0.59.10/react-native-0.59.10.aar >aars/rn.tmp \
    && rm react-native-0.59.10.tgz && mv aars/rn.tmp ../$rn)
fi
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res=() packages=com.sensetime.liveness.motion
for aar in $t/aars/*.aar; do
  d=$t/aar/$(basename $aar .aar)
  mkdir -p $d && unzip -qqo $aar -d $d
  case $d in *androidx.test*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  [ -f $d/classes.jar ] && unzip -qqo $d/classes.jar -d $out
  [ -s $d/R.txt ] && packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  [ -n "$(ls $d/res 2>/dev/null)" ] && res+=(-S $d/res)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $packages \
  -J $t/generated-sources/r -F $t/app.ap_
