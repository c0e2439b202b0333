#!/usr/bin/env python3
"""Android build step run by Maven in generate-sources (see pom.xml).

- empties target/classes and target/test-classes (stale classes stop Dagger from generating);
- copies src/main/java, less the files listed in build/out-of-build.txt, to target/generated-sources/app;
- unpacks each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs into target/test-classes);
- rewrites the AARs' resources into a form Debian's aapt (v1) accepts, runs aapt over src/main/res and them,
  and writes the app's R and every library package's R (ids taken from the app's R.txt);
- writes Robolectric's test_config.properties.
"""
import io
import os
import re
import shutil
import subprocess
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.dorvodex.android'
MAX_API = 29  # the level of Debian's framework-res.apk


def fresh(path):
    shutil.rmtree(path, ignore_errors=True)
    os.makedirs(path)


def read_list(name):
    path = os.path.join(TARGET, name)
    if not os.path.exists(path):
        return []
    return [p for p in open(path).read().strip().split(os.pathsep) if p]


def copy_sources():
    excluded = set()
    for line in open(os.path.join(BASE, 'build', 'out-of-build.txt')):
        line = line.split('#', 1)[0].strip()
        if line:
            excluded.add(line)
    src = os.path.join(BASE, 'src', 'main', 'java')
    out = os.path.join(TARGET, 'generated-sources', 'app')
    fresh(out)
    for root, _, files in os.walk(src):
        for name in files:
            full = os.path.join(root, name)
            rel = os.path.relpath(full, BASE)
            if rel in excluded:
                continue
            dest = os.path.join(out, os.path.relpath(full, src))
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            shutil.copy(full, dest)


def unpack_jar(data, dest):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.infolist():
            if entry.is_dir() or entry.filename.startswith('META-INF/') and entry.filename.endswith(('.SF', '.RSA', '.DSA')):
                continue
            path = os.path.join(dest, entry.filename)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, 'wb') as f:
                f.write(jar.read(entry))


def framework_attrs():
    cache = os.path.join(TARGET, 'framework-attrs.txt')
    if not os.path.exists(cache):
        dump = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
        with open(cache, 'w') as f:
            f.write('\n'.join(sorted(set(re.findall(r'android:attr/(\w+):', dump)))))
    return set(open(cache).read().split())


def unpack_aar(aar, classes, res_root):
    """Returns (package, R.txt text, res folder or None)."""
    name = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        for entry in names:
            if entry == 'classes.jar' or entry.startswith('libs/') and entry.endswith('.jar'):
                unpack_jar(z.read(entry), classes)
        manifest = z.read('AndroidManifest.xml').decode('utf-8')
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        rtxt = z.read('R.txt').decode('utf-8') if 'R.txt' in names else ''
        res_entries = [e for e in names if e.startswith('res/') and not e.endswith('/')]
        if not res_entries:
            return package, rtxt, None
        res = os.path.join(res_root, name)
        for entry in res_entries:
            path = os.path.join(res, entry[4:])
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, 'wb') as f:
                f.write(z.read(entry))
        return package, rtxt, res


def folder_api(folder):
    m = re.search(r'-v(\d+)$', folder)
    return int(m.group(1)) if m else 0


def fix_resources(res_dirs, known_attrs):
    """Rewrites AAR resources that aapt v1 rejects."""
    macros = {}
    for res in res_dirs:
        for folder in os.listdir(res):
            if folder_api(folder) > MAX_API:
                shutil.rmtree(os.path.join(res, folder))
                continue
            if folder.startswith('values'):
                for name in os.listdir(os.path.join(res, folder)):
                    text = open(os.path.join(res, folder, name), encoding='utf-8').read()
                    for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                        macros[m.group(1)] = m.group(2).strip()

    def unknown_android_attr(name):
        return name not in known_attrs

    for res in res_dirs:
        for folder in os.listdir(res):
            for name in os.listdir(os.path.join(res, folder)):
                path = os.path.join(res, folder, name)
                if not name.endswith('.xml'):
                    continue
                text = open(path, encoding='utf-8').read()
                orig = text
                text = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
                if folder.startswith('values'):
                    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
                    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
                    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)
                    text = re.sub(r'<attr (format="[^"]*" )?name="(android:\w+)"( format="[^"]*")?', r'<attr name="\2"', text)
                    text = re.sub(r'\s*<attr name="android:(\w+)"\s*/>',
                                  lambda m: '' if unknown_android_attr(m.group(1)) else m.group(0), text)
                    text = re.sub(r'\s*<item name="android:(\w+)">[^<]*</item>',
                                  lambda m: '' if unknown_android_attr(m.group(1)) else m.group(0), text)
                else:
                    text = re.sub(r'"@id/', '"@+id/', text)
                    text = re.sub(r'\s+android:(\w+)="[^"]*"',
                                  lambda m: '' if unknown_android_attr(m.group(1)) else m.group(0), text)
                if text != orig:
                    with open(path, 'w', encoding='utf-8') as f:
                        f.write(text)


def parse_rtxt(text):
    """{(type, name): (kind, value)} in file order."""
    out = {}
    for line in text.splitlines():
        parts = line.split(' ', 3)
        if len(parts) == 4:
            out[(parts[1], parts[2])] = (parts[0], parts[3])
    return out


def android_attr_ids():
    """android.R.attr names and ids of the android-all the code compiles against."""
    jar = read_list('android-all.txt')[0]
    with zipfile.ZipFile(jar) as z:
        data = z.read('android/R$attr.class')
    tmp = os.path.join(TARGET, 'R$attr.class')
    with open(tmp, 'wb') as f:
        f.write(data)
    out = subprocess.run(['javap', '-constants', tmp], capture_output=True, text=True).stdout
    return {m.group(1): int(m.group(2)) for m in re.finditer(r'int (\w+) = (-?\d+);', out)}


def write_library_r(package, entries, app, gen, attr_ids):
    lines = ['package %s;' % package, '', 'public final class R {']
    by_type = {}
    for (typ, name) in entries:
        by_type.setdefault(typ, []).append(name)
    for typ, names in by_type.items():
        lines.append('  public static final class %s {' % typ)
        if typ == 'styleable':
            array = None
            children = {}
            for name in names:
                if entries[(typ, name)][0] == 'int[]':
                    array = name
                    children[array] = []
                else:
                    children[array].append(name)
            for array, names_of in children.items():
                ids, index = styleable(array, names_of, app, attr_ids)
                lines.append('    public static final int[] %s = { %s };' % (array, ', '.join('0x%08x' % i for i in ids)))
                for child, i in index.items():
                    lines.append('    public static final int %s = %d;' % (child, i))
        else:
            for name in names:
                if (typ, name) in app:
                    lines.append('    public static final int %s = %s;' % (name, app[(typ, name)][1]))
        lines.append('  }')
    lines.append('}')
    path = os.path.join(gen, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w') as f:
        f.write('\n'.join(lines) + '\n')


def styleable(array, children, app, attr_ids):
    """The app's ids for one styleable, with android: attrs newer than aapt's framework put back."""
    kind, value = app.get(('styleable', array), ('int[]', '{ }'))
    app_ids = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', value)]
    attrs = {}
    for name in children:
        if ('styleable', name) in app:
            attrs[name] = app_ids[int(app[('styleable', name)][1])]
        else:
            attr = name[len(array) + 1:]
            if attr.startswith('android_') and attr[8:] in attr_ids:
                attrs[name] = attr_ids[attr[8:]]
    ids = sorted(set(app_ids) | set(attrs.values()))
    return ids, {child: ids.index(i) for child, i in attrs.items()}


def main():
    classes = os.path.join(TARGET, 'classes')
    test_classes = os.path.join(TARGET, 'test-classes')
    fresh(classes)
    fresh(test_classes)
    copy_sources()

    res_root = os.path.join(TARGET, 'aar-res')
    fresh(res_root)
    aars = read_list('aars.txt')
    libraries = []
    for aar in aars:
        libraries.append(unpack_aar(aar, classes, res_root))
    for aar in read_list('test-aars.txt'):
        if aar not in aars:
            unpack_aar(aar, test_classes, os.path.join(TARGET, 'test-aar-res'))
    res_dirs = [res for _, _, res in libraries if res]
    fix_resources(res_dirs, framework_attrs())

    gen = os.path.join(TARGET, 'generated-sources', 'r')
    fresh(gen)
    symbols = os.path.join(TARGET, 'r-symbols')
    fresh(symbols)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '--no-crunch',
               '-M', os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml'), '-I', FRAMEWORK,
               '-J', gen, '-F', os.path.join(TARGET, 'resources.ap_'), '--output-text-symbols', symbols,
               '-S', os.path.join(BASE, 'src', 'main', 'res')]
    assets = os.path.join(BASE, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        command += ['-A', assets]
    for res in res_dirs:
        command += ['-S', res]
    subprocess.run(command, check=True)

    app = parse_rtxt(open(os.path.join(symbols, 'R.txt')).read())
    attr_ids = android_attr_ids()
    merged = {}
    for package, rtxt, _ in libraries:
        if package != APP_PACKAGE:
            merged.setdefault(package, {}).update(parse_rtxt(rtxt))
    for package, entries in merged.items():
        if entries:
            write_library_r(package, entries, app, gen, attr_ids)

    config = os.path.join(test_classes, 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(config))
    with open(config, 'w') as f:
        f.write('android_merged_manifest=%s\n' % os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml'))
        f.write('android_resource_apk=%s\n' % os.path.join(TARGET, 'resources.ap_'))
        f.write('android_custom_package=%s\n' % APP_PACKAGE)
    os.makedirs(os.path.join(TARGET, 'tmp'), exist_ok=True)


if __name__ == '__main__':
    main()
