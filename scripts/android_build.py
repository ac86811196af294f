#!/usr/bin/env python3
"""Android build steps Maven has no plugin for: puts the AARs' classes on the class paths, merges the
AAR manifests into the app's, runs Debian's aapt for R and the resources apk, and writes Robolectric's
test_config.properties. Run by exec-maven-plugin in generate-sources; argument: the project's root."""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

root = os.path.abspath(sys.argv[1])
target = os.path.join(root, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
ANDROID = 'http://schemas.android.com/apk/res/android'
ET.register_namespace('android', ANDROID)
ET.register_namespace('tools', 'http://schemas.android.com/tools')


def aars(folder):
    path = os.path.join(target, 'aar', folder)
    return {f: os.path.join(path, f) for f in sorted(os.listdir(path)) if f.endswith('.aar')}


def unpack_classes(aar, out):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                with z.open(name) as jar, zipfile.ZipFile(jar) as classes:
                    classes.extractall(out)


def fix_values(text):
    text = re.sub(r'<id name=("[^"]*")\s*/>', r'<item type="id" name=\1/>', text)
    text = re.sub(r'<attr (format="[^"]*" )?name="(android:[^"]*)"\s*(format="[^"]*")?', r'<attr name="\2"', text)
    return text.replace('<attr name="android:lStar"/>', '')


def unpack_res(name, aar, out):
    """Extracts an AAR's res (folders up to -v29) fixed for aapt v1; returns its manifest package."""
    with zipfile.ZipFile(aar) as z:
        manifest = ET.fromstring(z.read('AndroidManifest.xml'))
        for entry in z.namelist():
            m = re.match(r'res/([^/]+)/[^/]+$', entry)
            if not m:
                continue
            v = re.search(r'-v(\d+)', m.group(1))
            if v and int(v.group(1)) > 29:
                continue
            dest = os.path.join(out, name, entry)
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            data = z.read(entry)
            if m.group(1).startswith('values'):
                data = fix_values(data.decode('utf-8')).encode('utf-8')
            with open(dest, 'wb') as f:
                f.write(data)
    return manifest


def main():
    classes = os.path.join(target, 'classes')
    test_classes = os.path.join(target, 'test-classes')
    main_aars, all_aars = aars('main'), aars('all')
    for name, aar in all_aars.items():
        unpack_classes(aar, classes if name in main_aars else test_classes)

    res_out = os.path.join(target, 'aar-res')
    shutil.rmtree(res_out, ignore_errors=True)
    app = ET.parse(os.path.join(root, 'src/main/AndroidManifest.xml')).getroot()
    package = app.get('package')
    application = app.find('application')
    packages, res_dirs = [], []
    for name, aar in main_aars.items():
        manifest = unpack_res(name, aar, res_out)
        if os.path.isdir(os.path.join(res_out, name, 'res')):
            res_dirs.append(os.path.join(res_out, name, 'res'))
            packages.append(manifest.get('package'))
        for permission in manifest.findall('uses-permission'):
            app.insert(0, permission)
        lib_app = manifest.find('application')
        for element in (lib_app if lib_app is not None else []):
            # like Android's manifest merger, one element per name: children are joined
            name = element.get('{%s}name' % ANDROID)
            same = [e for e in application if e.tag == element.tag and e.get('{%s}name' % ANDROID) == name]
            if same:
                same[0].extend(list(element))
            else:
                application.append(element)
    merged = os.path.join(target, 'merged', 'AndroidManifest.xml')
    os.makedirs(os.path.dirname(merged), exist_ok=True)
    text = ET.tostring(app, encoding='unicode').replace('${applicationId}', package)
    with open(merged, 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n' + text)

    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(target, 'resources.apk')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-crunch', '-M', merged, '-I', FRAMEWORK,
           '-S', os.path.join(root, 'src/main/res')]
    for d in res_dirs:
        cmd += ['-S', d]
    cmd += ['-A', os.path.join(root, 'src/main/assets'), '-J', gen,
            '--extra-packages', ':'.join(sorted(set(packages) - {package})), '-F', apk]
    subprocess.run(cmd, check=True)
    for folder, _, files in os.walk(gen):
        for f in files:
            path = os.path.join(folder, f)
            with open(path) as src:
                text = src.read()
            m = re.search(r'public static (?:final )?int ColorStateListItem_lStar\s*=\s*(\d+);', text)
            if m:
                text = text.replace(m.group(0), m.group(0) + '\n        public static final int '
                                    'ColorStateListItem_android_lStar = ' + m.group(1) + ';')
                with open(path, 'w') as out:
                    out.write(text)

    config = os.path.join(test_classes, 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (merged, apk, package))


if __name__ == '__main__':
    main()
