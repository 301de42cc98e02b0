/*
 * Prepares resources for the build and the tests. It unpacks each AAR's jars into the class
 * output, and for AARs the app itself uses it also unpacks their res folders, patched for aapt v1.
 * It then runs aapt once over the app's resources and those folders. Because the app's public.xml
 * is copied with type ids 0x01 and 0x04 exchanged, the linked resources.ap_ and the generated
 * library R classes are then rewritten with those two ids exchanged back. Copying and unpacking
 * must finish before aapt runs, and both swaps read only what aapt wrote. Last, it writes a
 * properties file naming the manifest and the linked apk for the tests.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Build step, run by Maven before compiling: unpacks the AARs, links src/main/res with their
 * resources through Debian's aapt (v1) and keeps the ids that R.java gives.
 *
 * aapt v1 wants attr at type 0x01, where R.java has anim, while androidx/cardview/R.java puts attr
 * at 0x04. So the app's resources are linked with those two type ids swapped in public.xml, and the
 * linked resources and the generated R classes are swapped back afterwards.
 *
 * Usage: java src/build/LinkResources.java <project dir>
 */
public class LinkResources {

    /**
     * Given to aapt with -I, so references to android: resources resolve against it without being
     * packaged into the output.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Matches one whole attr start tag that names an android: attribute; fixXml strips format only
     * inside these tags.
     */
    static final Pattern ANDROID_ATTR = Pattern.compile("<attr\\b[^>]*name=\"android:[^>]*>");
    /**
     * Finds a version qualifier in a res folder name: values-v31 gives 31 and drawable-v21-night
     * gives 21, because the digits must be followed by a dash or the end of the name.
     */
    static final Pattern VERSION = Pattern.compile("-v(\\d+)(-|$)");
    /**
     * Captures the package attribute of an AAR manifest; only the first match in the file is used.
     */
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Path libRes = target.resolve("aar-res");
        Path appRes = target.resolve("app-res");
        Path rGen = target.resolve("r-gen");
        Path rOut = target.resolve("generated-sources/r");
        Path apk = target.resolve("resources.ap_");
        // Old outputs are cleared so that res folders or R classes of an AAR dropped since the
        // last run are not linked or compiled again; classes and test-classes are not cleared
        // here.
        for (Path p : new Path[]{libRes, appRes, rGen, rOut}) delete(p);

        // AARs of the app go to the classes and to aapt; those that only the tests bring go to the
        // test classes alone.
        Set<String> mainAars = list(target.resolve("aars/main"));
        // -m creates package folders under the -J directory, --auto-add-overlay lets later -S
        // folders add resources the app lacks, and -F writes the linked resources as one zip.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-F", apk.toString(), "-J", rGen.toString(), "-S", appRes.toString()));
        // Sorted and free of duplicates, so two AARs declaring the same package add it once and
        // the colon-joined list keeps a stable order.
        Set<String> packages = new TreeSet<>();
        for (String name : mainAars) {
            Path res = libRes.resolve(name);
            // Each AAR's resources go to a folder named after its file, so same-named files from
            // two libraries do not overwrite each other.
            String pkg = unpackAar(target.resolve("aars/main").resolve(name), classes, res);
            // An AAR without kept resources never gets its folder created, so it adds no -S.
            if (Files.isDirectory(res)) {
                command.add("-S");
                command.add(res.toString());
            }
            if (pkg != null) packages.add(pkg);
        }
        // An AAR already in the main set was unpacked into classes above, which the tests also
        // see, so it is not unpacked a second time.
        for (String name : list(target.resolve("aars/test"))) {
            if (!mainAars.contains(name)) unpackAar(target.resolve("aars/test").resolve(name), testClasses, null);
        }
        // The app's own R comes from the manifest given with -M, so its package is kept out of the
        // extra packages.
        packages.remove("com.lorlavio.music");
        // For each listed package, aapt writes one more R.java under rGen with the same ids as the
        // app's R.
        command.add("--extra-packages");
        command.add(String.join(":", packages));

        copyAppRes(base.resolve("src/main/res"), appRes);
        Files.createDirectories(rGen);
        // inheritIO shows aapt's messages in the build output; a non-zero exit stops the build
        // before anything is swapped.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Each swap must run exactly once per aapt run, because a second pass would exchange the
        // two type ids back.
        swapApk(apk);
        swapRClasses(rGen, rOut);

        // Written under the test classes so it is on the tests' classpath; it names the manifest,
        // the linked apk and the package the resources belong to.
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=com.lorlavio.music\n");
    }

    /**
     * Names of the .aar files directly inside dir, sorted; a missing dir gives an empty set, so a
     * build with no test-only AARs still runs.
     */
    static Set<String> list(Path dir) throws IOException {
        Set<String> names = new TreeSet<>();
        if (Files.isDirectory(dir)) {
            try (Stream<Path> s = Files.list(dir)) {
                s.filter(p -> p.toString().endsWith(".aar")).forEach(p -> names.add(p.getFileName().toString()));
            }
        }
        return names;
    }

    /**
     * Unzips the AAR's classes into classesDir and, when res is given, its resources into res,
     * fixed for aapt v1. Returns the package of its R class, or null when it has no resources.
     */
    static String unpackAar(Path aar, Path classesDir, Path res) throws IOException {
        // The package and the R.txt check are gathered separately because the manifest and R.txt
        // can come in either order within the zip.
        String pkg = null;
        boolean hasR = false;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                String name = entry.getName();
                if (entry.isDirectory()) continue;
                // The main jar and any bundled jars under libs/ are flattened into the same class
                // folder.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    unzipClasses(zip.getInputStream(entry), classesDir);
                } else if (res != null && name.startsWith("res/")) {
                    // Only paths of the form res/folder/file are kept; parts.length 3 rules out
                    // deeper paths.
                    String[] parts = name.split("/");
                    Matcher v = VERSION.matcher(parts[1]);
                    // Folders for version 30 and up are dropped: layout-v31 gives 31 and is
                    // skipped, while layout-v21 is kept.
                    if (parts.length != 3 || (v.find() && Integer.parseInt(v.group(1)) >= 30)) continue;
                    byte[] data = zip.getInputStream(entry).readAllBytes();
                    // Only XML is decoded as UTF-8 and patched; images and other files are written
                    // byte for byte.
                    if (name.endsWith(".xml")) data = fixXml(parts[1], new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    Path out = res.resolve(parts[1]).resolve(parts[2]);
                    Files.createDirectories(out.getParent());
                    Files.write(out, data);
                } else if (name.equals("AndroidManifest.xml")) {
                    Matcher m = PACKAGE.matcher(new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
                    if (m.find()) pkg = m.group(1);
                } else if (name.equals("R.txt")) {
                    // Only whether R.txt has any bytes matters; an empty one counts the same as a
                    // missing one.
                    hasR = zip.getInputStream(entry).readAllBytes().length > 0;
                }
            }
        }
        // A manifest package without a non-empty R.txt gives null, so that AAR adds nothing to
        // --extra-packages.
        return hasR ? pkg : null;
    }

    static void unzipClasses(InputStream jar, Path dir) throws IOException {
        // The jar is read as a nested stream straight from the AAR entry, with no temporary file.
        try (ZipInputStream in = new ZipInputStream(jar)) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // META-INF entries such as the jar's manifest never land among the classes; the
                // folders of other entries are created below as needed.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) continue;
                Path out = dir.resolve(entry.getName());
                Files.createDirectories(out.getParent());
                // Files.write replaces an existing file, so a class found in two jars ends up as
                // the copy from the later one.
                Files.write(out, in.readAllBytes());
            }
        }
    }

    /** Library resources are written for aapt2; these are the spots where aapt v1 differs. */
    static String fixXml(String folder, String xml) {
        // Folder names match by prefix, so values-night and layout-land get the same fixes as
        // values and layout.
        if (folder.startsWith("values")) {
            // A self-closing tag of the form <id name="x"/> becomes <item type="id" name="x"/>; an
            // id tag with content or with other attributes does not match.
            xml = xml.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            // The format attribute is removed inside each android: attr tag; quoteReplacement
            // keeps any $ or backslash in the tag from being read as a group reference.
            Matcher m = ANDROID_ATTR.matcher(xml);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(m.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
            m.appendTail(sb);
            xml = sb.toString();
        } else if (folder.startsWith("layout")) {
            // @id/x becomes @+id/x, which lets the layout itself declare the id if no other
            // resource does.
            xml = xml.replace("\"@id/", "\"@+id/");
        }
        return xml;
    }

    /** Copies the app's resources, with the anim and attr type ids swapped in public.xml. */
    static void copyAppRes(Path from, Path to) throws IOException {
        // Files.walk gives each directory before its contents, so the directory is always created
        // before any file inside it is copied.
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Path out = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(out);
                } else if (p.getFileName().toString().equals("public.xml")) {
                    // The placeholder keeps the two exchanges apart: 0x7f010002 becomes
                    // 0x7fXX0002, then the original 0x7f04 ids become 0x7f01, and last 0x7fXX0002
                    // becomes 0x7f040002.
                    String xml = Files.readString(p).replace("\"0x7f01", "\"0x7fXX").replace("\"0x7f04", "\"0x7f01").replace("\"0x7fXX", "\"0x7f04");
                    Files.writeString(out, xml);
                } else {
                    // Files.copy without options fails if the target exists; main deletes appRes
                    // first, so every run starts empty.
                    Files.copy(p, out);
                }
            }
        }
    }

    static int swap(int id) {
        // Only ids of package 0x7f change; ids of any other package pass through as they are.
        if ((id >>> 24) != 0x7f) return id;
        // The package byte and the 16-bit entry index are kept and only the type byte is
        // exchanged: 0x7f010005 becomes 0x7f040005, while 0x7f020005 stays the same.
        return (id & 0xff00ffff) | (swapType((id >> 16) & 0xff) << 16);
    }

    static int swapType(int type) {
        // Applying this twice gives back the input, which is what lets the later passes undo the
        // exchange made in public.xml.
        return type == 0x01 ? 0x04 : type == 0x04 ? 0x01 : type;
    }

    /** Swaps a Res_value's data at offset when it refers to a resource or an attribute. */
    static void swapValue(ByteBuffer b, int offset) {
        // A Res_value is a 2-byte size, one unused byte and the 1-byte dataType, then 4 bytes of
        // data, so the type sits at offset + 3 and the id at offset + 4.
        int dataType = b.get(offset + 3) & 0xff;
        // TYPE_REFERENCE, TYPE_ATTRIBUTE, TYPE_DYNAMIC_REFERENCE, TYPE_DYNAMIC_ATTRIBUTE
        if (dataType == 0x01 || dataType == 0x02 || dataType == 0x07 || dataType == 0x08) {
            b.putInt(offset + 4, swap(b.getInt(offset + 4)));
        }
    }

    static void swapApk(Path apk) throws IOException {
        // A zip cannot be rewritten while it is being read, so the output goes to a sibling file
        // that later replaces the original.
        Path tmp = apk.resolveSibling(apk.getFileName() + ".tmp");
        try (ZipFile in = new ZipFile(apk.toFile()); ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (Enumeration<? extends ZipEntry> e = in.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                // The buffer wraps data itself, so the swaps below write straight into the bytes
                // that are copied out.
                byte[] data = in.getInputStream(entry).readAllBytes();
                ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (entry.getName().equals("resources.arsc")) {
                    swapTable(b);
                } else if (entry.getName().endsWith(".xml") && data.length > 8 && b.getShort(0) == 0x0003) {
                    swapXml(b);
                }
                ZipEntry copy = new ZipEntry(entry.getName());
                copy.setMethod(entry.getMethod());
                // ZipOutputStream needs the size, compressed size and CRC of a stored entry before
                // writing, so they are taken from the patched bytes; for deflated entries it
                // computes them itself.
                if (entry.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    copy.setSize(data.length);
                    copy.setCompressedSize(data.length);
                    copy.setCrc(crc.getValue());
                }
                out.putNextEntry(copy);
                out.write(data);
                out.closeEntry();
            }
        }
        // The original is replaced only after the output is closed, so a failure partway through
        // leaves the apk as aapt wrote it.
        Files.move(tmp, apk, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /** resources.arsc: the type chunks' ids, the order of the type names and every reference. */
    static void swapTable(ByteBuffer b) {
        // Chunks are walked by the size field at chunk + 4, starting after the table header; only
        // package chunks (0x0200) are handled, and others such as the global string pool are
        // skipped.
        int tableHeader = b.getShort(2) & 0xffff;
        for (int chunk = tableHeader; chunk < b.limit(); chunk += b.getInt(chunk + 4)) {
            if (b.getShort(chunk) != 0x0200) continue;
            // 268 is 8 bytes of chunk header, a 4-byte id and a 256-byte name; the offset of the
            // type-name string pool is stored there.
            int typeStrings = chunk + b.getInt(chunk + 268);
            // The type names are indexed by type id - 1: swap the offsets of names 1 and 4.
            int offsets = typeStrings + (b.getShort(typeStrings + 2) & 0xffff);
            // The pool's offset array follows its header: name 1 sits at index 0 and name 4 at
            // index 3, which is 12 bytes further on.
            int first = b.getInt(offsets);
            b.putInt(offsets, b.getInt(offsets + 12));
            b.putInt(offsets + 12, first);
            // end limits the inner walk to this package, whose header size gives the start of its
            // first child chunk.
            int end = chunk + b.getInt(chunk + 4);
            for (int c = chunk + (b.getShort(chunk + 2) & 0xffff); c < end; c += b.getInt(c + 4)) {
                int type = b.getShort(c) & 0xffff;
                // A type spec (0x0202) or a type (0x0201): its id, and a type's entries.
                if (type == 0x0202 || type == 0x0201) b.put(c + 8, (byte) swapType(b.get(c + 8) & 0xff));
                // Type specs hold only flags, so only type chunks have values to patch.
                if (type == 0x0201) swapEntries(b, c);
            }
        }
    }

    static void swapEntries(ByteBuffer b, int chunk) {
        // One int offset per entry follows the type header, with count taken from entryCount at
        // chunk + 12, and entriesStart gives where the entry data begins.
        int headerSize = b.getShort(chunk + 2) & 0xffff;
        int count = b.getInt(chunk + 12);
        int entriesStart = chunk + b.getInt(chunk + 16);
        for (int i = 0; i < count; i++) {
            int offset = b.getInt(chunk + headerSize + 4 * i);
            // -1 marks an entry that this configuration does not define.
            if (offset == -1) continue;
            int entry = entriesStart + offset;
            // The entry header's size is 8 for a plain entry or 16 for a bag, and it tells where
            // the value or the items begin.
            int size = b.getShort(entry) & 0xffff;
            int flags = b.getShort(entry + 2) & 0xffff;
            if ((flags & 0x0001) != 0) {
                // A bag: parent, then name and value of each item.
                b.putInt(entry + 8, swap(b.getInt(entry + 8)));
                // Each item is a 4-byte attribute id followed by an 8-byte Res_value, hence the
                // step of 12.
                int items = b.getInt(entry + 12);
                for (int j = 0, map = entry + size; j < items; j++, map += 12) {
                    b.putInt(map, swap(b.getInt(map)));
                    swapValue(b, map + 4);
                }
            } else {
                // A plain entry's single Res_value follows its header.
                swapValue(b, entry + size);
            }
        }
    }

    /** A compiled XML file: its resource map and the typed values of attributes and text. */
    static void swapXml(ByteBuffer b) {
        // Starts after the file header and visits each chunk by its size, whatever nesting the XML
        // has.
        for (int c = b.getShort(2) & 0xffff; c < b.limit(); c += b.getInt(c + 4)) {
            int type = b.getShort(c) & 0xffff;
            int headerSize = b.getShort(c + 2) & 0xffff;
            int size = b.getInt(c + 4);
            if (type == 0x0180) {
                // The resource map holds one attribute id per int, so every int after the header
                // is swapped.
                for (int p = c + headerSize; p < c + size; p += 4) b.putInt(p, swap(b.getInt(p)));
            } else if (type == 0x0102) {
                // For a start element (0x0102), the extension holds a namespace and a name (4
                // bytes each), then attributeStart, attributeSize and attributeCount as shorts at
                // 8, 10 and 12.
                int ext = c + headerSize;
                int attributeStart = b.getShort(ext + 8) & 0xffff;
                int attributeSize = b.getShort(ext + 10) & 0xffff;
                int count = b.getShort(ext + 12) & 0xffff;
                // Each attribute has a namespace, a name and a raw value (4 bytes each) before its
                // typed value, hence + 12.
                for (int i = 0; i < count; i++) swapValue(b, ext + attributeStart + i * attributeSize + 12);
            } else if (type == 0x0104) {
                // For CDATA (0x0104), a 4-byte string reference comes before the typed value.
                swapValue(b, c + headerSize + 4);
            }
        }
    }

    /** Keeps the generated R classes of the libraries, swapped back; the checked-in ones stay. */
    static void swapRClasses(Path from, Path to) throws IOException {
        // Matches the first six characters of an id literal; in one pass 0x7f01 becomes 0x7f04 and
        // 0x7f04 becomes 0x7f01, so no id is changed twice.
        Pattern id = Pattern.compile("0x7f0([14])");
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                String rel = from.relativize(p).toString();
                // The app's R and cardview's R are never copied to the output, so those two come
                // from the source tree.
                if (!rel.endsWith("R.java") || rel.equals("com/lorlavio/music/R.java") || rel.equals("androidx/cardview/R.java")) continue;
                Matcher m = id.matcher(Files.readString(p));
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, m.group(1).equals("1") ? "0x7f04" : "0x7f01");
                m.appendTail(sb);
                // The package path under rGen is kept, so each file lands in the matching source
                // folder.
                Path out = to.resolve(rel);
                Files.createDirectories(out.getParent());
                Files.writeString(out, sb.toString());
            }
        }
    }

    static void delete(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order visits children before their parent, so each directory is already
            // empty when it is deleted.
            s.sorted(java.util.Comparator.reverseOrder()).forEach(x -> x.toFile().delete());
        }
    }
}
