#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into $1/aars, puts their classes on the class path
# (test-only ones into test-classes) and makes R and resources.ap_ with one aapt call.
set -e
target=$1; framework=$2; base=$(pwd)
cd "$target/aars"
libs=''; extra=''; assets=''
for d in */; do
  d=${d%/}; u=$d/unpacked
  if [ ! -d $u ]; then unzip -qo $d/*.aar -d $u; fi
  case $d in monitor*|espresso-idling-resource*) out=$target/test-classes;; *) out=$target/classes;; esac
  for j in $u/classes.jar $u/libs/*.jar; do
    if [ -f $j ]; then unzip -qo $j -d $out -x 'META-INF/*'; fi
  done
  if [ -d $u/res ]; then libs="$libs -S $PWD/$u/res"; fi
  if [ -d $u/assets ]; then assets="$assets -A $PWD/$u/assets"; fi
  if [ -s $u/R.txt ]; then
    extra="$extra:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $u/AndroidManifest.xml | head -1)"
  fi
done
cd "$base"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $libs $assets \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "${extra#:}"
