#!/usr/bin/env python3
"""Recomputes build/excludes.txt: the files of src/main/java (and stubs/) that don't compile yet.

Starts from every file in (or from the current list with --keep), compiles with Maven (Kotlin, then
javac), moves each file that the compilers name in an error into the list, and repeats until the
build compiles. Run it from the project root after making more files compile:  python3 build/update-excludes.py
"""
import os, re, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
EXCLUDES = os.path.join(ROOT, "build", "excludes.txt")
STAGED = os.path.join(ROOT, "target", "staged-src") + "/"
ERROR = re.compile(r"(?:\[ERROR\] |e: )(?:file://)?(/[^:\s]+\.(?:kt|java))[:\[ ]")


def compile_once():
    cmd = ["mvn", "-B", "-o", "-f", os.path.join(ROOT, "app-pom.xml"), "compile"]
    out = subprocess.run(cmd, cwd=ROOT, capture_output=True, text=True).stdout
    failed = set()
    for m in ERROR.finditer(out):
        path = m.group(1)
        if path.startswith(STAGED):
            # src/main/java files by their path there, stand-ins by "stubs/..."; Ant reads "$$" in
            # the list as "$": a "?" stands for the "$" of LoganSquare's mapper names
            rel = path[len(STAGED):]
            rel = rel[len("main/"):] if rel.startswith("main/") else rel
            failed.add(rel.replace("$", "?"))
        elif "BUILD" not in path:
            print("error outside src/main/java: " + path, file=sys.stderr)
    ok = "BUILD SUCCESS" in out
    return ok, failed, out


def main():
    excluded = set()
    if "--keep" in sys.argv and os.path.exists(EXCLUDES):
        excluded = {l.strip() for l in open(EXCLUDES) if l.strip() and not l.startswith("#")}
    while True:
        with open(EXCLUDES, "w") as f:
            f.writelines(p + "\n" for p in sorted(excluded))
        ok, failed, out = compile_once()
        print(f"excluded {len(excluded)}, failing now {len(failed)}", flush=True)
        if ok:
            return 0
        if not failed:
            sys.stdout.write(out[-6000:])
            return 1
        excluded |= failed


if __name__ == "__main__":
    sys.exit(main())
