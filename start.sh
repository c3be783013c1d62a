#!/bin/sh
# Starts the app in its host (Robolectric): the backend stand-in, then the manifest's LAUNCHER
# activity, driven from standard input (a terminal, or commands from a pipe or file).
# Usage: ./start.sh            (type "help" for the commands)
#        printf 'dump\nquit\n' | ./start.sh
set -e
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt >&2
exec java -Xmx3g --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Drobolectric.bindRealServices=true -Dfile.encoding=UTF-8 \
    -cp "target/test-classes:target/classes:$(cat target/cp.txt)" host.HostConsole
