#!/usr/bin/env bash
# Makes, at build time, the self-signed certificate of the https stand-ins (sso.le.com and the coin
# servers) in a fresh folder: sso.p12 (the stand-in server's key) and trust.p12 (what the test JVM trusts).
set -e
dir=$1
rm -rf "$dir"
mkdir -p "$dir"
keytool -genkeypair -alias sso -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=sso.le.com -ext SAN=dns:sso.le.com,dns:coin.store.example,dns:coin.sdk.vendor.example,dns:test.coin.sdk.vendor.example -storetype PKCS12 \
    -keystore "$dir/sso.p12" -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -alias sso -keystore "$dir/sso.p12" -storepass changeit -file "$dir/sso.cer" >/dev/null 2>&1
keytool -importcert -noprompt -alias sso -file "$dir/sso.cer" -storetype PKCS12 \
    -keystore "$dir/trust.p12" -storepass changeit >/dev/null 2>&1
