#!/usr/bin/env bash
# Builds the plug-in and starts Debian's Eclipse 4.26 workbench with it.
# Usage: ./run.sh [workspace]   (default workspace: target/workspace)
set -euo pipefail
cd "$(dirname "$0")"
HERE=$(pwd)
WORKSPACE=$(readlink -f "${1:-target/workspace}")
OUT=$HERE/target/eclipse
SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo

if ! ls /usr/lib/eclipse/plugins/org.eclipse.ui.ide.application_*.jar >/dev/null 2>&1; then
  $SUDO apt-get update
  $SUDO env DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends \
    libeclipse-ui-ide-application-java libeclipse-ui-editors-java libeclipse-ui-forms-java \
    libeclipse-ui-views-java libeclipse-ui-navigator-resources-java libequinox-launcher-java \
    libequinox-event-java libeclipse-osgi-services-java libbatik-java libcommons-jxpath-java \
    libeclipse-emf-ecore-change-java
fi

mvn -q -B package -DskipTests
JAR=$(readlink -f target/com.rallemex.extjs-*.jar)

# Bundles Debian lacks, from Maven Central.
ARCH=$(uname -m); [ "$ARCH" = aarch64 ] || ARCH=x86_64
mkdir -p "$OUT/bundles"
for a in org.apache.felix:org.apache.felix.scr:2.2.14 org.osgi:org.osgi.service.prefs:1.1.2 \
  org.osgi:org.osgi.service.cm:1.6.1 org.osgi:org.osgi.service.event:1.4.1 \
  org.osgi:org.osgi.service.component:1.5.1 org.osgi:org.osgi.util.promise:1.3.0 \
  org.osgi:org.osgi.util.function:1.2.0 javax.servlet:javax.servlet-api:3.1.0 \
  org.bouncycastle:bcpg-jdk18on:1.72 org.bouncycastle:bcprov-jdk18on:1.72 \
  org.bouncycastle:bcutil-jdk18on:1.72 org.eclipse.platform:org.eclipse.swt:3.122.0 \
  org.eclipse.platform:org.eclipse.swt.gtk.linux.$ARCH:3.122.0; do
  f=$(echo "$a" | awk -F: '{print $2"-"$3".jar"}')
  [ -f "$OUT/bundles/$f" ] || mvn -q -B dependency:copy -Dartifact="$a" -DoutputDirectory="$OUT/bundles"
done

# configuration/config.ini: every OSGi bundle Debian installed (its old SWT and the launcher
# aside), the bundles above and the plug-in, each started as the workbench needs.
bsn() { unzip -p "$1" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' | sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p'; }
entries=$( { for j in /usr/lib/eclipse/plugins/*.jar /usr/share/java/*.jar; do readlink -f "$j"; done | sort -u
  ls "$OUT"/bundles/*.jar; echo "$JAR"; } | while read -r b; do
  n=$(bsn "$b")
  case "$n:$b" in
    :*|org.eclipse.equinox.launcher*|org.eclipse.swt*:/usr/*) ;;
    org.eclipse.equinox.common:*) echo "reference:file:$b@2:start" ;;
    org.apache.felix.scr:*|org.eclipse.core.runtime:*|org.eclipse.equinox.event:*) echo "reference:file:$b@start" ;;
    *) echo "reference:file:$b" ;;
  esac
done | paste -sd, -)
mkdir -p "$OUT/configuration"
cat > "$OUT/configuration/config.ini" <<INI
osgi.bundles=$entries
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
INI

exec java -Dosgi.framework=file:"$(readlink -f /usr/lib/eclipse/plugins/org.eclipse.osgi_*.jar)" \
  -jar "$(ls /usr/lib/eclipse/plugins/org.eclipse.equinox.launcher_*.jar | head -1)" \
  -configuration "$OUT/configuration" -data "$WORKSPACE" -clean -consoleLog -nosplash
