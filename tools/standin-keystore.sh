#!/usr/bin/env bash
# Build step: makes the stand-in server's HTTPS key and certificate (for localhost and 127.0.0.1),
# once per build folder. The server uses it as its key store; the test JVM trusts it (surefire's
# javax.net.ssl.trustStore), so the app's https:// calls reach the stand-in.
set -e
store=$1/standin.p12
[ -f "$store" ] && exit 0
mkdir -p "$1"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=localhost" -ext "SAN=dns:localhost,ip:127.0.0.1" \
  -storetype PKCS12 -keystore "$store" -storepass standin -keypass standin -noprompt >/dev/null 2>&1
