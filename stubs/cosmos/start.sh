#!/usr/bin/env bash
# Starts the Cosmos DB stand-in: stubs/cosmos/start.sh [PORT] [SEED_JSON]
# Installs its packages when missing, makes the localhost certificate and the PKCS12 truststore
# once into stubs/cosmos/.tls, starts server.js in the background and waits until it answers.
# Does nothing when it already runs on that port.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
port=${1:-8081}
seed=${2:+$(cd "$(dirname "$2")" && pwd)/$(basename "$2")}
tls=$here/.tls
cd "$here"
if [ -f "$tls/server-$port.pid" ] && kill -0 "$(cat "$tls/server-$port.pid")" 2>/dev/null; then exit 0; fi
[ -d node_modules/@vercel/cosmosdb-server ] || npm ci --no-audit --no-fund >/dev/null
if [ ! -f "$tls/truststore.p12" ]; then
    mkdir -p "$tls"
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost \
        -addext subjectAltName=DNS:localhost,IP:127.0.0.1 -keyout "$tls/key.pem" -out "$tls/cert.pem" 2>/dev/null
    keytool -importcert -noprompt -alias cosmos-stand-in -file "$tls/cert.pem" \
        -keystore "$tls/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
node server.js "$port" "$tls/key.pem" "$tls/cert.pem" $seed > "$here/.tls/server-$port.log" 2>&1 &
echo $! > "$tls/server-$port.pid"
for _ in $(seq 1 60); do
    if grep -q "stand-in ready" "$tls/server-$port.log"; then exit 0; fi
    kill -0 "$(cat "$tls/server-$port.pid")" 2>/dev/null || break
    sleep 0.5
done
cat "$tls/server-$port.log" >&2
echo "Cosmos DB stand-in did not start on port $port" >&2
exit 1
