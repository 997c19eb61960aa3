// Build step run by Maven (exec-maven-plugin) with `java AndroidBuild.java <basedir> <target> <framework-res.apk>`.
// Maven puts no AAR on a class path, so this unpacks each resolved AAR (lists written by
// dependency:build-classpath), puts its classes where javac, kotlinc and surefire see them,
// compiles and links every res/ folder with Debian's aapt2 into a resources apk and the R classes,
// and writes the config Robolectric reads to find them.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidBuild {
    /**
     * Serves two roles: it prefixes every stable-id entry written for the link step, and it is the
     * custom package Robolectric is told to use for the R class.
     */
    static final String APP = "net.brivevia.remit";

    /**
     * Expects three arguments in order: base directory, target directory, framework resources apk.
     * The steps must run in sequence: unpack, compile overlays, write pinned ids, link, verify
     * ids, write config, because each step reads files the one before it wrote.
     */
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        String frameworkRes = args[2];
        Path unpacked = target.resolve("aar"), flat = target.resolve("aapt");
        Files.createDirectories(flat);
        List<String> mainAars = readList(target.resolve("aars-main.txt"));
        List<String> testAars = readList(target.resolve("aars-test.txt"));
        // An AAR on both class paths is handled once, as a main AAR, so its classes go to classes
        // and its resources are linked.
        testAars.removeAll(mainAars);

        List<String> overlays = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        for (String aar : concat(mainAars, testAars)) {
            boolean test = !mainAars.contains(aar);
            String name = Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = unpacked.resolve(name);
            // The marker is created only after every unzip succeeds, so a run that fails midway
            // unpacks that AAR again next time.
            if (!Files.exists(dir.resolve(".done"))) {
                unzip(Paths.get(aar), dir);
                Path classesOut = target.resolve(test ? "test-classes" : "classes");
                if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), classesOut);
                Path libs = dir.resolve("libs");
                if (Files.isDirectory(libs)) {
                    try (DirectoryStream<Path> jars = Files.newDirectoryStream(libs, "*.jar")) {
                        for (Path jar : jars) unzip(jar, classesOut);
                    }
                }
                Files.createFile(dir.resolve(".done"));
            }
            // Test-only AARs contribute classes but no resources and no R packages.
            if (test) continue;
            Path res = dir.resolve("res");
            if (Files.isDirectory(res) && hasFiles(res)) {
                Path zip = flat.resolve(name + ".zip");
                // A compiled zip is kept across runs and reused whenever it already exists.
                if (!Files.exists(zip)) run("aapt2", "compile", "--dir", res.toString(), "-o", zip.toString());
                overlays.add(zip.toString());
            }
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            // Only libraries with a non-empty R.txt get R classes generated. androidx.cardview is
            // left out because its R class is read from src/main/java further on.
            if (pkg != null && !pkg.equals("androidx.cardview") && Files.exists(dir.resolve("R.txt"))
                    && Files.size(dir.resolve("R.txt")) > 0) packages.add(pkg);
        }

        Path appZip = flat.resolve("app.zip");
        // The app's own resources are always recompiled, unlike the cached AAR zips.
        Files.deleteIfExists(appZip);
        run("aapt2", "compile", "--dir", base.resolve("src/main/res").toString(), "-o", appZip.toString());
        // Added last so that, among the -R overlays given to aapt2 link, the app's resources
        // override those from libraries.
        overlays.add(appZip.toString());

        // The ids in the shipped cardview R class are passed as stable ids, so link assigns those
        // same values. The emitted ids are then checked against them.
        Map<String, String> pinned = cardviewIds(base.resolve("src/main/java/androidx/cardview/R.java"));
        Path stable = target.resolve("stable-ids.txt"), emitted = target.resolve("emitted-ids.txt");
        StringBuilder sb = new StringBuilder();
        pinned.forEach((k, v) -> sb.append(APP).append(':').append(k).append(" = ").append(v).append('\n'));
        Files.writeString(stable, sb);

        Path gen = target.resolve("generated-sources/r");
        // Cleared first so that R classes from packages no longer listed do not linger among the
        // generated sources.
        deleteTree(gen);
        Files.createDirectories(gen);
        List<String> link = new ArrayList<>(List.of("aapt2", "link", "-o", target.resolve("resources.ap_").toString(),
                "-I", frameworkRes, "--manifest", base.resolve("src/main/AndroidManifest.xml").toString(),
                "--auto-add-overlay", "--java", gen.toString(), "--stable-ids", stable.toString(),
                "--emit-ids", emitted.toString(), "--extra-packages", String.join(":", packages)));
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { link.add("-A"); link.add(assets.toString()); }
        for (String o : overlays) { link.add("-R"); link.add(o); }
        run(link.toArray(new String[0]));

        Map<String, String> got = new HashMap<>();
        // Emitted lines look like "pkg:type/name = 0x7f040000". The text up to the first ':' is
        // dropped so keys match the pinned map, and any line that does not split into exactly two
        // parts is ignored.
        for (String line : Files.readAllLines(emitted)) {
            String[] kv = line.split(" = ");
            if (kv.length == 2) got.put(kv[0].substring(kv[0].indexOf(':') + 1), kv[1].trim());
        }
        for (Map.Entry<String, String> e : pinned.entrySet()) {
            // A pinned id absent from the output gives null, which never matches, so the build
            // stops and the message shows "got null". The case-insensitive compare tolerates hex
            // digits in either case.
            if (!e.getValue().equalsIgnoreCase(got.get(e.getKey())))
                throw new IllegalStateException("Resource id moved: " + e.getKey() + " expected " + e.getValue() + " got " + got.get(e.getKey()));
        }

        // Written under test-classes so the file is on the test class path at
        // com/android/tools/test_config.properties.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + APP + "\n");
    }

    /** The ids the shipped androidx/cardview/R.java holds, as aapt2 stable-id entries ("attr/name" -> "0x7f..."). */
    static Map<String, String> cardviewIds(Path rJava) throws IOException {
        Map<String, String> ids = new LinkedHashMap<>();
        // Holds the most recent nested class name seen, such as attr or style, and every following
        // field is filed under it.
        String type = null;
        Pattern cls = Pattern.compile("public static final class (\\w+)");
        Pattern field = Pattern.compile("public static final int (\\w+) = (-?\\d+);");
        for (String line : Files.readAllLines(rJava)) {
            Matcher c = cls.matcher(line), f = field.matcher(line);
            // styleable is skipped because its ints are attribute indices and arrays, not resource
            // ids. Style field names turn underscores back into dots: Base_CardView becomes
            // style/Base.CardView. A value of 2130968576 is written as 0x7f040000.
            if (c.find()) type = c.group(1);
            else if (f.find() && !type.equals("styleable"))
                ids.put(type + "/" + (type.equals("style") ? f.group(1).replace('_', '.') : f.group(1)),
                        String.format("0x%08x", Integer.parseInt(f.group(2))));
        }
        return ids;
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // Takes the first package="..." found anywhere in the raw text, without parsing the XML. A
        // missing file or no match gives null.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    static List<String> readList(Path file) throws IOException {
        List<String> out = new ArrayList<>();
        if (!Files.exists(file)) return out;
        // Entries are split on the platform path separator and empty pieces are dropped. A missing
        // file gives an empty list.
        for (String p : Files.readString(file).trim().split(File.pathSeparator)) if (!p.isEmpty()) out.add(p);
        return out;
    }

    static List<String> concat(List<String> a, List<String> b) {
        List<String> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    static boolean hasFiles(Path dir) throws IOException {
        // A res folder holding only empty subfolders counts as empty and is not compiled.
        try (var s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static void unzip(Path zip, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path p = out.resolve(e.getName()).normalize();
                // Entries whose normalized path falls outside out are skipped, so a name with ".."
                // cannot write beyond the target folder.
                if (!p.startsWith(out)) continue;
                if (e.isDirectory()) { Files.createDirectories(p); continue; }
                Files.createDirectories(p.getParent());
                // Existing files are replaced, so when several jars carry the same path, the last
                // one unzipped wins.
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var s = Files.walk(dir)) {
            // Reverse order puts children before their parent folders, so every directory is
            // already empty when it is deleted.
            for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }

    static void run(String... cmd) throws IOException, InterruptedException {
        // The tool's output appears in the Maven log, and any non-zero exit stops the build with
        // the full command line.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("Failed: " + String.join(" ", cmd));
    }
}
