#!/usr/bin/env bash
# Merges the classes of the fetched AARs and jars (target/libs) into target/classes, and compiles each
# AAR's resources with aapt2 into target/flat/NAME.zip; target/flat/packages.txt lists their packages
# (for the R classes that the app's build generates).
set -euo pipefail
t=$1
rm -rf "$t/aars" "$t/flat" "$t/merge"
mkdir -p "$t/aars" "$t/flat" "$t/classes" "$t/merge"
pkgs=()
merge() { # unzip a jar into target/classes, joining META-INF/services files
  local tmp="$t/merge/x"; rm -rf "$tmp"; mkdir -p "$tmp"
  unzip -q -o "$1" -d "$tmp" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' || true
  if [ -d "$tmp/META-INF/services" ]; then
    mkdir -p "$t/classes/META-INF/services"
    for s in "$tmp"/META-INF/services/*; do cat "$s" >> "$t/classes/META-INF/services/$(basename "$s")"; echo >> "$t/classes/META-INF/services/$(basename "$s")"; done
    rm -rf "$tmp/META-INF/services"
  fi
  cp -r "$tmp/." "$t/classes/"
}
for f in "$t"/libs/*; do
  name=$(basename "$f"); name=${name%.*}
  case "$f" in
    *.jar) merge "$f" ;;
    *.aar)
      d="$t/aars/$name"; mkdir -p "$d"
      unzip -q -o "$f" 'classes.jar' 'libs/*' 'AndroidManifest.xml' 'res/*' -d "$d" || [ $? -eq 11 ]
      [ -f "$d/classes.jar" ] && merge "$d/classes.jar"
      for j in "$d"/libs/*.jar; do [ -f "$j" ] && merge "$j"; done
      if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # The framework that aapt2 links against is API 29: drop the API 31 attribute android:lStar.
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i '/android:lStar/d' {} +
        aapt2 compile --dir "$d/res" -o "$t/flat/$name.zip"
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
      fi ;;
  esac
done
(IFS=:; echo "${pkgs[*]}") > "$t/flat/packages.txt"
rm -rf "$t/merge"
