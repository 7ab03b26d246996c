#!/usr/bin/env bash
# Starts or stops the app's Parse backend on this machine's loopback:
# PostgreSQL (Debian's postgresql + postgresql-15-postgis-3) and parse-server (npm, see index.js).
#   server/parse/run.sh start   install what is missing, create the database, start both, wait for health
#   server/parse/run.sh stop    stop both
# Data, files and logs live in $PARSE_STATE_DIR (default /tmp/coffeescale-parse). Run as root.
set -euo pipefail

DIR="$(cd "$(dirname "$0")" && pwd)"
STATE="${PARSE_STATE_DIR:-/tmp/coffeescale-parse}"
PG_PORT="${PARSE_PG_PORT:-5433}"
export PARSE_PORT="${PARSE_PORT:-1337}"
export PARSE_DATABASE_URI="postgres://postgres@127.0.0.1:$PG_PORT/parse"
PG_BIN=/usr/lib/postgresql/15/bin
PGDATA="$STATE/pgdata"

as_postgres() { su postgres -s /bin/bash -c "$*"; }
healthy() { curl -sf "http://127.0.0.1:$PARSE_PORT/parse/health" >/dev/null; }

start() {
  if ! dpkg -s postgresql postgresql-15-postgis-3 >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql postgresql-15-postgis-3 >/dev/null
    # the package may start Debian's own cluster: this script runs its own below
    pg_ctlcluster 15 main stop >/dev/null 2>&1 || true
  fi
  if [ ! -d "$DIR/node_modules/parse-server" ]; then
    (cd "$DIR" && npm ci --no-audit --no-fund --loglevel=error)
  fi

  mkdir -p "$STATE"
  chown postgres: "$STATE"
  if [ ! -f "$PGDATA/PG_VERSION" ]; then
    as_postgres "$PG_BIN/initdb -D '$PGDATA' -U postgres -A trust" >/dev/null
  fi
  if ! as_postgres "$PG_BIN/pg_ctl -D '$PGDATA' status" >/dev/null; then
    as_postgres "$PG_BIN/pg_ctl -D '$PGDATA' -w -l '$STATE/postgres.log' \
      -o \"-p $PG_PORT -k '$STATE' -c listen_addresses=127.0.0.1\" start" >/dev/null
  fi
  local psql="psql -h 127.0.0.1 -p $PG_PORT -U postgres -v ON_ERROR_STOP=1 -qtA"
  if [ -z "$($psql -c "select 1 from pg_database where datname = 'parse'")" ]; then
    $psql -c "create database parse"
  fi
  $psql -d parse -c "set client_min_messages = warning; create extension if not exists postgis"

  if ! healthy; then
    (cd "$STATE"; nohup node "$DIR/index.js" >"$STATE/parse.log" 2>&1 & echo $! >"$STATE/parse.pid")
  fi
  for _ in $(seq 60); do
    if healthy; then
      echo "parse-server up on http://127.0.0.1:$PARSE_PORT/parse (PostgreSQL on 127.0.0.1:$PG_PORT)"
      return 0
    fi
    sleep 1
  done
  echo "parse-server did not come up; see $STATE/parse.log" >&2
  tail -20 "$STATE/parse.log" >&2
  return 1
}

stop() {
  if [ -f "$STATE/parse.pid" ]; then
    local pid
    pid="$(cat "$STATE/parse.pid")"
    if grep -qs "index.js" "/proc/$pid/cmdline"; then kill "$pid"; fi
    rm -f "$STATE/parse.pid"
  fi
  if [ -f "$PGDATA/PG_VERSION" ]; then
    as_postgres "$PG_BIN/pg_ctl -D '$PGDATA' -m fast stop" >/dev/null 2>&1 || true
  fi
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
