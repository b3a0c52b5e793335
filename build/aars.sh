#!/usr/bin/env bash
# Maven's generate-sources step: puts the AARs' classes on the class path and makes R with aapt.
#  - every AAR of main scope: classes.jar and libs/*.jar unzipped into target/classes;
#    the GPUImage classes that stubs/ replaces, and GPUImageView, are left out;
#  - every AAR of test scope only: its classes unzipped into target/test-classes;
#  - aapt links src/main/res with each AAR's res/, writes R for the app and each library package,
#    and packs the resources and src/main/assets into target/res.apk for Robolectric.
set -euo pipefail
base=$1; out=$2; framework=$3
unpacked=$out/aars/unpacked
mkdir -p "$out/classes" "$out/test-classes" "$unpacked" "$out/generated-sources/r"

# classes that stubs/ writes again (the renderer stand-in, the fork's filters, imagezoom's bitmap drawable),
# and GPUImageView, the library's view over the GPUImage that the stand-in replaces (the app uses none)
replaced='jp/co/cyberagent/android/gpuimage/GPUImage.class jp/co/cyberagent/android/gpuimage/GPUImage$*.class
 jp/co/cyberagent/android/gpuimage/GPUImageRenderer.class jp/co/cyberagent/android/gpuimage/GPUImageRenderer$*.class
 jp/co/cyberagent/android/gpuimage/GPUImageView.class jp/co/cyberagent/android/gpuimage/GPUImageView$*.class
 jp/co/cyberagent/android/gpuimage/GPUImageSharpenFilter.class jp/co/cyberagent/android/gpuimage/GPUImageOverlayBlendFilter.class
 it/sephiroth/android/library/imagezoom/graphics/FastBitmapDrawable.class'

unjar() { # $1 jar, $2 destination
  [ -s "$1" ] || return 0
  # shellcheck disable=SC2086
  { unzip -qo "$1" -d "$2" -x 'META-INF/*' $replaced || [ $? -eq 11 ]; } 2>&1 | { grep -v 'caution: excluded filename' || true; } >&2
}

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$out"/aars/main/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$unpacked/$name
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  unjar "$dir/classes.jar" "$out/classes"
  for jar in "$dir"/libs/*.jar; do [ -e "$jar" ] && unjar "$jar" "$out/classes"; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$out"/aars/test/*.aar; do
  [ -e "$aar" ] || continue
  [ -e "$out/aars/main/$(basename "$aar")" ] && continue
  dir=$unpacked/test-$(basename "$aar" .aar)
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  unjar "$dir/classes.jar" "$out/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${res_args[@]}" \
  -A "$base/src/main/assets" -J "$out/generated-sources/r" -F "$out/res.apk" \
  ${extra:+--extra-packages "$extra"}
