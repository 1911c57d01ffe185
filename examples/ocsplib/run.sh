#!/usr/bin/env bash
# Runs the ocsplib example. The host's part first: openssl makes a CA and two server certificates
# (one revoked), and serves an OCSP responder and two TLS servers on this machine; then the example
# runs under Robolectric with the CA in the device CA store stand-in (stubs/).
set -euo pipefail
root=$(cd "$(dirname "$0")/../.." && pwd)
dir=$(mktemp -d)
trap 'kill $(jobs -p) 2>/dev/null; rm -rf "$dir"' EXIT
cd "$dir"
ocsp_port=$((20000 + RANDOM % 20000)); good_port=$((ocsp_port + 1)); revoked_port=$((ocsp_port + 2))

openssl req -x509 -newkey rsa:2048 -nodes -keyout ca.key -out ca.pem -days 2 -subj "/CN=Example CA" \
    -addext basicConstraints=critical,CA:true -addext keyUsage=keyCertSign,cRLSign 2>/dev/null
printf 'subjectAltName=IP:127.0.0.1\nauthorityInfoAccess=OCSP;URI:http://127.0.0.1:%s/\n' $ocsp_port > leaf.ext
for leaf in good:1001 revoked:1002; do
    openssl req -newkey rsa:2048 -nodes -keyout ${leaf%:*}.key -out ${leaf%:*}.csr -subj "/CN=127.0.0.1" 2>/dev/null
    openssl x509 -req -in ${leaf%:*}.csr -CA ca.pem -CAkey ca.key -set_serial 0x${leaf#*:} -days 1 \
        -extfile leaf.ext -out ${leaf%:*}.pem 2>/dev/null
done
expiry=$(date -u -d '+1 day' +%y%m%d%H%M%SZ)
printf 'V\t%s\t\t1001\tunknown\t/CN=127.0.0.1\nR\t%s\t%s\t1002\tunknown\t/CN=127.0.0.1\n' \
    "$expiry" "$expiry" "$(date -u +%y%m%d%H%M%SZ)" > index.txt
openssl req -x509 -newkey rsa:2048 -nodes -keyout stranger.key -out stranger.pem -days 1 -subj "/CN=Stranger" 2>/dev/null
mkdir cas && cp ca.pem cas/

openssl ocsp -index index.txt -port $ocsp_port -rsigner ca.pem -rkey ca.key -CA ca.pem -nmin 60 -ignore_err > /dev/null 2>&1 &
openssl s_server -accept 127.0.0.1:$good_port -cert good.pem -key good.key -cert_chain ca.pem -www -quiet &
openssl s_server -accept 127.0.0.1:$revoked_port -cert revoked.pem -key revoked.key -cert_chain ca.pem -www -quiet &
for _ in $(seq 50); do
    openssl ocsp -issuer ca.pem -cert good.pem -url http://127.0.0.1:$ocsp_port/ -noverify > /dev/null 2>&1 && break
    sleep 0.2
done
for port in $good_port $revoked_port; do
    for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null && break; sleep 0.2; done
done

cd "$root"
OCSP_EXAMPLE_DIR=$dir OCSP_EXAMPLE_GOOD=https://127.0.0.1:$good_port/ OCSP_EXAMPLE_REVOKED=https://127.0.0.1:$revoked_port/ \
    mvn -B -q -pl examples/ocsplib -am package exec:exec -DskipTests
