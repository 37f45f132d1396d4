#!/usr/bin/env python3
"""Android steps of the Maven build (generate-sources, run in the project folder; argument: the framework-res.apk
to link against): source links, R id checks, AAR classes, aapt link, Robolectric's test_config.properties."""
import glob, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

APP_PACKAGE = 'fenlefen.compose'
EXTRA_PACKAGES = ['fenlefen.compose.core']  # R classes that the sources use and nothing generates
TEST_MANIFEST_AARS = ['androidx.compose.ui.test.manifest']  # its ComponentActivity: createComposeRule()
SRC, TEST_SRC, EXCLUDED = 'src/main/java', 'src/test/java', 'excluded-sources.txt'
R_JAVA = f'{SRC}/{APP_PACKAGE.replace(".", "/")}/R.java'
RES, ASSETS, MANIFEST, T = 'src/main/res', 'src/main/assets', 'src/main/AndroidManifest.xml', 'target'
SRC_TREE = f'{T}/src-main'
CHECKED_TYPES = ('string', 'plurals', 'drawable', 'font', 'style', 'xml', 'mipmap')
FRAMEWORK = sys.argv[1]
ANDROID_NS = 'http://schemas.android.com/apk/res/android'


def files_under(top):
    return sorted(os.path.relpath(os.path.join(d, f), top) for d, _, fs in os.walk(top) for f in fs)


def source_tree():
    """Links src/main/java less excluded-sources.txt into SRC_TREE; returns the paths compiled."""
    files, folders, entries = set(), [], []
    for no, line in enumerate(open(EXCLUDED, encoding='utf-8') if os.path.exists(EXCLUDED) else (), 1):
        p = line.split('#', 1)[0].strip().removeprefix(SRC + '/')
        if p:
            folder = p.endswith('/') or p.endswith('/**')
            p = p.removesuffix('/**').rstrip('/')
            folders.append(p) if folder else files.add(p)
            entries.append((no, p, folder))
    under = lambda rel, d: rel.startswith(d + '/')
    all_files = files_under(SRC)
    for no, p, folder in entries:
        if not any(under(r, p) if folder else r == p for r in all_files):
            print(f'android-res: WARNING {EXCLUDED}:{no}: {p}{"/" if folder else ""} matches nothing in {SRC}')
    kept = [r for r in all_files if r not in files and not any(under(r, d) for d in folders)]
    stray = [r for r in files_under(SRC_TREE) if not os.path.islink(f'{SRC_TREE}/{r}')]
    if stray:  # an editor that saves by rename replaced the link: the edit is not in src/main/java
        sys.exit(f'android-res: {SRC_TREE} must hold only links into {SRC}, but these are files (saved there by an '
                 f'editor?). Move each to {SRC}/, then rerun:\n  ' + '\n  '.join(f'{SRC_TREE}/{r}' for r in stray))
    shutil.rmtree(SRC_TREE, ignore_errors=True)
    for rel in kept:
        link = f'{SRC_TREE}/{rel}'
        os.makedirs(os.path.dirname(link), exist_ok=True)
        os.symlink(os.path.relpath(f'{SRC}/{rel}', os.path.dirname(link)), link)
    print(f'android-res: compiling {len(kept)} of {len(all_files)} files of {SRC} ({len(all_files) - len(kept)} left '
          f'out by {EXCLUDED}) through links in {SRC_TREE}/')
    return [f'{SRC}/{r}' for r in kept]


def unpack(aar, classes_dir, keep):
    """Unpacks an AAR next to itself (once) and its classes into classes_dir (if missing); adds them to keep."""
    d = aar[:-len('.aar')]
    if not os.path.isdir(d):
        zipfile.ZipFile(aar).extractall(d)
        for xml in glob.glob(f'{d}/res/values*/*.xml'):
            s = open(xml, encoding='utf-8').read()
            t = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', s)  # aapt2 shorthand, unknown to aapt
            t = t.replace('<attr name="android:lStar"/>', '')  # API 31: not in framework-res.apk (API 29)
            if t != s:
                open(xml, 'w', encoding='utf-8').write(t)
    for jar in [f'{d}/classes.jar'] + sorted(glob.glob(f'{d}/libs/*.jar')):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                names = [n for n in z.namelist() if not n.endswith('/')]
                keep.update(os.path.normpath(n) for n in names)
                if not all(os.path.exists(f'{classes_dir}/{n}') for n in names):
                    z.extractall(classes_dir)
    return d


def prune(classes_dir, keep):
    """Deletes from classes_dir all but the AARs' classes: compilers and Maven write the rest again."""
    for rel in files_under(classes_dir):
        if rel not in keep:
            os.remove(f'{classes_dir}/{rel}')
    for d, subs, fs in sorted(os.walk(classes_dir), reverse=True):
        if not subs and not fs and d != classes_dir:
            os.rmdir(d)


def r_ids(path):
    """{(type, field): id} of an R.java's int fields (styleable holds no ids)."""
    ids, cls = {}, None
    for line in open(path, encoding='utf-8'):
        m = re.search(r'\bclass\s+(\w+)', line)
        cls = m.group(1) if m else cls
        m = re.search(r'\bint\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line)
        if m and cls not in (None, 'R', 'styleable'):
            ids[(cls, m.group(1))] = int(m.group(2), 0)
    return ids


def res_names(res):
    """{(type, field): resource name} of what res defines; R fields spell '.' as '_' (style Theme.X is Theme_X)."""
    kinds = {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': None,
             'eat-comment': None, 'public': None, 'skip': None}
    names = {}
    for sub in sorted(os.listdir(res)) if os.path.isdir(res) else ():
        kind = sub.split('-')[0]
        for f in sorted(os.listdir(os.path.join(res, sub))):
            if kind != 'values':
                names[(kind, f.split('.')[0])] = f.split('.')[0]
                continue
            for e in ET.parse(os.path.join(res, sub, f)).getroot():
                n, t = e.get('name'), e.get('type') if e.tag == 'item' else kinds.get(e.tag, e.tag)
                if n and t:
                    names[(t, n.replace('.', '_'))] = n
                for a in e.findall('attr'):  # attrs defined inside a declare-styleable
                    if a.get('format'):
                        names[('attr', a.get('name'))] = a.get('name')
    return names


# blanks comments (lines stay); string literals are matched so that "//" in them is no comment, and are kept
CODE_TOKENS = re.compile(r'"(?:\\.|[^"\\\n])*"|\'(?:\\.|[^\'\\\n])*\'|/\*.*?\*/|//[^\n]*', re.S)


def undefined_refs(paths, names):
    """['path:line: R.type.name'] for each use of the app's R whose name res does not define."""
    app_r, bad = APP_PACKAGE + '.R', []
    for path in (p for p in paths if p.endswith(('.kt', '.java')) and p != R_JAVA):
        code = CODE_TOKENS.sub(lambda m: m[0] if m[0][0] in '"\'' else re.sub(r'[^\n]', ' ', m[0]),
                               open(path, encoding='utf-8').read())
        pkg = (re.search(r'^\s*package\s+([\w.]+)', code, re.M) or [None, ''])[1]
        imports = re.findall(r'^\s*import\s+(?:static\s+)?([\w.]*\w(?:\.\*)?)(?:\s+as\s+(\w+))?', code, re.M)
        r_names = [re.escape(app_r)] + [a for i, a in imports if i == app_r and a]
        explicit = [i for i, a in imports if i.endswith('.R') and not a]  # an explicit import wins, then the
        if explicit == [app_r] or not explicit and (                      # file's package, then a star import
                pkg == APP_PACKAGE or pkg not in EXTRA_PACKAGES and f'{APP_PACKAGE}.*' in (i for i, _ in imports)):
            r_names.append('R')
        ref = rf'(?<![\w.])(?:{"|".join(r_names)})\s*\.\s*({"|".join(CHECKED_TYPES)})\s*\.\s*(\w+)'
        bad += [f'{path}:{code.count(chr(10), 0, m.start()) + 1}: R.{m[1]}.{m[2]}'
                for m in re.finditer(ref, code) if (m[1], m[2]) not in names]
    return bad


def merged_manifest(libs, out):
    """The app's manifest plus the <activity> tags of the TEST_MANIFEST_AARS among libs."""
    ET.register_namespace('android', ANDROID_NS)
    activities = []
    for d in libs:
        root = ET.parse(f'{d}/AndroidManifest.xml').getroot()
        for a in root.iter('activity') if root.get('package') in TEST_MANIFEST_AARS else ():
            name = a.get(f'{{{ANDROID_NS}}}name')
            if name.startswith('.'):
                a.set(f'{{{ANDROID_NS}}}name', root.get('package') + name)
            tag = ET.tostring(a, encoding='unicode').strip().replace(f' xmlns:android="{ANDROID_NS}"', '')
            activities.append(f'    {tag}\n    ')
    text = open(MANIFEST, encoding='utf-8').read().replace('</application>', ''.join(activities) + '</application>', 1)
    open(out, 'w', encoding='utf-8').write(text)


if not shutil.which('aapt'):
    sys.exit('android-res: no aapt; apt-get install aapt')
if not os.path.isfile(FRAMEWORK):
    sys.exit(f'android-res: no {FRAMEWORK}; apt-get install android-framework-res')

compiled = source_tree()
names = res_names(RES)
bad = undefined_refs(compiled + [f'{TEST_SRC}/{r}' for r in files_under(TEST_SRC)], names)
if bad:
    sys.exit(f'android-res: these sources use {APP_PACKAGE}.R ids whose names {RES} does not define. Their slots\n'
             'are not pinned, so each would silently resolve to whatever resource aapt put there. Define the\n'
             f'resource, or (a file of {SRC}) list it in {EXCLUDED}:\n  ' + '\n  '.join(bad))

main_keep, test_keep = set(), set()
main_libs = [unpack(a, f'{T}/classes', main_keep) for a in sorted(glob.glob(f'{T}/aar/compile/*.aar'))]
test_libs = [unpack(a, f'{T}/test-classes', test_keep) for a in sorted(glob.glob(f'{T}/aar/test/*.aar'))]
prune(f'{T}/classes', main_keep)
prune(f'{T}/test-classes', test_keep)

gen, gen_test = f'{T}/generated-sources/aapt', f'{T}/generated-test-sources/aapt'
for d in (gen, gen_test, f'{T}/res-ids'):
    shutil.rmtree(d, ignore_errors=True)
os.makedirs(gen)
os.makedirs(f'{T}/res-ids/values')
want = r_ids(R_JAVA)
pinned = {k: v for k, v in want.items() if k in names}  # the others are not defined yet
with open(f'{T}/res-ids/values/public.xml', 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + ''.join(
        f'  <public type="{t}" name="{names[(t, n)]}" id="{v:#010x}"/>\n'
        for (t, n), v in sorted(pinned.items(), key=lambda kv: kv[1])) + '</resources>\n')
undefined = sorted(f'{t}.{n}' for t, n in want if (t, n) not in pinned)
with open(f'{T}/res-not-defined.txt', 'w', encoding='utf-8') as f:
    f.write(''.join(u + '\n' for u in undefined))
merged_manifest(test_libs, f'{T}/AndroidManifest.xml')
res_dirs = [d + '/res' for d in main_libs + test_libs if glob.glob(d + '/res/*/*')]
packages = {d: ET.parse(f'{d}/AndroidManifest.xml').getroot().get('package') for d in main_libs + test_libs
            if os.path.exists(f'{d}/R.txt') and os.path.getsize(f'{d}/R.txt')}
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', f'{T}/AndroidManifest.xml', '-I', FRAMEWORK] + \
      (['-S', RES] if os.path.isdir(RES) else []) + ['-S', f'{T}/res-ids'] + [a for d in res_dirs for a in ('-S', d)] + \
      (['-A', ASSETS] if os.path.isdir(ASSETS) else []) + [
      '--extra-packages', ':'.join(sorted(set(packages.values())) + EXTRA_PACKAGES),
      '-J', gen, '-F', f'{T}/resources.ap_']
if subprocess.run(cmd).returncode:
    sys.exit('android-res: aapt failed, see its errors above')

# the committed R.java stays; aapt's one must agree with it on every pinned id, then goes
app_r = f'{gen}/{APP_PACKAGE.replace(".", "/")}/R.java'
got = r_ids(app_r)
lost = [f'{t}.{n}: {v:#x} in R.java, {got.get((t, n), 0):#x} linked' for (t, n), v in sorted(pinned.items())
        if got.get((t, n)) != v]
if lost:
    sys.exit('android-res: aapt did not keep these ids of the committed R.java:\n  ' + '\n  '.join(lost))
os.remove(app_r)
for d in test_libs:  # R classes of test-only libraries compile with the tests
    if d in packages and packages[d] not in (packages[m] for m in main_libs if m in packages):
        rel = packages[d].replace('.', '/')
        os.makedirs(f'{gen_test}/{rel}', exist_ok=True)
        shutil.move(f'{gen}/{rel}/R.java', f'{gen_test}/{rel}/R.java')

props = f'{T}/test-classes/com/android/tools/test_config.properties'
os.makedirs(os.path.dirname(props), exist_ok=True)
with open(props, 'w', encoding='utf-8') as f:
    f.write(f'android_resource_apk={os.path.abspath(T)}/resources.ap_\n'
            f'android_merged_manifest={os.path.abspath(T)}/AndroidManifest.xml\n'
            f'android_custom_package={APP_PACKAGE}\n')
print(f'android-res: {len(main_libs)}+{len(test_libs)} AARs, {len(res_dirs)} res folders, {len(pinned)} ids of R.java '
      f'pinned and kept, {len(undefined)} not defined in {RES} yet ({T}/res-not-defined.txt), '
      f'{len(packages) + len(EXTRA_PACKAGES)} R classes')
