/*
 * Prepares a Maven build for an Android app from AAR libraries, using only the JDK. Each copied
 * AAR is unpacked, and the .class files from its jars go to the main or test class directory. For
 * main-scope AARs, their res/ directories and manifest packages are also collected. One aapt run
 * then compiles all resources into the resource APK and writes R.java for the app and for every
 * collected package.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build helper (JDK only), run by Maven in generate-sources: turns the copied AARs into class path
 * and resources, then runs one aapt over the app's and every AAR's res/.
 * Args: basedir aarsDir classesDir testClassesDir rJavaDir resourcesApk frameworkResApk
 */
public class AarBuild {
    public static void main(String[] args) throws Exception {
        // The positional arguments are read without checks, so all seven must be given; args[6]
        // goes straight to aapt's -I.
        Path base = Paths.get(args[0]), aars = Paths.get(args[1]);
        Path classes = Paths.get(args[2]), testClasses = Paths.get(args[3]);
        Path rDir = Paths.get(args[4]), apk = Paths.get(args[5]);
        // Each AAR is unpacked under aars/unpacked/<name>. The directory is never cleared, and
        // REPLACE_EXISTING lets a rerun overwrite the same files.
        Path work = aars.resolve("unpacked");
        List<String> resDirs = new ArrayList<>();
        TreeSet<String> packages = new TreeSet<>();
        for (String scope : new String[] {"compile", "test"}) {
            Path dir = aars.resolve(scope);
            // A missing scope directory means no AARs of that scope, not an error.
            if (!Files.isDirectory(dir)) continue;
            Path target = scope.equals("test") ? testClasses : classes;
            try (Stream<Path> files = Files.list(dir)) {
                // Sorting fixes the order across runs. It decides which AAR's copy wins when two
                // jars hold the same class path, and the order of the -S directories below.
                for (Path aar : (Iterable<Path>) files.sorted()::iterator) {
                    // replace strips every ".aar" in the name, e.g. "core-1.0.aar" becomes
                    // directory "core-1.0".
                    Path out = work.resolve(aar.getFileName().toString().replace(".aar", ""));
                    unzip(Files.readAllBytes(aar), out, null);
                    for (Path jar : jarsOf(out)) unzip(Files.readAllBytes(jar), target, ".class");
                    // Test-scope AARs give classes only; their resources and packages stay out of
                    // the aapt run.
                    if (scope.equals("test")) continue;
                    Path res = out.resolve("res");
                    if (Files.isDirectory(res)) resDirs.add(res.toString());
                    String pkg = packageOf(out.resolve("AndroidManifest.xml"));
                    // androidx.cardview's R is kept in the sources with its ids pinned by public.xml
                    if (pkg != null && !pkg.equals("androidx.cardview")) packages.add(pkg);
                }
            }
        }
        // Also added by hand, so aapt writes an R class for this package as well.
        packages.add("com.jama.carouselview");
        Files.createDirectories(rDir);
        // -m writes R.java into package directories under -J. --auto-add-overlay lets later -S
        // directories add resources the first one lacks. aapt lets the first -S that defines a
        // resource win, so the app's res and stubs/res come before the AARs'.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[6],
                "-J", rDir.toString(), "-F", apk.toString(),
                "-S", base.resolve("src/main/res").toString(), "-S", base.resolve("stubs/res").toString()));
        for (String res : resDirs) { cmd.add("-S"); cmd.add(res); }
        cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString(),
                "--extra-packages", String.join(":", packages)));
        // inheritIO sends aapt's output to the build console; a nonzero exit fails the build with
        // the full command line.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
    }

    /**
     * Looks for classes.jar first, then every .jar in libs/ in listing order. An AAR with neither
     * gives an empty list and adds no classes.
     */
    static List<Path> jarsOf(Path aarDir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        Path libs = aarDir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (Stream<Path> s = Files.list(libs)) { s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add); }
        }
        return jars;
    }

    /**
     * Takes the first package="..." attribute in the manifest text. Returns null when there is no
     * manifest or no match, and the caller then skips the package.
     */
    static String packageOf(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /** Extracts every entry (or only those ending with suffix) of a zip into dir. */
    static void unzip(byte[] zip, Path dir, String suffix) throws IOException {
        // Reads from an in-memory copy of the archive.
        try (ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || (suffix != null && !e.getName().endsWith(suffix))) continue;
                Path to = dir.resolve(e.getName()).normalize();
                // Parent directories are created for each file, so directory entries can be
                // skipped.
                Files.createDirectories(to.getParent());
                // The copy ends at the end of the current entry, so each file gets only its own
                // bytes.
                Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
