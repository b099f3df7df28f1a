/*
 * Starts the game only as far as the title, then builds data objects straight from the game's
 * tables. It checks that each listed shop and drop id reads back as the same record, that species
 * 1 to 60 load with their skills and texts, that an equipped item's card bonuses appear and vanish
 * with it, and that a reward message gets one colour per character.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameRunner.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The data tables, equipment cards and the reward messages, on the running game. */
public class ItemsTest {

    @BeforeClass
    public static void start() {
        startAtTitle();
    }

    @Test
    public void theTablesHoldEveryRecordTheGameAsksFor() {
        Inventory inv = GameScreen.itemData;
        // Rows 0 to 3, 7 and 8 are read as goods here, and rows 0 and 2 to 6 are read again as
        // equipment below, so rows 0, 2 and 3 must parse both ways.
        for (int row : new int[] {0, 1, 2, 3, 7, 8}) {
            for (byte id : inv.SHOP_CONTENT[row]) {
                Goods goods = new Goods(id);
                assertEquals(id, goods.id);
                if (goods.kind == 7) {
                    // For kind 7 goods, a Skill is built with type id minus 5 (goods 20 gives type
                    // 15) and no owner, and must keep that type.
                    Skill taught = new Skill(null, id - 5, 1);
                    assertEquals(id - 5, taught.type);
                }
                // For ids 54 to 60, defenseValue holds another goods id, which must itself load as
                // a record with that id.
                if (id >= 54 && id <= 60) {
                    assertEquals(goods.defenseValue, new Goods((byte) goods.defenseValue).id);
                }
            }
        }
        for (byte[] tier : inv.RANDOM_DROP_ITEMS) {
            for (byte id : tier) {
                assertEquals(id, new Goods(id).id);
            }
        }
        assertEquals(34, new Goods((byte) 49).kind);
        for (byte[] list : new byte[][] {inv.SHOP_CONTENT[0], inv.SHOP_CONTENT[2], inv.SHOP_CONTENT[3], inv.SHOP_CONTENT[4],
                inv.SHOP_CONTENT[5], inv.SHOP_CONTENT[6], inv.RANDOM_DROP_EQUIPMENTS[0], inv.RANDOM_DROP_EQUIPMENTS[1],
                inv.RANDOM_DROP_EQUIPMENTS[2], inv.RANDOM_DROP_EQUIPMENTS[3]}) {
            for (byte id : list) {
                // The same id is built as an equipment piece with a second argument of 0, and its
                // kind must fall in 1 to 7.
                GoodsItem item = new GoodsItem(id, (byte) 0);
                assertEquals(id, item.id);
                assertTrue(item.kind >= 1 && item.kind <= 7);
            }
        }
        // Species 1..60: the starting beast, the random enemies, the recruits, scripted random ids.
        for (int id = 1; id <= 60; id++) {
            FightNpc2 beast = new FightNpc2(1, id);
            assertEquals(id, beast.id);
            assertTrue(beast.weaponType >= 1 && beast.weaponType <= 6);
            for (byte type : beast.skillIds) {
                // Each skill type of the species is built at levels 1 to 5, so a species with
                // three types makes fifteen Skill objects.
                for (int level = 1; level <= 5; level++) {
                    Skill skill = new Skill(beast, type, level);
                    assertEquals(type, skill.type);
                    assertEquals(level, skill.level);
                }
            }
            // The info text is loaded into the same object, and the id must survive the load.
            DataLoader.loadInfoText(beast, id);
            assertEquals(id, beast.id);
            assertNotNull(beast.description);
        }
    }

    @Test
    public void cardsChangeTheBonusesOfThePetThatWearsTheItem() {
        FightNpc2 pet = new FightNpc2(5, 1);
        int attack = pet.attack;
        int maxHp = pet.maxHp;
        GoodsItem axe = new GoodsItem((byte) 1, (byte) 2);
        axe.attrTypes = new byte[] {1, 4};
        axe.attrValues = new byte[] {3, 5};
        GameScreen.itemData.addEquipment(axe);
        pet.expGained = 7;
        // The new axe is the bag's last piece, index equipmentCount - 1. Its cards, type 1 value 3
        // and type 4 value 5, come out as powerBonus 3 and constitutionBonus 5.
        pet.changeEquipment(GameScreen.itemData.equipmentCount - 1);
        assertEquals(7, pet.expGained);              // the stats are rebuilt, the experience stays
        assertEquals(3, pet.powerBonus);
        assertEquals(5, pet.constitutionBonus);
        assertTrue(pet.attack > attack);
        assertTrue(pet.maxHp > maxHp);
        // Taking slot 0 off must return attack and maxHp to exactly their values before equipping,
        // so the bonuses are fully undone.
        pet.removeEquipment(0);
        assertEquals(attack, pet.attack);
        assertEquals(maxHp, pet.maxHp);
    }

    @Test
    public void aRewardMessageColoursEachOfItsParts() {
        // The text is head, goods name, a full-width ２ and a suffix. The palette is black through
        // the head's last character, green over the whole name, red on the character right after
        // the name, and black again on the last character.
        String text = GameScreen.itemData.applyItemEffect(62, 2);
        String head = GameResources.ShopAndMiscTexts[22];
        String name = new Goods((byte) 62).name;
        assertEquals(head + name + "２" + GameResources.ShopAndMiscTexts[0], text);
        int[] colours = GameResources.colorPalette;
        assertEquals(text.length(), colours.length);
        assertEquals(0xFF000000, colours[head.length() - 1]);
        assertEquals(0xFF00FF00, colours[head.length()]);
        assertEquals(0xFF00FF00, colours[head.length() + name.length() - 1]);
        assertEquals(0xFFFF0000, colours[head.length() + name.length()]);
        assertEquals(0xFF000000, colours[text.length() - 1]);
    }
}
