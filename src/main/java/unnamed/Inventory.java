/*
 * Holds the party's goods stacks, equipment items, coins and gems; fills shop lists from fixed id
 * tables; rolls battle drops; applies item effects; and saves and loads all of this. addReward is
 * the shared entry point: its type code picks goods (id plus 500), coins (-1), gems (-2) or
 * equipment (a positive id), and load, rollDrops and applyItemEffect all go through it. The goods
 * and equipments arrays are kept packed, with their counts giving the filled front part, and
 * removals shift later entries down. A shop session starts with setShopMode or
 * setEquipmentShopMode, which fill shopGoods or shopEquipments and set shopType, and resetShop
 * ends it by writing back or discarding those lists.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Inventory {

    /**
     * Static, so every Inventory shares it. consumeGoods refuses id 49 once it reaches 3, and it
     * is saved and restored with the rest of the inventory.
     */
    public static int pillsBought;
    /**
     * Filled from index 0 with no gaps; equipmentCount entries are in use and the rest are null.
     */
    public GoodsItem[] equipments;
    public int equipmentCount;
    /**
     * Only read by the constructor to size the array and by addReward's room check, so changing it
     * later does not resize equipments.
     */
    public int equipmentCapacity = 24;
    public Goods[] goods;
    public int goodsCount;
    public int goodsCapacity = 24;
    /**
     * Capped at 99999 by addCoins.
     */
    public int money;
    /**
     * Capped at 9999 by addGems, which also keeps it within the short that save writes.
     */
    public int gems;
    /**
     * Rows of ids. setShopMode uses rows 0–2 by field, row 8 for mode 3 and row 3 otherwise.
     * setEquipmentShopMode uses rows 0 and 3–6. applyItemEffect uses rows 0, 2, 4 and 6 as
     * equipment ids.
     */
    public final byte[][] SHOP_CONTENT = {{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}
        , {7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18}
        , {19, 20, 21, 22, 23, 24, 13, 14, 15, 16, 17, 18}
        , {1, 2, 5, 6, 10, 12}, {2, 3, 6, 7, 10, 12, 13}
        , {3, 4, 7, 8, 10, 12, 13}, {15, 3, 4, 7, 8, 10, 12, 13}
        , {3, 4, 7, 8, 9, 10, 11, 14, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53}
        , {54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65}
        , {1, 2, 4, 5, 9, 10, 13}
        , {2, 3, 6, 5, 9, 10, 11, 13, 14}
        , {3, 4, 7, 8, 9, 10, 11, 14}
        , {3, 4, 7, 8, 9, 10, 11, 14}};
    /**
     * Null outside a shop. In sell mode 2 it holds the same Goods objects as goods, not copies.
     */
    public Goods[] shopGoods;
    public GoodsItem[] shopEquipments;
    /**
     * The mode last passed to a shop setup method. resetShop puts it back to 0.
     */
    public int shopType;
    /**
     * Indexed by the tier rollDrops computes (0–3). Entries are goods ids, and a repeated id in a
     * row makes that drop more likely.
     */
    public final byte[][] RANDOM_DROP_ITEMS = {{12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12}
        , {12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12}
        , {2, 5, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
            12, 12, 12, 12, 12, 12, 12, 12}
        ,
        {12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12}};

    /**
     * Also indexed by tier. Entries are equipment ids passed to addReward without the 500 offset.
     */
    public final byte[][] RANDOM_DROP_EQUIPMENTS = {{1, 2, 3,
            4, 5, 6, 1, 2, 3,
            4, 5, 6, 3, 6, 9,
            12, 9, 12}, {7, 8,
            9, 10, 11, 12, 7,
            8, 9, 10, 11, 12, 1,
            5, 15, 18}
        , {13, 14, 15, 16,
            17, 18, 13, 14,
            15, 16, 17, 18,
            15, 18, 21, 24,
            21, 24}
        , {13, 14, 15, 16,
            17, 18, 19, 20,
            21, 13, 14, 15,
            16, 17, 18, 19,
            20, 21, 22, 23, 24}
    };

    public Inventory() {
        this.equipments = new GoodsItem[equipmentCapacity];
        this.goods = new Goods[goodsCapacity];
    }

    /**
     * Mode 1 discards the shop lists without writing back. Mode 2 writes shopGoods back into
     * goods. Any other value rebuilds equipments from shopEquipments, so that list must be
     * non-null then.
     */
    public void resetShop(int mode) {
        if (mode == 1) {
            shopGoods = null;
            shopEquipments = null;
            System.gc();
        } else if (mode == 2) {
            syncGoods(2, shopGoods);
            shopGoods = null;
            shopEquipments = null;
            System.gc();
        } else {
            replaceEquipments(1, shopEquipments);
            shopGoods = null;
            shopEquipments = null;
            System.gc();
        }
        // Runs after every branch, so any reset leaves no shop open.
        shopType = 0;
    }

    /**
     * Returns a copy one shorter without index skip. items must be non-empty, because a length of 0
     * makes a negative array size.
     */
    public GoodsItem[] removeEquipment(int skip, GoodsItem[] items) {
        int count = 0;
        GoodsItem[] result = new GoodsItem[items.length - 1];
        for (int i = 0; i < items.length; i++) {
            if (i != skip) {
                // skip must be a valid index. Otherwise no entry is skipped and items.length
                // entries are written into an array one shorter, which throws.
                result[count++] = items[i];
            }
        }

        return result;
    }

    /**
     * Subtracts amount from the shared Goods object in place. If the stack drops to 0 or below, a
     * new array without that entry is returned; otherwise the same list comes back. Callers must
     * keep the returned array. Example: stackCount 3 and amount 3 gives 0, so a copy of length
     * list.length - 1 is returned.
     */
    public Goods[] reduceGoodsCount(int index, Goods[] list, int amount) {
        list[index].stackCount -= amount;
        if (list[index].stackCount <= 0) {
            int count = 0;
            Goods[] result = new Goods[list.length - 1];
            for (int i = 0; i < list.length; i++) {
                if (i != index) {
                    result[count++] = list[i];
                }
            }

            return result;
        }
        return list;
    }

    public void replaceEquipments(int tt, GoodsItem[] items) {
        // The count is copied first because removeEquipmentAt decrements equipmentCount. Looping
        // on the live field would stop after about half the items.
        int count = equipmentCount;
        for (int i = 0; i < count; i++) {
            // Always index 0, because each removal shifts the remaining items down to the front.
            removeEquipmentAt(0);
        }

        for (int i = 0; i < items.length; i++) {
            // addEquipment stores nothing once all slots are taken, so entries beyond
            // equipmentCapacity are dropped.
            addEquipment(items[i]);
        }

        items = null;
    }

    public String[] rollDrops(Fighter[] fighters, boolean bossDie) {
        String[] texts = new String[2];
        String goodsStr = "";
        String equipStr = "";
        // Bands of this roll: 1–20 drops nothing, 21–43 drops goods only, 44–50 drops goods and
        // equipment, 51–63 drops equipment only, 64–100 drops nothing. A slot of texts left
        // without a drop stays null.
        int roll = Utils.randomRange(1, 100);
        int q = 20;
        int i = 0;
        int maxLevel = 0;
        int bixi = 0;
        int yuanbao = 0;
        int tier = 0;
        // Every element of fighters must be non-null. The highest level of the group chooses the
        // drop tier.
        for (int j = 0; j < fighters.length; j++) {
            if (fighters[j].level > maxLevel) {
                maxLevel = fighters[j].level;
            }
        }
        // Tiers: above 30 gives 3, 21–29 gives 2, 11–19 gives 1. Every other level, including
        // exactly 10, 20 or 30, leaves tier at 0.
        if (maxLevel > 30) {
            tier = 3;
        } else if (maxLevel > 20) {
            if (maxLevel < 30) {
                tier = 2;
            }
        } else if (maxLevel > 10) {
            if (maxLevel < 20) {
                tier = 1;
            }
        } else if (maxLevel < 10) {
            tier = 0;
        }
        q = q + yuanbao * 10 + bixi * 4;
        System.out.println("掉落装备几率 = " + roll);
        if (roll > 20 && roll <= 43) {
            int count = Utils.randomRange(1, 2);
            // Picks an index uniformly over the whole row, so an id listed twice is twice as
            // likely.
            int index = Utils.randomRange(0, RANDOM_DROP_ITEMS[tier].length - 1);
            Goods droppedGoods = new Goods(RANDOM_DROP_ITEMS[tier][index]);
            // Adding 500 sends the id to addReward's goods branch. The result is true when the
            // goods array is already at capacity, and then nothing is added but a drop message is
            // still built.
            boolean full = addReward(RANDOM_DROP_ITEMS[tier][index] + 500, count);
            // The five text pieces passed here are the same pieces concatenated into goodsStr
            // below, each given its own color.
            GameResources.colorPalette = UiDraw.buildColorTable(GameResources.ShopAndMiscTexts[22], droppedGoods.name, "" + count,
                    GameResources.ShopAndMiscTexts[0], full ? GameResources.ShopAndMiscTexts[24] : "",
                    0xFF000000, 0xFF00FF00, 0xFF0000FF, 0xFF000000, 0xFF000000);
            // The amount is shown through BitmapFont.toFullWidth rather than as a plain number
            // string.
            goodsStr = GameResources.ShopAndMiscTexts[22] + droppedGoods.name + BitmapFont.toFullWidth(count) + GameResources.ShopAndMiscTexts[0] + (full ? GameResources.ShopAndMiscTexts[24] : "");
            texts[0] = goodsStr;
        } else if (roll >= 44) {
            if (roll < 51) {
                int count = Utils.randomRange(1, 2);
                int index = Utils.randomRange(0, RANDOM_DROP_ITEMS[tier].length - 1);
                Goods droppedGoods = new Goods(RANDOM_DROP_ITEMS[tier][index]);
                boolean full = addReward(RANDOM_DROP_ITEMS[tier][index] + 500, count);
                System.out.println("http://wap.example/?from=game" + count);
                GameResources.colorPalette = UiDraw.buildColorTable(GameResources.ShopAndMiscTexts[22], droppedGoods.name, "" + count,
                        GameResources.ShopAndMiscTexts[0], full ? GameResources.ShopAndMiscTexts[24] : "",
                        0xFF000000, 0xFF00FF00, 0xFF0000FF, 0xFF000000, 0xFF000000);
                goodsStr = GameResources.ShopAndMiscTexts[22] + droppedGoods.name + BitmapFont.toFullWidth(count) + GameResources.ShopAndMiscTexts[0] + (full ? GameResources.ShopAndMiscTexts[24] : "");
                texts[0] = goodsStr;
            }
            if (roll < 64) {
                int index = Utils.randomRange(0, RANDOM_DROP_EQUIPMENTS[tier].length - 1);
                // quality of the dropped equipment: 0, 1 or 2
                int qualityRoll = Utils.randomRange(1, 100);
                int quality = 0;
                // Gives quality 0 for 1–40 (40%), 1 for 41–80 (40%) and 2 for 81–100 (20%).
                if (qualityRoll <= 40) {
                    quality = 0;
                } else if (qualityRoll >= 41 && qualityRoll <= 80) {
                    quality = 1;
                } else {
                    quality = 2;
                }
                // The quality is passed as addReward's count, which becomes the second byte given
                // to the GoodsItem constructor.
                boolean full = addReward(RANDOM_DROP_EQUIPMENTS[tier][index], quality);
                // After a successful add the new item sits at equipmentCount - 1, because
                // addEquipment fills the first empty slot of the packed array. A full bag adds
                // nothing, so the message names a fresh item of the dropped id instead.
                GoodsItem dropped = full ? new GoodsItem(RANDOM_DROP_EQUIPMENTS[tier][index], (byte) quality) : equipments[equipmentCount - 1];
                GameResources.colorPalette = UiDraw.buildColorTable(GameResources.ShopAndMiscTexts[22], dropped.name,
                        full ? GameResources.ShopAndMiscTexts[24] : "", "", "",
                        0xFF000000, dropped.color, 0xFF000000, 0xFF000000, 0xFF000000);
                equipStr = GameResources.ShopAndMiscTexts[22] + dropped.name + (full ? GameResources.ShopAndMiscTexts[24] : "");
                texts[1] = equipStr;
            }
        }
        return texts;
    }

    /**
     * Goods whose id is absent from list are consumed entirely. Matches are replaced by the
     * shop's object. When mode is 1 only type < 6 is touched; otherwise every type below 20 except 6,
     * the same filter setShopMode(2) uses to build the sell list.
     */
    public void syncGoods(int mode, Goods[] list) {
        System.out.println("Good=============goodsNum===== " + goodsCount);
        if (list != null) {
            // i only moves on when goods[i] is kept. A consumed stack is removed and the next
            // stack shifts into slot i, so that slot is checked again.
            for (int i = 0; i < goodsCount;) {
                if (mode == 1) {
                    if (goods[i].kind < 6) {
                        int index = -1;
                        for (int j = 0; j < list.length; j++) {
                            if (goods[i].id == list[j].id) {
                                index = j;
                                break;
                            }
                        }
                        if (index == -1) {
                            // Passing the whole stackCount lets consumeGoods's "at least count"
                            // test pass, so the stack is removed.
                            consumeGoods(goods[i].id, goods[i].stackCount);
                        } else {
                            // The inventory slot now holds the shop's object, so changes made to
                            // it while in the shop stay in the inventory.
                            goods[i] = list[index];
                            i++;
                        }
                    } else {
                        i++;
                    }
                } else if (goods[i].kind != 6 && goods[i].kind < 20) {
                    int index = -1;
                    for (int j = 0; j < list.length; j++) {
                        if (goods[i].id == list[j].id) {
                            index = j;
                            break;
                        }
                    }
                    if (index == -1) {
                        consumeGoods(goods[i].id, goods[i].stackCount);
                    } else {
                        goods[i] = list[index];
                        i++;
                    }
                } else {
                    i++;
                }
            }
        }
    }

    /**
     * Stores mode in shopType before building the list, so resetShop later knows which mode was
     * open.
     */
    public void setShopMode(int mode) {
        this.shopType = mode;
        if (mode == 1) {
            int index = 1;
            // Field 11 uses row 0, 32 uses row 1, 44 uses row 2, and any other field keeps the
            // default row 1.
            switch (GameScreen.field.getId()) {
                case 11:
                    index = 0;
                    break;
                case 32:
                    index = 1;
                    break;
                case 44:
                    index = 2;
                    break;
                default:
                    break;
            }
            shopGoods = new Goods[SHOP_CONTENT[index].length];
            for (int i = 0; i < shopGoods.length; i++) {
                shopGoods[i] = new Goods(SHOP_CONTENT[index][i]);
            }
        } else if (mode == 2) {
            int count = 0;
            // Two passes: the first counts sellable stacks to size the array, and the second fills
            // it with the same test. Stacks of kind 6, kind 20 or above, or count 0 are left out.
            for (int i = 0; i < goodsCount; i++) {
                if (goods[i].kind != 6 && goods[i].kind < 20 && goods[i].stackCount > 0) {
                    ++count;
                }
            }
            shopGoods = new Goods[count];
            count = 0;
            for (int i = 0; i < goodsCount; i++) {
                if (goods[i].kind != 6 && goods[i].kind < 20 && goods[i].stackCount > 0) {
                    shopGoods[count++] = goods[i];
                }
            }
        } else if (mode == 3) {
            shopGoods = new Goods[SHOP_CONTENT[8].length];
            for (int i = 0; i < shopGoods.length; i++) {
                shopGoods[i] = new Goods(SHOP_CONTENT[8][i]);
            }
        } else {
            // Any mode other than 1, 2 or 3 uses row 3.
            shopGoods = new Goods[SHOP_CONTENT[3].length];
            for (int i = 0; i < shopGoods.length; i++) {
                shopGoods[i] = new Goods(SHOP_CONTENT[3][i]);
            }
        }
    }

    public String applyItemEffect(int goodsId, int count) {
        int index = 0;
        int series = 0;
        int member = 0;
        int result = 0;
        boolean full = false;
        Goods item = null;
        Goods granted = null;
        int maxLevel = 0;
        // maxLevel is the highest level among the current pet members and sets both the reward row
        // and the joining level.
        for (int j = 0; j < GameScreen.pets.count; j++) {
            if (GameScreen.pets.members[j].level > maxLevel) {
                maxLevel = GameScreen.pets.members[j].level;
            }
        }
        switch (goodsId) {
            case 0x3d:
            case 0x40:
                // The row is min(maxLevel / 8, 3) * 2. For example, maxLevel 20 gives 2, so row 4; maxLevel
                // 40 gives 5, capped to 3, so row 6.
                index = Utils.randomRange(0, SHOP_CONTENT[(maxLevel / 8 < 4 ? maxLevel / 8 : 3) * 2].length - 1);
                // 0x3d passes 2 and 0x40 passes 3 as the equipment's second constructor byte. The
                // return value "3" reports a full equipment bag instead of a message.
                full = addReward(SHOP_CONTENT[(maxLevel / 8 < 4 ? maxLevel / 8 : 3) * 2][index], goodsId == 0x3d ? 2 : 3);
                if (full) {
                    return "3";
                }

                // The new item is read at equipmentCount - 1, where addEquipment placed it in the
                // packed array.
                UiDraw.buildColorTable(GameResources.ShopAndMiscTexts[22], equipments[equipmentCount - 1].name,
                        "1", GameResources.ShopAndMiscTexts[0], "",
                        0xFF000000, equipments[equipmentCount - 1].color, 0xFFFF0000, 0xFF000000, 0x00000000);
                return GameResources.ShopAndMiscTexts[22] + equipments[equipmentCount - 1].name + BitmapFont.toFullWidth(1) + GameResources.ShopAndMiscTexts[0];
            case 0x3e:
            case 0x3f:
                item = new Goods((byte) goodsId);
                // Grants count more of the used item's own id. "2" reports a full goods bag.
                full = addReward(goodsId + 500, count);
                if (full) {
                    return "2";
                }

                UiDraw.buildColorTable(GameResources.ShopAndMiscTexts[22], item.name,
                        "" + count, GameResources.ShopAndMiscTexts[0], "",
                        0xFF000000, 0xFF00FF00, 0xFFFF0000, 0xFF000000, 0x00000000);
                return GameResources.ShopAndMiscTexts[22] + item.name + BitmapFont.toFullWidth(count) + GameResources.ShopAndMiscTexts[0];
            case 0x41:
                // The joining pet's level is maxLevel - 5, raised to at least 1. For example,
                // maxLevel 4 gives -1, so level 1 is used.
                index = maxLevel - 5;
                if (index < 1) {
                    index = 1;
                }
                // retry until a fighter joins (1) or joining is impossible (2)
                while (true) {
                    series = Utils.randomRange(0, 2);
                    member = Utils.randomRange(1, 4);
                    // Ids come out as member + series * 20, so 1–4, 21–24 or 41–44. For example,
                    // series 1 and member 3 give 23. Any result other than 1 or 2 rolls again.
                    result = GameScreen.pets.add(index, member + series * 20);
                    if (result == 1) {
                        UiDraw.buildColorTable(GameResources.ShopAndMiscTexts[22], GameResources.SealRewardTexts[2]
                                + GameResources.SealRewardTexts[7], GameResources.ShopAndMiscTexts[26], GameScreen.pets.members[GameScreen.pets.count - 1].name, "",
                                0xFF000000, 0xFFFF00FF, 0xFF000000, 0xFF0000FF, 0x00000000);
                        return GameResources.ShopAndMiscTexts[22] + GameResources.SealRewardTexts[2] + GameResources.SealRewardTexts[7] + GameResources.ShopAndMiscTexts[26] + GameScreen.pets.members[GameScreen.pets.count - 1].name;
                    } else if (result == 2) {
                        // "1" reports that no pet could join.
                        return "1";
                    }
                }
            default:
                item = new Goods((byte) goodsId);
                // The used item's defenseValue is the id of the goods granted, and attackValue is
                // the amount granted per use. For example, count 2 with attackValue 5 adds 10 of
                // that id.
                granted = new Goods((byte) item.defenseValue);
                full = addReward(item.defenseValue + 500, count * item.attackValue);
                if (full) {
                    return "2";
                } else {
                    UiDraw.buildColorTable(GameResources.ShopAndMiscTexts[22], granted.name,
                            "" + count * item.attackValue, GameResources.ShopAndMiscTexts[0], "",
                            0xFF000000, 0xFF00FF00, 0xFFFF0000, 0xFF000000, 0x00000000);
                    return GameResources.ShopAndMiscTexts[22] + granted.name + BitmapFont.toFullWidth(count * item.attackValue) + GameResources.ShopAndMiscTexts[0];
                }
        }
    }

    public void setEquipmentShopMode(int mode) {
        this.shopType = mode;
        if (mode == 1) {
            int index = 0;
            // Field 11 uses row 3, 17 row 4, 31 row 5, 43 row 6, and any other field keeps row 0.
            switch (GameScreen.field.getId()) {
                case 11:
                    index = 3;
                    break;
                case 17:
                    index = 4;
                    break;
                case 31:
                    index = 5;
                    break;
                case 43:
                    index = 6;
                    break;
                default:
                    break;
            }
            shopEquipments = new GoodsItem[SHOP_CONTENT[index].length];
            for (int i = 0; i < shopEquipments.length; i++) {
                int percent = 0;
                percent = Utils.randomRange(1, 100);
                // A percent of 1–79 gives quality 0, 80–97 gives 1 and 98–100 gives 2. Each list
                // entry is rolled on its own.
                shopEquipments[i] = new GoodsItem(SHOP_CONTENT[index][i], (byte) (percent < 80 ? 0 : (percent >= 80 && percent < 98 ? 1 : 2)));
            }
        } else {
            // The sell list is a new array, but it holds the same GoodsItem objects as equipments.
            shopEquipments = new GoodsItem[equipmentCount];
            for (int i = 0; i < equipmentCount; i++) {
                shopEquipments[i] = equipments[i];
            }
        }
    }

    /**
     * Takes the first null slot, which is right after the packed items. When no slot is null, the
     * item is dropped and equipmentCount does not change; addReward checks capacity before
     * calling.
     */
    public void addEquipment(GoodsItem goodsItem) {
        for (int i = 0; i < equipments.length; i++) {
            if (equipments[i] == null) {
                equipments[i] = goodsItem;
                System.out.println("得到一件装备========= " + goodsItem.name + "==count==" + i);
                ++equipmentCount;
                break;
            }
        }
    }

    /**
     * index must be below equipmentCount, since the count is decremented unconditionally.
     */
    public void removeEquipmentAt(int index) {
        equipments[index] = null;
        equipmentCount--;
        // Moves each later item down one until a null is reached. Example: removing index 0 from
        // [A, B, C, null] gives [B, C, null, null].
        for (int i = index; i < equipments.length && i + 1 < equipments.length && equipments[i + 1] != null; i++) {
            equipments[i] = equipments[i + 1];
            equipments[i + 1] = null;
        }
    }

    /**
     * Merges into an existing stack of the same id, capped at 99. A new stack stores the passed
     * object itself and overwrites its stackCount with count.
     */
    public void addGoods(Goods item, int count) {
        System.out.println("道具总数======before===== " + goodsCount);
        int i = 0;
        // Because stacks are packed, every existing stack is checked before the first null is
        // reached, so a second stack with the same id is only made if the ids differ. When the
        // array is full and no id matches, nothing is added.
        while (i < goods.length) {
            if (goods[i] == null) {
                System.out.println("得到一件道具 ==null====  " + item.name + "==i== " + i + "===" + count);
                goods[i] = item;
                // Only a merge is capped at 99; a new stack keeps count as given. Merge example:
                // 95 + 10 gives 105, stored as 99.
                goods[i].stackCount = count;
                System.out.println("得到一件道具 ==null====  " + item.name + "==number== " + count);
                ++goodsCount;
                break;
            } else if (goods[i].id == item.id) {
                goods[i].stackCount += count;
                if (goods[i].stackCount > 99) {
                    goods[i].stackCount = 99;
                }
                System.out.println("得到一件道具======after===== " + item.name + "====" + count);
                break;
            }
            i++;
        }
        System.out.println("道具总数======after===== " + goodsCount);
    }

    /**
     * Ids outside 0–1000 are ignored. Id 49 is protected once pillsBought reaches 3. Only a stack
     * holding at least count is reduced, so a smaller stack is left untouched.
     */
    public void consumeGoods(int id, int count) {
        if (pillsBought >= 3 && id == 49) {
            return;
        }
        if (id < 0 || id > 1000) {
            return;
        }

        int index = 0;
        // The loop only breaks when a stack is emptied. A stack that is only reduced lets the scan
        // go on through the remaining slots.
        for (index = 0; index < goodsCount; index++) {
            if (goods[index].id == id && goods[index].stackCount >= count) {
                goods[index].stackCount -= count;
                if (goods[index].stackCount <= 0) {
                    goods[index] = null;
                    --goodsCount;
                    break;
                }
            }
        }

        // After a removal, index is the emptied slot and the later stacks shift into it. Example:
        // consuming all of B in [A, B, C] gives [A, C]. If nothing was removed, index equals
        // goodsCount and the shift starts past the filled part.
        for (int i = index; i < goods.length && i + 1 < goods.length && goods[i + 1] != null; i++) {
            goods[i] = goods[i + 1];
            goods[i + 1] = null;
        }
    }

    public int findGoodsIndex(int id) {
        for (int i = 0; i < goodsCount; i++) {
            // Returns -1 when no stack has the id.
            if ((goods[i] != null) && (goods[i].id == id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first matching stack's count, or 0 when the id is absent.
     */
    public int getGoodsCount(int id) {
        for (int i = 0; i < goodsCount; i++) {
            if (goods[i].id == id) {
                return goods[i].stackCount;
            }
        }

        return 0;
    }

    /**
     * Returns true only when the cap was applied. Example: 99990 + 20 gives 99999 and true. No
     * lower bound is applied, so a negative n can take money below 0.
     */
    public boolean addCoins(int n) {
        money += n;
        if (money > 99999) {
            money = 99999;
            return true;
        }

        return false;
    }

    /**
     * Same pattern as addCoins, with a 9999 cap.
     */
    public boolean addGems(int n) {
        gems += n;
        if (gems > 9999) {
            gems = 9999;
            return true;
        }

        return false;
    }

    /**
     * Layout: goods count byte, then per stack a short with the id in the high byte and the count
     * in the low byte (stacks never exceed 99). Next come the equipment count and per item id,
     * cardCount, four stat shorts and cardCount attribute shorts, then money int, gems short and
     * pillsBought int.
     */
    public void save(DataOutputStream out) throws IOException {
        try {
            int i = 0;
            out.writeByte(goodsCount);
            for (i = 0; i < goodsCount; i++) {
                // A count of at most 99 fits in a positive byte, so the OR leaves the id bits
                // alone. Example: id 12 with 5 gives 0x0C05.
                out.writeShort((short) (goods[i].id << 8 | ((byte) goods[i].stackCount)));
            }
            out.writeByte(equipmentCount);
            for (i = 0; i < equipmentCount; i++) {
                out.writeByte(equipments[i].id);
                out.writeByte(equipments[i].cardCount);
                out.writeShort(equipments[i].attack);
                out.writeShort(equipments[i].defense);
                out.writeShort(equipments[i].magicAttack);
                out.writeShort(equipments[i].magicDefense);
                for (int j = 0; j < equipments[i].cardCount; j++) {
                    // Each attribute type and value are packed as high and low byte, which load
                    // splits with shifts and masks.
                    out.writeShort((short) (equipments[i].attrTypes[j] << 8 | equipments[i].attrValues[j]));
                }
            }

            out.writeInt(money);
            out.writeShort(gems);

            out.writeInt(pillsBought);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void load(DataInputStream in) throws IOException {
        try {
            int stacks = in.readByte();
            for (int i = 0; i < stacks; i++) {
                int stack = in.readShort();
                // The high byte is the id, and adding 500 selects the goods branch; the low byte
                // is the count. Example: 0x0C05 becomes type 512 with count 5. Re-adding through
                // addReward merges equal ids and respects goodsCapacity.
                addReward((byte) (stack >> 8 & 0xff) + 500, (byte) (stack & 0xff));
            }

            int items = in.readByte();
            for (int i = 0; i < items; i++) {
                // Reads id then cardCount, in save's order. The rebuilt item must report the same
                // cardCount, since that bounds the attribute loop below.
                addReward(in.readByte(), in.readByte());
                // These shorts overwrite the stats the GoodsItem constructor set, and they are
                // applied to the item addEquipment has just put at the end.
                equipments[equipmentCount - 1].attack = in.readShort();
                equipments[equipmentCount - 1].defense = in.readShort();
                equipments[equipmentCount - 1].magicAttack = in.readShort();
                equipments[equipmentCount - 1].magicDefense = in.readShort();
                for (int j = 0; j < equipments[equipmentCount - 1].cardCount; j++) {
                    int card = in.readShort();
                    equipments[equipmentCount - 1].attrTypes[j] = (byte) (card >> 8 & 0xff);
                    equipments[equipmentCount - 1].attrValues[j] = (byte) (card & 0xff);
                }
                // Runs after all stats and attributes are restored, so it works from the loaded
                // values.
                equipments[equipmentCount - 1].updateName();
            }
            // Coins and gems are added rather than assigned. Loading into a fresh Inventory gives
            // the saved amounts; loading into a used one adds them, subject to the caps.
            addReward(-1, in.readInt());
            addReward(-2, in.readShort());
            // Assigns the static directly, which affects every Inventory.
            pillsBought = in.readInt();
        } catch (IOException e) {

            System.out.println("goodmanage load error!");
            e.printStackTrace();
            throw e;
        }
    }

    // type > 500: goods id + 500; -1: coins; -2: gems; other positive: equipment id.
    // Returns true when the target storage is full or capped.
    public boolean addReward(int type, int count) {
        // The checks run in this order, so any type above 500 is goods and never equipment. Type 0
        // and values below -2 match no branch and return false with no change.
        if (type > 500) {
            if (goodsCount < goodsCapacity) {
                addGoods(new Goods((byte) (type - 500)), count);
                return false;
            } else {
                return true;
            }
        } else if (type == -1) {
            // Always returns false, even when addCoins applied its cap; the same holds for gems
            // below.
            addCoins(count);
            return false;
        } else if (type == -2) {
            addGems(count);

            return false;
        } else if (type > 0) {
            if (equipmentCount < equipmentCapacity) {
                // count becomes the GoodsItem constructor's byte argument: rollDrops passes a
                // quality, applyItemEffect 2 or 3, and load the saved cardCount.
                GoodsItem item = new GoodsItem((byte) type, (byte) count);
                addEquipment(item);
                return false;
            } else {
                return true;
            }
        }
        return false;

    }
}
