#!/usr/bin/env bash
# Runs the app: starts the backend stand-in and prosody, then the launcher in Robolectric through the start
# example (src/test/java/com/evvitix/yuexin/Start.java), which goes through the steps of the given file and
# prints what each screen shows. Usage: ./start.sh examples/first-run.steps
set -eu
cd "$(dirname "$0")"
steps=$(realpath "$1")
mvn -q -o test-compile 2>/dev/null || mvn -q test-compile
stubs/backend/start.sh
stubs/prosody/start.sh
mvn -q -o surefire:test -Dtest=Start -Dyuexin.steps="$steps" -Dsurefire.failIfNoSpecifiedTests=false
