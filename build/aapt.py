# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs that maven-dependency-plugin copied
# to <build dir>/aars (target/ unless -Dbuild.dir= is given), puts their classes on the compile (or test) classpath, rewrites their aapt2-era resources so that
# Debian's aapt1 accepts them, then runs aapt once over src/main/res and the libraries' resources. That makes the app's
# R, every library package's R (target/generated-sources/r), the resource APK, and the test_config.properties through
# which Robolectric finds the app.
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.abspath(sys.argv[1]) if len(sys.argv) > 1 else os.path.join(ROOT, "target")
AARS = os.path.join(TARGET, "aars")
UNPACKED = os.path.join(TARGET, "aar-unpacked")
LIBRES = os.path.join(TARGET, "aar-res")
GEN = os.path.join(TARGET, "generated-sources", "r")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
TEST_ONLY = ("monitor-", "espresso-idling-resource-")
PACKAGE = "com.bluetooth.connect.scanner.auto.pair"


def framework_attrs():
    out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True, check=True).stdout
    return set(re.findall(r"android:attr/([A-Za-z0-9_]+)", out))


def unpack():
    """Unzips each AAR once; its classes.jar goes to target/classes (target/test-classes for the test AARs)."""
    packages = []
    for aar in sorted(os.listdir(AARS)):
        name = aar[:-4]
        dst = os.path.join(UNPACKED, name)
        if not os.path.isdir(dst):
            zipfile.ZipFile(os.path.join(AARS, aar)).extractall(dst)
            classes = os.path.join(dst, "classes.jar")
            if os.path.exists(classes):
                out = "test-classes" if name.startswith(TEST_ONLY) else "classes"
                zipfile.ZipFile(classes).extractall(os.path.join(TARGET, out))
        if name.startswith(TEST_ONLY):
            continue
        manifest = open(os.path.join(dst, "AndroidManifest.xml"), encoding="utf-8").read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        if os.path.isdir(os.path.join(dst, "res")) and package not in packages:
            packages.append(package)
    return packages


def keep_dir(d):
    for q in d.split("-")[1:]:
        if re.fullmatch(r"v(\d+)", q) and int(q[1:]) >= 30:
            return False
        if re.fullmatch(r"[a-z]{2,3}|r[A-Z]{2}|b\+.*", q):
            return False
    return True


def rewrite_resources(attrs):
    """The aapt1 rewrites of ../shared/android/README.md, fact 3."""
    if os.path.isdir(LIBRES):
        shutil.rmtree(LIBRES)
    files, macros, new_attrs = [], {}, set()
    for lib in sorted(os.listdir(UNPACKED)):
        res = os.path.join(UNPACKED, lib, "res")
        if not os.path.isdir(res):
            continue
        for d in os.listdir(res):
            if not keep_dir(d):
                continue
            for f in os.listdir(os.path.join(res, d)):
                files.append((lib, d, f))
                if d.startswith("values") and f.endswith(".xml"):
                    text = open(os.path.join(res, d, f), encoding="utf-8").read()
                    for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                        macros[m.group(1)] = m.group(2).strip()

    def local_attr(m):
        if m.group(1) in attrs:
            return m.group(0)
        new_attrs.add(m.group(1))
        return '<attr name="android_%s"/>' % m.group(1)

    def drop_new_attribute(m):
        return "" if m.group(1) not in attrs and m.group(1) not in ("id", "name") else m.group(0)

    def drop_new_item(m):
        return "" if m.group(1) not in attrs else m.group(0)

    def dedupe(m):
        seen, out = set(), []
        for part in re.split(r"(?=<attr )", m.group(0)):
            n = re.match(r'<attr name="([^"]+)"', part)
            if n and part.rstrip().endswith("/>"):
                if n.group(1) in seen:
                    continue
            if n:
                seen.add(n.group(1))
            out.append(part)
        return "".join(out)

    libs = []
    for lib, d, f in files:
        src = os.path.join(UNPACKED, lib, "res", d, f)
        out = os.path.join(LIBRES, lib, d)
        os.makedirs(out, exist_ok=True)
        if os.path.join(LIBRES, lib) not in libs:
            libs.append(os.path.join(LIBRES, lib))
        if not f.endswith(".xml"):
            shutil.copy(src, os.path.join(out, f))
            continue
        t = open(src, encoding="utf-8").read()
        t = re.sub(r'<macro name="[^"]+">[^<]*</macro>\s*', "", t)
        for _ in range(5):
            t = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros.get(m.group(1), m.group(0)), t)
        t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
        t = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', t)
        t = re.sub(r'<attr name="android:([A-Za-z0-9_]+)"\s*/>', local_attr, t)
        t = re.sub(r'\s+android:([A-Za-z0-9_]+)="[^"]*"', drop_new_attribute, t)
        t = re.sub(r'<item name="android:([A-Za-z0-9_]+)"[^>]*>[^<]*</item>\s*', drop_new_item, t)
        t = re.sub(r'<item name="android:([A-Za-z0-9_]+)"\s*/>\s*', drop_new_item, t)
        t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', t)
        if d.startswith("layout"):
            t = t.replace('"@id/', '"@+id/')
        t = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                   r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
        t = re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, t, flags=re.S)
        open(os.path.join(out, f), "w", encoding="utf-8").write(t)
    compat = os.path.join(LIBRES, "_compat", "values")
    os.makedirs(compat)
    open(os.path.join(compat, "attrs.xml"), "w").write("<resources>\n" + "".join(
        '  <attr name="android_%s" format="reference|string|color|dimension|float|integer|boolean|fraction"/>\n' % n
        for n in sorted(new_attrs)) + "</resources>\n")
    return libs + [os.path.dirname(compat)]


def main():
    packages = unpack()
    libs = rewrite_resources(framework_attrs())
    if os.path.isdir(GEN):
        shutil.rmtree(GEN)
    os.makedirs(GEN)
    apk = os.path.join(TARGET, "resources.apk")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, "-I", FRAMEWORK,
           "-S", os.path.join(ROOT, "src", "main", "res")]
    for lib in libs:
        cmd += ["-S", lib]
    cmd += ["-J", GEN, "-F", apk, "--extra-packages", ":".join(p for p in packages if p != PACKAGE)]
    subprocess.run(cmd, check=True)
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n"
                % (apk, MANIFEST, PACKAGE))


if __name__ == "__main__":
    sys.exit(main())
