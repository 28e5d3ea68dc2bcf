-- Prosody (Debian's) for the app's XMPP chat, loopback only. stubs/run.sh writes RUNDIR.
run_as_root = true
data_path = "RUNDIR/prosody/data"
pidfile = "RUNDIR/prosody/prosody.pid"
log = { info = "RUNDIR/prosody/prosody.log" }
certificates = "certs"

modules_enabled = {
  "roster"; "disco"; "ping"; "saslauth";
  "legacyauth";   -- plain non-SASL login (XEP-0078), as the app's Smack logs in
  "register";     -- in-band registration (XEP-0077)
  "offline";      -- messages for users who are away
  "posix";
}
modules_disabled = { "s2s" }

allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"

c2s_ports = { 5222 }
c2s_interfaces = { "127.0.0.1" }
c2s_direct_tls_ports = {}
s2s_ports = {}

-- the chat host that the app connects to, and its users' domain
VirtualHost "127.0.0.1"
