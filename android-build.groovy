// Run by gmavenplus at generate-sources: unpacks the AARs, rewrites the two
// support-library era ones to androidx names with jetifier, compiles the app's and the AARs'
// resources with aapt into R classes and target/resources.ap_, and puts the AARs' classes where
// javac and Robolectric find them (test-scope AARs in target/test-aar-classes).
import com.android.tools.build.jetifier.core.config.ConfigParser
import com.android.tools.build.jetifier.processor.FileMapping
import com.android.tools.build.jetifier.processor.Processor
import com.android.tools.build.jetifier.processor.TimestampsPolicy

import java.util.zip.ZipFile

def base = project.basedir
def target = new File(project.build.directory)

def unzip = { File zip, File dir, Closure wanted ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().findAll { !it.directory && wanted(it.name) }.each { e ->
            def out = new File(dir, e.name)
            out.parentFile.mkdirs()
            out.withOutputStream { it << z.getInputStream(e) }
        }
    }
}

def supportEra = ['com.afollestad.material-dialogs', 'me.zhanghai.android.materialprogressbar']
def jetified = new File(target, 'jetified')
jetified.mkdirs()
def aars = project.artifacts.findAll { it.type == 'aar' }
def mappings = aars.findAll { it.groupId in supportEra }
        .collect { new FileMapping(it.file, new File(jetified, it.file.name)) } as Set
Processor.@Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true,
        false, false, null, TimestampsPolicy.@Companion.KEEP_PREVIOUS).transform2(mappings, true, false)

def resDirs = []
def packages = []
aars.each { aar ->
    def file = aar.groupId in supportEra ? new File(jetified, aar.file.name) : aar.file
    def dir = new File(target, "aars/${aar.groupId}.${aar.artifactId}")
    unzip(file, dir) { true }
    def classes = new File(target, aar.scope == 'test' ? 'test-aar-classes' : 'classes')
    dir.eachFileRecurse { jar ->
        if (jar.name.endsWith('.jar')) unzip(jar, classes) { it.endsWith('.class') }
    }
    def res = new File(dir, 'res')
    if (aar.scope != 'test' && res.isDirectory() && res.list().length > 0) {
        resDirs << res
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
}

def rDir = new File(target, 'generated-sources/r')
rDir.mkdirs()
def command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
               '-M', "$base/src/main/AndroidManifest.xml", '-S', "$base/src/main/res"]
resDirs.each { command += ['-S', it.path] }
command += ['-I', '/usr/share/android-framework-res/framework-res.apk',
            '--extra-packages', packages.unique().join(':'),
            '-J', rDir.path, '-F', new File(target, 'resources.ap_').path]
def aapt = new ProcessBuilder(command*.toString()).inheritIO().start()
if (aapt.waitFor() != 0) throw new IllegalStateException('aapt failed: ' + command.join(' '))
