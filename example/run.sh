#!/usr/bin/env bash
# Runs the example against the Cosmos DB stand-in loaded with stubs/cosmos/sample.json.
# Usage: example/run.sh [SQL ...]   (JAVA_HOME at a JDK 21 or newer)
set -euo pipefail
cd "$(dirname "$0")/.."
stubs/cosmos/start.sh 8081 stubs/cosmos/sample.json
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
"${JAVA_HOME:+$JAVA_HOME/bin/}java" -Djavax.net.ssl.trustStore=stubs/cosmos/.tls/truststore.p12 \
    -Djavax.net.ssl.trustStorePassword=changeit -Dazure.cosmos.directModeProtocol=Https \
    -cp "target/classes:$(cat target/classpath.txt)" com.renritor.db.cosmos.nosql.example.CosmosExample \
    https://localhost:8081 c3RhbmQtaW4ta2V5 "$@" 2> >(grep -v -e '^WARNING' -e '^SLF4J' >&2)
