#!/usr/bin/env bash
# Starts MobileDiary in MicroEmulator's window.
set -e
cd "$(dirname "$0")"
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -DincludeScope=runtime
CP="target/classes:$(cat target/classpath.txt)"
exec java -cp "$CP" org.microemu.app.Main MobileDiary
