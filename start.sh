#!/usr/bin/env bash
# Starts a MIDlet of the suite in MicroEmulator's window at 240x320:
#   ./start.sh           the contacts app, after starting the server stand-in (stubs/) on port 8080
#   ./start.sh regex     the test_regex MIDlet
# Build first: mvn -q package -DskipTests. The phone book is target/phone/contacts.vcf, the SMS
# sent are appended to target/phone/sms.log, and the server keeps its state in
# target/phone/server.state. Set HEADLESS=1 to run without a window.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target/phone
cp="target/lib/*:target/contacts-1.0-stubs.jar"
main=org.microemu.app.Main
[ -n "${HEADLESS:-}" ] && main=org.microemu.app.Headless
midlet=com.solriLin.ContactListMidlet
if [ "${1:-}" = regex ]; then
	midlet=test.test_regex
else
	java -cp "$cp" stubs.SyncServer --port 8080 --state target/phone/server.state \
		--account 13800000000:secret --phone 13800000000 &
	server=$!
	trap 'kill $server' EXIT
	sleep 1
fi
# file.encoding ISO-8859-1 is a phone's default encoding, from which the app decodes the server's UTF-8
java -Dfile.encoding=ISO-8859-1 -Duser.home=target/phone -Dpim.contacts=target/phone/contacts.vcf \
	-Dsms.log=target/phone/sms.log -cp "$cp" $main --device device/device.xml --logCallLocation false \
	--appclasspath target/contacts-1.0.jar --propertiesjad target/contacts.jad "$midlet"
