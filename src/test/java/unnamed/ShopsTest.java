package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameRunner.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The item and equipment shops, the points exchange and the inn, opened by scripts (openPage) and played with keys. */
public class ShopsTest {
    static Inventory bag;
    static NpcManager pets;

    @BeforeClass
    public static void start() {
        startNewGame();
    }

    /** An empty bag and party, no layer open. */
    @Before
    public void reset() {
        GameScreen.uiLayer.close();
        GameScreen.pageRenderer.optionMenu = null;
        bag = GameScreen.itemData = new Inventory();
        pets = GameScreen.pets = new NpcManager();
    }

    /** Runs a test script that opens a shop, and waits for its first layer. */
    private static void open(String script, int layer) {
        GameScreen.stateMachine.goScript(script);
        GameScreen.stateMachine.switchState(3);
        waitFor("the greeting or layer " + layer, () -> ScriptCommand.dialogVisible || top() == layer);
        FieldRunner.closeDialog();
        waitFor("layer " + layer, () -> GameScreen.stateMachine.getState() == 1 && top() == layer);
    }

    private static int top() {
        return GameScreen.uiLayer.isOpen() ? GameScreen.uiLayer.getTopId() : -1;
    }

    private static void keys(int... codes) {
        for (int c : codes) key(c);
    }

    @Test
    public void theItemShopBuysWithAQuantityAndSellsAtAQuarter() {
        bag.money = 5000;
        bag.addReward(544, 1);                       // a quest item first: the sell list skips it
        bag.addReward(562, 1);                       // 升级丹 (kind 29): not sold, and kept
        open("/test/shop109.sd", 70);
        keys(-5, -2, -2, -5);                        // 买道具, the third entry
        Goods g = bag.shopGoods[2];
        keys(-1, -4, -3, -4);                        // 1 +1 +10 -10 +10 = 12
        assertEquals(12, GameScreen.pageRenderer.count);
        key(-5);
        assertEquals(5000 - 12 * g.price, bag.money);
        assertEquals(12, bag.getGoodsCount(g.id));
        assertEquals(61, top());
        key(-5);                                     // the message goes back to the list
        assertEquals(9, top());
        key(-7);                                     // the list goes back to the shop's menu
        assertEquals(70, top());
        assertEquals(0, GameScreen.pageRenderer.optionMenu.selected);
        keys(-2, -5, -5, -2);                        // 卖道具, the first sellable row; down wraps to the 12 held
        assertEquals(12, GameScreen.pageRenderer.count);
        int money = bag.money;
        keys(-5, -5);
        assertEquals(money + 12 * (g.price / 4), bag.money);
        key(-7);
        assertEquals(70, top());
        assertEquals(1, GameScreen.pageRenderer.optionMenu.selected);
        assertEquals(-1, bag.findGoodsIndex(g.id));
        assertEquals(1, bag.getGoodsCount(62));
        assertEquals(2, bag.goodsCount);
    }

    @Test
    public void theEquipmentShopSellsAPieceWithItsCardsAndTakesItBackAtAQuarter() {
        bag.money = 5000;
        open("/test/shop110.sd", 71);
        keys(-5, -5);                                // 买装备, the first piece
        GoodsItem piece = bag.shopEquipments[0];
        key(-5);
        assertSame(piece, bag.equipments[0]);
        assertEquals(5000 - piece.price, bag.money);
        keys(-5, -7);
        assertEquals(71, top());
        keys(-2, -5, -5);                            // 卖装备, the piece
        assertEquals(piece.price / 4, GameScreen.uiLayer.getTop().frameIndex);
        keys(-5, -5, -7);
        assertEquals(5000 - piece.price + piece.price / 4, bag.money);
        assertEquals(0, bag.equipmentCount);
        assertEquals(1, GameScreen.pageRenderer.optionMenu.selected);
    }

    @Test
    public void thePointsExchangeGivesGoodsAndRecruitsOnePetAtATime() {
        pets.add(10, 1);
        bag.gems = 600;
        open("/script/exchange.sd", 9);
        Goods pack = bag.shopGoods[0];               // 回春丹礼包: attackValue of goods defenseValue each
        keys(-5, -1, -5);
        assertEquals(600 - 2 * pack.price, bag.gems);
        assertEquals(2 * pack.attackValue, bag.getGoodsCount(pack.defenseValue));
        keys(-5, -4, -2, -5);                        // back to the list, the last entry (灵兽召唤, id 65)
        key(-1);
        assertEquals(1, GameScreen.pageRenderer.count); // ids above 60 one at a time
        key(-5);
        assertEquals(2, pets.count);
        assertEquals(5, pets.members[1].level);
        assertEquals(600 - 2 * pack.price - 500, bag.gems);
    }

    @Test
    public void theInnHealsThePartyForGoldAndSealsAPetForPoints() {
        pets.add(5, 1);
        pets.add(10, 23);
        pets.add(8, 2);
        pets.members[0].hp = pets.members[1].mp = 1;
        bag.money = 1000;
        open("/test/shop107.sd", 72);
        key(-5);
        int cost = 11 + 27 + 20;                     // Σ (29·lv² + 870) / 135
        assertEquals(cost, GameScreen.uiLayer.getTop().frameIndex);
        key(-5);
        assertEquals(1000 - cost, bag.money);
        assertEquals(pets.members[0].maxHp, pets.members[0].hp);
        assertEquals(pets.members[1].maxMp, pets.members[1].mp);
        waitFor("the fade and the message", () -> game.scene == 4 && top() == 63);
        assertEquals(GameResources.ShopAndMiscTexts[4], GameScreen.pageRenderer.dialogText);
        key(-5);
        open("/test/shop107.sd", 72);
        keys(-2, -5, -5, -5);                        // 封印, the first pet (id 1: 20 points)
        assertEquals(20, bag.gems);
        assertEquals(2, pets.count);
        assertTrue(pets.inCodex(1));
        keys(-5, -7);                                // back to the pet list, then to the inn on 封印
        assertEquals(72, top());
        assertEquals(1, GameScreen.pageRenderer.optionMenu.selected);
    }

    @Test
    public void tradesAreRefusedWithoutGoldPointsOrRoom() {
        bag.money = 100;
        open("/test/shop109.sd", 70);
        keys(-5, -5, -4, -5);                        // eleven of the first entry
        assertRefused(34, GameResources.noMoneyTexts[0]);
        assertEquals(100, bag.money);
        for (int id = 30; id < 54; id++) bag.addReward(500 + id, 1);
        open("/test/shop109.sd", 70);
        keys(-5, -5, -5);
        assertRefused(61, GameResources.fullTexts[1] + GameResources.fullTexts[2]);
        for (int i = 0; i < 24; i++) bag.addReward(1, 0);
        open("/test/shop110.sd", 71);
        keys(-5, -5, -5);
        assertRefused(61, GameResources.fullTexts[0] + GameResources.fullTexts[2]);
        open("/script/exchange.sd", 9);
        keys(-5, -5);
        assertRefused(34, GameResources.noMoneyTexts[1]);
        pets.add(30, 1);
        bag.money = 10;
        open("/test/shop107.sd", 72);
        keys(-5, -5);
        assertRefused(63, GameResources.noMoneyTexts[0]);
        assertEquals(10, bag.money);
    }

    @Test
    public void aSpeciesIsSealedOnceAndTheLastPetNever() {
        pets.add(5, 1);
        pets.add(6, 1);
        pets.add(8, 23);
        open("/test/shop107.sd", 72);
        keys(-2, -5, -5, -5, -5);                    // seal the first 赤尾狐, back to the list
        keys(-5, -5);                                // the second: refused
        assertRefused(61, GameResources.SealRewardTexts[11]);
        open("/test/shop107.sd", 72);
        keys(-2, -5, -2, -5, -5, -5, -5, -5);        // seal 23, then try the last pet
        assertRefused(61, GameResources.SealRewardTexts[12]);
        assertEquals(1, pets.count);
        assertEquals(40, bag.gems);
    }

    @Test
    public void theStockFollowsTheMapAndTheBuyCapTheHeldStack() {
        GameScreen.stateMachine.goScript("/test/town11.sd");
        GameScreen.stateMachine.switchState(3);
        waitFor("map 11", () -> GameScreen.field.getId() == 11 && GameScreen.stateMachine.getState() == 1);
        bag.addReward(501, 95);
        open("/test/shop109.sd", 70);
        keys(-5);
        assertEquals(bag.SHOP_CONTENT[0].length, bag.shopGoods.length);
        assertEquals(1, bag.shopGoods[0].id);
        keys(-5, -2);                                // 止血草: 99 less the 95 held
        assertEquals(4, GameScreen.pageRenderer.count);
        keys(-7, -7, -7);
        open("/test/shop110.sd", 71);
        keys(-5);
        assertEquals(bag.SHOP_CONTENT[3][5], bag.shopEquipments[5].id);
    }

    private static void assertRefused(int layer, String text) {
        assertEquals(layer, top());
        assertEquals(text, GameScreen.pageRenderer.dialogText);
        key(-5);
        GameScreen.uiLayer.close();
        GameScreen.pageRenderer.optionMenu = null;
    }
}
