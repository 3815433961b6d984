#!/bin/sh
# The LogSocket example: each argument is one line that LogSocket sends to a log server on loopback.
cd "$(dirname "$0")/.." && exec mvn -q -Pexamples test -Dtest=LogExample -Dlines="$(printf '%s\n' "$@")"
