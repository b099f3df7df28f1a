package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static UI drawing helpers. Text goes through GameScreen.font with ARGB colours; callers lay text
 * out at 12 px per character and 14 px per line.
 */
public class UiDraw {
    /** The screen's Graphics, kept from the frame that built this object. */
    public static Graphics graphics;
    /** Characters of a digit strip, one cell each, left to right. */
    private static final String DIGITS = "0123456789/%+-*";
    private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;
    /** Frames a transition takes. */
    private static final int TRANSITION_STEPS = 8;
    /** Frames of the running transition drawn so far. */
    private static int transitionStep;

    public UiDraw(Graphics g) {
        graphics = g;
    }

    /** Draws s from a digit strip of cells cellW wide (characters of DIGITS); anchor is top-left. */
    public static void drawImageText(Graphics g, Image strip, String s, int x, int y, int cellW, int anchor) {
        for (int i = 0; i < s.length(); i++) {
            int cell = DIGITS.indexOf(s.charAt(i));
            if (cell >= 0) {
                g.drawRegion(strip, cell * cellW, 0, cellW, strip.getHeight(), 0, x + i * cellW, y, TOP_LEFT);
            }
        }
    }

    /** Text wrapped to w px, cut to the lines that fit in h, lines lineH + 2 apart; mode 0 = left. */
    public static void drawText(String s, int x, int y, int w, int h, int lineH, int color, int mode, Graphics g) {
        drawLines(s, x, y, w, h, lineH, 2, color, null, g);
    }

    /** As drawText, with colors[i] for character i (the last colour past its end). */
    public static void drawText(String s, int x, int y, int w, int h, int lineH, int[] colors, int mode, Graphics g) {
        drawLines(s, x, y, w, h, lineH, 2, 0, colors, g);
    }

    /** As drawText, with lines lineH + gap apart. */
    public static void drawTextWrapped(String s, int x, int y, int w, int h, int lineH, int color, int mode, int gap, Graphics g) {
        drawLines(s, x, y, w, h, lineH, gap, color, null, g);
    }

    private static void drawLines(String s, int x, int y, int w, int h, int lineH, int gap, int color, int[] colors, Graphics g) {
        if (s == null) {
            return;
        }
        int cw = GameScreen.font.getCharWidth();
        int cols = Math.max(1, w / cw);
        int rows = Math.max(1, (h + gap) / (lineH + gap));
        for (int i = 0; i < s.length() && i / cols < rows; i++) {
            if (colors != null) {
                color = colors[Math.min(i, colors.length - 1)];
            }
            GameScreen.font.drawCharBuffered(s.charAt(i), x + i % cols * cw, y + i / cols * (lineH + gap), color, g);
        }
    }

    /** Nine-slice panel; nine = TL, T, TR, L, C, R, BL, B, BR. Edges and centre are tiled. */
    public static void drawPanel(int x, int y, int w, int h, Graphics g, Image[] nine) {
        int l = nine[0].getWidth();
        int t = nine[0].getHeight();
        int r = nine[8].getWidth();
        int b = nine[8].getHeight();
        tile(g, nine[4], x + l, y + t, w - l - r, h - t - b);
        tile(g, nine[1], x + l, y, w - l - r, t);
        tile(g, nine[7], x + l, y + h - b, w - l - r, b);
        tile(g, nine[3], x, y + t, l, h - t - b);
        tile(g, nine[5], x + w - r, y + t, r, h - t - b);
        g.drawImage(nine[0], x, y, TOP_LEFT);
        g.drawImage(nine[2], x + w - nine[2].getWidth(), y, TOP_LEFT);
        g.drawImage(nine[6], x, y + h - nine[6].getHeight(), TOP_LEFT);
        g.drawImage(nine[8], x + w - r, y + h - b, TOP_LEFT);
    }

    private static void tile(Graphics g, Image img, int x, int y, int w, int h) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        for (int j = y; j < y + h; j += img.getHeight()) {
            for (int i = x; i < x + w; i += img.getWidth()) {
                g.drawImage(img, i, j, TOP_LEFT);
            }
        }
        g.setClip(cx, cy, cw, ch);
    }

    /** Selection bar behind a 14 px row; hi = the bright one. */
    public static void drawSelectionBar(int x, int y, int w, Graphics g, boolean hi) {
        g.setColor(hi ? 0x3366cc : 0x446688);
        g.fillRect(x, y, w, 14);
    }

    /** White text in a black box whose top-left is (x, y): 13 characters a line, 7 px margin. */
    public static void drawTipBox(String s, int x, int y) {
        int cols = Math.min(s.length(), 13);
        int rows = (s.length() + 12) / 13;
        graphics.setColor(0);
        graphics.fillRect(x, y, cols * 12 + 14, rows * 14 + 12);
        graphics.setColor(0xffffff);
        graphics.drawRect(x, y, cols * 12 + 13, rows * 14 + 11);
        drawText(s, x + 7, y + 7, cols * 12, rows * 14, 12, 0xffffffff, 0, graphics);
    }

    /** A tip box in the middle of the screen. */
    public static void drawMessageBox(String s) {
        int cols = Math.min(s.length(), 13);
        int rows = (s.length() + 12) / 13;
        drawTipBox(s, (GameScreen.screenWidth - cols * 12 - 14) / 2, (GameScreen.screenHeight - rows * 14 - 12) / 2);
    }

    /** A message box with the confirm soft key under it. */
    public static void drawConfirmBox(String s) {
        drawMessageBox(s);
        drawTipBox(GameResources.SoftKeyTexts[2], 1, GameScreen.screenHeight - 26);
    }

    /**
     * The dialog frame: GameResources.talkAnim playing animation anim at the top of the bottom 56
     * px. The caller draws the speaker's name.
     */
    public static void drawAnimFrame(String name, int anim) {
        if (GameResources.talkAnim.getAnimationId() != anim) {
            GameResources.talkAnim.setAnimationId(anim);
        }
        GameResources.talkAnim.setPosition(0, GameScreen.screenHeight - 56);
        GameResources.talkAnim.draw(graphics);
    }

    /** Fills the screen with colour argb (the alpha byte is not used). */
    public static void fillScreen(int argb) {
        graphics.setColor(argb);
        graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    /** Fills the screen white for this frame. */
    public static void flashScreen() {
        fillScreen(0xffffffff);
    }

    /**
     * One frame of a transition in colour color: in = the cover opens, otherwise it closes. Type 0
     * is a band across the middle, other types are blinds. True on the last frame (fully open or
     * closed); the next call starts a new transition.
     */
    public static boolean drawTransition(Graphics g, boolean in, int color, int type) {
        int cover = in ? TRANSITION_STEPS - transitionStep : transitionStep;
        int w = GameScreen.screenWidth;
        int h = GameScreen.screenHeight;
        g.setColor(color);
        if (type == 0) {
            g.fillRect(0, (h - h * cover / TRANSITION_STEPS) / 2, w, h * cover / TRANSITION_STEPS);
        } else {
            for (int y = 0; y < h; y += 40) {
                g.fillRect(0, y, w, 40 * cover / TRANSITION_STEPS);
            }
        }
        if (transitionStep < TRANSITION_STEPS) {
            transitionStep++;
            return false;
        }
        transitionStep = 0;
        return true;
    }

    /** An array of n copies of v. */
    public static int[] newIntArray(int n, int v) {
        int[] a = new int[n];
        for (int i = 0; i < n; i++) {
            a[i] = v;
        }
        return a;
    }

    /**
     * Colour of every character of s1 + s2 + s3 + s4 + s5 (c1 for the characters of s1, and so on);
     * also kept in GameResources.colorPalette.
     */
    public static int[] buildColorTable(String s1, String s2, String s3, String s4, String s5, int c1, int c2, int c3, int c4, int c5) {
        String[] s = { s1, s2, s3, s4, s5 };
        int[] c = { c1, c2, c3, c4, c5 };
        int[] table = new int[s1.length() + s2.length() + s3.length() + s4.length() + s5.length()];
        int k = 0;
        for (int i = 0; i < s.length; i++) {
            for (int j = 0; j < s[i].length(); j++) {
                table[k++] = c[i];
            }
        }
        GameResources.colorPalette = table;
        return table;
    }
}
