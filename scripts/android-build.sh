#!/usr/bin/env bash
# Maven's generate-sources step: puts the classes of every AAR on the class path, has aapt write R for the app and for each
# library package, packs the resource apk that Robolectric reads, and makes the stand-in server's hosts file and certificate.
set -euo pipefail
ip="${1:-127.0.0.1}"
t=target
fw=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1: folder of .aar files, $2: where their classes go
    for a in "$1"/*.aar; do
        [ -e "$a" ] || continue
        d="$t/aar/$(basename "$a" .aar)"
        if [ ! -d "$d" ]; then
            mkdir -p "$d" && unzip -qo "$a" -d "$d"
        fi
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$j" ]; then unzip -qo "$j" -d "$2" || [ $? -eq 11 ]; fi
        done
    done
}
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"
unpack "$t/aars" "$t/classes"
unpack "$t/test-aars" "$t/test-classes"

res=(-S src/main/res)
pkgs=com.happlay.mobile.weather.pro
for a in "$t"/aars/*.aar; do
    d="$t/aar/$(basename "$a" .aar)"
    # Firebase brings AndroidX; its resources clash with the support library's and no app code uses them.
    case "$d" in */androidx.*) continue ;; esac
    [ -d "$d/res" ] && res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$fw" "${res[@]}" "${assets[@]}" \
    -J "$t/generated-sources/r" --extra-packages "$pkgs" -F "$t/resources.ap_"

s="$t/standin"
mkdir -p "$s"
hosts="api.forecast.io dataservice.accuweather.com maps.googleapis.com api.openweathermap.org ip-api.com update.example recommend.example"
echo "$ip $hosts" > "$s/hosts"
if [ ! -f "$s/trust.jks" ]; then
    san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)
    keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin -ext "SAN=${san%,}" \
        -keystore "$s/standin.jks" -storepass changeit -keypass changeit -storetype JKS >/dev/null 2>&1
    keytool -exportcert -alias standin -keystore "$s/standin.jks" -storepass changeit -file "$s/standin.cer" >/dev/null 2>&1
    keytool -importcert -noprompt -alias standin -file "$s/standin.cer" -keystore "$s/trust.jks" -storepass changeit \
        -storetype JKS >/dev/null 2>&1
fi
