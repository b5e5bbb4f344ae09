#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from the checked-in R.java.

public.xml pins every resource that exists under src/main/res to the number R.java gives it, so
aapt keeps the checked-in ids; ids.xml declares every id of R.java. Run it after adding a resource:
    python3 tools/pin_resources.py
It names resources that exist but have no R.java constant (code cannot reach those).
"""
import os
import re
import sys
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
R_JAVA = os.path.join(ROOT, "src/main/java/com/evvitix/yuexin/R.java")
RES = os.path.join(ROOT, "src/main/res")
VALUE_TAGS = {"string": "string", "color": "color", "string-array": "array", "integer-array": "array",
              "array": "array", "style": "style", "attr": "attr", "dimen": "dimen", "drawable": "drawable",
              "plurals": "plurals", "integer": "integer", "bool": "bool"}


def r_constants():
    text = re.sub(r"/\*.*?\*/", "", open(R_JAVA, encoding="utf-8").read(), flags=re.S)
    text = re.sub(r"//[^\n]*", "", text)
    entries, cls = [], None
    for line in text.splitlines():
        m = re.search(r"\bclass\s+(\w+)\s*\{", line)
        if m and m.group(1) != "R":
            cls = m.group(1)
            continue
        m = re.search(r"\bint\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;", line)
        if m and cls and cls != "styleable":
            entries.append((int(m.group(2), 0), cls, m.group(1)))
    return sorted(entries)


def existing():
    found = set()
    for folder in sorted(os.listdir(RES)):
        kind = folder.split("-")[0]
        path = os.path.join(RES, folder)
        for name in sorted(os.listdir(path)):
            if kind != "values":
                found.add((kind, name.split(".")[0]))
                continue
            if name in ("public.xml", "ids.xml"):
                continue
            for el in ET.parse(os.path.join(path, name)).getroot().iter():
                if el.tag == "item" and el.get("type"):
                    found.add((el.get("type"), el.get("name")))
                elif el.tag in VALUE_TAGS and el.get("name"):
                    found.add((VALUE_TAGS[el.tag], el.get("name").replace(".", "_")))
    return found


def main():
    entries = r_constants()
    have = existing()
    values = os.path.join(RES, "values")
    with open(os.path.join(values, "public.xml"), "w", encoding="utf-8") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for ident, kind, name in entries:
            if kind == "id" or (kind, name) in have:
                f.write('    <public type="%s" name="%s" id="0x%08x" />\n' % (kind, name, ident))
        f.write("</resources>\n")
    with open(os.path.join(values, "ids.xml"), "w", encoding="utf-8") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for ident, kind, name in entries:
            if kind == "id":
                f.write('    <item type="id" name="%s" />\n' % name)
        f.write("</resources>\n")
    known = {(kind, name) for _, kind, name in entries}
    for kind, name in sorted(have - known):
        if kind != "id":
            print("not in R.java: %s/%s" % (kind, name), file=sys.stderr)


if __name__ == "__main__":
    main()
