#!/usr/bin/env bash
# Runs a command against the stand-in of the app's server (StandInServer.java beside this script):
#   stubs/standin/with-standin.sh CMD ARGS...      e.g.  stubs/standin/with-standin.sh mvn -q test
# Starts the server as its own JVM (HTTPS 127.0.0.1:443 for api.example, HTTP 127.0.0.1:80 for
# media.example; needs root or CAP_NET_BIND_SERVICE), waits for both ports (max 60 s), runs CMD with
# STANDIN_DIR exported (keys: $STANDIN_DIR/truststore.p12, password changeit), passes CMD's exit
# status through and stops the server by its PID on exit, failure or Ctrl-C.
# If a stand-in already holds the ports (http://127.0.0.1/__standin answers "standin"), CMD just
# runs against it (STANDIN_DIR then defaults to that server's key directory).
set -uo pipefail
HERE="$(cd "$(dirname "$0")" && pwd)"
ROOT="$(cd "$HERE/../.." && pwd)"
[ $# -gt 0 ] || { echo "usage: $0 CMD [ARGS...]" >&2; exit 2; }

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
probe() {   # prints the /__standin reply (headers + body) of whatever listens on 127.0.0.1:80
  timeout 5 bash -c 'exec 3<>/dev/tcp/127.0.0.1/80 || exit 1
    printf "GET /__standin HTTP/1.0\r\nHost: media.example\r\nConnection: close\r\n\r\n" >&3; cat <&3' 2>/dev/null
}
run() { "$@" & CMD_PID=$!; trap 'kill "$CMD_PID" 2>/dev/null; exit 143' INT TERM; wait "$CMD_PID"; }

if port_open 443 || port_open 80; then
  reply="$(probe | tr -d '\r')"
  if port_open 443 && [ "$(printf '%s' "$reply" | tail -n1)" = standin ]; then
    running_dir="$(printf '%s\n' "$reply" | sed -n 's/^[Xx]-[Ss]tandin-[Dd]ir: //p')"
    export STANDIN_DIR="${STANDIN_DIR:-${running_dir:-$ROOT/.standin}}"
    echo "with-standin: using the stand-in already running (STANDIN_DIR=$STANDIN_DIR)" >&2
    run "$@"; exit $?
  fi
  echo "with-standin: 127.0.0.1:443 or :80 is taken by something else:" >&2
  ss -ltnp '( sport = :443 or sport = :80 )' >&2 2>/dev/null
  exit 1
fi

export STANDIN_DIR="${STANDIN_DIR:-$ROOT/.standin}"   # keys + trust store, kept between runs
mkdir -p "$STANDIN_DIR"
java "$HERE/StandInServer.java" "$STANDIN_DIR" "$HERE/seed.json" >"$STANDIN_DIR/server.log" 2>&1 &
PID=$!   # single-file source launch compiles and runs in this very JVM: $! is the server
stop() { kill "$PID" 2>/dev/null; wait "$PID" 2>/dev/null; }
trap stop EXIT
trap 'exit 143' INT TERM   # so that the EXIT trap runs on a signal too

ready=
for _ in $(seq 1 300); do
  kill -0 "$PID" 2>/dev/null || { echo "with-standin: server exited:" >&2; cat "$STANDIN_DIR/server.log" >&2; exit 1; }
  if port_open 443 && port_open 80; then ready=1; break; fi
  sleep 0.2
done
[ -n "$ready" ] || { echo "with-standin: server not ready after 60 s" >&2; cat "$STANDIN_DIR/server.log" >&2; exit 1; }

run "$@"   # in the background + wait, so INT/TERM act at once; its status is the script's
