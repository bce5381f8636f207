#!/usr/bin/env bash
# Stops the Cosmos DB stand-in that start.sh started: stubs/cosmos/stop.sh [PORT]
pid_file=$(cd "$(dirname "$0")" && pwd)/.tls/server-${1:-8081}.pid
[ -f "$pid_file" ] && kill "$(cat "$pid_file")" 2>/dev/null; rm -f "$pid_file"
exit 0
