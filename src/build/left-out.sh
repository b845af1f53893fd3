#!/usr/bin/env bash
# Recomputes which first-commit files compile, for the list in README.md "## Left out of the build".
# Compiles every .java under src/main/java and stubs/ (with the generated R classes) with javac, and
# the .kt files with kotlinc against those Java sources; drops the files that have errors and repeats
# until the rest compiles. Writes, in the folder it prints at the end:
#   left.txt     the files that do not compile;  reasons.md  one line each, with the first error
#   log_N.txt    javac's output of round N (log_101.txt: every error of every file at once)
# Run after `mvn -B -q generate-sources` (R classes and the unpacked AARs are taken from target/).
set -u
cd "$(dirname "$0")/../.."
root=$(pwd)
work=$(mktemp -d /tmp/left-out.XXXXXX)
mvn -B -q dependency:build-classpath -Dmdep.outputFile="$work/cp.txt" > /dev/null
mkdir -p "$work/aar"
for j in target/aar/*/classes.jar target/aar/*/libs/*.jar; do [ -f "$j" ] && (cd "$work/aar" && unzip -q -o "$root/$j"); done
CP="$work/aar:$(cat "$work/cp.txt")"
M2=${M2_REPO:-$HOME/.m2/repository}
K=$M2/org/jetbrains/kotlin
KCP="$K/kotlin-compiler/2.1.0/kotlin-compiler-2.1.0.jar:$K/kotlin-stdlib/2.1.0/kotlin-stdlib-2.1.0.jar:$K/kotlin-script-runtime/2.1.0/kotlin-script-runtime-2.1.0.jar:$K/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar:$K/kotlin-daemon-embeddable/2.1.0/kotlin-daemon-embeddable-2.1.0.jar:$(ls $M2/org/jetbrains/intellij/deps/trove4j/*/trove4j-*.jar | head -1):$(ls $M2/org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.6.4/*.jar | head -1):$M2/org/jetbrains/annotations/13.0/annotations-13.0.jar"
find src/main/java stubs -name '*.java' | LC_ALL=C sort > "$work/cur.txt"
find src/main/java -name '*.kt' | LC_ALL=C sort > "$work/kt.txt"
: > "$work/left.txt"
R=$(find target/generated-sources/r -name '*.java')
kround=0
for outer in 1 2 3 4 5 6; do
  while [ -s "$work/kt.txt" ]; do
    kround=$((kround + 1))
    rm -rf "$work/ktout"; mkdir -p "$work/ktout"
    java -Xmx2g -cp "$KCP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -jvm-target 17 -nowarn \
      -cp "$K/kotlin-stdlib/2.1.0/kotlin-stdlib-2.1.0.jar:$CP" -d "$work/ktout" $(cat "$work/kt.txt") $(cat "$work/cur.txt") $R > "$work/ktlog_$kround.txt" 2>&1
    grep -E ': error:' "$work/ktlog_$kround.txt" | grep -oE '^src/main/java/[^:]+\.kt' | LC_ALL=C sort -u > "$work/ktbad.txt"
    [ -s "$work/ktbad.txt" ] || break
    cat "$work/ktbad.txt" >> "$work/left.txt"
    LC_ALL=C comm -23 "$work/kt.txt" "$work/ktbad.txt" > "$work/ktnext.txt"; mv "$work/ktnext.txt" "$work/kt.txt"
  done
  changed=0
  for i in $(seq 1 40); do
    n=$((outer * 100 + i))
    rm -rf "$work/out"; mkdir -p "$work/out"
    { cat "$work/cur.txt"; printf '%s\n' $R; } > "$work/args.txt"
    javac -J-Xmx2g -nowarn -Xmaxerrs 100000 -proc:none -implicit:none -sourcepath "" -encoding UTF-8 \
      -d "$work/out" -cp "$work/ktout:$CP" @"$work/args.txt" > "$work/log_$n.txt" 2>&1
    grep -E 'error' "$work/log_$n.txt" | grep -oE '(src/main/java|stubs)/[^: ]+\.java' | LC_ALL=C sort -u > "$work/bad.txt"
    echo "round $n: $(wc -l < "$work/cur.txt") java, $(wc -l < "$work/kt.txt") kotlin files, $(wc -l < "$work/bad.txt") with errors"
    [ -s "$work/bad.txt" ] || break
    changed=1
    cat "$work/bad.txt" >> "$work/left.txt"
    LC_ALL=C comm -23 "$work/cur.txt" "$work/bad.txt" > "$work/next.txt"; mv "$work/next.txt" "$work/cur.txt"
  done
  [ "$changed" -eq 0 ] && break
done
LC_ALL=C sort -u -o "$work/left.txt" "$work/left.txt"
# the first error of each left-out file
python3 - "$work" > "$work/reasons.md" <<'PY'
import glob, os, re, sys
work = sys.argv[1]
key = lambda p: int(re.findall(r'\d+', os.path.basename(p))[-1])
logs = sorted(glob.glob(os.path.join(work, 'ktlog_*.txt')), key=key) + sorted(glob.glob(os.path.join(work, 'log_*.txt')), key=key)
reason = {}
for p in logs:
    lines = open(p, errors='replace').read().split('\n')
    for i, l in enumerate(lines):
        m = re.match(r'^((?:src/main/java|stubs)/\S+\.(?:java|kt)):\d+:(?:\d+:)? error: (.*)', l)
        if not m or m.group(1) in reason:
            continue
        f, msg = m.groups()
        sym = None
        for j in range(i + 1, min(i + 6, len(lines))):
            s = re.match(r'\s+symbol:\s+(?:class|variable|method|static)?\s*(.*)', lines[j])
            if s:
                sym = s.group(1).strip()
                break
        if msg.startswith('package ') and msg.endswith('does not exist'):
            reason[f] = 'needs package `%s`, missing' % msg.split()[1]
        elif msg.startswith('cannot find symbol') and sym:
            reason[f] = 'needs `%s`, missing or left out' % sym
        else:
            reason[f] = msg[:120]
for f in open(os.path.join(work, 'left.txt')).read().split():
    print('- `%s`: %s' % (f, reason.get(f, 'depends on a left-out file')))
PY
echo "compiles: $(wc -l < "$work/cur.txt") java + $(wc -l < "$work/kt.txt") kotlin files; left out: $(wc -l < "$work/left.txt")"
echo "results: $work"
