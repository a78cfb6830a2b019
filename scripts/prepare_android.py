#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

1. Lays out target/sources: links to every file of src/main/java and stubs/main/java that the
   build compiles, less the first-commit files listed in scripts/left-out.txt (see README).
2. Unpacks each AAR of target/aar: classes.jar (and libs/*.jar) into target/classes, res/ into a
   folder of its own.
3. Runs Debian's aapt over src/main/res and the AARs' res into target/resources.ap_, and puts the
   R classes of the AAR packages beside the sources (the project's own R.java files stay as
   written).
"""
import fnmatch, glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
SOURCES = os.path.join(TARGET, 'sources')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# Framework attributes newer than the API 29 that Debian's aapt knows, with their ids in
# android.R.attr of the android-all jar.
NEW_ATTRS = {'lStar': '0x01010647'}


def aapt(args):
    # aapt warns once per use of an attribute from the stub package; its output is shown only
    # when it fails.
    run = subprocess.run(['aapt', 'package', '-f'] + args, capture_output=True, text=True)
    if run.returncode:
        sys.exit(run.stdout + run.stderr)


def link_sources():
    with open(os.path.join(ROOT, 'scripts', 'left-out.txt')) as f:
        patterns = [l.strip() for l in f if l.strip() and not l.startswith('#')]
    # A pattern starting with '!' takes files back in.
    left_out = [p for p in patterns if not p.startswith('!')]
    kept = [p[1:] for p in patterns if p.startswith('!')]
    shutil.rmtree(SOURCES, ignore_errors=True)
    for base in ('src/main/java', 'stubs/main/java'):
        top = os.path.join(ROOT, base)
        for folder, _, files in os.walk(top):
            for name in files:
                path = os.path.join(folder, name)
                rel = os.path.relpath(path, top)
                if any(fnmatch.fnmatch(rel, p) for p in left_out) and not any(fnmatch.fnmatch(rel, p) for p in kept):
                    continue
                dest = os.path.join(SOURCES, rel)
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                os.symlink(path, dest)


def unpack_aars():
    res_dirs, packages = [], []
    classes = os.path.join(TARGET, 'classes')
    os.makedirs(classes, exist_ok=True)
    for aar in sorted(glob.glob(os.path.join(TARGET, 'aar', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(TARGET, 'aar-res', name)
        with zipfile.ZipFile(aar) as z:
            manifest = z.read('AndroidManifest.xml').decode('utf-8')
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
            stamp = os.path.join(out, '.unpacked')
            if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
                shutil.rmtree(out, ignore_errors=True)
                os.makedirs(out)
                for entry in z.namelist():
                    if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                        jar = os.path.join(out, os.path.basename(entry))
                        with open(jar, 'wb') as f:
                            f.write(z.read(entry))
                        with zipfile.ZipFile(jar) as j:
                            j.extractall(classes, [e for e in j.namelist() if not e.startswith('META-INF/') or e.startswith('META-INF/services/') or e.endswith('.kotlin_module')])
                    elif entry.startswith('res/') and not entry.endswith('/'):
                        z.extract(entry, out)
                for values in glob.glob(os.path.join(out, 'res', 'values*', '*.xml')):
                    with open(values, encoding='utf-8') as f:
                        text = f.read()
                    fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                    if fixed != text:
                        with open(values, 'w', encoding='utf-8') as f:
                            f.write(fixed)
                open(stamp, 'w').close()
        if os.path.isdir(os.path.join(out, 'res')):
            res_dirs.append(os.path.join(out, 'res'))
    return res_dirs, sorted(set(packages))


def attr_stub():
    stub = os.path.join(TARGET, 'attr-stub')
    apk = os.path.join(stub, 'attrs.apk')
    os.makedirs(os.path.join(stub, 'res', 'values'), exist_ok=True)
    with open(os.path.join(stub, 'AndroidManifest.xml'), 'w') as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    with open(os.path.join(stub, 'res', 'values', 'attrs.xml'), 'w') as f:
        f.write('<resources>\n')
        for name, ident in NEW_ATTRS.items():
            f.write(f'  <attr name="{name}" format="float"/>\n  <public type="attr" name="{name}" id="{ident}"/>\n')
        f.write('</resources>\n')
    aapt(['-x', '-M', os.path.join(stub, 'AndroidManifest.xml'), '-S', os.path.join(stub, 'res'), '-F', apk])
    return apk


def package_resources(res_dirs, packages):
    generated = os.path.join(TARGET, 'r-gen')
    shutil.rmtree(generated, ignore_errors=True)
    os.makedirs(generated)
    cmd = ['-m', '--auto-add-overlay', '--non-constant-id',
           '-M', os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'),
           '-S', os.path.join(ROOT, 'src', 'main', 'res')]
    for res in res_dirs:
        cmd += ['-S', res]
    cmd += ['-I', FRAMEWORK, '-I', attr_stub(), '-J', generated,
            '-F', os.path.join(TARGET, 'resources.ap_')]
    if packages:
        cmd += ['--extra-packages', ':'.join(packages)]
    aapt(cmd)
    for package in packages:
        rel = os.path.join(*package.split('.'), 'R.java')
        dest = os.path.join(SOURCES, rel)
        if not os.path.exists(dest):
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            shutil.copy(os.path.join(generated, rel), dest)


def main():
    link_sources()
    res_dirs, packages = unpack_aars()
    package_resources(res_dirs, packages)


if __name__ == '__main__':
    sys.exit(main())
