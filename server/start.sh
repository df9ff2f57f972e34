#!/usr/bin/env bash
# Starts ScratchIt's backend here: a PostgreSQL 15 cluster of its own on 127.0.0.1:5433 and
# Parse Server (index.js) on 127.0.0.1:1337, then seeds ConfigData once. Does nothing when it is up.
set -euo pipefail
cd "$(dirname "$0")"
url=http://127.0.0.1:1337/parse
curl -sf $url/health > /dev/null && exit 0
pgbin=/usr/lib/postgresql/15/bin
pgdata=$PWD/pgdata
if [ ! -d "$pgdata" ]; then
    install -d -o postgres "$pgdata"
    su postgres -c "$pgbin/initdb -D '$pgdata' -A trust -U postgres" > /dev/null
fi
su postgres -c "$pgbin/pg_ctl -D '$pgdata' status" > /dev/null ||
    su postgres -c "$pgbin/pg_ctl -D '$pgdata' -l '$pgdata/log' -w -o '-p 5433 -k /tmp -c listen_addresses=127.0.0.1' start" > /dev/null
npm ci --silent --no-audit --no-fund
nohup node index.js > parse.log 2>&1 &
echo $! > parse.pid
for i in $(seq 60); do
    curl -sf $url/health > /dev/null && break
    [ $i = 60 ] && { cat parse.log; exit 1; }
    sleep 1
done
# The message that AfterActivity shows, once
keys=(-H 'X-Parse-Application-Id: scratchit' -H 'X-Parse-Master-Key: scratchit-master')
if curl -sf "${keys[@]}" "$url/classes/ConfigData?limit=1" | grep -q '"results":\[\]'; then
    curl -sf "${keys[@]}" -H 'Content-Type: application/json' -d @config-data.json $url/classes/ConfigData > /dev/null
fi
