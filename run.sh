#!/bin/sh
# Starts the program under Robolectric (MainActivity, stand-in core, native graphics) and saves a
# screenshot of its first screen. Usage: ./run.sh [GAMES_FOLDER] [SCREENSHOT.png]
set -e
cd "$(dirname "$0")"
FENLEFEN_LIBRARY="${1:+$(realpath "$1")}"
FENLEFEN_SCREENSHOT="$(realpath -m "${2:-target/screenshots/start.png}")"
export FENLEFEN_LIBRARY FENLEFEN_SCREENSHOT
mvn -B -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
echo "Screenshot: $FENLEFEN_SCREENSHOT"
