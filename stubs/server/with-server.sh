#!/usr/bin/env bash
# Runs a command with the stand-in server up: builds the server, starts it on 127.0.0.1:80 and :443
# (a self-signed certificate for every host in stubs/hosts), runs the command, then stops the server.
# Usage: bash stubs/server/with-server.sh mvn -B test
set -u
cd "$(dirname "$0")/../.."
out=target/stub-server
pass=fm086stub
mkdir -p "$out"
mvn -B -q dependency:copy -Dartifact=com.alibaba:fastjson:1.2.83 -DoutputDirectory="$out" || exit 1
jar=$out/fastjson-1.2.83.jar
if [ ! -f "$out/truststore.p12" ]; then
    san=$(awk '!/^#/ && NF > 1 {printf "%sdns:%s", (n++ ? "," : ""), $2}' stubs/hosts)
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=fm086-stub \
        -ext "SAN=$san" -keystore "$out/keystore.p12" -storetype PKCS12 -storepass $pass -keypass $pass || exit 1
    keytool -exportcert -alias stub -keystore "$out/keystore.p12" -storepass $pass -file "$out/stub.cer" || exit 1
    keytool -importcert -noprompt -alias stub -file "$out/stub.cer" -keystore "$out/truststore.p12" \
        -storetype PKCS12 -storepass $pass || exit 1
fi
javac -nowarn -encoding UTF-8 -d "$out/classes" -cp "$jar" stubs/server/*.java || exit 1
java -cp "$out/classes:$jar" StubServer stubs/server/seed.json "$out/keystore.p12" $pass > "$out/server.log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 1 100); do
    grep -q "stub server ready" "$out/server.log" && break
    kill -0 $server 2>/dev/null || { cat "$out/server.log"; exit 1; }
    sleep 0.1
done
"$@"
