#!/bin/bash
# Usage: build/android-res.sh <project.basedir>
# Expects the .aar files copied by maven-dependency-plugin:copy-dependencies into
# target/aar-files/main (compile/runtime scope) and target/aar-files/test (test-only scope).
set -euo pipefail
B=$(cd "${1:-.}" && pwd)
T=$B/target
AAPT=${AAPT:-aapt}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$T/generated-sources/r
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$GEN"

# 0. unpack each AAR into its own dir: target/aars/<file-name-without-.aar>
unpack() { # $1 = dir of .aar files, $2 = dest root
  local a n
  mkdir -p "$2"
  for n in "$2"/*/; do  # drop dirs of AARs no longer depended on
    n=$(basename "$n"); [ "$n" = "*" ] || [ -f "$1/$n.aar" ] || rm -rf "${2:?}/$n"
  done
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    n=$(basename "$a" .aar)
    if [ ! -d "$2/$n" ]; then
      rm -rf "$2/$n"; mkdir -p "$2/$n"; unzip -qo "$a" -d "$2/$n"
    fi
  done
}
unpack "$T/aar-files/main" "$T/aars"
unpack "$T/aar-files/test" "$T/test-aars"

# 1. AAR classes.jar + libs/*.jar -> target/classes (main) / target/test-classes (test-only)
explode() { # $1 = aar dir, $2 = dest
  local j
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] || continue
    # exit code 11 = an -x pattern matched nothing: fine
    unzip -qqo "$j" -d "$2" -x 'META-INF/*' 'module-info.class' 2>/dev/null || [ $? -eq 11 ]
  done
  return 0
}
for d in "$T"/aars/*/; do explode "$d" "$T/classes"; done
if [ -d "$T/test-aars" ]; then for d in "$T"/test-aars/*/; do explode "$d" "$T/test-classes"; done; fi

# 2. res dirs (app first = highest priority, then each AAR's res; --auto-add-overlay)
#    and the R packages to generate: every package P whose R class (P/R$...) is referenced
#    from some AAR's classes.jar (AGP strips R classes from AARs), except android.R.
RES=(-S "$B/src/main/res")
for d in "$T"/aars/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
done
mapfile -t PKGS < <(
  for d in "$T"/aars/*/; do
    [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar"
  done | grep -ao '[A-Za-z0-9_/]*/R\$[a-z]*' | sed 's|/R\$.*||; s|^L||; s|/|.|g' \
       | grep -v '^android$' | grep -v '^co\.ixnorio$' | sort -u)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
ASSETS=()
[ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")

# 3. R.java for the app + library packages, and the resource apk
#    (R.java is written to a temp dir and copied only when changed, so warm builds don't recompile)
TMPR=$T/r-tmp; rm -rf "$TMPR"; mkdir -p "$TMPR"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -I "$FW" \
  "${RES[@]}" "${ASSETS[@]}" \
  -J "$TMPR" ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$T/resources.ap_"
(cd "$TMPR" && find . -name '*.java') | while read -r f; do
  if ! cmp -s "$TMPR/$f" "$GEN/$f"; then mkdir -p "$(dirname "$GEN/$f")"; cp "$TMPR/$f" "$GEN/$f"; fi
done
(cd "$GEN" && find . -name '*.java') | while read -r f; do [ -f "$TMPR/$f" ] || rm -f "$GEN/$f"; done
rm -rf "$TMPR"

# 4. Robolectric build-system API config (binary resources mode)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=co.ixnorio
PROPS
echo "android-res: $(( ${#RES[@]} / 2 )) res dirs, R packages: co.ixnorio${EXTRA:+:$EXTRA}"
