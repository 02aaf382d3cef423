#!/usr/bin/env bash
# Makes, once per build folder, what the update server stand-in (stubs/) needs: a self-signed
# certificate for updates.example, a trust store holding it, and a hosts file that points
# updates.example at this machine. Surefire hands the trust store and hosts file to the test JVM.
set -euo pipefail
dir="$(dirname "$0")/../target/updates"
mkdir -p "$dir"
cd "$dir"
echo "127.0.0.1 updates.example" > hosts
if [ -f server.p12 ] && [ -f trust.p12 ]; then exit 0; fi
rm -f server.p12 trust.p12 server.crt
keytool -genkeypair -alias updates -keyalg RSA -keysize 2048 -validity 3650 -dname CN=updates.example \
    -ext SAN=dns:updates.example -storetype PKCS12 -keystore server.p12 -storepass changeit > /dev/null 2>&1
keytool -exportcert -alias updates -keystore server.p12 -storepass changeit -file server.crt > /dev/null 2>&1
keytool -importcert -noprompt -alias updates -file server.crt -storetype PKCS12 -keystore trust.p12 -storepass changeit > /dev/null 2>&1
