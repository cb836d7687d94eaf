#!/usr/bin/env python3
"""The Android part of the Maven build (run by exec-maven-plugin in generate-sources).

Maven puts no AAR on a class path and knows nothing of Android resources, so this script:
 1. unpacks every resolved AAR and copies its classes (classes.jar, libs/*.jar) into target/classes
    (test-only AARs into target/test-classes);
 2. compiles the AARs' and the app's res/ with aapt2 and links them against Debian's framework-res.apk
    into target/android/resources.ap_, writing R.java for the app and every library package;
 3. merges the libraries' manifest components and permissions into the app's manifest;
 4. compiles the R classes into target/classes, before kotlinc runs;
 5. writes Robolectric's test_config.properties, which points it at the manifest and resources.
Usage: android.py <project dir> <target dir>
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

PACKAGE = 'com.lordavex'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
ANDROID_NS = 'http://schemas.android.com/apk/res/android'
A = '{%s}' % ANDROID_NS

base, target = sys.argv[1], sys.argv[2]
work = os.path.join(target, 'android')
classes = os.path.join(target, 'classes')
test_classes = os.path.join(target, 'test-classes')
for d in (work, classes, test_classes):
    os.makedirs(d, exist_ok=True)


def read_list(name):
    path = os.path.join(work, name)
    if not os.path.exists(path):
        return []
    text = open(path).read().strip()
    return [p for p in text.split(os.pathsep) if p]


def run(*cmd):
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit('failed: ' + ' '.join(cmd[:3]))
    return result.stdout


def copy_jar(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for entry in z.namelist():
            if entry.endswith('/') or entry.endswith('module-info.class') or entry.startswith('META-INF/versions/'):
                continue
            out = os.path.join(dest, entry)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with z.open(entry) as src, open(out, 'wb') as dst:
                shutil.copyfileobj(src, dst)


def unpack(aar):
    name = os.path.basename(aar)[:-4]
    folder = os.path.join(work, 'aar', name)
    if not os.path.exists(os.path.join(folder, '.done')):
        shutil.rmtree(folder, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(folder)
        # framework-res.apk is API 29 and lacks android:attr/lStar (API 31), which androidx.core >= 1.7
        # names in its ColorStateListItem styleable; drop it there (R keeps the field, see below).
        values = os.path.join(folder, 'res', 'values', 'values.xml')
        if os.path.exists(values):
            text = open(values).read()
            if '<attr name="android:lStar"/>' in text:
                open(values, 'w').write(text.replace('<attr name="android:lStar"/>', ''))
        open(os.path.join(folder, '.done'), 'w').close()
    return name, folder


def jars_of(folder):
    found = [os.path.join(folder, 'classes.jar')]
    libs = os.path.join(folder, 'libs')
    if os.path.isdir(libs):
        found += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
    return [j for j in found if os.path.exists(j)]


def package_of(folder):
    return ET.parse(os.path.join(folder, 'AndroidManifest.xml')).getroot().get('package')


aars = read_list('aars.txt')
test_aars = [a for a in read_list('test-aars.txt') if a not in aars]

# Nothing to do when the inputs are those of the last run (keeps Kotlin's incremental build warm).
inputs = [os.path.join(base, 'src/main/AndroidManifest.xml'), __file__] + aars + test_aars
inputs += [os.path.join(d, f) for d, _, fs in os.walk(os.path.join(base, 'src/main/res')) for f in fs]
stamp = '\n'.join('%s %s %s' % (p, os.path.getmtime(p), os.path.getsize(p)) for p in sorted(inputs))
stamp_file = os.path.join(work, 'inputs.txt')
if os.path.exists(stamp_file) and open(stamp_file).read() == stamp \
        and os.path.exists(os.path.join(classes, 'com', 'lordavex', 'R.class')) \
        and os.path.exists(os.path.join(test_classes, 'com', 'android', 'tools', 'test_config.properties')):
    print('android: up to date')
    sys.exit(0)

libraries = []  # (name, folder) of AARs with resources, in resolution order
for aar in aars:
    name, folder = unpack(aar)
    for jar in jars_of(folder):
        copy_jar(jar, classes)
    res = os.path.join(folder, 'res')
    if os.path.isdir(res) and any(os.scandir(res)):
        libraries.append((name, folder))
for aar in test_aars:
    name, folder = unpack(aar)
    for jar in jars_of(folder):
        copy_jar(jar, test_classes)

# Resources: one compiled archive per library (cached), the app's compiled fresh each build.
flats = []
for name, folder in libraries:
    flat = os.path.join(work, 'flat', name + '.flata')
    if not os.path.exists(flat):
        os.makedirs(os.path.dirname(flat), exist_ok=True)
        run('aapt2', 'compile', '--dir', os.path.join(folder, 'res'), '-o', flat)
    flats.append(flat)
app_flat = os.path.join(work, 'app.flata')
if os.path.exists(app_flat):
    os.remove(app_flat)
run('aapt2', 'compile', '--dir', os.path.join(base, 'src/main/res'), '-o', app_flat)

# Manifest: the app's, plus the permissions and application components the libraries declare.
ET.register_namespace('android', ANDROID_NS)
ET.register_namespace('tools', 'http://schemas.android.com/tools')
tree = ET.parse(os.path.join(base, 'src/main/AndroidManifest.xml'))
root = tree.getroot()
app = root.find('application')
have = {(e.tag, e.get(A + 'name')) for e in list(root) + list(app)}
for aar in aars:
    folder = os.path.join(work, 'aar', os.path.basename(aar)[:-4])
    lib = ET.parse(os.path.join(folder, 'AndroidManifest.xml')).getroot()
    for e in lib.findall('uses-permission'):
        if (e.tag, e.get(A + 'name')) not in have:
            have.add((e.tag, e.get(A + 'name')))
            root.insert(0, e)
    lib_app = lib.find('application')
    for e in list(lib_app) if lib_app is not None else []:
        key = (e.tag, e.get(A + 'name'))
        if key in have:
            # Same component twice (e.g. ComponentDiscoveryService): keep one, with every meta-data.
            mine = next(x for x in app if (x.tag, x.get(A + 'name')) == key)
            names = {m.get(A + 'name') for m in mine.findall('meta-data')}
            for m in e.findall('meta-data'):
                if m.get(A + 'name') not in names:
                    mine.append(m)
            continue
        have.add(key)
        app.append(e)
merged = os.path.join(work, 'AndroidManifest.xml')
text = ET.tostring(root, encoding='unicode').replace('${applicationId}', PACKAGE)
open(merged, 'w').write('<?xml version="1.0" encoding="utf-8"?>\n' + text)

# Link. With aapt2 the last -R wins, so the libraries go first, last-resolved first, and the app last.
r_dir = os.path.join(work, 'r')
shutil.rmtree(r_dir, ignore_errors=True)
apk = os.path.join(work, 'resources.ap_')
packages = sorted({package_of(f) for _, f in libraries} - {PACKAGE})
cmd = ['aapt2', 'link', '-o', apk, '-I', FRAMEWORK, '--manifest', merged, '--java', r_dir,
       '--auto-add-overlay', '--no-version-vectors']
if packages:
    cmd += ['--extra-packages', ':'.join(packages)]
for flat in reversed(flats):
    cmd += ['-R', flat]
cmd += ['-R', app_flat]
run(*cmd)

# R classes into target/classes, so kapt and kotlinc read them as classes.
sources = [os.path.join(d, f) for d, _, fs in os.walk(r_dir) for f in fs if f.endswith('.java')]
for source in sources:
    # androidx.core reads ColorStateListItem_android_lStar: point it at the app-namespace lStar.
    text = open(source).read()
    match = re.search(r'public static (final )?int ColorStateListItem_lStar=(\d+);', text)
    if match and 'ColorStateListItem_android_lStar' not in text:
        line = match.group(0)
        open(source, 'w').write(text.replace(line, line + '\n    ' + line.replace('_lStar', '_android_lStar')))
run('javac', '-nowarn', '-encoding', 'UTF-8', '--release', '17', '-d', classes, *sources)

# Robolectric reads these three keys from the test class path.
config = os.path.join(test_classes, 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
            % (os.path.abspath(merged), os.path.abspath(apk), PACKAGE))
open(stamp_file, 'w').write(stamp)
print('android: %d AARs, %d with resources, R for %d packages' % (len(aars), len(libraries), len(packages) + 1))
