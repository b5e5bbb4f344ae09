#!/usr/bin/env bash
# Runs the app: starts the backend stand-in and prosody, then the launcher in Robolectric through the start
# example (src/test/java/com/evvitix/yuexin/Start.java), which goes through the steps of the given file and
# prints what each screen shows. Usage: ./start.sh examples/first-run.steps
# (YUEXIN_BACKEND_PORT picks the backend stand-in's port, 8070 by default.)
set -eu
cd "$(dirname "$0")"
steps=$(realpath "$1")
mvn -q -o test-compile 2>/dev/null || mvn -q test-compile
stubs/backend/start.sh
stubs/prosody/start.sh
mvn -q -o surefire:test -Dtest=Start -Dyuexin.steps="$steps" -Dyuexin.backend="${YUEXIN_BACKEND_PORT:-8070}" \
	-Dsurefire.failIfNoSpecifiedTests=false
