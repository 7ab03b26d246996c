#!/usr/bin/env bash
# Starts or stops RabbitMQ (Debian's rabbitmq-server) on this machine's loopback, for the data
# export's queue (the app's rabbitmq_* string resources: 127.0.0.1:5672, guest/guest, vhost /).
#   server/rabbitmq/run.sh start   install it if missing, start a node, wait until it is up
#   server/rabbitmq/run.sh stop    stop that node
# Its data and logs live in $RABBITMQ_STATE_DIR (default /tmp/coffeescale-rabbitmq). Run as root.
set -euo pipefail

STATE="${RABBITMQ_STATE_DIR:-/tmp/coffeescale-rabbitmq}"
export RABBITMQ_NODENAME=coffeescale@localhost
export RABBITMQ_NODE_IP_ADDRESS=127.0.0.1
export RABBITMQ_NODE_PORT="${RABBITMQ_PORT:-5672}"
export RABBITMQ_DIST_PORT=$((RABBITMQ_NODE_PORT + 20000))
export RABBITMQ_SERVER_ADDITIONAL_ERL_ARGS="-kernel inet_dist_use_interface {127,0,0,1}"
export ERL_EPMD_ADDRESS=127.0.0.1
export RABBITMQ_MNESIA_BASE="$STATE/mnesia"
export RABBITMQ_LOG_BASE="$STATE/log"
export RABBITMQ_ENABLED_PLUGINS_FILE="$STATE/enabled_plugins"

start() {
  if ! dpkg -s rabbitmq-server >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq rabbitmq-server >/dev/null
  fi
  mkdir -p "$STATE/log"
  [ -f "$RABBITMQ_ENABLED_PLUGINS_FILE" ] || echo '[].' >"$RABBITMQ_ENABLED_PLUGINS_FILE"
  chown -R rabbitmq: "$STATE"
  if rabbitmqctl -q status >/dev/null 2>&1; then
    echo "rabbitmq already running"
    return 0
  fi
  nohup rabbitmq-server >"$STATE/log/server.log" 2>&1 &
  for _ in $(seq 60); do
    if rabbitmqctl -q await_startup --timeout 5 >/dev/null 2>&1; then
      echo "rabbitmq up on 127.0.0.1:$RABBITMQ_NODE_PORT"
      return 0
    fi
    sleep 1
  done
  echo "rabbitmq did not come up; see $STATE/log" >&2
  tail -20 "$STATE/log/server.log" >&2
  return 1
}

stop() {
  rabbitmqctl -q stop >/dev/null 2>&1 || true
  epmd -kill >/dev/null 2>&1 || true
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
