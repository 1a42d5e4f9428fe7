#!/usr/bin/env bash
# Android side of the Maven build: puts the classes of every AAR (unpacked by maven-dependency-plugin into
# target/aar-files, unzipped into target/aars) on the class paths and links the app's res/ with the libraries' res/ through Debian's aapt,
# giving the R classes of the app and of each library package plus the resource APK that Robolectric loads.
set -euo pipefail
target=$1
package=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
files=$target/aar-files
framework=/usr/share/android-framework-res/framework-res.apk
stamp=$target/android-build.stamp

if [ -f "$stamp" ] && [ -z "$(find "$0" "$base/src/main/res" "$base/src/main/AndroidManifest.xml" "$files" -newer "$stamp" -print -quit)" ]; then
    exit 0
fi
rm -rf "$aars"
for aar in "$files"/*.aar; do
    name=$(basename "$aar" .aar)
    mkdir -p "$aars/$name"
    unzip -qo "$aar" -d "$aars/$name"
done

# 1. Classes: each classes.jar (and libs/*.jar) goes into target/classes, which both compilers and the tests
#    have on their class paths. The test-only AARs of Robolectric go into target/test-classes.
mkdir -p "$target/classes" "$target/test-classes"
for dir in "$aars"/*/; do
    name=$(basename "$dir")
    out=$target/classes
    case $name in monitor-*|espresso-idling-resource-*) out=$target/test-classes ;; esac
    for jar in "$dir"classes.jar "$dir"libs/*.jar; do
        [ -f "$jar" ] && { unzip -qqo "$jar" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' -d "$out" 2>/dev/null || [ $? -eq 11 ]; }
    done
done

# 2. Library resources, made readable for aapt v1: ids declared as items, no macros, no lStar (API 31),
#    forward @id references declared, no folders for API 31 and later (Debian's framework-res predates them), no redefined formats on android: attrs, and no percent dimens (the one
#    Material 3 FAB corner, unused by a MaterialComponents theme, becomes a plain size).
res=$target/aar-res
rm -rf "$res"
mkdir -p "$res"
dirs=()
packages=()
for dir in "$aars"/*/; do
    name=$(basename "$dir")
    if [ -f "$dir/AndroidManifest.xml" ] && [ -s "$dir/R.txt" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && packages+=("$pkg")
    fi
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    cp -r "$dir/res" "$res/$name"
    rm -rf "$res/$name"/*-v3[1-9]
    find "$res/$name" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
        -e '/<macro /d' -e '/android:lStar=/d' -e 's#<attr name="android:lStar"/>##g' -e 's#"@id/#"@+id/#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e 's#<dimen name="([^"]*)">[0-9.]+%</dimen>#<dimen name="\1">16dp</dimen>#g'
    dirs+=(-S "$res/$name")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx "$package" | paste -sd: -)

# 3. Link.
gen=$target/generated-sources/aapt
rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${dirs[@]}" \
    -I "$framework" --extra-packages "$extra" --custom-package "$package" \
    -J "$gen" -F "$target/resources.ap_"

# Libraries' code reads ColorStateListItem_android_lStar (API 31), which step 2 took out for aapt: put the
# framework attribute (android.R.attr.lStar) back into that styleable of every R, in id order.
find "$gen" -name R.java -print0 | xargs -0 python3 -c '
import re, sys
for path in sys.argv[1:]:
    s = open(path).read()
    m = re.search(r"int\[\] ColorStateListItem = \{([^}]*)\}", s)
    if not m or "ColorStateListItem_android_lStar" in s:
        continue
    ids = [int(x, 16) for x in m.group(1).replace(",", " ").split()]
    pos = sum(1 for i in ids if i < 0x01010647)
    ids.insert(pos, 0x01010647)
    s = s[:m.start(1)] + " " + ", ".join("0x%08x" % i for i in ids) + " " + s[m.end(1):]
    s = re.sub(r"(int ColorStateListItem_\w+ = )(\d+);",
               lambda f: f.group(1) + str(int(f.group(2)) + (int(f.group(2)) >= pos)) + ";", s)
    s = s.replace("int[] ColorStateListItem = {", "int ColorStateListItem_android_lStar = %d;\n        public static final int[] ColorStateListItem = {" % pos, 1)
    open(path, "w").write(s)
'

# 4. The R classes are compiled here, once per change of resources, so neither compiler parses them again.
find "$gen" -name R.java -print0 | xargs -0 javac -nowarn --release 17 -d "$target/classes"
touch "$stamp"
