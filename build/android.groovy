// Android's build steps for Maven: unpacks each resolved AAR under target/aars, puts its classes.jar
// (and libs/*.jar) on the class paths, and runs Debian's aapt over the app's resources and the AARs'
// into R.java (generated-sources/r) and target/resources.ap_, which Robolectric loads.
import java.util.zip.ZipFile
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def appPackage = project.properties['app.package']
def extraAppPackages = ['com.norsaria.jo3aan']
def frameworkRes = '/usr/share/android-framework-res/framework-res.apk'
def base = project.basedir
def target = new File(project.build.directory)
def aarRoot = new File(target, 'aars')
def rDir = new File(target, 'generated-sources/r')
def apk = new File(target, 'resources.ap_')
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def appRes = new File(base, 'src/main/res')
def assets = new File(base, 'src/main/assets')

def unzip = { File zip, File dest ->
    def zf = new ZipFile(zip)
    zf.entries().each { e ->
        def out = new File(dest, e.name)
        if (e.directory) { out.mkdirs(); return }
        out.parentFile.mkdirs()
        out.withOutputStream { os -> os << zf.getInputStream(e) }
    }
    zf.close()
}

// aapt 1 rejects a few constructs of recent AARs: rewrite them in the unpacked copies.
def fixRes = { File res ->
    res.eachFileRecurse { f ->
        if (!f.name.endsWith('.xml')) return
        def text = f.getText('UTF-8')
        def fixed = text
        if (f.parentFile.name.startsWith('values')) {
            fixed = fixed.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            fixed = fixed.replaceAll(/<id\s+name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
            fixed = fixed.replaceAll(/(<attr\s+name="android:[^"]+")\s+format="[^"]*"/, '$1')
            fixed = fixed.replaceAll(/<attr\s+format="[^"]*"\s+(name="android:[^"]+")/, '<attr $1')
        } else if (f.parentFile.name.startsWith('layout')) {
            fixed = fixed.replace('"@id/', '"@+id/')
        }
        if (fixed != text) f.setText(fixed, 'UTF-8')
    }
}

def resolved = new LinkedHashSet(project.@resolvedArtifacts ?: project.artifacts)
def jars = []
def resDirs = []
def packages = [] as LinkedHashSet
resolved.findAll { it.type == 'aar' && it.file != null }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.version}")
    if (!dir.exists()) {
        unzip(a.file, dir)
        def res = new File(dir, 'res')
        if (res.exists()) fixRes(res)
    }
    def classes = [new File(dir, 'classes.jar')]
    def libs = new File(dir, 'libs')
    if (libs.exists()) classes += libs.listFiles().findAll { it.name.endsWith('.jar') }
    classes.findAll { it.exists() }.eachWithIndex { jar, i ->
        def handler = new DefaultArtifactHandler('jar')
        handler.addedToClasspath = true
        def art = new DefaultArtifact(a.groupId, a.artifactId, a.version, a.scope, 'jar',
                i == 0 ? null : jar.name.replace('.jar', ''), handler)
        art.file = jar
        jars << art
    }
    if (a.scope in ['compile', 'runtime', 'provided']) {
        def res = new File(dir, 'res')
        if (res.exists() && res.list().length > 0) resDirs << res
        def rTxt = new File(dir, 'R.txt')
        if (rTxt.exists() && rTxt.length() > 0) {
            def m = new File(dir, 'AndroidManifest.xml').getText('UTF-8') =~ /package="([^"]+)"/
            if (m.find()) packages << m.group(1)
        }
    }
}
resolved.addAll(jars)
project.setResolvedArtifacts(resolved)

rDir.mkdirs()
project.addCompileSourceRoot(rDir.path)
project.addCompileSourceRoot(new File(base, 'stubs/lib').path)
project.addTestCompileSourceRoot(new File(base, 'stubs/server').path)

// aapt again only when a resource, the manifest or an asset is newer than the last apk.
def newest = [manifest, new File(base, 'pom.xml')]*.lastModified().max()
[appRes, assets].findAll { it.exists() }.each { d -> d.eachFileRecurse { newest = Math.max(newest, it.lastModified()) } }
if (!apk.exists() || apk.lastModified() < newest || !new File(rDir, appPackage.replace('.', '/') + '/R.java').exists()) {
    packages.remove(appPackage)
    def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', manifest.path, '-I', frameworkRes, '-J', rDir.path, '-F', apk.path,
               '--custom-package', appPackage,
               '--extra-packages', (extraAppPackages + packages.toList()).join(':')]
    if (appRes.exists()) cmd += ['-S', appRes.path]
    resDirs.each { cmd += ['-S', it.path] }
    if (assets.exists()) cmd += ['-A', assets.path]
    def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    def out = proc.inputStream.text
    if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + out)
}

// Robolectric finds the manifest and the resource apk through this file on the test class path.
def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${manifest.path}\nandroid_resource_apk=${apk.path}\nandroid_custom_package=${appPackage}\n"
