#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase initialize) as:
#   sources.sh <basedir> <output dir> <exclude list>
# The three folders ship in one package on the phone and call each other's classes by name, so
# their source trees are copied into one source root, less the files named on the exclude list
# (paths from the repository root, one a line, # starts a comment). A class that stands in two
# folders is built from the copy that is not on the list.
set -euo pipefail
BASE=${1:?basedir}; OUT=${2:?output dir}; LIST=${3:?exclude list}
rm -rf "$OUT"
mkdir -p "$OUT"
excluded=$(sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' "$LIST")
for path in $excluded; do
  [ -e "$BASE/$path" ] || { echo "sources.sh: $path is on the exclude list but not in the tree" >&2; exit 1; }
done
cd "$BASE"
find 003_com/src/main/java 002_reliable/src/main/java 001_com/src/main/java -type f \
    \( -name '*.java' -o -name '*.kt' \) | sort | grep -vxF -f <(printf '%s\n' $excluded) \
  | while read -r path; do
    rel=${path#*/src/main/java/}
    mkdir -p "$OUT/$(dirname "$rel")"
    cp "$path" "$OUT/$rel"
  done
