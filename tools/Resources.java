// Writes every resource the game loads into src/main/resources. Run from the repository root:
//   java tools/Resources.java
// Placeholder content: see resources.md in the project notes for the formats.
import java.awt.*;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.zip.*;

/**
 * Each generator method writes its own files and reads none of the others' output. An exception
 * from any step propagates out of main, so files from earlier steps stay written and later steps
 * do not run.
 */
public class Resources {
    /**
     * Relative path with a trailing slash: file names are appended directly, and the path resolves
     * against the working directory.
     */
    static final String OUT = "src/main/resources/";

    public static void main(String[] args) throws Exception {
        // Set before any AWT class is touched, so the BufferedImage and font work in font() need
        // no display.
        System.setProperty("java.awt.headless", "true");
        Files.createDirectories(Paths.get(OUT));
        colours();
        levels();
        actors();
        spawns();
        strings();
        sounds();
        images();
        // Arguments are image id, charset, cell width, cell height, point size and bold; the strip
        // is cell width times charset length wide.
        font(11, "!\"#%&'()+,-./0123456789:;<>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ\\_abcdefghijklmnopqrstuvwxyz\u00a1\u2122\u00a9\u00b0\u00bf$*=[]\u00c0\u00c1\u00c2\u00c4\u00c7\u00c8\u00c9\u00ca\u00cc\u00cd\u00ce\u00d3\u00d4\u00d6\u00d9\u00da\u00dc\u00df\u00e0\u00e1\u00e2\u00e4\u00e7\u00e8\u00e9\u00ea\u00ec\u00ed\u00ee\u00f1\u00f3\u00f4\u00f6\u00f9\u00fa\u00fc`{}^", 6, 11, 9, false);
        font(19, "!\"#%&'()+,-./0123456789:;<>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ\\_abcdefghijklmnopqrstuvwxyz\u00a1\u00a9\u00b0\u00bf$*=[]\u00c0\u00c1\u00c2\u00c4\u00c7\u00c8\u00c9\u00ca\u00cc\u00cd\u00ce\u00d3\u00d4\u00d6\u00d9\u00da\u00dc\u00df\u00e0\u00e1\u00e2\u00e4\u00e7\u00e8\u00e9\u00ea\u00ec\u00ed\u00ee\u00f1\u00f3\u00f4\u00f6\u00f9\u00fa\u00fc\u00b9\u00b2`{}^", 7, 11, 10, false);
        font(72, "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890!\u00c0\u00c1\u00c2\u00c4\u00c6\u00c8\u00c9\u00ca\u00cb\u00cd\u00ce\u00cf\u00d3\u00d6\u00d4\u0152\u00d9\u00db\u00da\u00dc\u00c7\u00d1\u00df", 8, 12, 10, true);
    }

    /**
     * Buffered, so each caller must close the stream or the tail of the file is lost.
     */
    static DataOutputStream out(String name) throws IOException {
        return new DataOutputStream(new BufferedOutputStream(new FileOutputStream(OUT + name)));
    }

    /**
     * writeByte keeps only the low 8 bits of each shift, so 0x4060A0 is written as 0x40, 0x60,
     * 0xA0.
     */
    static void rgb(DataOutputStream d, int c) throws IOException {
        d.writeByte(c >> 16); d.writeByte(c >> 8); d.writeByte(c);
    }

    // /0.bin: 33 tables, each u8 count + count x RGB.
    static void colours() throws IOException {
        // Tables are written text, then hue, then other, so their positions in the file are 0..4,
        // 5..14 and 15..32, which makes 5 + 10 + 18 = 33.
        int[] text = {0xFFE040, 0x80FF80, 0xFF8080, 0x80C0FF, 0xFFFFFF};           // 0..4 font ink
        int[] hue = {0xE04040, 0xE08020, 0xE0E040, 0x40C040, 0x40C0C0,
                     0x4060E0, 0x8040E0, 0xE040C0, 0x909090, 0xC0A080};             // 5..14 creatures
        int[] other = {0x707070, 0x40FF40, 0xFFFFFF, 0xC0FFC0, 0xFFFFFF, 0xFFC0C0,  // 15..20
                       0x80E0FF, 0x60A0E0, 0xFF9060, 0xD06030, 0xFFFF60, 0xFFFFFF,  // 21..26
                       0x4080C0, 0x40A060, 0x80A040, 0x2060A0, 0x603090, 0x902040}; // 27..32 HUD per era
        DataOutputStream d = out("0.bin");
        // Two-entry table: black, then the ink colour.
        for (int c : text) { d.writeByte(2); rgb(d, 0); rgb(d, c); }
        for (int h : hue) {
            d.writeByte(32);
            for (int k = 0; k < 32; k++)
                rgb(d, k == 0 ? 0 : k == 24 ? (h >> 1) & 0x7F7F7F : k == 31 ? (h >> 1 & 0x7F7F7F) + 0x808080 : h);
        }
        for (int c : other) { d.writeByte(2); rgb(d, 0); rgb(d, c); }
        d.close();
    }

    // /1.bin../18.bin: size, background colour, a few animated hazards (23 or 71) in levels 8 and 14.
    static void levels() throws IOException {
        int[] bg = {0x103050, 0x104040, 0x204020, 0x102050, 0x181038, 0x080818};
        for (int n = 1; n <= 18; n++) {
            // Three levels per era give era 0..5 and a size of 512..832. Level 8 is era 2, so its
            // size is 640 and its hazard is 23.
            int era = (n - 1) / 3, size = 512 + 64 * era, hazard = n == 8 ? 23 : n == 14 ? 71 : -1;
            DataOutputStream d = out(n + ".bin");
            d.writeShort(size); d.writeShort(size);
            // A short -1 and a false flag, then the era's background colour as an int.
            d.writeShort(-1); d.writeBoolean(false); d.writeInt(bg[era]);
            d.writeShort(-1); d.writeBoolean(false);
            // The hazard count is 0 or 2, and the loop runs only when a hazard id is set.
            d.writeShort(hazard < 0 ? 0 : 2);
            for (int k = 0; hazard >= 0 && k < 2; k++) {
                // Each record is id, 1, x, y. For size 640: k=0 gives (160, 213) and k=1 gives
                // (480, 426), because k*size is computed before the division.
                d.writeShort(hazard); d.writeShort(1); d.writeShort(size / 4 + k * size / 2); d.writeShort(size / 3 + k * size / 3);
            }
            d.writeShort(0);
            d.close();
        }
    }

    // /19.bin: 51 rows {s32 speed, u8 turn, u8 attack, u16 size, u16 weight}; default row, then the exceptions.
    static final int[][] ACTORS = {
        // type, speed, turn, attack, size, weight
        {0, 512, 12, 4, 20, 4}, {1, 192, 6, 1, 8, 2}, {2, 320, 8, 2, 12, 3}, {3, 384, 8, 3, 28, 4},
        {4, 384, 8, 4, 40, 5}, {10, 448, 10, 4, 45, 6}, {11, 448, 10, 5, 52, 6}, {12, 448, 10, 6, 60, 6},
        {13, 64, 4, 1, 10, 8}, {14, 64, 4, 1, 16, 8}, {15, 64, 4, 1, 22, 8}, {19, 1280, 0, 3, 4, 2},
        {20, 320, 6, 5, 55, 6}, {21, 256, 8, 2, 24, 6}, {24, 128, 4, 0, 6, 2}, {25, 128, 4, 0, 6, 2},
        {26, 128, 4, 0, 6, 2}, {27, 448, 10, 6, 50, 10}, {28, 448, 10, 2, 14, 4}, {29, 256, 8, 4, 30, 5},
        {30, 256, 8, 5, 38, 5}, {31, 256, 8, 6, 46, 5}, {32, 128, 4, 8, 32, 8}, {33, 128, 4, 8, 40, 8},
        {34, 128, 4, 8, 50, 8}, {36, 512, 12, 4, 45, 8}, {37, 512, 12, 4, 45, 8}, {38, 384, 8, 2, 12, 4},
        {39, 448, 8, 2, 14, 4}, {40, 512, 8, 2, 10, 4}, {41, 320, 8, 3, 16, 4}, {42, 256, 6, 4, 30, 8},
        {50, 1024, 0, 0, 1, 1}};

    static void actors() throws IOException {
        DataOutputStream d = out("19.bin");
        // One row per type, 0..50. Types 43..49 start from a slower, smaller default and every
        // other type from the common default.
        for (int t = 0; t < 51; t++) {
            int[] r = t >= 43 && t <= 49 ? new int[] {t, 128, 4, 0, 10, 2} : new int[] {t, 320, 8, 2, 20, 4};
            // A matching ACTORS row replaces the default; if a type were listed twice, the last
            // match would win.
            for (int[] a : ACTORS) if (a[0] == t) r = a;
            // Speed is a full int. Turn and attack keep only their low byte, and size and weight
            // only their low 16 bits.
            d.writeInt(r[1]); d.writeByte(r[2]); d.writeByte(r[3]); d.writeShort(r[4]); d.writeShort(r[5]);
        }
        d.close();
    }

    // /20.bin: 38 x 19 counts; column = level 0..17, column 18 = attract scene. Rows not listed are 0.
    static final String[] SPAWNS = {
        //    L1 ... L18                                             attract
        "1:  16 17 18 19 20 21 22 23 24 25 26 27 28 29 30 31 32 33  8",
        "2:   0  4  4  3  3  2  2  2  2  0  0  0  0  0  0  0  0  0  3",
        "3:   0  0  1  1  1  2  2  2  2  2  1  1  1  0  0  0  0  0  1",
        "10:  0  0  0  0  0  0  0  0  0  0  0  0  1  1  0  1  1  1  0",
        "13:  0  0  3  2  2  2  2  2  2  1  1  1  1  1  0  1  1  1  0",
        "20:  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0  1  0",
        "21:  0  0  0  0  0  0  0  0  0  0  3  3  2  2  0  2  2  2  0",
        "24:  0  0  1  0  0  1  0  0  1  0  0  1  0  0  0  1  0  0  0",
        "25:  0  0  0  0  1  0  0  1  0  0  1  0  0  1  0  0  1  0  0",
        "26:  0  0  0  0  0  0  1  0  0  1  0  0  1  0  0  0  0  1  0",
        "27:  0  0  0  0  0  0  0  0  0  0  0  0  0  0  1  0  0  0  0",
        "29:  0  0  0  0  0  2  2  2  2  1  1  1  1  1  0  1  1  1  0",
        "32:  0  0  0  0  0  0  0  0  0  2  2  2  1  1  0  1  1  1  0"};

    static void spawns() throws IOException {
        // Zero-filled, so rows absent from SPAWNS stay 0. A row number of 38 or more throws, and
        // so does any count outside -128..127 in parseByte.
        byte[][] t = new byte[38][19];
        for (String s : SPAWNS) {
            // "2:   0  4 ..." becomes ["2", "0", "4", ...]: f[0] is the row and f[1..19] are the
            // 19 columns.
            String[] f = s.replace(":", " ").trim().split(" +");
            for (int c = 0; c < 19; c++) t[Integer.parseInt(f[0])][c] = Byte.parseByte(f[c + 1]);
        }
        DataOutputStream d = out("20.bin");
        // Row-major, 38 x 19 = 722 bytes with no header.
        for (byte[] row : t) d.write(row);
        d.close();
    }

    // /<lang>.bin: 290 readUTF records. tools/strings/en.txt holds "index=text"; the other languages
    // hold only the labels that differ from English. Unused indices get "TEXT <index>".
    static void strings() throws IOException {
        String[] en = new String[290];
        // Every index gets a default before en.txt overlays the labels it lists.
        for (int i = 0; i < 290; i++) en[i] = "TEXT " + i;
        read("en", en);
        for (String lang : new String[] {"en", "fr", "it", "de", "es"}) {
            // Each language starts from the merged English, so any label it omits falls back to
            // English. Rereading en onto itself changes nothing.
            String[] s = en.clone();
            read(lang, s);
            DataOutputStream d = out(lang + ".bin");
            // writeUTF prefixes each string with its 2-byte encoded length and throws if the
            // encoding exceeds 65535 bytes.
            for (String x : s) d.writeUTF(x);
            d.close();
        }
    }

    static void read(String lang, String[] s) throws IOException {
        // A missing language file throws here and aborts every later step.
        for (String line : Files.readAllLines(Paths.get("tools/strings/" + lang + ".txt"), StandardCharsets.UTF_8)) {
            int eq = line.indexOf('=');
            // Lines with no '=' or a leading '=' are skipped. Only the first '=' splits, so the
            // text may contain '='. An index outside 0..289, or one that is not a number, throws;
            // a repeated index keeps its last text.
            if (eq > 0) s[Integer.parseInt(line.substring(0, eq))] = line.substring(eq + 1);
        }
    }

    // /174.mid../195.mid: format 0, one track, three notes.
    static void sounds() throws IOException {
        for (int id = 174; id <= 195; id++) {
            ByteArrayOutputStream t = new ByteArrayOutputStream();
            for (int k = 0; k < 3; k++) {
                // Notes fall in 60..83. For id 174 they are 66, 70 and 74, because 870, 874 and
                // 878 modulo 24 give 6, 10 and 14.
                int note = 60 + (id * 5 + k * 4) % 24;
                // Delta 0 note-on at velocity 100 on channel 0, then after 48 ticks a note-off, so
                // the three notes play one after another.
                t.write(new byte[] {0, (byte) 0x90, (byte) note, 100, 48, (byte) 0x80, (byte) note, 64});
            }
            // End-of-track meta event at delta 0.
            t.write(new byte[] {0, (byte) 0xFF, 0x2F, 0});
            DataOutputStream d = out(id + ".mid");
            // Header length 6, format 0, one track and 96 ticks per quarter note, so each note
            // lasts half a quarter.
            d.writeBytes("MThd"); d.writeInt(6); d.writeShort(0); d.writeShort(1); d.writeShort(96);
            // The track length is taken from the finished body, so every event must already be in
            // t.
            d.writeBytes("MTrk"); d.writeInt(t.size()); t.writeTo(d);
            d.close();
        }
    }

    // PNGs: "ids: frameWidth height frames shape colour". Shapes: R outline rectangle, F filled rectangle,
    // C filled circle, O outline circle with a line to the top (heading 0), B progress bar, N empty.
    static final String[] IMAGES = {
        "1: 20 16 1 F 4060A0", "2: 10 10 16 O FFFFFF", "4: 120 40 1 R FFFFFF",
        "5 7: 16 16 2 C FF8040", "6: 16 16 8 C FF8040", "8: 16 16 3 C FF8040", "9 10 45: 16 16 4 C FF8040",
        "12: 8 8 16 C FFFF80", "13: 176 190 1 R 80C0FF", "14: 20 20 1 C C04040", "15: 28 28 1 C C04040",
        "16: 36 36 1 C C04040", "23 71: 32 32 1 R 80FF80", "24 25: 176 18 1 F 203050", "26: 8 8 1 F FFFF80",
        "33: 20 20 1 R A0E0FF", "34: 28 28 1 R A0E0FF", "35: 36 36 1 R A0E0FF", "36 43 44 53: 16 16 1 R FFFFFF",
        "40 78: 176 220 1 F 203050", "64: 176 220 1 R 80C0FF", "41: 16 16 12 R FFFFFF", "42 48: 16 16 6 R FFFFFF",
        "47: 16 16 3 R FFFFFF", "54: 108 8 1 R FFFFFF", "63: 8 8 1 F FFFFFF", "76: 6 6 1 C FFFFFF", "100: 10 8 10 R FFFFFF",
        "80 81 82 83 84 85 86 87: 58 200 1 R 80C0FF", "88: 12 24 3 R FFFF80", "89: 12 12 3 C FFFF80",
        "90: 20 20 4 C F0F0C0", "91: 16 16 4 C F0F0C0", "92: 12 12 4 C F0F0C0", "93: 12 12 5 C 40A0FF",
        "94: 12 12 5 C FFE040", "95: 12 12 5 C 80FF40", "96: 12 12 1 C FFFFFF", "97: 12 12 1 R FFFFFF",
        "98 107 108 109: 32 32 2 O FFFFFF", "99: 32 32 4 O FF6060", "101: 4 10 3 B FFFFFF", "102: 4 16 1 F 4060A0",
        "103: 16 16 4 C FFFFFF", "106: 16 16 6 R FFFFFF", "110 113: 16 16 4 R FFFFFF", "111 167: 16 16 2 O FFC080",
        "112: 16 16 2 C 404040", "114: 3 3 36 F 000000", "115: 6 6 8 C FFFFFF", "116: 14 14 3 O 80FF80",
        "117: 18 18 3 O 80FF80", "118: 24 24 3 O 80FF80", "119: 16 16 2 O C0A0FF", "120: 20 20 2 O C0A0FF",
        "121: 26 26 2 O C0A0FF", "122: 16 16 2 O FFFF80", "123: 24 24 2 O FF80C0", "124: 12 12 2 O 80FFFF",
        "125: 16 16 2 O 80FFFF", "126: 20 20 2 O 80FFFF", "127 128 129: 24 24 2 O FFFFFF",
        "130 131 132 133 134 135 136 137 138 139 140 141 142 143 144 145: 12 12 2 C FFFFFF",
        "146: 18 18 2 O FFA040", "147: 24 24 2 O FFA040", "148: 30 30 2 O FFA040", "149: 24 24 2 O FF4040",
        "150 151: 32 32 4 C 60FF60", "152: 16 16 6 R FFFF40", "153: 16 16 2 C FF6060", "154: 20 20 2 C FF6060",
        "155: 24 24 2 C FF6060", "156: 12 12 4 F 80FFFF", "157: 12 12 3 F 80FFFF",
        "158 159 160 161 162 163 164: 12 12 3 R FFFF80", "165: 12 12 2 O FF4040", "166: 16 16 4 R FFFFFF",
        "168: 8 8 4 C FF8000", "169: 32 32 2 R FFFFFF", "170: 176 220 1 N 000000", "171 172 173: 48 48 1 R FFFFFF"};

    static void images() throws IOException {
        for (String spec : IMAGES) {
            // "5 7: 16 16 2 C FF8040" gives ids 5 and 7, frame width 16, height 16, 2 frames,
            // shape C and a hex colour. Fields must be separated by single spaces.
            String[] p = spec.split(":"), v = p[1].trim().split(" ");
            int fw = Integer.parseInt(v[0]), h = Integer.parseInt(v[1]), n = Integer.parseInt(v[2]);
            char shape = v[3].charAt(0);
            // One byte per pixel across the whole strip: 0 is transparent and 1 is ink.
            byte[] px = new byte[fw * n * h];
            for (int f = 0; f < n; f++)
                for (int y = 0; y < h; y++)
                    for (int x = 0; x < fw; x++)
                        if (ink(shape, f, x, y, fw, h)) px[y * fw * n + f * fw + x] = 1;
            for (String id : p[0].trim().split(" "))
                png(Integer.parseInt(id), fw * n, h, px, Integer.parseInt(v[4], 16));
        }
    }

    static boolean ink(char shape, int f, int x, int y, int w, int h) {
        // Edges are those of the frame cell, not the whole strip.
        boolean edge = x == 0 || y == 0 || x == w - 1 || y == h - 1;
        // Pixel centres sit at +0.5. Odd frames shrink the radius by 0.5: in a 16 x 16 cell, pixel
        // (0, 7) has d of about 7.52, so it is inked on frame 0 (r 8) but not on frame 1 (r 7.5).
        double r = Math.min(w, h) / 2.0 - (f & 1) * 0.5, dx = x + 0.5 - w / 2.0, dy = y + 0.5 - h / 2.0, d = Math.sqrt(dx * dx + dy * dy);
        switch (shape) {
            case 'R': return edge;
            case 'F': return true;
            case 'C': return d <= r;
            // A ring 1.5 pixels thick plus a spoke from the centre upward. Even widths give two
            // spoke columns (dx = ±0.5); odd widths give one.
            case 'O': return (d <= r && d > r - 1.5) || (Math.abs(dx) < 1 && dy < 0 && d <= r);
            case 'B': return f == 0 || y == 0 || y == h - 1;   // frame 0 = filled, frames 1, 2 = empty track
            // N and any unknown letter leave the frame empty.
            default: return false;
        }
    }

    // Glyph strip: one cell per charset character, ink in palette index 1.
    static void font(int id, String charset, int cw, int ch, int size, boolean bold) throws IOException {
        int n = charset.length(), w = cw * n;
        BufferedImage img = new BufferedImage(w, ch, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        // Antialiasing is off so the threshold below yields hard glyph edges. The image starts
        // black and text is drawn white.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setColor(Color.WHITE);
        Font base = new Font("DejaVu Sans Mono", bold ? Font.BOLD : Font.PLAIN, size);
        Font cond = new Font("DejaVu Sans Condensed", bold ? Font.BOLD : Font.PLAIN, size);
        // The baseline sits 1 or 2 pixels above the cell bottom to leave room for descenders.
        int baseline = ch - (bold ? 1 : 2);
        for (int i = 0; i < n; i++) {
            String c = charset.substring(i, i + 1);
            // Characters the first font cannot display use the second.
            Font f = base.canDisplay(c.charAt(0)) ? base : cond;
            int adv = g.getFontMetrics(f).stringWidth(c);
            // A glyph wider than its cell is squeezed horizontally: advance 9 in a 6-wide cell
            // scales by 0.667. adv is not recomputed, so the offset below becomes 0 and the glyph
            // is left-aligned.
            if (adv > cw) f = f.deriveFont(AffineTransform.getScaleInstance((double) cw / adv, 1));
            g.setFont(f);
            // The clip keeps a glyph from spilling into neighbouring cells.
            g.setClip(i * cw, 0, cw, ch);
            // Centred in the cell: width 7 with advance 5 starts 1 pixel in.
            g.drawString(c, i * cw + (cw - Math.min(cw, adv)) / 2, baseline);
        }
        byte[] px = new byte[w * ch];
        for (int y = 0; y < ch; y++)
            for (int x = 0; x < w; x++)
                if ((img.getRGB(x, y) & 0xFF) > 127) px[y * w + x] = 1;
        png(id, w, ch, px, 0xFFFFFF);
    }

    // 8-bit indexed PNG: PLTE {black, ink}, tRNS makes index 0 transparent.
    static void png(int id, int w, int h, byte[] px, int ink) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        // Each scanline begins with filter byte 0 (None), as PNG requires.
        for (int y = 0; y < h; y++) { raw.write(0); raw.write(px, y * w, w); }
        ByteArrayOutputStream hdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(hdr);
        // Width, height, bit depth 8, colour type 3 (indexed), then compression, filter and
        // interlace methods all 0.
        hd.writeInt(w); hd.writeInt(h); hd.write(new byte[] {8, 3, 0, 0, 0});
        DataOutputStream d = out(id + ".png");
        // Standard PNG signature.
        d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(d, "IHDR", hdr.toByteArray());
        chunk(d, "PLTE", new byte[] {0, 0, 0, (byte) (ink >> 16), (byte) (ink >> 8), (byte) ink});
        // One tRNS entry makes index 0 fully transparent; index 1, having no entry, stays opaque.
        chunk(d, "tRNS", new byte[] {0});
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream dz = new DeflaterOutputStream(z, new Deflater(9));
        raw.writeTo(dz);
        // Closing finishes the deflate stream; without it z would hold truncated data.
        dz.close();
        chunk(d, "IDAT", z.toByteArray());
        chunk(d, "IEND", new byte[0]);
        d.close();
    }

    static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        // The CRC covers type and data but not the length field, per PNG.
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        // The CRC is a long; the int cast keeps its low 32 bits, which is what the chunk stores.
        d.writeInt(data.length); d.writeBytes(type); d.write(data); d.writeInt((int) crc.getValue());
    }
}
