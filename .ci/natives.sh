#!/usr/bin/env bash
# Builds the native stand-in libraries (stubs/native/*.c, one library each) for this machine
# (x86 or Arm) into target/native/lib<name>.so, where tests and the start find them through
# -Djava.library.path=target/native.
set -euo pipefail
cd "$(dirname "$0")/.."
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p target/native
for src in stubs/native/*.c; do
  name=$(basename "$src" .c)
  out=target/native/lib$name.so
  [ "$out" -nt "$src" ] && continue
  gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o "$out" "$src" -lm
done
