#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR dependencies, puts their classes on the
# class paths, runs Debian's aapt over the app's and the libraries' resources (R.java + resource apk)
# and writes the config Robolectric reads to find the app.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
PKG=com.drarenex.videodownloader
mkdir -p $T/aars $T/classes $T/test-classes $T/generated-sources/r $T/assets

{ tr ':' '\n' < $T/aar-runtime.txt; echo; } | sed '/^$/d' > $T/aar-runtime.lst
{ tr ':' '\n' < $T/aar-test.txt; echo; } | sed '/^$/d' | grep -vxFf $T/aar-runtime.lst > $T/aar-test.lst || true

# The file picker's bytecode and layouts use the old support library: rewrite them to androidx.
jetify_rules() {
cat <<'EOF'
rule android.support.annotation.** androidx.annotation.@1
rule android.support.v4.app.LoaderManager** androidx.loader.app.LoaderManager@1
rule android.support.v4.content.AsyncTaskLoader** androidx.loader.content.AsyncTaskLoader@1
rule android.support.v4.content.Loader** androidx.loader.content.Loader@1
rule android.support.v4.content.** androidx.core.content.@1
rule android.support.v4.app.** androidx.fragment.app.@1
rule android.support.v7.app.** androidx.appcompat.app.@1
rule android.support.v7.widget.Toolbar** androidx.appcompat.widget.Toolbar@1
rule android.support.v7.widget.util.** androidx.recyclerview.widget.@1
rule android.support.v7.widget.** androidx.recyclerview.widget.@1
rule android.support.v7.util.** androidx.recyclerview.widget.@1
EOF
}

unpack() { # $1 = aar, $2 = classes dir
    local aar=$1 name dir
    name=$(basename "$aar" .aar)
    dir=$T/aars/$name
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -d "$dir/res" ]; then
            # aapt v1 does not take these aapt2-era forms.
            find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e \
                's#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
                 s#(<declare-styleable\b.*?</declare-styleable>)#my $s=$1; $s=~s{<attr (?:format="[^"]*" )?(name="android:[^"]+")(?: format="[^"]*")?}{<attr $1}g; $s#gse'
            find "$dir/res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e \
                's#="\@id/#="\@+id/#g'
            find "$dir/res" -name '*.xml' -print0 | xargs -0 -r perl -pi -e \
                's#android\.support\.v7\.widget\.Toolbar#androidx.appcompat.widget.Toolbar#g;
                 s#android\.support\.v7\.widget\.RecyclerView#androidx.recyclerview.widget.RecyclerView#g;
                 s#android\.support\.v7\.widget\.#androidx.appcompat.widget.#g'
        fi
        if [[ $name == filepicker-* ]]; then
            jetify_rules > $T/jetify.rules
            java -cp "$(ls $T/tools/*.jar | tr '\n' ':')" org.pantsbuild.jarjar.Main process \
                $T/jetify.rules "$dir/classes.jar" "$dir/classes-androidx.jar"
            mv "$dir/classes-androidx.jar" "$dir/classes.jar"
        fi
        touch "$dir/.done"
    fi
    if [ ! -f "$dir/.copied" ]; then
        for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$j" ]; then unzip -q -o "$j" -d "$2" -x 'META-INF/*' 2>&1 | grep -v 'excluded filename not matched' || true; fi
        done
        touch "$dir/.copied"
    fi
}

while read -r aar; do unpack "$aar" $T/classes; done < $T/aar-runtime.lst
while read -r aar; do unpack "$aar" $T/test-classes; done < $T/aar-test.lst

# Resources: the app first, then the libraries, higher level ones first (Maven's order).
res_args=(-S src/main/res)
packages=()
while read -r aar; do
    dir=$T/aars/$(basename "$aar" .aar)
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    p=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -s "$dir/R.txt" ] && [ -n "$p" ] && packages+=("$p")
done < $T/aar-runtime.lst
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I $FRAMEWORK "${res_args[@]}" -A $T/assets \
    --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/$T/assets
android_custom_package=$PKG
EOF
