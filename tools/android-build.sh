#!/usr/bin/env bash
# The Android part of the Maven build, run in generate-sources once maven-dependency-plugin has
# copied the AARs to target/aar (target/test-aar for the tests' own):
# - puts each AAR's classes on the class path (target/classes, or target/test-classes);
# - compiles each library's res and the app's src/main/res with Debian's aapt2 (package aapt);
# - links them into target/android/app.apk, the resource APK that Robolectric loads, keeping the
#   ids of src/main/java/cloud/tellevel/polechudes/R.java, and writes the libraries' R classes to
#   target/android/r. The app's R stays the one in src/main/java.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/android
rm -rf "$out"
mkdir -p "$out/lib" "$out/res" "$out/r" target/classes target/test-classes

overlays=()
packages=()
for aar in target/aar/*.aar target/test-aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$out/lib/$name
    unzip -qo "$aar" -d "$dir"
    if [[ $aar == target/test-aar/* ]]; then
        unzip -qo "$dir/classes.jar" -d target/test-classes
        continue
    fi
    unzip -qo "$dir/classes.jar" -d target/classes
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d '"' -f 2)")
    [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]] || continue
    # This aapt2 knows no <macro> (material defines them): put each macro's value where it is used.
    if grep -qs '<macro ' "$dir/res/values/values.xml"; then
        perl -e '
            local $/;
            my $values = shift;
            open my $in, "<", $values or die; my $text = <$in>; close $in;
            my %macro;
            $text =~ s{\s*<macro name="([^"]+)">(.*?)</macro>}{$macro{$1} = $2; ""}gse;
            open my $out, ">", $values or die; print $out $text; close $out;
            for my $file (@ARGV) {
                open $in, "<", $file or die; $text = <$in>; close $in;
                1 while $text =~ s{\@macro/([\w.]+)}{$macro{$1}}g;
                open $out, ">", $file or die; print $out $text; close $out;
            }
        ' "$dir/res/values/values.xml" $(grep -rl '@macro/' "$dir/res")
    fi
    aapt2 compile --dir "$dir/res" -o "$out/res/$name.zip"
    overlays+=(-R "$out/res/$name.zip")
done

aapt2 compile --dir src/main/res -o "$out/app.zip"

# Stable ids from the first commit's R.java; style fields are the style names with "." as "_".
awk '/static final class/ { type = $5 }
     /public static int/ { name = $4; id = $6; sub(/;/, "", id)
                           if (type == "style") gsub(/_/, ".", name)
                           print "cloud.tellevel.polechudes:" type "/" name " = " id }' \
    src/main/java/cloud/tellevel/polechudes/R.java > "$out/stable-ids.txt"

aapt2 link -o "$out/app.apk" -I target/android-framework.jar \
    --manifest src/main/AndroidManifest.xml \
    --auto-add-overlay "${overlays[@]}" "$out/app.zip" \
    --stable-ids "$out/stable-ids.txt" \
    --java "$out/r" --custom-package "${packages[0]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
