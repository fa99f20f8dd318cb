#!/usr/bin/env bash
# Compiles src/main/res + AndroidManifest.xml into target/aapt/resources.ap_ with Debian's aapt,
# then checks that each id aapt assigned is the id that the checked-in R.java gives that name.
set -euo pipefail
BASEDIR="$(cd "${1:-$(dirname "$0")/..}" && pwd)"
FRAMEWORK_APK=/usr/share/android-framework-res/framework-res.apk
R_JAVA="$BASEDIR/src/main/java/yong/desk/weather/google/R.java"
OUT="$BASEDIR/target/aapt"

bash "$BASEDIR/scripts/ensure-aapt.sh"
mkdir -p "$OUT"
aapt package -f \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -S "$BASEDIR/src/main/res" \
  -I "$FRAMEWORK_APK" \
  -F "$OUT/resources.ap_"

# "0x7f030000 layout/main" pairs from aapt and from R.java; each of aapt's must be in R.java.
aapt dump resources "$OUT/resources.ap_" \
  | sed -n 's/^ *spec resource \(0x[0-9a-f]*\) [^:]*:\([a-z]*\/[A-Za-z0-9_.]*\):.*/\1 \2/p' \
  | sort > "$OUT/ids-aapt.txt"
awk '
  /static final class [a-z]+/ { for (i = 1; i <= NF; i++) if ($i == "class") type = $(i + 1) }
  /static final int [A-Za-z0-9_]+ *= *0x/ {
    line = $0; sub(/.*static final int /, "", line); sub(/;.*/, "", line)
    split(line, kv, /[ =]+/); printf "%s %s/%s\n", tolower(kv[2]), type, kv[1]
  }' "$R_JAVA" | sort > "$OUT/ids-r-java.txt"
if [ -n "$(comm -13 "$OUT/ids-r-java.txt" "$OUT/ids-aapt.txt")" ]; then
  comm -13 "$OUT/ids-r-java.txt" "$OUT/ids-aapt.txt" >&2
  echo "aapt-package: these ids differ from R.java; rerun python3 ../shared/public-xml.py" >&2
  exit 1
fi
echo "aapt-package: $OUT/resources.ap_ ok, $(wc -l < "$OUT/ids-aapt.txt") ids match R.java"
