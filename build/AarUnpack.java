/*
 * Streams each AAR once, sending jar contents to a class tree shared by all AARs and every other
 * entry to a folder named after the AAR. Both paths go through safe, which throws on entry names
 * that resolve outside their root and so aborts the whole run.
 */
import java.io.IOException;
import java.nio.file.*;
import java.util.zip.*;

/** java build/AarUnpack.java AAR_DIR CLASSES_OUT EXTRACT_BASE — for each AAR_DIR/*.aar: class files of
 *  classes.jar and libs/*.jar into CLASSES_OUT (no META-INF, existing files kept); the other entries
 *  (res/, AndroidManifest.xml, R.txt ...) into EXTRACT_BASE/<aar name>/. */
public class AarUnpack {
    public static void main(String[] a) throws IOException {
        Path aars = Paths.get(a[0]), classes = Paths.get(a[1]), base = Paths.get(a[2]);
        // Created before the directory check, so CLASSES_OUT exists even when AAR_DIR is absent
        // and nothing is unpacked.
        Files.createDirectories(classes);
        if (!Files.isDirectory(aars)) return;
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(aars, "*.aar")) {
            for (Path aar : ds) {
                // Example: foo-1.0.aar gives EXTRACT_BASE/foo-1.0.
                Path dir = base.resolve(aar.getFileName().toString().replaceFirst("\\.aar$", ""));
                try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(aar))) {
                    for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                        String n = e.getName();
                        if (e.isDirectory()) continue;
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            // Left unclosed, since closing it would close zin and end the AAR
                            // loop; the jar is read straight from the current entry's bytes.
                            ZipInputStream jar = new ZipInputStream(zin);   // nested jar, read in place
                            for (ZipEntry j; (j = jar.getNextEntry()) != null; ) {
                                if (j.isDirectory() || j.getName().startsWith("META-INF/")) continue;
                                Path out = safe(classes, j.getName());
                                // The first copy of a class wins, whether it came from an earlier
                                // jar or an earlier run.
                                if (Files.exists(out)) continue;
                                Files.createDirectories(out.getParent());
                                Files.copy(jar, out);
                            }
                        } else {
                            Path out = safe(dir, n);
                            Files.createDirectories(out.getParent());
                            // Unlike class files, resources are overwritten on a rerun.
                            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
    }
    private static Path safe(Path root, String name) throws IOException {
        Path p = root.resolve(name).normalize();
        // Path.startsWith compares whole name elements, so out/../outer/x fails against root out.
        if (!p.startsWith(root.normalize())) throw new IOException("bad zip entry " + name);
        return p;
    }
}
