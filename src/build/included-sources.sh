#!/usr/bin/env bash
# Links the first-commit sources that are in the build into one folder, the compile source root.
# The files that README.md lists under "## Left out of the build" (lines "- `path`: why", paths
# relative to src/main/java) are not linked, so that javac cannot pull one in through the source path.
#   $1 = src/main/java, $2 = README.md, $3 = the folder to fill
set -euo pipefail
src=$(cd "$1" && pwd); readme=$2; out=$3
left=$(mktemp); trap 'rm -f "$left"' EXIT
awk '/^## /{on=($0 ~ /^## Left out of the build/)} on' "$readme" \
  | sed -n 's/^- `\([^`]*\)`.*/\1/p' | LC_ALL=C sort -u > "$left"
rm -rf "$out"; mkdir -p "$out"
(cd "$src" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | LC_ALL=C sort) \
  | LC_ALL=C comm -23 - "$left" | while IFS= read -r f; do
    mkdir -p "$out/$(dirname "$f")"; ln -s "$src/$f" "$out/$f"
  done
echo "included-sources: $(find "$out" -type l | wc -l) files in the build, $(wc -l < "$left") left out"
