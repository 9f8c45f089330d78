#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) as:
#   native.sh <basedir> <output dir>
# Compiles the project's own JNI libraries with gcc for this machine: each folder
# <part>/src/main/cpp/<name>/ becomes <output dir>/lib<name>.so, which the tests and the start
# find on java.library.path.
set -euo pipefail
BASE=${1:?basedir}; OUT=${2:?output dir}
JDK=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$OUT"
for dir in "$BASE"/*/src/main/cpp/*/; do
  [ -d "$dir" ] || continue
  name=$(basename "$dir")
  flags=()
  [ -f "$dir/flags" ] && read -r -a flags < "$dir/flags"
  gcc -shared -fPIC -O2 -Wall -I"$JDK/include" -I"$JDK/include/linux" \
      -o "$OUT/lib$name.so" "$dir"/*.c ${flags[@]+"${flags[@]}"}
done
