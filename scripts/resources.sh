#!/usr/bin/env bash
# Packages src/main/res and src/main/assets with Debian's aapt into the resource apk that
# Robolectric loads, each resource pinned to the id that the committed R.java gives it.
# Usage: scripts/resources.sh <build directory>
set -euo pipefail
cd "$(dirname "$0")/.."
out=$(cd "$1" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
manifest=$PWD/src/main/AndroidManifest.xml
res=$out/res

# 1. aapt's own list of the resources, as type/name
rm -rf "$res" && cp -r src/main/res "$res"
aapt package -f -M "$manifest" -S "$res" -I "$framework" -F "$out/names.ap_"
aapt dump resources "$out/names.ap_" | sed -n 's/^ *spec resource 0x[0-9a-f]* com\.talderio:\([a-z]*\/[A-Za-z0-9_.]*\):.*/\1/p' | sort -u > "$out/names.txt"

# 2. public.xml: each of those names that R.java has, at R.java's id; ids also get an item
awk -v names="$out/names.txt" '
  BEGIN { while ((getline line < names) > 0) have[line] = 1
          print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>" }
  /public static final class [a-z]+ *\{/ { type = $5; next }
  type != "styleable" && /public static final int [A-Za-z0-9_]+=0x/ {
    split($5, kv, "="); sub(/;.*/, "", kv[2])
    if ((type "/" kv[1]) in have) {
      if (type == "id") print "  <item type=\"id\" name=\"" kv[1] "\"/>"
      print "  <public type=\"" type "\" name=\"" kv[1] "\" id=\"" kv[2] "\"/>"
    }
  }
  END { print "</resources>" }' src/main/java/com/talderio/R.java > "$res/values/public.xml"

# 3. the resource apk, and where Robolectric finds it
aapt package -f -M "$manifest" -S "$res" -A src/main/assets -I "$framework" -F "$out/resources.ap_"
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.talderio
PROPS
