#!/bin/bash
# Starts the stand-in XMPP server (Debian's prosody, config prosody.cfg.lua beside this file) in the
# background on 127.0.0.1:5222. Does nothing when it already runs. The work dir (data, log, pid,
# certificates) is /tmp/yuexin-prosody unless YUEXIN_PROSODY_DIR names another one; the
# self-signed certificate for "honsenserver" is made there when missing.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
WORK=${YUEXIN_PROSODY_DIR:-/tmp/yuexin-prosody}
export YUEXIN_PROSODY_DIR="$WORK"

if [ -f "$WORK/prosody.pid" ] && kill -0 "$(cat "$WORK/prosody.pid")" 2>/dev/null; then
	echo "prosody already runs (pid $(cat "$WORK/prosody.pid"))"
	exit 0
fi

mkdir -p "$WORK/data" "$WORK/certs"
if [ ! -f "$WORK/certs/honsenserver.crt" ]; then
	openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=honsenserver" \
		-keyout "$WORK/certs/honsenserver.key" -out "$WORK/certs/honsenserver.crt" 2>/dev/null
fi

nohup prosody --config "$HERE/prosody.cfg.lua" -F >"$WORK/prosody.out" 2>&1 &
echo $! >"$WORK/prosody.pid"

# wait until it listens
i=0
while [ $i -lt 50 ]; do
	if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
		echo "prosody started (pid $(cat "$WORK/prosody.pid"))"
		exit 0
	fi
	sleep 0.2
	i=$((i + 1))
done
echo "prosody did not start, see $WORK/prosody.log and $WORK/prosody.out" >&2
exit 1
