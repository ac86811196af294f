#!/bin/bash
# Starts the stand-in server (stubs/server), then the app under Robolectric pointed at it with
# -Dhospital.server, and prints what the home screen shows (example/StartApp.java).
set -e
cd "$(dirname "$0")/.."
port=${PORT:-8765}
mvn -q -B -Dstyle.color=never test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/test-classes:$(cat target/classpath.txt)" standin.HospitalServer "$port" &
server=$!
trap 'kill $server' EXIT
sleep 1
mvn -q -B -Dstyle.color=never surefire:test -Dtest=StartApp -Dhospital.server="http://127.0.0.1:$port"
