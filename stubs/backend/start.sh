#!/usr/bin/env bash
# Starts the backend stand-in (SOAP server and image hosts) on 127.0.0.1:${YUEXIN_BACKEND_PORT:-8070} in the
# background, once; its log is /tmp/yuexin-backend.log. Needs the test classes (mvn test-compile).
set -eu
cd "$(dirname "$0")/../.."
port=${YUEXIN_BACKEND_PORT:-8070}
up() { (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; }
up && exit 0
nohup java -cp target/test-classes backend.Server "$port" >/tmp/yuexin-backend.log 2>&1 &
for _ in $(seq 100); do up && exit 0; sleep 0.1; done
echo "backend stand-in did not start, see /tmp/yuexin-backend.log" >&2
exit 1
