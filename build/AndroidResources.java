// The build's Android resource step, run by Maven (exec) with `java build/AndroidResources.java key=value...`.
// It unpacks the AARs' classes onto the class path, links the app's and the AARs' resources with Debian's
// aapt against Debian's framework-res.apk, keeps every id of the hand-written R classes, writes the library
// R classes and the test_config.properties that Robolectric reads.
//
// aapt v1 insists that attr is type 0x01, while the hand-written R keeps attrs at 0x03: the resources are
// pinned with types 0x01 and 0x03 swapped, and the linked table, the binary XML files and the generated R
// are swapped back afterwards.

import java.io.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Every step runs from main in one fixed order. The static arg map and the work path are set
 * first, and every later helper reads them.
 */
public class AndroidResources {
    static Map<String, String> arg = new HashMap<>();
    static Path work;

    public static void main(String[] args) throws Exception {
        // Each argument is split at its first '=', so a value may itself contain '='. A repeated
        // key keeps its last value. An argument without '=' makes indexOf return -1, and
        // substring(0, -1) then throws.
        for (String a : args) { int i = a.indexOf('='); arg.put(a.substring(0, i), a.substring(i + 1)); }
        work = Paths.get(arg.get("work"));
        Path classes = Paths.get(arg.get("classes"));
        // res/ is rebuilt from scratch on every run. A leftover xml/nav__ file from an earlier run
        // would make the Files.move in convertNavigation fail, because that file already exists.
        deleteTree(work.resolve("res"));
        Files.createDirectories(classes);

        // AARs: classes onto the class path, res/ patched for aapt v1, packages with an R
        List<String> resDirs = new ArrayList<>();
        // The app's resources are copied first and are the first entry of resDirs. Pass 2 relies
        // on this order when it inserts public-res at index 1.
        copyRes(Paths.get(arg.get("res")), work.resolve("res/_app"));
        resDirs.add(work.resolve("res/_app").toString());
        Path publicRes = work.resolve("public-res");
        Set<String> libPackages = new TreeSet<>();
        // The aars directory must exist, because listFiles returns null otherwise and the sort
        // fails. Sorting by file name gives the same order of resource directories and class
        // overwrites on every run.
        File[] aars = new File(arg.get("aars")).listFiles((d, n) -> n.endsWith(".aar"));
        Arrays.sort(aars);
        for (File aar : aars) {
            String name = aar.getName().replace(".aar", "");
            Path resOut = work.resolve("res/" + name);
            try (ZipFile zip = new ZipFile(aar)) {
                String pkg = null;
                boolean hasR = false;
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // classes.jar and every jar under libs/ are unpacked into the one shared
                    // classes directory. A class with the same path in a later AAR, in sorted
                    // order, overwrites the earlier one.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), classes);
                    } else if (n.startsWith("res/")) {
                        // Dropping the four characters of "res/" keeps the type directories, so
                        // res/layout/a.xml lands at resOut/layout/a.xml.
                        Path out = resOut.resolve(n.substring(4));
                        Files.createDirectories(out.getParent());
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        Files.write(out, n.endsWith(".xml") ? patchXml(out, data) : data);
                    } else if (n.equals("AndroidManifest.xml")) {
                        pkg = packageOf(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                    } else if (n.equals("R.txt")) {
                        hasR = zip.getInputStream(e).readAllBytes().length > 0;
                    }
                }
                // resOut exists only when the AAR had at least one file under res/. AARs without
                // resources add nothing to the aapt command.
                if (Files.isDirectory(resOut)) { convertNavigation(resOut); resDirs.add(resOut.toString()); }
                if (hasR && pkg != null && !pkg.isEmpty()) libPackages.add(pkg);
            }
        }

        String manifest = arg.get("manifest");
        String framework = arg.get("framework");
        String assets = arg.get("assets");

        // Pass 1: the real resource names, to map the hand-written R fields onto
        deleteTree(publicRes);
        Path pass1 = work.resolve("pass1.ap_");
        // Pass 1 links without public.xml and without R output (rgen is null). It only collects
        // the resource names aapt assigns.
        aapt(manifest, framework, assets, pass1, resDirs, null);
        Map<String, Integer> linked1 = dump(pass1);
        Map<String, String> realNames = new HashMap<>();
        // Each key is type/name with dots turned into underscores, which is how a name appears as
        // an R field. For example, style/Theme.App becomes style/Theme_App. If two real names
        // differ only by dot versus underscore, the later one in HashMap order wins.
        for (String k : linked1.keySet()) {
            String[] tn = k.split("/", 2);
            realNames.put(tn[0] + "/" + tn[1].replace('.', '_'), k);
        }

        // public.xml: every int field of the hand-written R classes keeps its id (types 1 and 3 swapped)
        Map<String, Integer> pinned = new TreeMap<>();
        // handR is a comma-separated list of Java sources. They are scanned line by line with
        // regexes, not parsed.
        for (String file : arg.get("handR").split(",")) {
            String type = null;
            for (String line : Files.readAllLines(Paths.get(file))) {
                // A field belongs to the most recent "class X {" seen on an earlier or the same
                // line. Fields before any class line are ignored.
                Matcher c = Pattern.compile("class (\\w+)\\s*\\{").matcher(line);
                if (c.find()) type = c.group(1);
                // Only literals of exactly eight hex digits match. Fields written in decimal or
                // through another constant are not pinned.
                Matcher f = Pattern.compile("public static final int (\\w+)\\s*=\\s*0x([0-9a-fA-F]{8})").matcher(line);
                // In an Android R class, styleable ints are indices into attribute arrays, not
                // resource ids, so they are never pinned.
                if (f.find() && type != null && !type.equals("styleable")) {
                    String real = realNames.get(type + "/" + f.group(1));
                    if (real == null) { System.err.println("warning: no resource for R." + type + "." + f.group(1)); continue; }
                    // The literal is parsed as a long and cast so that values above 0x7fffffff do
                    // not overflow parseInt. swap then moves attrs to type 1 for aapt: 0x7f030012
                    // becomes 0x7f010012.
                    pinned.put(real, swap((int) Long.parseLong(f.group(2), 16)));
                }
            }
        }
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // pinned is a TreeMap, so public.xml lists entries sorted by type/name and is the same on
        // every run.
        for (Map.Entry<String, Integer> e : pinned.entrySet()) {
            String[] tn = e.getKey().split("/", 2);
            pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", tn[0], tn[1], e.getValue()));
            // Each pinned id is also declared as an item, so it is defined even where no layout
            // creates it with @+id.
            if (tn[0].equals("id")) pub.append(String.format("  <item type=\"id\" name=\"%s\"/>\n", tn[1]));
        }
        pub.append("</resources>\n");
        Files.createDirectories(publicRes.resolve("values"));
        Files.writeString(publicRes.resolve("values/public.xml"), pub);

        // Pass 2: the linked table with pinned ids and the full library R
        List<String> dirs2 = new ArrayList<>(resDirs);
        // public-res is placed right after the app's directory and ahead of every AAR directory.
        dirs2.add(1, publicRes.toString());
        Path rgen = work.resolve("rgen");
        deleteTree(rgen);
        Files.createDirectories(rgen);
        Path linkedApk = work.resolve("linked.ap_");
        // Only this pass passes rgen, so only here does aapt write R.java (-m -J) for the custom
        // package androidx.activity.
        aapt(manifest, framework, assets, linkedApk, dirs2, rgen);
        Map<String, Integer> linked = dump(linkedApk);
        // Every pinned id must come back unchanged. A name missing from the dump gives null and
        // fails the check too.
        for (Map.Entry<String, Integer> e : pinned.entrySet()) {
            if (!e.getValue().equals(linked.get(e.getKey())))
                throw new IllegalStateException("pinned id not kept: " + e.getKey());
        }

        // Swap types 1 and 3 back in the table and every binary XML
        Path apk = work.resolve("resources.ap_");
        try (ZipFile in = new ZipFile(linkedApk.toFile());
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk.toFile()))) {
            for (ZipEntry e : Collections.list(in.entries())) {
                byte[] data = in.getInputStream(e).readAllBytes();
                // Entries whose first little-endian short is 0x0003, the binary XML chunk type,
                // are patched as XML. Everything else is copied unchanged.
                if (e.getName().equals("resources.arsc")) swapTable(data);
                else if (data.length > 8 && data[0] == 3 && data[1] == 0) swapXml(data);
                ZipEntry o = new ZipEntry(e.getName());
                // The table, and any entry that was stored before, is written STORED.
                // ZipOutputStream needs size, compressed size and CRC set before putNextEntry for
                // such entries. All other entries use the default deflate.
                if (e.getName().equals("resources.arsc") || e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    o.setMethod(ZipEntry.STORED);
                    o.setSize(data.length);
                    o.setCompressedSize(data.length);
                    o.setCrc(crc.getValue());
                }
                out.putNextEntry(o);
                out.write(data);
                out.closeEntry();
            }
        }

        // Library R: one full R, the other packages extend its classes
        Path genJava = Paths.get(arg.get("genJava"));
        deleteTree(genJava);
        String base = "androidx.activity";
        // aapt writes a single R.java, under androidx.activity, and it holds every linked
        // resource.
        Path fullR = rgen.resolve(base.replace('.', '/') + "/R.java");
        // Making the nested classes non-final lets the other packages' R classes extend them.
        String r = Files.readString(fullR).replace("public static final class", "public static class");
        // The type byte is swapped back only in literals of the form 0x7f0 plus 1 or 3 plus four
        // hex digits: 0x7f01abcd becomes 0x7f03abcd and the reverse. Other types stay as they are.
        Matcher m = Pattern.compile("0x7f0([13])([0-9a-fA-F]{4})").matcher(r);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, "0x7f0" + (m.group(1).equals("1") ? "3" : "1") + m.group(2));
        m.appendTail(sb);
        r = sb.toString();
        writeJava(genJava, base, r);
        List<String> rTypes = new ArrayList<>();
        // The class names are collected after the rewrite, so they match the "public static class"
        // form.
        Matcher tm = Pattern.compile("public static class (\\w+)").matcher(r);
        while (tm.find()) rTypes.add(tm.group(1));
        String appPackage = packageOf(Files.readString(Paths.get(manifest)));
        for (String pkg : libPackages) {
            // base is already written above. androidx.cardview and the app package get no
            // generated R here.
            if (pkg.equals(base) || pkg.equals("androidx.cardview") || pkg.equals(appPackage)) continue;
            StringBuilder lib = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            // Each nested class is an empty subclass, so for example pkg.R.string.x resolves to
            // the field inherited from androidx.activity.R.string.
            for (String t : rTypes) lib.append("  public static final class ").append(t).append(" extends ").append(base).append(".R.").append(t).append(" {}\n");
            writeJava(genJava, pkg, lib.append("}\n").toString());
        }

        // Robolectric's test config
        Path testConfig = Paths.get(arg.get("testConfig"));
        Files.createDirectories(testConfig.getParent());
        Files.createDirectories(Paths.get(assets));
        Properties p = new Properties();
        // Robolectric is pointed at the swapped resources.ap_, not at linked.ap_.
        p.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
        p.setProperty("android_merged_manifest", Paths.get(manifest).toAbsolutePath().toString());
        p.setProperty("android_merged_assets", Paths.get(assets).toAbsolutePath().toString());
        p.setProperty("android_custom_package", appPackage);
        try (Writer w = Files.newBufferedWriter(testConfig)) { p.store(w, null); }
    }

    static String packageOf(String manifest) {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
        // This takes the first package="..." anywhere in the text. Without one it returns the
        // empty string, which the caller then treats as having no package.
        return m.find() ? m.group(1) : "";
    }

    static void writeJava(Path root, String pkg, String text) throws IOException {
        Path f = root.resolve(pkg.replace('.', '/') + "/R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, text);
    }

    /**
     * Only app ids (top byte 0x7f) change, and only types 1 and 3 are exchanged. 0x7f01000a and
     * 0x7f03000a map to each other, and applying swap twice gives back the input.
     */
    static int swap(int id) {
        if ((id >>> 24) != 0x7f) return id;
        int t = (id >> 16) & 0xff;
        if (t == 1) return (id & 0xff00ffff) | (3 << 16);
        if (t == 3) return (id & 0xff00ffff) | (1 << 16);
        return id;
    }

    static void aapt(String manifest, String framework, String assets, Path out, List<String> resDirs, Path rgen) throws Exception {
        // --auto-add-overlay lets a later -S directory add resources that earlier ones lack. -I
        // links against the framework APK.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "-M", manifest, "-I", framework));
        // Assets are passed only when the directory exists. main creates it only after both
        // passes.
        if (Files.isDirectory(Paths.get(assets))) { cmd.add("-A"); cmd.add(assets); }
        cmd.add("-F"); cmd.add(out.toString());
        for (String d : resDirs) { cmd.add("-S"); cmd.add(d); }
        if (rgen != null) { cmd.addAll(List.of("-m", "-J", rgen.toString(), "--custom-package", "androidx.activity")); }
        run(cmd);
    }

    /**
     * stderr is merged into stdout and fully read before waitFor, so the child cannot block on a
     * full pipe. On a non-zero exit, the exception names the first two words of the command and
     * carries the whole output.
     */
    static String run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd.subList(0, 2)) + " failed:\n" + out);
        return out;
    }

    /** type/name → id, from `aapt dump resources` */
    static Map<String, Integer> dump(Path apk) throws Exception {
        Map<String, Integer> ids = new HashMap<>();
        // This matches dump lines such as "spec resource 0x7f030001 pkg:string/app_name: ...". The
        // lazy name group stops at the first colon after the name, and the key becomes
        // string/app_name.
        Matcher m = Pattern.compile("spec resource 0x([0-9a-f]{8}) [^:]+:([^/]+)/(\\S+?):").matcher(run(List.of("aapt", "dump", "resources", apk.toString())));
        while (m.find()) ids.put(m.group(2) + "/" + m.group(3), (int) Long.parseLong(m.group(1), 16));
        return ids;
    }

    static void unjar(InputStream in, Path classes) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // module-info.class and all of META-INF are skipped, except .kotlin_module files,
            // which are kept.
            if (e.isDirectory() || n.endsWith("module-info.class")) continue;
            if (n.startsWith("META-INF/") && !n.endsWith(".kotlin_module")) continue;
            Path out = classes.resolve(n);
            Files.createDirectories(out.getParent());
            Files.write(out, zin.readAllBytes());
        }
    }

    static void copyRes(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // relativize keeps the subdirectory layout, so from/values/x.xml is written to
                // to/values/x.xml.
                Path out = to.resolve(from.relativize(f).toString());
                Files.createDirectories(out.getParent());
                byte[] data = Files.readAllBytes(f);
                Files.write(out, f.toString().endsWith(".xml") ? patchXml(out, data) : data);
            }
        }
        convertNavigation(to);
    }

    /** aapt v1 knows no <id name/>, no format on android: attrs, no forward @id references */
    static byte[] patchXml(Path file, byte[] data) {
        String s = new String(data, StandardCharsets.UTF_8);
        // The folder name decides the rules, so qualified folders such as values-de get the values
        // patches too.
        if (file.getParent().getFileName().toString().startsWith("values")) {
            // Both the self-closing form and the empty-element form of <id name> become <item
            // type="id">.
            s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
            // The two patterns cover format placed before or after an android: name. Attrs outside
            // the android namespace keep their format.
            s = s.replaceAll("(<attr\\s+)format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "$1$2");
            s = s.replaceAll("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
        } else {
            // Outside values, every quoted @id/ becomes @+id/, so a reference to an id declared
            // further down creates the id.
            s = s.replace("\"@id/", "\"@+id/");
        }
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** aapt v1 has no navigation type directory: the graph goes to xml/, referenced by a navigation item */
    static void convertNavigation(Path res) throws IOException {
        // Only a directory named exactly "navigation" matches, not a qualified variant. A missing
        // res directory gives null and the method returns.
        File[] navDirs = res.toFile().listFiles((d, n) -> n.equals("navigation"));
        if (navDirs == null) return;
        for (File nav : navDirs) {
            StringBuilder items = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            Files.createDirectories(res.resolve("xml"));
            for (File f : nav.listFiles()) {
                String n = f.getName().replace(".xml", "");
                // Each graph moves to xml/nav__name.xml. A navigation item of the same name points
                // to it, so @navigation/name still resolves.
                Files.move(f.toPath(), res.resolve("xml/nav__" + n + ".xml"));
                items.append("  <item type=\"navigation\" name=\"").append(n).append("\">@xml/nav__").append(n).append("</item>\n");
            }
            Files.createDirectories(res.resolve("values"));
            Files.writeString(res.resolve("values/nav__graphs.xml"), items.append("</resources>\n"));
            // Files.delete succeeds only on an empty directory, which holds here because every
            // file was moved out.
            Files.delete(nav.toPath());
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse path order deletes children before their parent directories.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    // ---- binary swap of types 1 and 3 ----

    static void swapRef(ByteBuffer b, int at) { b.putInt(at, swap(b.getInt(at))); }

    /** Res_value at `at`: references and attribute references */
    static void swapValue(ByteBuffer b, int at) {
        // In a Res_value, dataType is the byte at +3 and data is the int at +4. Types 0x01, 0x02,
        // 0x07 and 0x08 (reference, attribute, dynamic reference, dynamic attribute) hold ids, so
        // only those are swapped.
        int dataType = b.get(at + 3) & 0xff;
        if (dataType == 0x01 || dataType == 0x02 || dataType == 0x07 || dataType == 0x08) swapRef(b, at + 4);
    }

    static void swapTable(byte[] data) {
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // Top-level chunks are walked by their own size fields, starting after the table header.
        // Only package chunks (0x0200) are touched.
        int headerSize = b.getShort(2) & 0xffff;
        for (int pos = headerSize; pos < data.length; ) {
            int type = b.getShort(pos) & 0xffff, size = b.getInt(pos + 4);
            if (type == 0x0200) swapPackage(b, pos, size);
            pos += size;
        }
    }

    static void swapPackage(ByteBuffer b, int start, int size) {
        // In the package header, typeStrings follows the 8-byte chunk header, the 4-byte id and
        // the 256-byte UTF-16 name.
        int typeStrings = b.getInt(start + 8 + 4 + 256);
        // type names: entry i names type i+1
        int pool = start + typeStrings, poolHeader = b.getShort(pool + 2) & 0xffff;
        // The string offsets are 4 bytes each, so off2 is the offset of string index 2, which
        // names type 3. Swapping the two offsets swaps the names of types 1 and 3 without moving
        // any string data.
        int off0 = pool + poolHeader, off2 = off0 + 8;
        int t = b.getInt(off0);
        b.putInt(off0, b.getInt(off2));
        b.putInt(off2, t);
        for (int pos = start + (b.getShort(start + 2) & 0xffff); pos < start + size; ) {
            int type = b.getShort(pos) & 0xffff, chunkSize = b.getInt(pos + 4);
            // Type spec chunks (0x0202) and type chunks (0x0201) both carry the type id in the
            // byte at offset 8.
            if (type == 0x0202 || type == 0x0201) {
                int id = b.get(pos + 8) & 0xff;
                if (id == 1) b.put(pos + 8, (byte) 3);
                else if (id == 3) b.put(pos + 8, (byte) 1);
            }
            if (type == 0x0201) swapEntries(b, pos);
            pos += chunkSize;
        }
    }

    static void swapEntries(ByteBuffer b, int chunk) {
        int headerSize = b.getShort(chunk + 2) & 0xffff;
        // The offset table starts right after the chunk header, one int per entry. An offset of -1
        // marks an absent entry.
        int entryCount = b.getInt(chunk + 12), entriesStart = b.getInt(chunk + 16);
        for (int i = 0; i < entryCount; i++) {
            int off = b.getInt(chunk + headerSize + 4 * i);
            if (off == -1) continue;
            int e = chunk + entriesStart + off;
            int entrySize = b.getShort(e) & 0xffff, flags = b.getShort(e + 2) & 0xffff;
            // A complex (map) entry keeps its parent reference at +8 and its count at +12. It is
            // followed by 12-byte map items: a name id, then a Res_value. A simple entry has a
            // single Res_value right after its header.
            if ((flags & 0x0001) != 0) {
                swapRef(b, e + 8);
                int count = b.getInt(e + 12);
                for (int j = 0, map = e + entrySize; j < count; j++, map += 12) {
                    swapRef(b, map);
                    swapValue(b, map + 4);
                }
            } else {
                swapValue(b, e + entrySize);
            }
        }
    }

    static void swapXml(byte[] data) {
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // The walk stops when fewer than 8 bytes remain for a chunk header.
        for (int pos = b.getShort(2) & 0xffff; pos + 8 <= data.length; ) {
            int type = b.getShort(pos) & 0xffff, headerSize = b.getShort(pos + 2) & 0xffff, size = b.getInt(pos + 4);
            // The resource map chunk (0x0180) is a plain array of attribute ids, one int each.
            if (type == 0x0180) {
                for (int at = pos + headerSize; at < pos + size; at += 4) swapRef(b, at);
            } else if (type == 0x0102) {
                int ext = pos + headerSize;
                int attrStart = b.getShort(ext + 8) & 0xffff, attrSize = b.getShort(ext + 10) & 0xffff, count = b.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < count; i++) swapValue(b, ext + attrStart + i * attrSize + 12);
            } else if (type == 0x0104) {
                // A CDATA chunk (0x0104) holds a 4-byte string reference followed by its typed
                // value.
                swapValue(b, pos + headerSize + 4);
            }
            pos += size;
        }
    }
}
