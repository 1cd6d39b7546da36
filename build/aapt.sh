#!/usr/bin/env bash
# Runs Debian's aapt (aapt1) over the app's res/ plus every unpacked AAR's res/.
# Produces: R.java for the app package AND every library package, a resource APK (.ap_)
# and the manifest Robolectric reads.
# usage: aapt.sh <app basedir> <dir with unpacked AARs> <app build dir>
set -euo pipefail
BASE=$1; AARS=$2; OUT=$3
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "aapt / framework-res.apk missing: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
GEN=$OUT/generated-sources/r
RES_OUT=$OUT/aapt
rm -rf "$GEN" "$RES_OUT"; mkdir -p "$GEN" "$RES_OUT"

res_args=(-S "$BASE/src/main/res")        # first -S wins; later ones are overlays
pkgs=()
for d in "$AARS"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # copy + rewrite what aapt2 accepts but aapt1 rejects
    lib_res=$RES_OUT/lib-res/$(basename "$d")
    mkdir -p "$lib_res"; cp -r "$d/res/." "$lib_res/"
    # API 30+ alternatives can only reference android: resources framework-res (API 29) lacks -> drop
    # them; the default (lower-API) alternatives are used instead, also under Robolectric sdk=35
    find "$lib_res" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +
    find "$lib_res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
      {} +
    # aapt1 cannot resolve forward @id/ references inside layouts: make every use an @+id/
    find "$lib_res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$lib_res")
  fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    if [ -n "$p" ] && [ -d "$d/res" ]; then pkgs+=("$p"); fi
  fi
done
# the other R classes that the app's files import
pkgs+=(com.jaldevan.fonctionpublique io.fenteno com.facebook com.batch.android)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets")

set -x
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" "${asset_args[@]}" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$RES_OUT/app.ap_"
{ set +x; } 2>/dev/null
cp "$BASE/src/main/AndroidManifest.xml" "$RES_OUT/AndroidManifest.xml"
