#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the support-library AARs onto the class paths,
# makes R with aapt (and the resource APK Robolectric reads), builds the native library with gcc,
# and makes the update server stand-in's key store and the hosts file that the tests use.
# Usage: build-android.sh <target dir> <R source dir> <native lib dir>
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
target=$1 gen=$2 native=$3
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$gen" "$native" "$target/aar-x"

res_args=() packages=()
for scope in compile test; do
  [ -d "$target/aars/$scope" ] || continue
  [ $scope = compile ] && out="$target/classes" || out="$target/test-classes"
  for aar in "$target/aars/$scope"/*.aar; do
    dir="$target/aar-x/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ $scope = compile ] || continue
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" -I "$framework" -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.briberix.apps.sc
PROPS

java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$native/libs3securerand.so" "$base"/src/main/jni/*.c

# The update server's stand-in (stubs/example/updates) serves with this key; the test JVM trusts it
# (javax.net.ssl.trustStore) and finds updates.example at 127.0.0.1 (jdk.net.hosts.file), see pom.xml.
[ -f "$target/updates.p12" ] || "$java_home/bin/keytool" -genkeypair -keystore "$target/updates.p12" \
  -storetype PKCS12 -storepass updates -alias updates -keyalg RSA -validity 3650 \
  -dname CN=updates.example -ext SAN=dns:updates.example
printf '127.0.0.1 localhost updates.example\n' > "$target/hosts"
