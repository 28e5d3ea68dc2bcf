#!/usr/bin/env bash
# Starts the stand-ins on this machine, runs the command it is given against them, then stops them:
# the API server (server/StandInServer.java; http on port 80, https on 443 with a certificate made
# here by keytool) and prosody, the chat server. The app's JVM learns of them through
# STUBS_JVM_ARGS, which pom.xml hands to the tests: the hosts file that sends every placeholder
# host here, the certificate to trust, the chat host and this run's folder (its server.log holds
# the SMS codes).
# Usage: stubs/run.sh <command> [args...]
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
run=$here/run
chat_host=127.0.0.1
password=stand-in
rm -rf "$run"
mkdir -p "$run/prosody/data" "$run/prosody/certs"

keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 7 -dname CN=upload.example \
  -ext SAN=dns:upload.example,dns:app.host.example,dns:api.carapp.example,dns:carapp.example -keystore "$run/server.p12" -storetype PKCS12 -storepass $password -keypass $password 2>/dev/null
keytool -exportcert -rfc -alias stand-in -keystore "$run/server.p12" -storepass $password -file "$run/server.crt" 2>/dev/null
keytool -importcert -noprompt -alias stand-in -file "$run/server.crt" -keystore "$run/trust.p12" -storetype PKCS12 \
  -storepass $password 2>/dev/null

sed "s#RUNDIR#$run#g" "$here/prosody.cfg.lua" > "$run/prosody/prosody.cfg.lua"
prosody --config "$run/prosody/prosody.cfg.lua" -D
java "$here/server/StandInServer.java" "$run" "$run/server.p12" $password $chat_host "$run/prosody/prosody.cfg.lua" \
  > "$run/server.out" 2>&1 &
server=$!
stop() {
  kill $server 2>/dev/null || true
  [ -f "$run/prosody/prosody.pid" ] && kill "$(cat "$run/prosody/prosody.pid")" 2>/dev/null || true
}
trap stop EXIT

for port in 80 443 5222; do
  for _ in $(seq 300); do
    (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null && break
    kill -0 $server 2>/dev/null || { cat "$run/server.out"; exit 1; }
    sleep 0.1
  done
done

export STUBS_JVM_ARGS="-Djdk.net.hosts.file=$here/hosts -Djavax.net.ssl.trustStore=$run/trust.p12 \
-Djavax.net.ssl.trustStorePassword=$password -Dchat.server=$chat_host -Dstubs.run=$run"
"$@"
