#!/usr/bin/env bash
# Build steps that Maven has no plugin for here, run by pom.xml at generate-sources:
# unpack the AARs (their classes onto the class path), aapt (R.java and the resources
# file), Robolectric's test_config.properties, and the JNI library of cn.milalia.
set -euo pipefail
T=$1
B=$(cd "$T/.." && pwd)
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/test-config/com/android/tools" "$T/native"

res_args=()
packages=()
unpack() { # $1 aar, $2 where its classes go
  local name dir
  name=$(basename "$1" .aar)
  dir="$T/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
  fi
  if [ "$2" = "$T/classes" ]; then
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}
for aar in "$T"/aars/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aars-test/*.aar; do
  [ -f "$T/aars/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

assets=()
[ -d "$B/src/main/assets" ] && assets=(-A "$B/src/main/assets")
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com.prineza.ar$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/app.ap_"

cat > "$T/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=com.prineza.ar
PROPS

# cn.milalia's JNI code
shopt -s nullglob
csrc=("$B"/src/main/c/*.c)
if [ ${#csrc[@]} -gt 0 ]; then
  jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" "${csrc[@]}" \
    -o "$T/native/libmilalia.so" -lyuv -lx264 -lvo-aacenc
fi
