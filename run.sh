#!/usr/bin/env bash
# Starts MobileDiary in MicroEmulator's window, with the stand-in diary and ad service
# (stubs/StandInServer.java) on this machine as the phone's HTTP proxy.
set -e
cd "$(dirname "$0")"
PORT=${STANDIN_PORT:-8642}
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -DincludeScope=runtime
CP="target/classes:$(cat target/classpath.txt)"
java -Djava.awt.headless=true -cp target/classes StandInServer "$PORT" &
trap 'kill $!' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$CP" org.microemu.app.Main MobileDiary
