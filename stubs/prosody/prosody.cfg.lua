-- Stand-in for the app's XMPP server (domain "honsenserver"): Debian's prosody on 127.0.0.1:5222.
-- Started by start.sh, which makes the work dir and the self-signed certificate first.
-- The work dir is /tmp/yuexin-prosody unless YUEXIN_PROSODY_DIR names another one.
local work = os.getenv("YUEXIN_PROSODY_DIR") or "/tmp/yuexin-prosody"

run_as_root = true
pidfile = work .. "/prosody.pid"
data_path = work .. "/data"
log = { info = work .. "/prosody.log" }
certificates = work .. "/certs"

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }

modules_enabled = { "disco"; "roster"; "saslauth"; "tls"; "register"; "ping"; "offline"; }
modules_disabled = { "s2s" }
authentication = "internal_hashed"
-- in-band registration (XEP-0077): new accounts and password changes
allow_registration = true

VirtualHost "honsenserver"

Component "conference.honsenserver" "muc"
