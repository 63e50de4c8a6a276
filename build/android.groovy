// Run by gmavenplus at the initialize phase:
// 1. unpacks each AAR dependency to target/aar and puts its classes.jar on the class path;
// 2. copies the sources to compile (all of 001_tv, 002_tv, stubs and example, less the pom's
//    sources.excluded list) to target/src and makes them the compile source roots;
// 3. makes R (package tv.belsario and the AARs' packages) and the resource apk with Debian's aapt,
//    and the test_config.properties through which Robolectric loads them.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import groovy.ant.AntBuilder
import groovy.xml.XmlSlurper

def base = project.basedir
def target = new File(project.build.directory)
def ant = new AntBuilder()
ant.project.buildListeners.each { it.messageOutputLevel = 1 }

// 1. AARs
def aarRes = []
def aarPackages = []
def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true
handler.extension = 'aar'
handler.language = 'java'
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def forRes = a.scope != 'test'
    def dir = new File(target, "aar/${a.artifactId}-${a.version}")
    if (!dir.exists()) {
        ant.unzip(src: a.file, dest: dir)
        def res = new File(dir, 'res')
        if (res.exists()) Aapt1.fix(res)
        if (!new File(dir, 'classes.jar').exists()) ant.jar(destfile: new File(dir, 'classes.jar'), whenmanifestonly: 'create')
    }
    a.file = new File(dir, 'classes.jar')
    a.artifactHandler = handler
    def res = new File(dir, 'res')
    if (forRes && res.exists() && res.list().length > 0) {
        aarRes << res
        aarPackages << new XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.text()
    }
}

new File(target, 'classpath.txt').text = project.compileClasspathElements.join(File.pathSeparator)

// 2. Sources
def excluded = (project.properties['sources.excluded'] ?: '').readLines()*.trim().findAll { it && !it.startsWith('#') }
def src = new File(target, 'src')
ant.delete(dir: src, quiet: true)
['001_tv/src/main/java', '002_tv/src/main/java', 'stubs', 'example/src/main/java', 'example/src/test/java'].each { root ->
    if (!new File(base, root).exists()) return
    ant.copy(todir: new File(src, root), preservelastmodified: true) {
        fileset(dir: new File(base, root)) {
            include(name: '**/*.java'); include(name: '**/*.kt')
            excluded.findAll { it.startsWith(root + '/') }.each { exclude(name: it.substring(root.length() + 1)) }
        }
    }
    if (root.contains('/src/test/')) project.addTestCompileSourceRoot(new File(src, root).path)
    else project.addCompileSourceRoot(new File(src, root).path)
}

// 3. Resources
def gen = new File(target, 'generated-sources/r')
gen.mkdirs()
def apk = new File(target, 'resources.apk')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id', '--no-version-vectors',
           '-M', new File(base, 'AndroidManifest.xml').path, '-I', project.properties['framework.res'],
           '-S', new File(base, 'res').path]
aarRes.each { cmd += ['-S', it.path] }
cmd += ['--extra-packages', aarPackages.unique().join(':'), '-J', gen.path, '-F', apk.path]
def p = cmd.execute()
def out = new StringBuffer()
p.consumeProcessOutput(out, out)
if (p.waitFor() != 0) throw new IllegalStateException("aapt failed:\n" + out)
project.addCompileSourceRoot(gen.path)
def cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def assets = new File(base, 'assets')
cfg.text = """android_resource_apk=${apk.path}
android_merged_manifest=${new File(base, 'AndroidManifest.xml').path}
android_merged_assets=${assets.path}
android_custom_package=tv.belsario
"""

// aapt 1 reads no aapt2 syntax: rewrite the AARs' resources into a form it takes.
class Aapt1 {
    static void fix(File res) {
        def macros = [:]
        res.eachFileRecurse { f -> if (f.name.endsWith('.xml')) (f.text =~ /<macro name="([^"]+)">([^<]*)<\/macro>/).each { macros[it[1]] = it[2] } }
        res.eachDir { d -> if (d.name ==~ /.*-v3\d.*/) d.deleteDir() }
        res.eachFileRecurse { f ->
            if (!f.isFile() || !f.name.endsWith('.xml')) return
            def t = f.text
            def o = t
            t = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            t = t.replaceAll(/<macro name="[^"]+">[^<]*<\/macro>/, '')
            macros.each { k, v -> t = t.replace('@macro/' + k, v) }
            t = t.replaceAll(/(<attr name="android:[^"]+")\s+format="[^"]+"/, '$1')
            t = t.replaceAll(/<attr\s+format="[^"]+"\s+(name="android:[^"]+")/, '<attr $1')
            t = t.replaceAll(/<dimen name="([^"]+)">([^<]*%)<\/dimen>/, '<item type="dimen" name="$1" format="fraction">$2</item>')
            t = t.replaceAll(/android:lStar="[^"]*"/, '')
            // framework-res here has no android:lStar: an app attr of that field name keeps R.styleable.X_android_lStar
            t = t.replaceAll(/<attr name="android:lStar"\s*\/>/, '<attr name="android_lStar" format="float"/>')
            t = t.replaceAll(/<item name="android:lStar">[^<]*<\/item>/, '')
            if (f.parentFile.name.startsWith('layout')) t = t.replaceAll(/"@id\//, '"@+id/')
            if (t != o) f.text = t
        }
    }
}
