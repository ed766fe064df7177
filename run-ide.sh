#!/bin/bash
# Start the Eclipse IDE workbench with the profile setup plug-in and the stand-ins of stubs/, from the
# product that Tycho materialized (built first when missing; no native launcher -> plain java -jar).
# Usage: ./run-ide.sh [workspace-dir] [extra eclipse args...]
# Needs an X display: DISPLAY=:N ./run-ide.sh   or   xvfb-run -a -s "-screen 0 1600x1000x24" ./run-ide.sh
# JAVA=/path/to/bin/java overrides the JVM (default: java on PATH, Java 17); JAVA_OPTS adds JVM options,
# e.g. JAVA_OPTS=-Dcom.ti.dvt.stubs.session=/path/to/session.txt for another stand-in debug session.
set -e
cd "$(dirname "$0")"
ARCH=$(uname -m)                       # x86_64 | aarch64 == Tycho/osgi arch names
P=com.ti.dvt.profile.setup.ui.product/target/products/com.ti.dvt.profile.setup.ide/linux/gtk/$ARCH
if [ ! -d "$P/plugins" ]; then mvn -B -q verify -DskipTests; fi
WS=${1:-$PWD/ide-workspace}; shift || true
export GDK_BACKEND=x11                 # never try Wayland
exec "${JAVA:-java}" -Dosgi.requiredJavaVersion=17 $JAVA_OPTS -jar "$P"/plugins/org.eclipse.equinox.launcher_*.jar \
     -data "$WS" -consoleLog "$@"
