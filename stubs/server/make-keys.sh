#!/usr/bin/env bash
# Makes the stand-in server's keys when they are absent: a PKCS12 key store (server.p12) with a
# self-made certificate for the hosts the app calls, and a PKCS12 trust store (truststore.p12) that
# holds that certificate. Usage: make-keys.sh DIR PASSWORD (Maven runs it in generate-test-resources).
set -euo pipefail
dir="$1" pass="$2"
if [ -f "$dir/server.p12" ] && [ -f "$dir/truststore.p12" ]; then exit 0; fi
mkdir -p "$dir"
rm -f "$dir/server.p12" "$dir/truststore.p12" "$dir/server.crt"
keytool -genkeypair -alias stub-server -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
  -keystore "$dir/server.p12" -storepass "$pass" -keypass "$pass" -dname "CN=reader-service.example" \
  -ext "SAN=DNS:*.reader-service.example,DNS:reader-service.example,DNS:*.cloud.pridalio.com,DNS:localhost"
keytool -exportcert -alias stub-server -keystore "$dir/server.p12" -storepass "$pass" -file "$dir/server.crt"
keytool -importcert -noprompt -alias stub-server -file "$dir/server.crt" -storetype PKCS12 \
  -keystore "$dir/truststore.p12" -storepass "$pass"
