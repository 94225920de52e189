#!/usr/bin/env bash
# Starts the IDE materialized by ./build.sh on a project folder (default: example/).
# Usage: ./start.sh [project folder]     env: DVT_AI_WORKSPACE=<workspace dir> (default ~/dvt-ai-workspace)
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
project=$(cd "${1:-$here/example}" && pwd)
workspace=${DVT_AI_WORKSPACE:-$HOME/dvt-ai-workspace}

arch=$(uname -m)
ide="$here/product/target/products/ro.evvono.dvt.ai.product/linux/gtk/$arch"
if [ ! -d "$ide" ]; then
  echo "No IDE in $ide: run ./build.sh first" >&2
  exit 1
fi
java_home=${JAVA_HOME_21PLUS:-$(ls -d /usr/lib/jvm/temurin-2[5-9]-jdk-* /usr/lib/jvm/*-2[1-9]-* 2>/dev/null | head -1)}
# The core stand-in needs its npm packages
[ -d "$here/stubs/resources/ai/node_modules" ] || (cd "$here/stubs/resources/ai" && npm install --no-audit --no-fund --silent)

cmd=("$java_home/bin/java" "-Ddvt.project=$project" "-Ddvt.stubs.dir=$here/stubs"
     -jar "$(ls "$ide"/plugins/org.eclipse.equinox.launcher_*.jar | head -1)"
     -data "$workspace" -consoleLog)
if [ -n "${DISPLAY:-}" ]; then
  exec "${cmd[@]}"
else
  exec xvfb-run -a -s "-screen 0 1280x1024x24" "${cmd[@]}"
fi
