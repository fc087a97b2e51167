/*
 * Unpacks every AAR under target/aar and merges its classes.jar and any jars in libs into the
 * chosen classes directory. In main mode it also gathers each library's res directory and manifest
 * package for a single aapt run at the end. Only archives that pass the resource checks in the
 * loop reach runAapt. unzip is shared by all these steps and skips entries that would land outside
 * their destination.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build step run by Maven (java tools/PrepareAars.java main|test PROJECT_DIR).
 * "main": unpacks the AARs in target/aars, puts their classes into target/classes, runs aapt on
 * the app's and the libraries' resources (R.java into target/generated-sources/r, the resource
 * package into target/resources.ap_) and writes Robolectric's test_config.properties.
 * "test": puts the classes of the AARs in target/test-aars into target/test-classes.
 */
public class PrepareAars {
    /**
     * Given to aapt with -I, so that android: resource references resolve without the framework
     * being packaged into the output.
     */
    private static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path project = Path.of(args[1]).toAbsolutePath();
        Path target = project.resolve("target");
        boolean test = args[0].equals("test");
        Path aarDir = target.resolve(test ? "test-aars" : "aars");
        Path classes = target.resolve(test ? "test-classes" : "classes");
        Path unpacked = target.resolve("aar");
        Files.createDirectories(classes);

        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // listFiles returns null when the directory does not exist, and that case is treated as no
        // archives.
        File[] aars = aarDir.toFile().listFiles((d, n) -> n.endsWith(".aar"));
        if (aars == null) {
            aars = new File[0];
        }
        for (File aar : aars) {
            // For example, foo-1.0.aar unpacks to target/aar/foo-1.0. replace strips every ".aar"
            // in the name, not only the suffix.
            Path dir = unpacked.resolve(aar.getName().replace(".aar", ""));
            unzip(aar.toPath(), dir, false);
            Path classesJar = dir.resolve("classes.jar");
            if (Files.exists(classesJar)) {
                // META-INF is skipped when merging jars, so manifests and signature files don't
                // pile into the class output. Entries with the same path overwrite each other, so
                // the last archive listed wins.
                unzip(classesJar, classes, true);
            }
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> jars = Files.list(libs)) {
                    for (Path jar : (Iterable<Path>) jars::iterator) {
                        unzip(jar, classes, true);
                    }
                }
            }
            Path rTxt = dir.resolve("R.txt");
            Path res = dir.resolve("res");
            // Only archives with a non-empty R.txt and a res directory take part in resource
            // processing. Their values files are rewritten first so that aapt accepts them.
            if (!test && Files.exists(rTxt) && Files.size(rTxt) > 0 && Files.isDirectory(res)) {
                fixIdTags(res);
                resDirs.add(res.toString());
                String manifest = Files.readString(dir.resolve("AndroidManifest.xml"));
                // The package attribute names that library's own R class. A manifest without one
                // still contributes resources but gets no extra R class.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                if (m.find()) {
                    packages.add(m.group(1));
                }
            }
        }
        if (!test) {
            runAapt(project, target, resDirs, packages);
        }
    }

    private static void runAapt(Path project, Path target, List<String> resDirs, List<String> packages)
            throws IOException, InterruptedException {
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        Path manifest = project.resolve("src/main/AndroidManifest.xml");
        Path apk = target.resolve("resources.ap_");
        // -m creates package folders under the -J directory. --auto-add-overlay lets library
        // directories add resources that the app lacks instead of failing.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-S", project.resolve("src/main/res").toString()));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        // --extra-packages makes aapt write an R.java with the same ids for every library package,
        // so library classes that refer to their own R class find one.
        cmd.addAll(List.of("-I", FRAMEWORK_RES, "--extra-packages", String.join(":", packages),
                "-J", rDir.toString(), "-F", apk.toString()));
        Process process = new ProcessBuilder(cmd).inheritIO().start();
        // The exit code is the only check; inheritIO sends aapt's output straight to the console.
        if (process.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        // Robolectric reads this file from the test classpath to find the manifest, the compiled
        // resource package and the package whose R class to use.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=com.cy8018.iptv\n");
    }

    /** aapt v1 takes no {@code <id name="..."/>} in values files; it takes the item form. */
    private static void fixIdTags(Path res) throws IOException {
        try (Stream<Path> files = Files.walk(res)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (file.getParent().getFileName().toString().startsWith("values")
                        && file.toString().endsWith(".xml")) {
                    String text = Files.readString(file, StandardCharsets.UTF_8);
                    // For example, <id name="foo"/> becomes <item type="id" name="foo"/>. Only the
                    // self-closing form is matched.
                    String fixed = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    if (!fixed.equals(text)) {
                        Files.writeString(file, fixed, StandardCharsets.UTF_8);
                    }
                }
            }
        }
    }

    private static void unzip(Path zip, Path to, boolean skipMetaInf) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip.toFile())) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (skipMetaInf && entry.getName().startsWith("META-INF")) {
                    continue;
                }
                // normalize folds ".." segments, so an entry such as ../x resolves outside the
                // destination and is skipped by the check below.
                Path out = to.resolve(entry.getName()).normalize();
                if (!out.startsWith(to)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zipFile.getInputStream(entry)) {
                        // REPLACE_EXISTING lets a rerun, or a later archive, overwrite files left
                        // by an earlier one.
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }
}
