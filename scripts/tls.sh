#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-test-resources) as:
#   tls.sh <output dir>
# Makes the stand-in servers' certificate for every host name of stubs/hosts (server.p12) and a
# trust store that holds it (trust.p12), both with the password "standin", once a build dir.
set -euo pipefail
OUT=${1:?output dir}
[ -f "$OUT/trust.p12" ] && exit 0
mkdir -p "$OUT"
HERE=$(cd "$(dirname "$0")/.." && pwd)
san=$(sed -e 's/#.*//' "$HERE/stubs/hosts" | tr -s ' \t' '\n' | grep -v '^127\.' | grep . | sed 's/^/dns:/' | paste -sd, -)
keytool -genkeypair -keystore "$OUT/server.p12" -storetype PKCS12 -storepass standin \
  -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in" -ext "SAN=$san" >/dev/null 2>&1
keytool -exportcert -keystore "$OUT/server.p12" -storepass standin -alias standin -file "$OUT/standin.cer" >/dev/null 2>&1
keytool -importcert -noprompt -keystore "$OUT/trust.p12" -storetype PKCS12 -storepass standin \
  -alias standin -file "$OUT/standin.cer" >/dev/null 2>&1
