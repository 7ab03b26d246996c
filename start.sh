#!/usr/bin/env bash
# The start command: builds the app and runs it under Robolectric, driven by the commands on
# standard input (see README), with the stand-in servers it talks to on this machine's loopback.
set -euo pipefail
cd "$(dirname "$0")"
run=/tmp/coffeescale-run
mkdir -p $run
export PARSE_STATE_DIR=$run/parse RABBITMQ_STATE_DIR=$run/rabbitmq

# the Parse backend (server/parse), RabbitMQ (server/rabbitmq) and the account server stand-in; accounts are kept in
# $run across starts, as the Parse data and the queue
bash server/parse/run.sh start </dev/null
bash server/rabbitmq/run.sh start </dev/null
ACCOUNT_SERVER_PORT=8390 ACCOUNT_SERVER_DATA=$run/accounts.json \
  node stubs/account-server/server.js </dev/null > $run/account-server.log 2>&1 &
account_server=$!
trap 'kill $account_server 2>/dev/null || true; bash server/parse/run.sh stop || true; bash server/rabbitmq/run.sh stop || true' EXIT

# native graphics reads a FileDescriptor field (as in the tests' argLine)
MAVEN_OPTS="${MAVEN_OPTS:-} --add-opens java.base/java.io=ALL-UNNAMED" \
  mvn -B -q test-compile exec:java -Dcoffeescale.server.url=http://localhost:8390/
