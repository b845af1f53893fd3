#!/usr/bin/env bash
# Starts the app under Robolectric, its Android host here; standard input drives it (see README).
# Options go to com.galsaza.host.StartApp (--ssid, --ip, --gateway, --bluetooth, --png, --ssdp, --softap,
# --set NAME=VALUE, --internet, --ble-speaker IP,NAME).
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Dmaven.repo.local="${M2_REPO:-$HOME/.m2/repository}" \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" com.galsaza.host.StartApp "$@"
