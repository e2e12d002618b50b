#!/bin/bash
# Sets up a local INN2 news server for Mimo runs and tests (Debian 12, run as root; safe to re-run):
# innd on 127.0.0.1:119, a TLS nnrpd on 127.0.0.1:563 (self-signed, SAN localhost), a plain nnrpd on 127.0.0.1:1119,
# account mimo / mimo-test, groups alt.binaries.mimo.test and alt.mimo.test,
# and a Java trust store with the server certificate.
set -euo pipefail

ETC=/etc/news
BIN=/usr/lib/news/bin
TESTDIR=/var/lib/mimo-test
TRUSTSTORE=$TESTDIR/truststore.jks
STOREPASS=changeit
GROUPS_="alt.binaries.mimo.test alt.mimo.test"

export DEBIAN_FRONTEND=noninteractive
installed() { [ "$(dpkg-query -W -f='${Status}' "$1" 2>/dev/null)" = "install ok installed" ]; }
pkgs=""
for p in inn2 openssl par2; do
	installed $p || pkgs="$pkgs $p"
done
command -v keytool >/dev/null || [ -x "${JAVA_HOME:-/nonexistent}/bin/keytool" ] || pkgs="$pkgs default-jre-headless"
if [ -n "$pkgs" ]; then
	apt-get update -q
	# inn2's postinst fails until inn.conf has a domain, so the install may end unconfigured
	apt-get install -y -q --no-install-recommends $pkgs || true
fi

# inn.conf: set "key: value", replacing a commented or existing line
set_conf() {
	if grep -qE "^#?$1:" $ETC/inn.conf; then
		sed -i -E "s|^#?$1:.*|$1: $2|" $ETC/inn.conf
	else
		echo "$1: $2" >> $ETC/inn.conf
	fi
}
set_conf domain localdomain
set_conf bindaddress 127.0.0.1
set_conf tlscertfile $ETC/cert.pem
set_conf tlskeyfile $ETC/key.pem
# no refusal of readers when the machine is busy (the tests run many JVMs at once)
set_conf nnrpdloadlimit 0
dpkg --configure -a
for p in inn2 openssl par2; do installed $p || { echo "$p is not installed" >&2; exit 1; }; done

# Self-signed certificate for localhost
if [ ! -s $ETC/cert.pem ] || [ ! -s $ETC/key.pem ]; then
	openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost \
		-addext subjectAltName=DNS:localhost -keyout $ETC/key.pem -out $ETC/cert.pem 2>/dev/null
fi
chown news:news $ETC/cert.pem $ETC/key.pem
chmod 640 $ETC/cert.pem
chmod 600 $ETC/key.pem

mkdir -p $TESTDIR
rm -f $TRUSTSTORE
KEYTOOL=$(command -v keytool || echo "$JAVA_HOME/bin/keytool")
"$KEYTOOL" -importcert -noprompt -alias mimo-nntp -file $ETC/cert.pem \
	-keystore $TRUSTSTORE -storetype JKS -storepass $STOREPASS >/dev/null
chmod 644 $TRUSTSTORE

# Readers: only the test account, which may read and post everywhere
echo "mimo:$(openssl passwd -6 mimo-test)" > $ETC/passwd.mimo
chown root:news $ETC/passwd.mimo
chmod 640 $ETC/passwd.mimo
cat > $ETC/readers.conf <<EOF
auth "mimo" {
    auth: "ckpasswd -f $ETC/passwd.mimo"
}
access "mimo" {
    users: "mimo"
    newsgroups: "*"
    access: RPA
}
EOF

port_open() { (exec 3<>/dev/tcp/127.0.0.1/$1) 2>/dev/null; }
wait_port() {
	for _ in $(seq 60); do port_open $1 && return 0; sleep 1; done
	echo "port $1 did not open" >&2; return 1
}

# (Re)start innd so it picks up inn.conf; a running one may come from the package's own start
install -d -o news -g news -m 775 /run/news
if [ -s /run/news/innd.pid ] && kill -0 "$(cat /run/news/innd.pid)" 2>/dev/null; then
	su news -s /bin/sh -c "$BIN/rc.news stop" >/dev/null 2>&1 || true
	for _ in $(seq 30); do port_open 119 || break; sleep 1; done
fi
su news -s /bin/sh -c "$BIN/rc.news" >> /var/log/news/rc.news 2>&1
wait_port 119
for _ in $(seq 30); do $BIN/ctlinnd -s mode 2>/dev/null && break; sleep 1; done

# Groups made with ctlinnd newgroup land in active.times, so NEWGROUPS lists them; "y" = unmoderated
for g in $GROUPS_; do
	grep -q "^$g " /var/lib/news/active || $BIN/ctlinnd -s newgroup "$g" y mimo
done

# Reader daemons, TLS on 563 and plain on 1119 (innd's 119 takes AUTHINFO only after MODE READER);
# they read inn.conf only at start, so restart them
for port in 563 1119; do
	if [ -s /run/news/nnrpd-$port.pid ]; then
		kill "$(cat /run/news/nnrpd-$port.pid)" 2>/dev/null || true
		for _ in $(seq 30); do port_open $port || break; sleep 1; done
	fi
done
su news -s /bin/sh -c "$BIN/nnrpd -D -S -p 563 -4 127.0.0.1"
su news -s /bin/sh -c "$BIN/nnrpd -D -p 1119 -4 127.0.0.1"
wait_port 563
wait_port 1119

echo "INN2 ready: innd 127.0.0.1:119, TLS nnrpd 127.0.0.1:563, plain nnrpd 127.0.0.1:1119, account mimo / mimo-test"
echo "Trust store: $TRUSTSTORE (password $STOREPASS) -> -Djavax.net.ssl.trustStore=$TRUSTSTORE -Djavax.net.ssl.trustStorePassword=$STOREPASS"
