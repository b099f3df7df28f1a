import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.TreeSet;
import java.util.stream.Stream;

/**
 * Writes /data/font.dat in BitmapFont's layout: s16 count, s8 glyphBytes (24: twelve rows of two bytes,
 * bit 7 leftmost), then count x { s16 char, 24 bytes }. The glyphs are the printable ASCII characters and
 * every character in the string and char literals of the Java sources and in the data texts (.txt) given,
 * rendered at 12 pixels from Debian's fonts-wqy-zenhei ("WenQuanYi Zen Hei Sharp").
 *
 *   java tools/MakeFont.java src/main/resources/data/font.dat src/main/java src/main/resources
 */
public class MakeFont {
    public static void main(String[] args) throws Exception {
        TreeSet<Character> chars = new TreeSet<>();
        for (char c = 0x20; c < 0x7f; c++) chars.add(c);
        for (int i = 1; i < args.length; i++) {
            try (Stream<Path> files = Files.walk(Paths.get(args[i]))) {
                for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java") || f.toString().endsWith(".txt"))::iterator) {
                    String text = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
                    if (p.toString().endsWith(".java")) text = literals(text);
                    for (char c : text.toCharArray()) if (c >= 0x20) chars.add(c);
                }
            }
        }
        Font font = new Font("WenQuanYi Zen Hei Sharp", Font.PLAIN, 12);
        BufferedImage img = new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(font);
        int ascent = g.getFontMetrics().getAscent();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(args[0]))) {
            out.writeShort(chars.size());
            out.writeByte(24);
            for (char c : chars) {
                g.setColor(java.awt.Color.BLACK);
                g.fillRect(0, 0, 16, 12);
                g.setColor(java.awt.Color.WHITE);
                g.drawString(String.valueOf(c), 0, Math.min(ascent, 11));
                out.writeShort(c);
                for (int y = 0; y < 12; y++) {
                    for (int b = 0; b < 2; b++) {
                        int bits = 0;
                        for (int x = 0; x < 8; x++) {
                            if ((img.getRGB(b * 8 + x, y) & 0xff) > 127) bits |= 0x80 >> x;
                        }
                        out.writeByte(bits);
                    }
                }
            }
        }
        System.out.println(chars.size() + " glyphs");
    }

    /** The contents of the string and char literals of a Java source, comments left out. */
    static String literals(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '/' && i + 1 < s.length() && s.charAt(i + 1) == '/') {
                while (i < s.length() && s.charAt(i) != '\n') i++;
            } else if (c == '/' && i + 1 < s.length() && s.charAt(i + 1) == '*') {
                i = s.indexOf("*/", i + 2) + 1;
                if (i == 0) break;
            } else if (c == '"' || c == '\'') {
                for (i++; i < s.length() && s.charAt(i) != c; i++) {
                    if (s.charAt(i) == '\\') i++;
                    else out.append(s.charAt(i));
                }
            }
        }
        return out.toString();
    }
}
