import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

/**
 * Turns the readable data text under a resource folder into the files the game loads, each beside its
 * text: X.sd.txt -> X.sd (scripts), X.bin.txt -> X.bin (tables), X.anu.txt -> X.anu (animation packs),
 * X.mp.txt -> X.mp (maps); art.txt lists the placeholder art: "png PATH W H RRGGBB" writes a one-colour
 * PNG, "tiles PATH RRGGBB ..." a row of one-colour 16x16 map tiles, "mid PATH" the smallest MIDI file.
 *
 *   java tools/MakeData.java src/main/resources src/main/java/unnamed/ActionHandler.java
 *
 * In every text '#' starts a comment line. Formats:
 * - script: one command a line, "name arg ...", an arg an integer or a "string"; ":label" marks a
 *   place; "end", "jmp L", "jz L", "jnz L", "jne N L" are StateMachine's control codes. A command's
 *   opcode is its place among ActionHandler's declarations (overloads told apart by their count of
 *   arguments); int args go to the values pool, strings to the names pool.
 * - table: "layout T T ..." (b byte, s short, i int, U UTF string), then one record a line, its fields
 *   parted by '|'. The file is a short count and the records.
 * - pack: "image PATH" ("" for none), then "anim" starts an animation and "frame sx sy w h dx dy ticks"
 *   adds a frame ("frames N sx sy w h dx dy ticks" adds N alike).
 * - map: "id N", "region N", "stage N", "name S", "tiles PATH", "legend C tile walk" for each map
 *   character, "grid" then one line a row up to "end", "entity type class state tx ty condition",
 *   "object tx ty SCRIPT". Tile positions are multiplied by 16 for the entities' pixels.
 */
public class MakeData {
    static final int END = 1000, JMP = 1001, JZ = 1002, JNZ = 1003, JNE = 1004;

    static List<String> opNames = new ArrayList<>();
    static List<String> opParams = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        Path root = Paths.get(args[0]);
        Matcher m = Pattern.compile("(?m)^\\s*\\w+\\s+(\\w+)\\s*\\(([^)]*)\\)\\s*;")
                .matcher(read(Paths.get(args[1])));
        while (m.find()) {
            opNames.add(m.group(1));
            StringBuilder kinds = new StringBuilder();
            for (String p : m.group(2).split(",")) {
                if (!p.trim().isEmpty()) kinds.append(p.trim().startsWith("String") ? 'S' : 'I');
            }
            opParams.add(kinds.toString());
        }
        List<Path> texts = new ArrayList<>();
        try (Stream<Path> s = Files.walk(root)) {
            s.filter(p -> p.toString().endsWith(".txt")).forEach(texts::add);
        }
        for (Path p : texts) {
            String name = p.toString();
            String out = name.substring(0, name.length() - 4);
            List<String[]> lines = lines(p);
            byte[] data;
            if (out.endsWith(".sd")) data = script(lines, name);
            else if (out.endsWith(".bin")) data = table(lines);
            else if (out.endsWith(".anu")) data = pack(lines);
            else if (out.endsWith(".mp")) data = map(lines);
            else if (p.getFileName().toString().equals("art.txt")) {
                art(root, lines);
                continue;
            } else continue;
            Files.write(Paths.get(out), data);
        }
    }

    static String read(Path p) throws Exception {
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    }

    /** The words of each line that is not blank or a comment; a "quoted string" is one word, quotes kept. */
    static List<String[]> lines(Path p) throws Exception {
        List<String[]> out = new ArrayList<>();
        for (String line : read(p).split("\n")) {
            String t = line.trim();
            if (t.isEmpty() || t.startsWith("#")) continue;
            if (p.toString().endsWith(".bin.txt") && !t.startsWith("layout")) {
                out.add(new String[] {"|", t});
                continue;
            }
            List<String> words = new ArrayList<>();
            Matcher w = Pattern.compile("\"[^\"]*\"|\\S+").matcher(t);
            while (w.find()) words.add(w.group());
            out.add(words.toArray(new String[0]));
        }
        return out;
    }

    static String str(String w) {
        return w.startsWith("\"") ? w.substring(1, w.length() - 1) : w;
    }

    static byte[] script(List<String[]> lines, String file) throws Exception {
        List<Integer> values = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<Integer> code = new ArrayList<>();
        Map<String, Integer> labels = new HashMap<>();
        Map<Integer, String> fixups = new HashMap<>();
        for (String[] l : lines) {
            String op = l[0];
            if (op.startsWith(":")) {
                labels.put(op.substring(1), code.size());
            } else if (op.equals("end")) {
                code.add(END);
            } else if (op.equals("jmp") || op.equals("jz") || op.equals("jnz")) {
                code.add(op.equals("jmp") ? JMP : op.equals("jz") ? JZ : JNZ);
                fixups.put(code.size(), l[1]);
                code.add(0);
            } else if (op.equals("jne")) {
                code.add(JNE);
                code.add(pool(values, Integer.parseInt(l[1])));
                fixups.put(code.size(), l[2]);
                code.add(0);
            } else {
                int opcode = -1;
                for (int i = 0; i < opNames.size(); i++) {
                    if (opNames.get(i).equals(op) && opParams.get(i).length() == l.length - 1) opcode = i;
                }
                if (opcode < 0) throw new IllegalArgumentException(file + ": no command " + op + "/" + (l.length - 1));
                code.add(opcode);
                String kinds = opParams.get(opcode);
                for (int i = 0; i < kinds.length(); i++) {
                    code.add(kinds.charAt(i) == 'S' ? pool(names, str(l[i + 1]))
                            : pool(values, Integer.parseInt(l[i + 1])));
                }
            }
        }
        for (Map.Entry<Integer, String> f : fixups.entrySet()) {
            Integer at = labels.get(f.getValue());
            if (at == null) throw new IllegalArgumentException(file + ": no label " + f.getValue());
            code.set(f.getKey(), at);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(values.size());
        out.writeShort(names.size());
        out.writeInt(code.size());
        for (int v : values) out.writeInt(v);
        for (String s : names) out.writeUTF(s);
        for (int c : code) out.writeShort(c);
        return bytes.toByteArray();
    }

    static <T> int pool(List<T> pool, T v) {
        int i = pool.indexOf(v);
        if (i < 0) {
            pool.add(v);
            i = pool.size() - 1;
        }
        return i;
    }

    static byte[] table(List<String[]> lines) throws Exception {
        String[] layout = null;
        List<String[]> records = new ArrayList<>();
        for (String[] l : lines) {
            if (l[0].equals("layout")) layout = l;
            else records.add(l[1].split("\\|", -1));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(records.size());
        for (String[] r : records) {
            if (r.length != layout.length - 1) throw new IllegalArgumentException("fields: " + String.join("|", r));
            for (int i = 0; i < r.length; i++) {
                String v = r[i].trim();
                switch (layout[i + 1]) {
                    case "b": out.writeByte(Integer.parseInt(v)); break;
                    case "s": out.writeShort(Integer.parseInt(v)); break;
                    case "i": out.writeInt(Integer.parseInt(v)); break;
                    default: out.writeUTF(v);
                }
            }
        }
        return bytes.toByteArray();
    }

    static byte[] pack(List<String[]> lines) throws Exception {
        String image = "";
        List<List<int[]>> anims = new ArrayList<>();
        for (String[] l : lines) {
            if (l[0].equals("image")) image = str(l[1]);
            else if (l[0].equals("anim")) anims.add(new ArrayList<>());
            else {
                int n = l[0].equals("frames") ? Integer.parseInt(l[1]) : 1;
                int from = l[0].equals("frames") ? 2 : 1;
                int[] f = new int[7];
                for (int i = 0; i < 7; i++) f[i] = Integer.parseInt(l[from + i]);
                for (int i = 0; i < n; i++) anims.get(anims.size() - 1).add(f);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(image);
        out.writeByte(anims.size());
        for (List<int[]> a : anims) {
            out.writeByte(a.size());
            for (int[] f : a) {
                for (int i = 0; i < 6; i++) out.writeShort(f[i]);
                out.writeByte(f[6]);
            }
        }
        return bytes.toByteArray();
    }

    static byte[] map(List<String[]> lines) throws Exception {
        Map<String, String> head = new HashMap<>();
        Map<Character, int[]> legend = new HashMap<>();
        List<String> grid = new ArrayList<>();
        List<String[]> entities = new ArrayList<>();
        List<String[]> objects = new ArrayList<>();
        boolean inGrid = false;
        for (String[] l : lines) {
            if (inGrid) {
                if (l[0].equals("end")) inGrid = false;
                else grid.add(String.join(" ", l));
            } else if (l[0].equals("grid")) inGrid = true;
            else if (l[0].equals("legend")) legend.put(l[1].charAt(0), new int[] {Integer.parseInt(l[2]), Integer.parseInt(l[3])});
            else if (l[0].equals("entity")) entities.add(l);
            else if (l[0].equals("object")) objects.add(l);
            else head.put(l[0], l.length > 1 ? str(l[1]) : "");
        }
        int cols = grid.get(0).length(), rows = grid.size();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(Integer.parseInt(head.get("id")));
        out.writeByte(Integer.parseInt(head.get("region")));
        out.writeByte(Integer.parseInt(head.get("stage")));
        out.writeUTF(head.get("name"));
        out.writeUTF(head.get("tiles"));
        out.writeShort(cols);
        out.writeShort(rows);
        for (int k = 0; k < 2; k++) {
            for (String row : grid) {
                if (row.length() != cols) throw new IllegalArgumentException("row width: " + row);
                for (char c : row.toCharArray()) out.writeByte(legend.get(c)[k]);
            }
        }
        out.writeShort(entities.size());
        for (String[] e : entities) {
            out.writeByte(Integer.parseInt(e[1]));
            out.writeShort(Integer.parseInt(e[2]));
            out.writeByte(Integer.parseInt(e[3]));
            out.writeShort(Integer.parseInt(e[4]) * 16);
            out.writeShort(Integer.parseInt(e[5]) * 16);
            out.writeShort(Integer.parseInt(e[6]));
        }
        out.writeShort(objects.size());
        for (String[] o : objects) {
            out.writeShort(Integer.parseInt(o[1]));
            out.writeShort(Integer.parseInt(o[2]));
            out.writeUTF(str(o[3]));
        }
        return bytes.toByteArray();
    }

    static void art(Path root, List<String[]> lines) throws Exception {
        for (String[] l : lines) {
            File f = new File(root.toFile(), l[1]);
            f.getParentFile().mkdirs();
            if (l[0].equals("mid")) {
                Files.write(f.toPath(), new byte[] {0x4d, 0x54, 0x68, 0x64, 0, 0, 0, 6, 0, 0, 0, 1, 0, 0x60,
                        0x4d, 0x54, 0x72, 0x6b, 0, 0, 0, 4, 0, (byte) 0xff, 0x2f, 0});
            } else {
                boolean tiles = l[0].equals("tiles");
                int n = tiles ? l.length - 2 : 1;
                BufferedImage img = tiles ? new BufferedImage(16 * n, 16, BufferedImage.TYPE_INT_RGB)
                        : new BufferedImage(Integer.parseInt(l[2]), Integer.parseInt(l[3]), BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < img.getHeight(); y++)
                    for (int x = 0; x < img.getWidth(); x++)
                        img.setRGB(x, y, Integer.parseInt(l[tiles ? 2 + x / 16 : 4], 16));
                ImageIO.write(img, "png", f);
            }
        }
    }
}
