package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 位图字体类
 * 用于加载和渲染位图字体
 * 支持普通渲染和缓冲渲染两种模式
 *
 */
public class BitmapFont {
	/** 字符字形数据表 */
    private Hashtable glyphs;
    /** RGB像素缓冲区 */
    private int[] rgbBuffer;
    /** 每个字符的字节数 */
    private int glyphBytes;
    /** 每行占用的字节数 */
    private int bytesPerRow;
    /** 字符宽度 */
    private int charWidth;
    /** 字符高度 */
    private int charHeight;
    /** 是否使用缓冲渲染 */
    private boolean buffered;
    /** 全角数字字符数组，用于数字转换 */
    public static final String[] DIGITS = { "０", "１", "２", "３", "４", "５", "６", "７", "８", "９" };

    /**
     * 构造函数
     *
     * @param fontPath 字体文件路径
     * @param useBuffer 是否使用缓冲渲染
     */
    public BitmapFont(String fontPath, boolean useBuffer) {
        // The flag must be set before load() runs, because load() reads it to decide whether to
        // allocate rgbBuffer.
        this.buffered = useBuffer;
        this.glyphs = new Hashtable();
        this.load(fontPath);
    }

    /**
     * 从指定路径加载字体文件
     *
     * @param fontPath 字体文件路径
     */
    private void load(String fontPath) {
        // Each glyph entry is a short character code followed by glyphBytes bitmap bytes, after a
        // header of a short glyph count and a byte glyph size.
        InputStream is = this.getClass().getResourceAsStream(fontPath);
        DataInputStream dis = new DataInputStream(is);

        try {
            // 读取字体头信息
            short count = dis.readShort(); // 字符数量
            glyphBytes = dis.readUnsignedByte(); // 每个字符的字节数

            // 计算每行字节数和字符尺寸
            if (glyphBytes <= 32) {
                bytesPerRow = 2; // 小字符，每行2字节
            } else if (glyphBytes == 128) {
                bytesPerRow = 4; // 中字符，每行4字节
            } else if (glyphBytes == 288) {
                bytesPerRow = 6; // 大字符，每行6字节
            } else if (glyphBytes == 512) {
                bytesPerRow = 8; // 特大字符，每行8字节
            }

            // 计算字符宽高（假设为正方形）
            charWidth = glyphBytes / bytesPerRow;
            charHeight = glyphBytes / bytesPerRow;

            // 如果启用缓冲，初始化RGB缓冲区
            if (buffered) {
                // The buffer holds charHeight rows of 8 * bytesPerRow pixels, e.g. 16 * 16 = 256
                // ints. It is allocated once and reused by every buffered draw.
                rgbBuffer = new int[charHeight * (8 * bytesPerRow)];
            }

            // 读取每个字符的数据
            for (int i = 0; i < count; ++i) {
                // The key is the code stored as a Short, and lookups use (short) c. If a code
                // appears twice, the later glyph replaces the earlier one.
                Short charCode = new Short(dis.readShort()); // 字符代码
                byte[] rawGlyph = new byte[glyphBytes];
                dis.readFully(rawGlyph); // 读取字形数据
                glyphs.put(charCode, rawGlyph); // 存入字典
            }

            // 关闭流
            dis.close();
            dis = null;
            is.close();
            is = null;
        } catch (IOException ioe) {
            System.out.println("FontLib.loadFont() error!");
            ioe.printStackTrace();
        }
    }

    /**
     * 直接在屏幕上绘制单个字符
     *
     * @param c 要绘制的字符
     * @param x 绘制的x坐标
     * @param y 绘制的y坐标
     * @param color 字符颜色
     * @param g 图形上下文
     */
    public void drawChar(char c, int x, int y, int color, Graphics g) {
        int pixelX, pixelY;
        byte[] rawGlyph = (byte[]) this.glyphs.get(new Short((short) c));
        // A character with no glyph draws nothing, but the string methods still advance x by one
        // cell, leaving a gap.
        if (rawGlyph == null)
            return;
        g.setColor(color);

        // 遍历字形每个像素位
        for (pixelY = 0; pixelY < charHeight; ++pixelY)
            for (int byteX = 0; byteX < bytesPerRow; ++byteX)
                for (pixelX = 0; pixelX < 8; ++pixelX) {
                    // 128 >> pixelX tests bits from the most significant down, so bit 7 of each
                    // byte is the leftmost pixel.
                    if ((rawGlyph[pixelY * bytesPerRow + byteX] & (128 >> pixelX)) != 0) {
                        g.drawLine(x + (byteX << 3) + pixelX, y + pixelY, x
                                + (byteX << 3) + pixelX, y + pixelY);
                    }
                }
    }

    /**
     * 使用缓冲方式绘制单个字符
     *
     * @param c 要绘制的字符
     * @param x 绘制的x坐标
     * @param y 绘制的y坐标
     * @param colorRGB 字符颜色
     * @param g 图形上下文
     */
    public void drawCharBuffered(char c, int x, int y, int colorRGB, Graphics g) {
        // Only works when constructed with useBuffer true, since rgbBuffer is otherwise never
        // allocated.
        if (!buffered)
            return;

        int pixelX;
        int byteX;
        int pixelY;
        int resultIndex = 0;
        byte[] rawGlyph = (byte[]) glyphs.get(new Short((short) c));
        if (rawGlyph == null)
            return;

        // 生成RGB像素数据
        for (pixelY = 0; pixelY < charHeight; ++pixelY) {
            for (byteX = 0; byteX < bytesPerRow; byteX++) {
                for (pixelX = 0; pixelX < 8; pixelX++) {
                    // Every cell is rewritten, so pixels left from the previous glyph never show.
                    // A value of 0 is fully transparent under processAlpha.
                    rgbBuffer[resultIndex] = 0;
                    if ((rawGlyph[pixelY * bytesPerRow + byteX] & (128 >> pixelX)) != 0) {
                        // drawRGB reads the top byte as alpha here, so the colour must carry it.
                        // 0xFFFF0000 draws opaque red, while 0x00FF0000 draws nothing.
                        rgbBuffer[resultIndex] = colorRGB;
                    }
                    ++resultIndex;
                }
            }
        }

        // 使用缓冲方式绘制RGB数据
        // Drawn as an image: MicroEmulator's drawRGB does not clip and throws for a glyph that
        // crosses the screen edge, while drawImage clips as a phone does.
        g.drawImage(Image.createRGBImage(rgbBuffer, bytesPerRow << 3, charHeight, true), x, y, 20);
    }

    /**
     * 绘制字符串
     *
     * @param s 要绘制的字符串
     * @param x 起始x坐标
     * @param y 起始y坐标
     * @param color 字符颜色
     * @param g 图形上下文
     */
    public void drawString(String s, int x, int y, int color, Graphics g) {
        if (s == null)
            return;
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            this.drawChar(chars[i], x, y, color, g);
            x += getCharWidth(); // 移动到下一个字符位置
        }
        chars = null;
    }

    /**
     * 使用缓冲方式绘制字符串
     *
     * @param s 要绘制的字符串
     * @param x 起始x坐标
     * @param y 起始y坐标
     * @param color 字符颜色
     * @param g 图形上下文
     */
    public void drawStringBuffered(String s, int x, int y, int color,
            Graphics g) {
        if (s == null)
            return;
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            this.drawCharBuffered(chars[i], x, y, color, g);
            x += getCharWidth(); // 移动到下一个字符位置
        }
        chars = null;
    }

    /**
     * 绘制带换行符的字符串
     *
     * @param s 要绘制的字符串
     * @param br 换行符
     * @param x 起始x坐标
     * @param y 起始y坐标
     * @param color 字符颜色
     * @param g 图形上下文
     */
    public void drawStringWithBreak(String s, char br, int x, int y, int color,
            Graphics g) {
        if (s == null)
            return;
        int bak = x; // 保存原始x坐标用于换行
        char[] ac = s.toCharArray();
        for (int countT = 0; countT < ac.length; ++countT) {
            // 遇到换行符时重置x坐标并移动到下一行
            if (ac[countT] == br) {
                x = bak;
                // The break character itself is not drawn, and lines are spaced one pixel apart.
                y += getCharHeight() + 1;
                continue;
            }
            // Buffered drawing is used here, so nothing appears unless the font was created with
            // useBuffer true.
            this.drawCharBuffered(ac[countT], x, y, color, g);
            x += getCharWidth();
        }
        ac = null;
    }

    /**
     * 绘制自动换行的字符串
     *
     * @param s 要绘制的字符串
     * @param lineChars 每行字符数
     * @param x 起始x坐标
     * @param y 起始y坐标
     * @param color 字符颜色
     * @param g 图形上下文
     */
    public void drawStringWrapped(String s, int lineChars, int x, int y,
            int color, Graphics g) {
        if (s == null) {
            return;
        }
        int charCount = 0;
        int bak = x;
        char[] ac = s.toCharArray();
        for (int itrT = 0; itrT < ac.length; ++itrT) {
            this.drawCharBuffered(ac[itrT], x, y, color, g);
            x += getCharWidth();
            ++charCount;

            // 当达到每行最大字符数时，自动换行
            if (charCount == lineChars) {
                x = bak;
                y += getCharHeight() + 1;
                charCount = 0;
            }
        }
        ac = null;
    }

    /**
     * 获取字符宽度
     *
     * @return 字符宽度（像素）
     */
    public int getCharWidth() {
        return charWidth;
    }

    /**
     * 获取字符高度
     *
     * @return 字符高度（像素）
     */
    public int getCharHeight() {
        return charHeight;
    }

    /**
     * 将整数转换为全角数字字符串
     *
     * @param num 要转换的整数
     * @return 全角数字字符串
     */
    public static String toFullWidth(int num) {
        Integer number = null;
        number = new Integer(num);
        char[] numStr = null;
        numStr = number.toString().toCharArray();
        StringBuffer numStrBuf = new StringBuffer();
        for (int numi = 0; numi < numStr.length; numi++) {
            // Subtracting 48 turns '0'..'9' into indexes 0..9, e.g. 305 gives "３０５". Only
            // non-negative numbers fit, because '-' would give index -3.
            numStrBuf.append(DIGITS[numStr[numi] - 48]);
        }
        numStr = null;
        number = null;
        return numStrBuf.toString();
    }
}
