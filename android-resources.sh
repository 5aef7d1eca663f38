#!/bin/sh
# Unzips the AARs that maven-dependency-plugin copied to target/aar, puts their classes into
# target/classes, and links the app's resources with all of theirs in one aapt run:
# R.java for the app and every AAR package, and target/resources.apk (resources and assets) for Robolectric.
set -e
cd "$(dirname "$0")"
out=target
mkdir -p "$out/classes" "$out/generated-sources/r"
res=""
packages=""
for aar in "$out"/aar/*.aar; do
	dir="${aar%.aar}"
	rm -rf "$dir"
	unzip -q -o "$aar" -d "$dir"
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		if [ -f "$jar" ]; then
			unzip -q -o "$jar" -d "$out/classes"
		fi
	done
	if [ -d "$dir/res" ]; then
		res="$res -S $dir/res"
	fi
	package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
	packages="$packages${packages:+:}$package"
done
aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml \
	-S src/main/res $res \
	-A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk \
	--extra-packages "$packages" \
	-J "$out/generated-sources/r" \
	-F "$out/resources.apk"
