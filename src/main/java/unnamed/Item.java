package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 物品类
 *
 */
public class Item {
    /** 物品ID */
    public byte id;
    /** 物品名称 */
    public String name;
    /** 物品价值 */
    public int price;

    /** 物品类型 */
    public byte kind;
    /** 物品效果 */
    public String description;
    /** 图标 */
    public Image icon;
    /** 装备栏：1 武器，2 防具 */
    public byte equipSlot;
    /** 数量 */
    public int count;

}
