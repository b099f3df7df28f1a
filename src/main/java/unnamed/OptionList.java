package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 通用选项菜单类
 */
public class OptionList {

    /**
     * 述语列表
     */
    public String[] labels;
    /**
     * 指令列表,可与指令无关
     */
    public byte[] values;
    public int[] colors;
    public int x, y, width, height;
    /**
     * 显示样式，1：首项作为标题
     */
    public int style;
    /**
     * 第几页，从0开始
     */
    public int page;
    /**
     * 选中项相对于整个列表的序号
     */
    public int selectedIndex;
    /**
     * 选中项相对于本页的序号
     */
    public int selected;

    /**
     * Copies every array passed in. Height allows up to 6 rows of 15 px, e.g. 4 items give 68.
     * Width fits the longest label at 12 px per character plus 10. If commands is null, values stays
     * null.
     */
    public OptionList(String[] items, byte[] commands, int style, int x, int y, int[] itemColors) {
        this.style = style;
        this.page = 0;
        this.x = x;
        this.y = y;
        colors = new int[itemColors.length];
        for (int i = 0; i < itemColors.length; i++) {
            colors[i] = itemColors[i];
        }
        height = (itemColors.length > 6 ? 6 : itemColors.length) * 15 + 8;
        labels = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            if (items[i].length() * 12 + 10 > width) {
                width = items[i].length() * 12 + 10;
            }
            labels[i] = items[i];
        }
        // Style 1 draws labels[0] as a title, so labels must hold one more entry than colors.
        if (style == 1) {
            height += 32;// 增加标题区域尺寸
            width += 16;
        }
        if (commands != null) {
            values = new byte[commands.length];
            for (int i = 0; i < commands.length; i++) {
                values[i] = commands[i];
            }
        }
    }

    public void paint(final Graphics g) {
        // 绘制列表背景
        UiDraw.drawPanel(x - 5, y - 4, width, height, g, GameResources.outShowImages);
        if (style == 1) {
            // 绘制述语按钮
            UiDraw.drawPanel(x - 5 + width / 2 - labels[0].length() * 6 - 5, y + 5, labels[0].length() * 12 + 10, 20, g, GameResources.outShowImages);
            GameScreen.font.drawString(labels[0], x - 5 + width / 2 - labels[0].length() * 6, y + 10, 0xff0000ff, g);
            // The last page shows length % 6 rows and every other page shows 6. For example, 14
            // items give pages of 6, 6 and 2.
            for (int i = 0; i < (colors.length / 6 == page ? colors.length % 6 : 6); i++) {
                if (selected == i) {
                    // 绘制选中项的背景
                    UiDraw.drawHeaderBar(x - 4 + ((width - 10) / 2 - labels[i + 1 + page * 6].length() * 6), y - 3 + 30 + i * 15,
                            labels[i + 1 + page * 6].length() * 12 + 8, g, true);
                }
                // 绘制所有文字
                GameScreen.font.drawString(labels[i + 1 + page * 6], x + ((width - 10) / 2 - labels[i + 1 + page * 6].length() * 6), y + 30 + i * 15, selected == i ? 0xffffffff : colors[i + page * 6], g);
            }
        } else {
            // Style 0 pages by labels.length while move pages by colors.length, so the two lengths
            // must match.
            for (int i = 0; i < (labels.length / 6 == page ? labels.length % 6 : 6); i++) {
                if (selected == i) {
                    // 绘制选中项的背景
                    UiDraw.drawHeaderBar(x - 4 + ((width - 10) / 2 - labels[i + page * 6].length() * 6), y - 3 + i * 15,
                            labels[i + page * 6].length() * 12 + 8, g, false);
                }
                // 绘制所有文字
                GameScreen.font.drawString(labels[i + page * 6], x + ((width - 10) / 2 - labels[i + page * 6].length() * 6), y + i * 15, selected == i ? 0xffffffff : colors[i + page * 6], g);
            }
            if (labels.length > 6) {// 绘制动态箭头
                // The arrows shift 1 px every 200 ms. Anchor 20 is TOP | LEFT.
                g.drawImage(GameResources.updownImages[2], x - 10 + (int) (System.currentTimeMillis() / 200 % 2), y + height / 2 - 7, 20);
                g.drawImage(GameResources.updownImages[3], x - 12 + width + (1 - (int) (System.currentTimeMillis() / 200 % 2)), y + height / 2 - 7, 20);
            }
        }

    }

    /**
     * 移动选项项光标
     */
    public void move(int type) {
        // Type 1 is up, 2 is down and 3 is previous page. Any other value means next page. All
        // four wrap around, and paging applies only with more than 6 items.
        if (type == 1) {
            selected--;
            if (selected < 0) {
                selected = (colors.length / 6 == page ? colors.length % 6 : 6) - 1;
            }
        } else if (type == 2) {
            selected++;
            if (selected >= (colors.length / 6 == page ? colors.length % 6 : 6)) {
                selected = 0;
            }
        } else if (type == 3) {
            if (colors.length > 6) {
                page--;
                if (page < 0) {
                    page = colors.length % 6 == 0 ? colors.length / 6 - 1 : colors.length / 6;
                }
                selected = 0;
            }
        } else {
            if (colors.length > 6) {
                page++;
                if (page > (colors.length % 6 == 0 ? colors.length / 6 - 1 : colors.length / 6)) {
                    page = 0;
                }
                selected = 0;
            }
        }
        // For example, page 1 with row 2 gives index 8.
        selectedIndex = selected + page * 6;
    }

}
