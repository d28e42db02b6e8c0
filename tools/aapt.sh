#!/usr/bin/env bash
# Run by Maven in generate-sources, once it has copied the AARs into target/aars/{main,test}:
# puts each AAR's classes on its class path, then has Debian's aapt make R for the app and for
# every library package, and the resource apk that Robolectric reads.
set -e
cd target
mkdir -p classes test-classes/com/android/tools generated-sources/r
res=() packages=
for aar in aars/*/*.aar; do
    dir=${aar%.aar}
    mkdir -p $dir && (cd $dir && jar xf ../$(basename $aar))
    if [[ $aar = aars/test/* ]]; then
        (cd test-classes && jar xf ../$dir/classes.jar)
        continue
    fi
    (cd classes && jar xf ../$dir/classes.jar)
    [ -d $dir/res ] && res+=(-S $dir/res)
    packages+=$(sed -n 's/.*package="\([^"]*\)".*/:\1/p' $dir/AndroidManifest.xml)
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
    --extra-packages ${packages#:}
cat > test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/resources.ap_
android_merged_manifest=${PWD%/target}/src/main/AndroidManifest.xml
android_custom_package=com.galrelio.whatsgroups
END
