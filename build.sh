#!/usr/bin/env bash
# Build and test: the plug-in, the host stand-in, headless and UI tests (under Xvfb), and the IDE product.
# Usage: ./build.sh [extra maven args]     env: REPO=<local maven repo> (default ~/.m2/repository)
set -euo pipefail
cd "$(dirname "$0")"

# 1. OS packages: Xvfb for the UI tests, GTK 3 for SWT, WebKitGTK 4.1 for the SWT Browser
need=()
for p in xvfb xauth libgtk-3-0 libwebkit2gtk-4.1-0; do
  dpkg -s "$p" >/dev/null 2>&1 || need+=("$p")
done
if ((${#need[@]})); then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends "${need[@]}"
fi

# 2. The npm packages of the core stand-in
(cd stubs/resources/ai && npm install --no-audit --no-fund --silent)

# 3. A JDK 21+ (Eclipse 4.39 bundles require JavaSE-21)
if [ -z "${JAVA_HOME_21PLUS:-}" ]; then
  JAVA_HOME_21PLUS=$(ls -d /usr/lib/jvm/temurin-2[5-9]-jdk-* /usr/lib/jvm/*-2[1-9]-* 2>/dev/null | head -1)
fi
export JAVA_HOME="$JAVA_HOME_21PLUS"

# 4. Maven 3.9 (Tycho 4 needs >= 3.9), fetched from Maven Central with the system Maven
REPO=${REPO:-$HOME/.m2/repository}
MVN_VERSION=3.9.11
MVN="$PWD/.tools/apache-maven-$MVN_VERSION/bin/mvn"
if [ ! -x "$MVN" ]; then
  mkdir -p .tools
  # run from .tools (no pom.xml there): in the project dir Maven 3.8 would load the Tycho extension and fail
  (cd .tools \
   && mvn -B -q -Dmaven.repo.local="$REPO" org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy \
        -Dartifact=org.apache.maven:apache-maven:$MVN_VERSION:zip:bin -DoutputDirectory=. \
   && unzip -q -o apache-maven-$MVN_VERSION-bin.zip && rm apache-maven-$MVN_VERSION-bin.zip)
fi

# 5. Build; xvfb-run gives the UI tests (and the SWT Browser) a display
exec xvfb-run -a -s "-screen 0 1280x1024x24" \
  "$MVN" -B -Dmaven.repo.local="$REPO" "$@" clean verify
