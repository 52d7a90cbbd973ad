#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar onto the class paths and makes R and the
# resource apk with Debian's aapt (Maven runs this in generate-sources).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=() pkgs=com.common.withdraw
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  for aar in "$t/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    [ $scope = test ] && [ -e "$t/aar/main/$(basename "$aar")" ] && continue
    x=$t/aar-x/$scope/$(basename "$aar" .aar)
    mkdir -p "$x" && unzip -qo "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ $scope = main ] && [ -s "$x/R.txt" ] && [ -d "$x/res" ]; then
      # aapt v1 does not take <id name="x"/>
      find "$x/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/g' {} +
      res+=(-S "$x/res")
      pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$pkgs" -F "$t/resources.ap_"
