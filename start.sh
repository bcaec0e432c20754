#!/usr/bin/env bash
# Starts the ad server stand-in (stubs/adserver), then the game in MicroEmulator's window with
# its HTTP sent through the stand-in; the stand-in ends when the window closes.
# Usage: ./start.sh [full|none]   (the stand-in's port: AD_PORT, 8808 when unset)
set -euo pipefail
cd "$(dirname "$0")"
port=${AD_PORT:-8808}
java stubs/adserver/AdServer.java "$port" "$@" &
stub=$!
trap 'kill $stub' EXIT
mvn -q compile exec:exec -Dad.port="$port"
