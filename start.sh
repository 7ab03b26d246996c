#!/usr/bin/env bash
# The start command: builds the app and runs it under Robolectric, driven by the commands on
# standard input (see README), with the stand-in servers it talks to on this machine's loopback.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target/run

# the Parse backend (server/parse) and the account server stand-in; accounts are kept in
# target/run across starts
bash server/parse/run.sh start
ACCOUNT_SERVER_PORT=8390 ACCOUNT_SERVER_DATA=target/run/accounts.json \
  node stubs/account-server/server.js > target/run/account-server.log 2>&1 &
account_server=$!
trap 'kill $account_server 2>/dev/null || true; bash server/parse/run.sh stop || true' EXIT

mvn -B -q test-compile exec:java -Dcoffeescale.server.url=http://localhost:8390/
