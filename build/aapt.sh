#!/usr/bin/env bash
# Makes R from src/main/res and the unpacked AARs' res with Debian's aapt, packs the resources into an .ap_
# that Robolectric reads through com/android/tools/test_config.properties, and puts each AAR's classes.jar
# into target/classes, where javac and surefire find them.
set -e
cd "$(dirname "$0")/.."
target=target
classes=$target/classes
mkdir -p "$classes/com/android/tools" "$target/generated-sources/r"
res=() packages=()
for file in "$target"/aars/*.aar; do
    aar=${file%.aar}/
    if [ ! -d "$aar" ]; then
        unzip -qo "$file" -d "$aar"
        # aapt2's <id> tag, which this aapt does not know
        [ -d "$aar"res/values ] && sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' "$aar"res/values/*.xml
    fi
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$classes" > /dev/null 2>&1
    done
    if [ -s "$aar"R.txt ] || [ -d "$aar"res ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)
        [ -n "$pkg" ] && packages+=("$pkg")
        [ -d "$aar"res ] && res+=(-S "$aar"res)
    fi
done
packages+=(com.google.android.material)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
abs=$(pwd)
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$abs/$target/resources.ap_
android_merged_manifest=$abs/src/main/AndroidManifest.xml
android_merged_assets=$abs/src/main/assets
android_custom_package=com.quaredex.sup
PROPS
