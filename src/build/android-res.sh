#!/usr/bin/env bash
# Android resource step for a Maven build (called by exec-maven-plugin, settings come as
# environment variables from the pom).
#  1. every AAR that maven-dependency-plugin copied to $AAR_MAIN_DIR / $AAR_TEST_DIR is
#     unpacked to $AAR_UNPACK_DIR/<file name>/ ; the classes of its classes.jar (and libs/*.jar)
#     go into $CLASSES_DIR (main AARs) or $TEST_CLASSES_DIR (test-only AARs), so javac, kotlinc
#     and surefire see them.
#  2. aapt (v1) compiles the app's res/ together with every AAR's res/ (app first, AARs as
#     overlays), writing R.java for the app package and every AAR package that has resources
#     (--extra-packages)
#     into $R_GEN_DIR and the binary resource apk for Robolectric to $RESOURCE_APK.
#     $EXTRA_R_PACKAGES (optional, colon-separated) names more packages that get the same R class
#     (library modules whose R the decompiled code imports).
set -euo pipefail
: "${AAPT:?}" "${FRAMEWORK_RES:?}" "${JAR_TOOL:?}" "${MANIFEST:?}" "${RES_DIR:?}" "${ASSETS_DIR:?}"
: "${AAR_MAIN_DIR:?}" "${AAR_TEST_DIR:?}" "${AAR_UNPACK_DIR:?}" "${CLASSES_DIR:?}" "${TEST_CLASSES_DIR:?}"
: "${R_GEN_DIR:?}" "${RESOURCE_APK:?}"

[ -f "$FRAMEWORK_RES" ] || { echo "android-res.sh: $FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }
command -v "$AAPT" >/dev/null || { echo "android-res.sh: $AAPT missing: apt-get install aapt" >&2; exit 1; }

# --- 1. unpack AARs ---------------------------------------------------------------------------
extract() { # $1 = zip file, $2 = destination dir (unzip is faster; the JDK's jar always exists)
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && "$JAR_TOOL" xf "$1"); fi
}
unpack_aars() { # $1 = dir with *.aar, $2 = classes output dir
  local src=$1 classes=$2 aar name dir j
  [ -d "$src" ] || return 0
  mkdir -p "$classes"
  for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$AAR_UNPACK_DIR/$name
    # stamp per AAR and per classes dir: skip if already done for this AAR file
    if [ -f "$dir/.unpacked" ] && [ "$dir/.unpacked" -nt "$aar" ] && [ -f "$classes/.aar-$name" ]; then continue; fi
    rm -rf "$dir"; mkdir -p "$dir"
    extract "$aar" "$dir"
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$j" ] || continue
      extract "$j" "$classes"
    done
    rm -rf "$classes/META-INF/MANIFEST.MF"
    touch "$dir/.unpacked" "$classes/.aar-$name"
  done
}
unpack_aars "$AAR_MAIN_DIR" "$CLASSES_DIR"
unpack_aars "$AAR_TEST_DIR" "$TEST_CLASSES_DIR"

# --- 2. aapt ----------------------------------------------------------------------------------
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
app_pkg=$(pkg_of "$MANIFEST")
res_args=(-S "$RES_DIR")
pkgs=()
for aar in "$AAR_MAIN_DIR"/*.aar; do
  [ -e "$aar" ] || continue
  dir=$AAR_UNPACK_DIR/$(basename "$aar" .aar)
  has_res=false
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then has_res=true; res_args+=(-S "$dir/res"); fi
  # an AAR needs its own R class only if it sees resources (non-empty R.txt; old AARs: a res/)
  if [ -s "$dir/R.txt" ] || { [ ! -f "$dir/R.txt" ] && $has_res; }; then
    pkg=$(pkg_of "$dir/AndroidManifest.xml")
    if [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ]; then pkgs+=("$pkg"); fi
  fi
done
if [ -n "${EXTRA_R_PACKAGES:-}" ]; then
  IFS=: read -r -a more <<< "$EXTRA_R_PACKAGES"
  for pkg in "${more[@]}"; do
    if [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ]; then pkgs+=("$pkg"); fi
  done
fi
extra=()
if [ ${#pkgs[@]} -gt 0 ]; then
  extra=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | LC_ALL=C sort -u | paste -sd:)")
fi
assets=()
if [ -d "$ASSETS_DIR" ]; then assets=(-A "$ASSETS_DIR"); fi

tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
mkdir -p "$tmp/gen"
cmd=("$AAPT" package -f -m --auto-add-overlay
  -M "$MANIFEST" "${res_args[@]}" "${assets[@]}"
  -I "$FRAMEWORK_RES"
  -J "$tmp/gen" "${extra[@]}"
  -F "$tmp/resources.ap_")
mkdir -p "$AAR_UNPACK_DIR"
printf '%q ' "${cmd[@]}" > "$AAR_UNPACK_DIR/aapt-command.txt"   # for the curious
echo "android-res.sh: aapt package for $app_pkg with ${#pkgs[@]} more R packages and $((${#res_args[@]} / 2)) res folders"
"${cmd[@]}"

# replace generated R.java files only when they changed (keeps javac's stale-source check quiet)
mkdir -p "$R_GEN_DIR" "$(dirname "$RESOURCE_APK")"
(cd "$tmp/gen" && find . -name '*.java') | while IFS= read -r f; do
  if ! cmp -s "$tmp/gen/$f" "$R_GEN_DIR/$f"; then
    mkdir -p "$(dirname "$R_GEN_DIR/$f")"; cp "$tmp/gen/$f" "$R_GEN_DIR/$f"
  fi
done
(cd "$R_GEN_DIR" && find . -name '*.java') | while IFS= read -r f; do
  [ -f "$tmp/gen/$f" ] || rm -f "$R_GEN_DIR/$f"   # R of a package no longer generated
done
cmp -s "$tmp/resources.ap_" "$RESOURCE_APK" || cp "$tmp/resources.ap_" "$RESOURCE_APK"
