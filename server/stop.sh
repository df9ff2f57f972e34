#!/usr/bin/env bash
# Stops what start.sh started.
cd "$(dirname "$0")"
[ -f parse.pid ] && kill "$(cat parse.pid)" && rm parse.pid
su postgres -c "/usr/lib/postgresql/15/bin/pg_ctl -D '$PWD/pgdata' -w stop" > /dev/null
