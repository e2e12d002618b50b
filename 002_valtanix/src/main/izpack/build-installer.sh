#!/bin/bash
# Builds the Mimo installer from install.xml with IzPack 4.3.5's compiler and checks the result.
# Usage: build-installer.sh [work-dir]   (default: 002_valtanix/target/izpack)
# The application files come from $MIMO_DIST (a directory holding Mimo.exe and MimoManual.pdf);
# without it, placeholder files are used so that the installer itself can be built and tried.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
module="$(cd "$here/../../.." && pwd)"
root="$(cd "$module/.." && pwd)"
work="${1:-$module/target/izpack}"
m2="${M2_REPO:-$HOME/.m2/repository}"
izpack="$m2/org/codehaus/izpack/izpack-standalone-compiler/4.3.5/izpack-standalone-compiler-4.3.5.jar"
commonsio="$m2/commons-io/commons-io/2.4/commons-io-2.4.jar"
[ -f "$izpack" ] || mvn -B -q dependency:get -Dartifact=org.codehaus.izpack:izpack-standalone-compiler:4.3.5
[ -f "$commonsio" ] || mvn -B -q dependency:get -Dartifact=commons-io:commons-io:2.4

rm -rf "$work"
mkdir -p "$work/classes" "$work/dist"
# the plug-ins and the 001_com classes they use (javac pulls those in through -sourcepath)
javac --release 8 -nowarn -d "$work/classes" -cp "$izpack:$commonsio" \
	-sourcepath "$root/001_com/src/main/java" \
	$(find "$module/src/main/java/com/valtanix/izpack" -name '*.java')
cp "$module/src/main/resources/installation.properties" "$module/src/main/resources/mimo_logomark_32x32.png" "$work/classes/"
(cd "$work/classes" && jar cf ../mimo-izpack.jar .)
cp "$commonsio" "$work/commons-io.jar"
cp "$here/CustomLangpack.xml_eng" "$work/"
if [ -n "${MIMO_DIST:-}" ]; then
	cp -r "$MIMO_DIST"/. "$work/dist/"
else
	echo "placeholder: the Windows launcher is not part of this build" > "$work/dist/Mimo.exe"
	echo "placeholder manual" > "$work/dist/MimoManual.pdf"
fi

# the compiler wants an IzPack home (bin/, lib/): the standalone jar carries one
mkdir -p "$work/izpack-home"
(cd "$work/izpack-home" && jar xf "$izpack" bin lib)
# $work is on the classpath so that jar="mimo-izpack.jar" is found.
# Java 14+ lacks java.util.jar.Pack200, which the 4.3.5 compiler always touches: patch in the stand-in
javac --patch-module java.base="$root/stubs/pack200" -d "$work/pack200" "$root/stubs/pack200/java/util/jar/Pack200.java"
java --patch-module java.base="$work/pack200" -cp "$izpack:$work" com.izforge.izpack.compiler.Compiler "$here/install.xml" \
	-h "$work/izpack-home" -b "$work" -k standard -o "$work/MimoInstaller.jar"

# the check: the plug-ins, their resources and the langpack made it into the installer
listing="$(jar tf "$work/MimoInstaller.jar")"
for entry in com/valtanix/izpack/panels/CustomHelloPanel.class \
	com/valtanix/izpack/panels/RegistryAssociationPanel.class \
	com/valtanix/izpack/panels/CustomFinishPanel.class \
	com/valtanix/izpack/action/ShutdownMimoAction.class \
	com/valtanix/izpack/action/ApplicationRegistractionAction.class \
	com/valtanix/izpack/event/RegistryInstallerListener.class \
	com/valtanix/os/win32/registry/Hive.class \
	com/valtanix/utils/ProcessUtils.class \
	org/apache/commons/io/IOUtils.class \
	installation.properties mimo_logomark_32x32.png res/CustomLangpack.xml_eng; do
	grep -qx "$entry" <<<"$listing" || { echo "missing from MimoInstaller.jar: $entry" >&2; exit 1; }
done
echo "built $work/MimoInstaller.jar"
