/*
 * Unpacks every .aar in target/aars and target/test-aars into target/aar/<name>, and extracts
 * their jars into target/classes or target/test-classes. For the main AARs only, it rewrites two
 * XML forms in their res files in place and gathers every @+id name into a generated ids.xml. It
 * then runs aapt once over the app manifest, the app res, each AAR res and the generated ids. The
 * R.txt that aapt writes supplies every value, while each AAR's own R.txt only chooses which
 * symbols go into the R class written for that AAR's package, so the steps must run in this order.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step (run by the pom with `java build/PrepareAars.java <basedir> <framework-res.apk>`):
 * unpacks the AARs that maven-dependency-plugin copied to target/aars and target/test-aars, puts their
 * classes on the (test) class path, patches the AAR resources Debian's aapt v1 cannot read, links the app's
 * and the AARs' resources once with aapt (app R class, target/R.txt, target/resources.ap_), and writes for
 * each AAR an R class of its own package holding its symbols with the linked values.
 */
public class PrepareAars {
    /**
     * Matches a bare <id name="x"/> tag, which main rewrites to <item type="id" name="x"/>.
     */
    static final Pattern ID_TAG = Pattern.compile("<id name=\"([^\"]+)\"\\s*/>");
    /**
     * Matches an <attr> named in the android: namespace, with a format attribute before or after
     * the name; the rewrite keeps only the name, so <attr name="android:textColor"
     * format="color"/> becomes <attr name="android:textColor"/>.
     */
    static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("<attr\\s+(?:format=\"[^\"]*\"\\s+)?(name=\"android:[^\"]+\")(?:\\s+format=\"[^\"]*\")?");
    /**
     * Ids created inline with @+id/ (letters, digits, _ and .), collected so each is also declared
     * in the generated ids.xml.
     */
    static final Pattern NEW_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        // args[0] is the project base directory and args[1] the framework APK passed to aapt as
        // -I; all output goes under base/target.
        Path base = Paths.get(args[0]), target = base.resolve("target");
        Path unpacked = target.resolve("aar");
        List<Path> aars = new ArrayList<>();
        // Each pair is a copy directory and the class directory its jars go to; test AARs get
        // their classes extracted but take no part in the resource link.
        for (String[] dirs : new String[][] {{"aars", "classes"}, {"test-aars", "test-classes"}}) {
            Path from = target.resolve(dirs[0]);
            if (!Files.isDirectory(from)) continue;
            try (Stream<Path> files = Files.list(from)) {
                // Sorted so every run extracts in the same order; a class present in two AARs ends
                // up as the later one's copy, since unzip replaces existing files.
                for (Path aar : files.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList())) {
                    // For example target/aars/foo-1.0.aar unpacks to target/aar/foo-1.0.
                    Path dir = unpacked.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
                    unzip(Files.newInputStream(aar), dir, e -> true);
                    for (Path jar : jarsOf(dir)) {
                        // META-INF entries are left out, so the jars' manifests and signatures
                        // never reach the class output.
                        unzip(Files.newInputStream(jar), target.resolve(dirs[1]), e -> !e.startsWith("META-INF/"));
                    }
                    if (dirs[0].equals("aars")) aars.add(dir);
                }
            }
        }
        // A TreeSet drops ids repeated across files and AARs and keeps ids.xml sorted.
        Set<String> ids = new TreeSet<>();
        List<String> resDirs = new ArrayList<>();
        for (Path aar : aars) {
            Path res = aar.resolve("res");
            if (!Files.isDirectory(res)) continue;
            resDirs.add(res.toString());
            try (Stream<Path> files = Files.walk(res)) {
                for (Path xml : files.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    String text = new String(Files.readAllBytes(xml), StandardCharsets.UTF_8);
                    // ID_TAG runs first, then ANDROID_ATTR_FORMAT on its result; a file is written
                    // back only when either changed it.
                    String patched = ANDROID_ATTR_FORMAT.matcher(ID_TAG.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>")).replaceAll("<attr $1");
                    if (!patched.equals(text)) Files.write(xml, patched.getBytes(StandardCharsets.UTF_8));
                    Matcher m = NEW_ID.matcher(patched);
                    while (m.find()) ids.add(m.group(1));
                }
            }
        }
        // Placed under generated-res/values so that its grandparent, generated-res, can be passed
        // to aapt as a resource directory.
        Path idsXml = target.resolve("generated-res/values/ids.xml");
        Files.createDirectories(idsXml.getParent());
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) xml.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.write(idsXml, xml.append("</resources>\n").toString().getBytes(StandardCharsets.UTF_8));

        Path rSources = target.resolve("generated-sources/r");
        Files.createDirectories(rSources);
        List<String> aapt = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[1],
                "-S", base.resolve("src/main/res").toString()));
        // aapt gives the first -S directory precedence, so the app's own res wins over any AAR's,
        // and the AARs follow in sorted order.
        for (String res : resDirs) aapt.addAll(Arrays.asList("-S", res));
        aapt.addAll(Arrays.asList("-S", idsXml.getParent().getParent().toString()));
        if (Files.isDirectory(base.resolve("src/main/assets"))) aapt.addAll(Arrays.asList("-A", base.resolve("src/main/assets").toString()));
        // --output-text-symbols writes target/R.txt, the table read back below, and -F writes the
        // linked resource package.
        aapt.addAll(Arrays.asList("--output-text-symbols", target.toString(), "-J", rSources.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(aapt).inheritIO().start();
        // A non-zero exit stops the build before any AAR R class is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Map<String, String> linked = new HashMap<>();
        // Keyed by type and name, for example "attr bar", so an AAR symbol is found whatever value
        // its own R.txt gave it.
        for (String line : Files.readAllLines(target.resolve("R.txt"))) linked.put(symbolKey(line), line);
        String appPackage = packageOf(base.resolve("src/main/AndroidManifest.xml"));
        Map<String, Set<String>> symbolsByPackage = new TreeMap<>();
        for (Path aar : aars) {
            Path rTxt = aar.resolve("R.txt");
            if (!Files.exists(rTxt) || Files.size(rTxt) == 0) continue;
            String pkg = packageOf(aar.resolve("AndroidManifest.xml"));
            // Skipped because aapt already wrote R.java at that package's path, and writeR would
            // overwrite it.
            if (pkg.equals(appPackage)) continue;
            // AARs that share a package merge into one symbol set, and so into one R class.
            Set<String> symbols = symbolsByPackage.computeIfAbsent(pkg, k -> new TreeSet<>());
            // Blank lines are skipped because symbolKey needs at least three words.
            for (String line : Files.readAllLines(rTxt)) if (!line.trim().isEmpty()) symbols.add(symbolKey(line));
        }
        for (Map.Entry<String, Set<String>> e : symbolsByPackage.entrySet()) {
            writeR(rSources, e.getKey(), e.getValue(), linked);
        }
    }

    /** "int[] styleable Foo {..}" and "int attr bar 0x7f01" give "styleable Foo" and "attr bar". */
    static String symbolKey(String line) {
        String[] parts = line.trim().split("\\s+");
        return parts[1] + " " + parts[2];
    }

    /**
     * Writes rSources/<pkg path>/R.java with one nested class per resource type; for example the
     * key "attr bar", linked as "int attr bar 0x7f010000", gives public static final int bar =
     * 0x7f010000; inside class attr.
     */
    static void writeR(Path rSources, String pkg, Set<String> symbols, Map<String, String> linked) throws IOException {
        Map<String, StringBuilder> classes = new TreeMap<>();
        for (String key : symbols) {
            String line = linked.get(key);
            // A symbol the AAR lists but the link did not produce is left out.
            if (line == null) continue;
            // The limit of 4 keeps an array value such as { 0x7f010000, 0x7f010001 } whole in
            // parts[3], despite its spaces.
            String[] parts = line.trim().split("\\s+", 4);
            String value = parts[0].equals("int[]") ? "{ " + parts[3].replaceAll("^\\{|\\}$", "").trim() + " }" : parts[3];
            // The TreeMap sorts the nested classes, and the sorted symbol set sorts the fields
            // within each.
            classes.computeIfAbsent(parts[1], k -> new StringBuilder())
                    .append("        public static final ").append(parts[0]).append(' ').append(parts[2])
                    .append(" = ").append(value).append(";\n");
        }
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> c : classes.entrySet()) {
            java.append("    public static final class ").append(c.getKey()).append(" {\n").append(c.getValue()).append("    }\n");
        }
        Path file = rSources.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.write(file, java.append("}\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    static String packageOf(Path manifest) throws IOException {
        Matcher m = PACKAGE.matcher(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    static List<Path> jarsOf(Path aarDir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        if (Files.isDirectory(aarDir.resolve("libs"))) {
            try (Stream<Path> libs = Files.list(aarDir.resolve("libs"))) {
                libs.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        return jars;
    }

    interface EntryFilter { boolean accept(String name); }

    static void unzip(InputStream in, Path dest, EntryFilter filter) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.isDirectory() || !filter.accept(entry.getName())) continue;
                Path out = dest.resolve(entry.getName()).normalize();
                // An entry whose normalized path leaves dest, such as ../x, is skipped.
                if (!out.startsWith(dest)) continue;
                Files.createDirectories(out.getParent());
                // Copies only the current entry, because the zip stream's reads end at the entry's
                // end.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
