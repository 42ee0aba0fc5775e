#!/usr/bin/env bash
# Android part of the Maven build (run by maven-antrun in generate-sources):
#  1. unpack the AARs copied by maven-dependency-plugin; their classes.jar (+ libs/*.jar) go into
#     target/classes (main) or target/test-classes (test-only AARs such as androidx.test:monitor);
#     rewrite the few AAR resource constructs that aapt1 rejects;
#  2. aapt1 (Debian) compiles app res + all AAR res + assets into target/resources.ap_ (what Robolectric
#     loads); the app's ids are pinned to the committed src/main/java/<pkg>/R.java via a generated public.xml;
#  3. library R classes are generated from each AAR's R.txt with the final ids; a generated R.java that
#     is also committed under src/main/java (the app's own) is kept out of compilation.
# Env: OUT (target dir), GEN (generated sources dir), FRAMEWORK_RES (framework-res.apk)
set -euo pipefail
cd "$(dirname "$0")/.."
OUT=${OUT:-target}; GEN=${GEN:-$OUT/generated-sources/aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=src/main/AndroidManifest.xml
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
APP_R=src/main/java/${APP_PKG//.//}/R.java
for t in aapt unzip; do command -v $t >/dev/null || { echo "$t not found: apt-get install aapt android-framework-res unzip" >&2; exit 1; }; done
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }

# ---- 1. AARs
rm -rf "$OUT/aar"; mkdir -p "$OUT/aar" "$OUT/classes" "$OUT/test-classes"
unpack() { # $1 = aar-files subdir, $2 = classes dir
  for f in "$OUT/aar-files/$1"/*.aar; do
    [ -e "$f" ] || continue
    [ "$1" = test ] && [ -e "$OUT/aar-files/main/$(basename "$f")" ] && continue   # test scope lists main AARs too
    d="$OUT/aar/$(basename "$f" .aar)"; mkdir -p "$d"
    unzip -q -o "$f" -d "$d" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' 'R.txt' 'assets/*' 2>/dev/null || true
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qq -o "$j" -d "$2" -x 'META-INF/MANIFEST.MF' 2>/dev/null || unzip -qq -o "$j" -d "$2"; fi
    done
    echo "$1" > "$d/.scope"
  done
}
unpack main "$OUT/classes"
unpack test "$OUT/test-classes"

# aapt1 cannot read some constructs that AARs built by newer AGP contain: rewrite them
#  <id name="x"/>                          -> <item type="id" name="x"/>
#  <attr format="..." name="android:foo"/> -> <attr name="android:foo"/>   (re-declared framework attr)
find "$OUT/aar" -path '*/res/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
#  "@id/x" in layouts etc. (forward references)  -> "@+id/x"
find "$OUT/aar" -path '*/res/*/*.xml' ! -path '*/res/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
#  res dirs for API > 29 (e.g. material's values-v31 -> @android:color/system_*): framework-res.apk is API 29
find "$OUT/aar" -mindepth 3 -maxdepth 3 -type d -path '*/res/*' -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} +

# ---- 2. aapt
WORK=$OUT/aapt; rm -rf "$WORK" "$GEN"; mkdir -p "$WORK/app-res" "$WORK/r" "$GEN"
cp -r src/main/res/. "$WORK/app-res/"
RES_ARGS=(-S "$WORK/app-res")   # first -S wins: app, then libraries
for d in "$OUT"/aar/*/; do
  [ "$(cat "$d/.scope")" = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES_ARGS+=(-S "$d/res")
done
if [ -f "$APP_R" ]; then
  # only R.java entries whose resource exists (in the app or a library) are pinned: a first aapt pass lists them
  mkdir -p "$WORK/pre"
  aapt package -f -m --auto-add-overlay --no-crunch -M "$MANIFEST" -I "$FRAMEWORK_RES" "${RES_ARGS[@]}" \
    -J "$WORK/pre" --output-text-symbols "$WORK/pre" >/dev/null
  awk '{print $2" "$3}' "$WORK/pre/R.txt" | sort -u > "$WORK/existing.txt"
  # R field names have '_' where resource names have '.' (styles): map back using the app's values files
  { grep -rhoE 'name="[^"]*\.[^"]*"' "$WORK"/app-res/values*/ 2>/dev/null || true; } | sed 's/name="\(.*\)"/\1/' | sort -u \
    | awk '{k=$0; gsub(/\./,"_",k); print k" "$0}' > "$WORK/dotnames.txt"
  mkdir -p "$WORK/app-res/values"
  awk -v dn="$WORK/dotnames.txt" -v ex="$WORK/existing.txt" '
    BEGIN { while ((getline l < dn) > 0) { split(l,a," "); m[a[1]]=a[2] }
            while ((getline l < ex) > 0) have[l]=1
            print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- generated from R.java -->\n<resources>" }
    /static final class [a-z]+/ { match($0,/class [a-z]+/); t=substr($0,RSTART+6,RLENGTH-6) }
    t!="styleable" && /static (final )?int [A-Za-z0-9_]+ *= *0x[0-9a-fA-F]+/ {
      match($0,/int [A-Za-z0-9_]+/); n=substr($0,RSTART+4,RLENGTH-4)
      match($0,/0x[0-9a-fA-F]+/); id=substr($0,RSTART,RLENGTH)
      if (t!="id" && !((t" "n) in have)) next
      if (n in m) n=m[n]
      printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", t, n, id }
    END { print "</resources>" }' "$APP_R" > "$WORK/app-res/values/public.xml"
  # aapt1 checks public ids before it sees the layouts' @+id: declare them in values
  { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
    sed -n 's#.*<public type="id" name="\([^"]*\)".*#  <item type="id" name="\1"/>#p' "$WORK/app-res/values/public.xml"
    echo '</resources>'; } > "$WORK/app-res/values/public_ids.xml"
fi

ASSET_ARGS=(); [ -d src/main/assets ] && ASSET_ARGS=(-A src/main/assets)

aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -J "$WORK/r" --output-text-symbols "$WORK" -F "$OUT/resources.ap_"

# Library R classes, as AGP does: for every AAR with an R.txt, its own symbols with the final ids
# from aapt's R.txt (much smaller than aapt's --extra-packages, which copies all symbols into each).
declare -A RTXT=()
for d in "$OUT"/aar/*/; do
  [ "$(cat "$d/.scope")" = main ] && [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  RTXT[$pkg]="${RTXT[$pkg]:-} ${d}R.txt"
done
for pkg in "${!RTXT[@]}"; do
  out="$WORK/r/${pkg//.//}/R.java"; mkdir -p "$(dirname "$out")"
  # shellcheck disable=SC2086
  awk -v pkg="$pkg" '
    FNR==NR { k=$2" "$3; v=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /,"",v); fin[k]=v; next }
    { k=$2" "$3; if (seen[k]++) next
      if (k in fin) v=fin[k]; else { v=($1=="int[]") ? "{ }" : "0"; miss++ }
      body[$2]=body[$2] "    public static final " $1 " " $3 " = " v ";\n" }
    END { print "package " pkg ";\n\n// generated from the AAR R.txt, with the final ids of resources.ap_\npublic final class R {"
          for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]
          print "}"; if (miss) print "android-build: " pkg ": " miss " R.txt symbols absent from the final table (value 0)" > "/dev/stderr" }' \
    "$WORK/R.txt" ${RTXT[$pkg]} > "$out"
done
n=${#RTXT[@]}

# Compile the generated library R classes, but never one that is committed under src/main/java
# (the app's own R.java, or e.g. a hand-kept library R): keep aapt's copy aside for comparison.
cp -r "$WORK/r/." "$GEN/"
( cd "$GEN" && find . -name R.java ) | while read -r r; do
  if [ -f "src/main/java/$r" ]; then mkdir -p "$WORK/shadowed/$(dirname "$r")"; mv "$GEN/$r" "$WORK/shadowed/$r"; fi
done
echo "android-build: $OUT/resources.ap_, R classes for $n library packages"
