/*
 * Build helper, run by exec-maven-plugin with `java AndroidBuild.java <basedir> <target>`.
 * Puts the classes of the AARs that maven-dependency-plugin copied to target/aars on the class
 * paths, copies their resources (patched for Debian's aapt, version 1), runs aapt on the app's
 * resources and assets, writes an R class for each library package from the app's final ids, and
 * writes the test_config.properties that Robolectric reads.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidBuild {
    /**
     * Passed to aapt with -I, so references to android: resources and attributes resolve against
     * this framework.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Matches a one-line macro definition whose value holds no '<'; group 1 is the name and group
     * 2 the raw value.
     */
    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
    /* Attributes of the android namespace that API 29's framework lacks. */
    static final String[] NEW_ANDROID_ATTRS = {"lStar"};

    /**
     * args[0] is the project folder and args[1] the build output folder; fewer than two arguments
     * fail at once. The steps must run in this order: unpack, collect macros, patch, aapt, then R
     * classes from aapt's final ids.
     */
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = Paths.get(args[1]).toAbsolutePath();
        Path out = target.resolve("android");
        Path gen = target.resolve("generated-sources/r");
        Path libRes = out.resolve("libres");
        // libres is wiped on every run because the copy of library resources below does not
        // replace existing files and would throw on a rerun.
        deleteTree(libRes);
        Files.createDirectories(gen);
        Files.createDirectories(libRes);

        // Sorted by aar name, so when two aars declare the same package, the first one by name
        // supplies its R class.
        Map<String, String> libPackages = new TreeMap<>(); // aar name -> package
        Map<String, Path> libSymbols = new TreeMap<>();
        List<Path> resDirs = new ArrayList<>();
        // One map shared by all libraries; a later definition of the same macro name overwrites an
        // earlier one.
        Map<String, String> macros = new HashMap<>();
        // Scopes without a folder are skipped; test-scope jars go to test-classes, so their
        // classes reach only the test class path.
        for (String scope : new String[]{"compile", "runtime", "test"}) {
            Path dir = target.resolve("aars").resolve(scope);
            if (!Files.isDirectory(dir)) continue;
            Path classes = target.resolve(scope.equals("test") ? "test-classes" : "classes");
            Files.createDirectories(classes);
            for (Path aar : list(dir)) {
                // The aar's file name without .aar (foo.aar gives foo) names its resource folder
                // and its symbol file.
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        String n = e.getName();
                        // Classes from several jars land in one folder; a class that comes again
                        // later overwrites the earlier copy.
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            unjar(zip.getInputStream(e), classes);
                        } else if (n.startsWith("res/") && !e.isDirectory() && keepFolder(n)) {
                            Path to = libRes.resolve(name).resolve(n);
                            Files.createDirectories(to.getParent());
                            Files.copy(zip.getInputStream(e), to);
                        } else if (n.equals("AndroidManifest.xml")) {
                            // The first package attribute in the manifest is taken; an aar without
                            // one gets no R class.
                            String m = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                            Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(m);
                            if (pm.find()) libPackages.put(name, pm.group(1));
                        } else if (n.equals("R.txt")) {
                            // The library's R.txt keeps the library's own names; its id values are
                            // replaced by the app's final ones in writeR.
                            Path to = out.resolve("symbols").resolve(name + ".txt");
                            Files.createDirectories(to.getParent());
                            Files.copy(zip.getInputStream(e), to, StandardCopyOption.REPLACE_EXISTING);
                            libSymbols.put(name, to);
                        }
                    }
                }
                // Every file of the library's resources is scanned for macros, read as UTF-8 text.
                Path res = libRes.resolve(name).resolve("res");
                if (Files.isDirectory(res)) {
                    resDirs.add(res);
                    for (Path f : walk(res)) {
                        Matcher mm = MACRO.matcher(read(f));
                        while (mm.find()) macros.put(mm.group(1), mm.group(2).trim());
                    }
                }
            }
        }
        // Patching starts only after every library's macros are known, so a file may use a macro
        // that another library defines. The layout flag comes from the parent folder's name, so
        // res/layout-land/x.xml counts as a layout.
        for (Path res : resDirs) {
            for (Path f : walk(res)) {
                if (f.toString().endsWith(".xml")) patch(f, macros, f.getParent().getFileName().toString().startsWith("layout"));
            }
        }
        // Declares android_lStar as a local float attribute, so the references that patch renames
        // still resolve. This folder is added after patching and is never patched itself.
        for (String attr : NEW_ANDROID_ATTRS) {
            Path values = libRes.resolve("new-android-attrs/res/values/attrs.xml");
            Files.createDirectories(values.getParent());
            Files.writeString(values, "<resources><attr name=\"android_" + attr + "\" format=\"float\"/></resources>\n");
            resDirs.add(values.getParent().getParent());
        }

        // -m with -J writes the app's R.java into gen, and --output-text-symbols writes the R.txt
        // read below. The app's own res folder comes first among the -S folders, and aapt gives
        // the leftmost match precedence.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-J", gen.toString(), "-F", out.resolve("resources.ap_").toString(),
                "--output-text-symbols", out.toString(), "-S", base.resolve("src/main/res").toString()));
        for (Path r : resDirs) {
            cmd.add("-S");
            cmd.add(r.toString());
        }
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.add("-A");
            cmd.add(base.resolve("src/main/assets").toString());
        }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit of aapt stops the build before any R class or config is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Map<String, String> ids = new HashMap<>();
        Map<String, String> arrays = new HashMap<>();
        for (String line : Files.readAllLines(out.resolve("R.txt"))) {
            // A line reads type kind name value, as int string app_name and a number. The limit of
            // 4 keeps an int[] value such as { … } whole. The key is kind plus name.
            String[] parts = line.split(" ", 4);
            (parts[0].equals("int[]") ? arrays : ids).put(parts[1] + " " + parts[2], parts[3]);
        }
        // The app's package is already covered by aapt's R.java, so it is never written again. A
        // package shared by several aars is written only once.
        Set<String> written = new HashSet<>(Set.of("com.garvirio"));
        for (Map.Entry<String, String> lib : libPackages.entrySet()) {
            Path symbols = libSymbols.get(lib.getKey());
            if (symbols == null || !written.add(lib.getValue())) continue;
            writeR(gen, lib.getValue(), Files.readAllLines(symbols), ids, arrays);
        }

        // Robolectric reads these: the manifest, the resource package aapt built, and com.garvirio
        // as the package whose R class it uses.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + out.resolve("resources.ap_")
                + "\nandroid_custom_package=com.garvirio\n");
    }

    /* Folders for API 30 and up hold what API 29's aapt can't read. */
    static boolean keepFolder(String entry) {
        // A trailing '/' is added so that a version at the end of the folder name also matches.
        // res/values-v31/x.xml is dropped, res/drawable-v21/x.xml is kept, and res/values/x.xml
        // (no version) is kept.
        Matcher m = Pattern.compile("-v(\\d+)(/|-)").matcher(entry.split("/")[1] + "/");
        return !m.find() || Integer.parseInt(m.group(1)) < 30;
    }

    static void patch(Path f, Map<String, String> macros, boolean layout) throws IOException {
        String s = read(f);
        // Macro definitions are removed, and each @macro/name use is replaced by the macro's
        // value, or @null if no library defines it. quoteReplacement keeps any $ or \ in a value
        // literal.
        String t = MACRO.matcher(s).replaceAll("");
        Matcher use = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(t);
        StringBuilder sb = new StringBuilder();
        while (use.find()) use.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(use.group(1), "@null")));
        use.appendTail(sb);
        t = sb.toString();
        // Id declarations are rewritten as id items.
        t = t.replaceAll("<id name=", "<item type=\"id\" name=");
        // An attr that names an android: attribute loses its format, whether format comes after or
        // before name. Names with digits or underscores are left unchanged.
        t = t.replaceAll("(<attr name=\"android:[A-Za-z]+\") format=\"[^\"]*\"", "$1")
                .replaceAll("<attr format=\"[^\"]*\" (name=\"android:[A-Za-z]+\")", "<attr $1");
        // A percent dimen becomes a fraction item. For example, <dimen name="w">50%</dimen>
        // becomes <item name="w" type="dimen" format="fraction">50%</item>.
        t = t.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        for (String attr : NEW_ANDROID_ATTRS) {
            // This plain text replace also renames the attribute wherever the text appears outside
            // an attribute name.
            t = t.replace("android:" + attr, "android_" + attr);
        }
        // In layouts, a quoted @id/ reference becomes @+id/, so the id is created even where
        // nothing else declares it.
        if (layout) t = t.replaceAll("\"@id/", "\"@+id/");
        // A file is rewritten only if a step changed it.
        if (!t.equals(s)) Files.writeString(f, t);
    }

    /**
     * Each field takes its value from the app's final symbol table. An int missing there gets 0,
     * and an array gets an empty one.
     */
    static void writeR(Path gen, String pkg, List<String> lines, Map<String, String> ids, Map<String, String> arrays) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : lines) {
            String[] parts = line.split(" ", 4);
            if (parts.length < 4) continue;
            String key = parts[1] + " " + parts[2];
            String value = parts[0].equals("int[]") ? arrays.getOrDefault(key, "{ }") : ids.getOrDefault(key, "0");
            // Fields are grouped by kind into nested classes, sorted by name. They are public
            // static but not final. For example, int[] styleable Foo { … } becomes public static
            // int[] Foo = new int[]{ … };.
            types.computeIfAbsent(parts[1], k -> new StringBuilder())
                    .append("    public static ").append(parts[0]).append(' ').append(parts[2]).append(" = ")
                    .append(parts[0].equals("int[]") ? "new int[]" : "").append(value).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        }
        src.append("}\n");
        // Written under gen at the package's path, beside the app's R.java.
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, src);
    }

    static void unjar(InputStream in, Path into) throws IOException {
        // Only the current entry is read from zin on each pass. META-INF entries are skipped, so
        // jar manifests and signatures are never merged.
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            // normalize() removes . and .. segments from the entry name before the entry is
            // copied.
            Path to = into.resolve(e.getName()).normalize();
            Files.createDirectories(to.getParent());
            Files.copy(zin, to, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static String read(Path f) throws IOException {
        return new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
    }

    static List<Path> list(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            // Sorting gives a stable order from run to run, so macro and class overwrites always
            // resolve the same way.
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    static List<Path> walk(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            // Recurses into subfolders and returns files only.
            return s.filter(Files::isRegularFile).collect(Collectors.toList());
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts every path before its parent, so folders are already empty when
            // they are deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
