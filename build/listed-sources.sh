#!/usr/bin/env bash
# Copies the source files named in build/sources.list (one path a line, relative to the project
# root, under src/main/java/ or stubs/) into the folder the compilers read. Goes away once every file of the tree compiles.
set -euo pipefail
BASEDIR=${1:?basedir}
DEST=${2:?dest}
LIST=${3:-$BASEDIR/build/sources.list}
rm -rf "$DEST"
mkdir -p "$DEST"
cd "$BASEDIR"
while IFS= read -r f || [ -n "$f" ]; do
  case "$f" in ''|'#'*) continue ;; esac
  rel=${f#src/main/java/}; rel=${rel#stubs/}
  mkdir -p "$DEST/$(dirname "$rel")"
  cp "$f" "$DEST/$rel"
done < "$LIST"
echo "listed-sources: $(find "$DEST" -type f | wc -l) files"
