/*
 * Drives the field menu with key codes against a party a script builds before each test. It then
 * checks the id of the top page, its cursor fields and the party and bag objects. A new game runs
 * once for the class. Before each test, any page is closed, the page renderer is reset, fresh
 * NpcManager and Inventory objects go into GameScreen, quests are cleared, and /test/party.sd runs
 * until three pets exist. keys and closeMenu are also used by SaveLoadTest.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameRunner.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The game menu (left soft key in the field), tab by tab, with the party of /test/party.sd. */
public class MenuTest {
    /**
     * These statics point at the same objects that GameScreen holds, so a test can check what the
     * menu changed without going through GameScreen.
     */
    static NpcManager pets;
    static Inventory bag;

    @BeforeClass
    public static void start() {
        startNewGame();
    }

    /** A closed menu and a fresh party: three pets, 1000 money, two quests. */
    @Before
    public void party() {
        // A test can end with a page, a renderer state or an option menu still open, and the next
        // test's first key would then act on it.
        GameScreen.uiLayer.close();
        GameScreen.pageRenderer.reset();
        GameScreen.pageRenderer.state = 0;
        GameScreen.pageRenderer.optionMenu = null;
        // The script must fill the objects the tests check, so they are put into GameScreen before
        // it runs.
        GameScreen.pets = pets = new NpcManager();
        GameScreen.itemData = bag = new Inventory();
        GameScreen.progress.clear();
        GameScreen.stateMachine.goScript("/test/party.sd");
        GameScreen.stateMachine.switchState(3);
        // Both parts matter: state 1 means the script has ended, and three pets shows it built the
        // party.
        waitFor("the party", () -> GameScreen.stateMachine.getState() == 1 && pets.count == 3);
    }

    static void keys(int... codes) {
        // Each code is a 60 ms press and a 200 ms pause, which gives the page time to react before
        // the next code.
        for (int c : codes) key(c);
    }

    /** -7 until every page is closed (a trade or use message goes back to the page under it). */
    static void closeMenu() {
        while (GameScreen.uiLayer.isOpen()) key(-7);
    }

    static FrameInfo top() {
        return GameScreen.uiLayer.getTop();
    }

    /**
     * The top page's id is checked after key runs to follow which page the keys reached.
     */
    static int type() {
        return GameScreen.uiLayer.getTopId();
    }

    @Test
    public void theTabsFormARingAndMinusSevenClosesTheMenu() {
        // Key -6 opens page 6. The wait for phase 2 lets the page finish opening before the first
        // down key.
        key(-6);
        assertEquals(6, type());
        waitFor("the page's content after its UI.anu cycle", () -> top().phase == 2);
        // Each down press moves to the next id and the animation frame to (i + 1) % 7, so the
        // seventh press is back on page 6 at frame 0. Up from page 6 goes to 15, the last id of
        // the ring.
        int[] ring = {11, 4, 66, 5, 7, 15, 6};
        for (int i = 0; i < 7; i++) {
            key(-2);
            assertEquals(ring[i], type());
            assertEquals((i + 1) % 7, GameResources.menuAnim.getFrame());
        }
        key(-1);
        assertEquals(15, type());
        key(-7);
        assertFalse(GameScreen.uiLayer.isOpen());
    }

    @Test
    public void rightOnThePetListOpensThePetsDetailAndLeftComesBack() {
        // Open, confirm, down to the second pet, then right into page 3 at frame 1. Down moves to
        // frame 2, and left returns to page 6 with the renderer in state 1.
        keys(-6, -5, -2, -4);
        assertEquals(3, type());
        assertEquals(1, top().frameIndex);
        key(-2);
        assertEquals(2, top().frameIndex);
        key(-3);
        assertEquals(6, type());
        assertEquals(1, GameScreen.pageRenderer.state);
    }

    @Test
    public void aPetEquipsAWeaponOfItsClassAndTakesItOff() {
        // Three pieces go in the bag, but the first pet's option menu lists only take-off and 开山斧,
        // so the other two are not offered to it.
        bag.addReward(2, 0);
        bag.addReward(1, 0);
        bag.addReward(3, 0);
        keys(-6, -5, -5, -5, -5);
        assertArrayEquals(new String[] {"卸下装备", "开山斧"}, GameScreen.pageRenderer.optionMenu.labels);
        // Equipping id 1 gives equipAttack 30 and leaves two pieces in the bag. Taking it off
        // restores 0 and three pieces.
        keys(-2, -5);
        assertEquals(1, pets.members[0].equipped[0].id);
        assertEquals(30, pets.members[0].equipAttack);
        assertEquals(2, bag.equipmentCount);
        keys(-5, -5);
        assertNull(pets.members[0].equipped[0]);
        assertEquals(0, pets.members[0].equipAttack);
        assertEquals(3, bag.equipmentCount);
    }

    @Test
    public void aPetChangesPlaceWithAnother() {
        // After these keys, the first two slots hold ids 2 and 1, in swapped order.
        keys(-6, -5, -5, -2, -5, -2, -5);
        assertEquals(2, pets.members[0].id);
        assertEquals(1, pets.members[1].id);
    }

    @Test
    public void aReleasedPetGoesToTheBestiaryButTheLastOneStays() {
        // Releasing the third pet goes through confirm page 27 and puts species 5 in the codex.
        keys(-6, -5, -2, -2, -5, -2, -2, -5);
        assertEquals(27, type());
        key(-5);
        assertEquals(2, pets.count);
        assertTrue(pets.inCodex(5));
        keys(-5, -2, -2, -5, -5);
        assertEquals(1, pets.count);
        // With one pet left, a further release is refused. Page 61 shows ShopAndMiscTexts[3] and
        // the count stays 1.
        keys(-5, -2, -2, -5, -5);
        assertEquals(1, pets.count);
        assertEquals(61, type());
        assertEquals(GameResources.ShopAndMiscTexts[3], GameScreen.pageRenderer.dialogText);
    }

    @Test
    public void theEquipmentBagEquipsByClassAndLevelAndDiscards() {
        bag.addReward(2, 0);
        bag.addReward(3, 0);
        bag.addReward(7, 0);
        // The first piece is offered only to 青尾狼 and goes into pet 1's slot 0. The second has
        // three choices and lands in pet 1's slot 1.
        keys(-6, -2, -5, -5, -5);
        assertArrayEquals(new String[] {"青尾狼"}, GameScreen.pageRenderer.optionMenu.labels);
        key(-5);
        assertEquals(2, pets.members[1].equipped[0].id);
        keys(-5, -5);
        assertEquals(3, GameScreen.pageRenderer.optionMenu.labels.length);
        keys(-2, -5);
        assertEquals(3, pets.members[1].equipped[1].id);
        keys(-5, -5);
        // The third piece is offered only to 金尾鹤, but equipping it shows itemErrorTexts[1] and
        // leaves that pet's slot empty.
        assertArrayEquals(new String[] {"金尾鹤"}, GameScreen.pageRenderer.optionMenu.labels);
        key(-5);
        assertEquals(GameResources.itemErrorTexts[1], GameScreen.pageRenderer.dialogText);
        assertNull(pets.members[2].equipped[0]);
        // The discard path opens page 29, and confirming there empties the bag.
        keys(-7, -6, -2, -5, -5, -2, -5);
        assertEquals(29, type());
        key(-5);
        assertEquals(0, bag.equipmentCount);
    }

    @Test
    public void itemsHealAPetRaiseAptitudeAndLevelsAndAreDiscardedButNotQuestItems() {
        // Rewards above 500 add goods id minus 500 with a count: 501 with 5 gives five of goods 1,
        // which is why one use leaves getGoodsCount(1) at 4.
        bag.addReward(501, 5);
        bag.addReward(549, 1);
        bag.addReward(562, 1);
        bag.addReward(536, 1);
        // The hp is lowered so the heal can be seen: one use takes it from 100 to 400.
        pets.members[0].hp = 100;
        keys(-6, -2, -2, -5, -5, -5, -5);
        assertEquals(400, pets.members[0].hp);
        assertEquals(4, bag.getGoodsCount(1));
        keys(-7, -6, -2, -2, -5, -4, -5, -5, -2, -5);
        assertEquals(12, pets.members[1].aptitude);
        closeMenu();
        keys(-6, -2, -2, -5, -4, -5, -5);
        // Goods 62 asks on page 107 before use. Confirming raises pet 0 to level 6 and pet 1 to 13
        // and uses up the one unit.
        assertEquals(107, type());
        key(-5);
        assertEquals(6, pets.members[0].level);
        assertEquals(13, pets.members[1].level);
        assertEquals(0, bag.getGoodsCount(62));
        closeMenu();
        keys(-6, -2, -2, -5, -5, -2, -5, -1, -5);
        assertEquals(2, bag.getGoodsCount(1));
        keys(-3, -5, -2, -5);
        // Trying to discard goods 36 shows itemErrorTexts[0] and keeps its one unit.
        assertEquals(GameResources.itemErrorTexts[0], GameScreen.pageRenderer.dialogText);
        assertEquals(1, bag.getGoodsCount(36));
    }

    @Test
    public void theLastOfAStackIsNamedBeforeItGoesAndTheCursorStaysOnAHeldStack() {
        // A fourth pet is added, so the pet picker stays on page 0.
        pets.add(5, 3);
        bag.addReward(507, 1);
        bag.addReward(501, 1);
        bag.addReward(509, 1);
        pets.members[0].hp = 100;
        // 双生果 on the first pet; with four pets the picker has a single page.
        keys(-6, -2, -2, -5, -5, -5, -4);
        assertEquals(0, GameScreen.pageRenderer.page);
        key(-5);
        assertEquals(60, type());
        // Using the last 双生果 removes its stack, and the message still names it. Goods 9 then sits
        // at index 1, since the stacks after it moved up one.
        assertEquals(GameResources.useTexts[0] + GameResources.useTexts[2] + "双生果", GameScreen.pageRenderer.dialogText);
        assertEquals(1, bag.findGoodsIndex(9));
        closeMenu();
        // The last stack, 解毒散, discarded: the cursor goes back onto the new last one.
        keys(-6, -2, -2, -5, -4, -5, -2, -5, -5);
        assertEquals(1, bag.goodsCount);
        // After the last stack is discarded, one stack remains and the cursor is on column 0, the
        // only one left.
        assertEquals(0, top().column);
        assertEquals(1, GameScreen.pageRenderer.state);
        // The last unit of the last stack: its message, over the empty grid.
        FrameInfo grid = top();
        pets.members[0].hp = 100;
        keys(-5, -5, -5);
        assertEquals(60, type());
        assertEquals(GameResources.useTexts[0] + GameResources.useTexts[2] + "止血草", GameScreen.pageRenderer.dialogText);
        assertEquals(0, bag.goodsCount);
        assertEquals(0, grid.column);
        // With no goods left, the grid's column is 0 and the renderer is back in state 0.
        assertEquals(0, GameScreen.pageRenderer.state);
    }

    @Test
    public void theEquipmentBagBacksOutOfADiscardAndKeepsItsCursorOnAHeldPiece() {
        for (int i = 0; i < 6; i++) {
            bag.addReward(3, 0);
        }
        keys(-6, -2, -5, -3, -5, -2, -5);
        assertEquals(29, type());
        // Right soft key on discard page 29 goes back to page 11 in state 2 with its option menu
        // still there, so nothing was discarded.
        key(-7);
        assertEquals(11, type());
        assertEquals(2, GameScreen.pageRenderer.state);
        assertNotNull(GameScreen.pageRenderer.optionMenu);
        // After one discard, five of six pieces remain and the cursor is at column 4, frame 1.
        // After equipping one away, four remain and it moves to column 3, frame 0.
        keys(-7, -5, -2, -5, -5);
        assertEquals(5, bag.equipmentCount);
        assertEquals(4, top().column);
        assertEquals(1, top().frameIndex);
        // The last piece equipped away.
        keys(-5, -5, -5);
        assertEquals(3, pets.members[0].equipped[1].id);
        assertEquals(4, bag.equipmentCount);
        assertEquals(3, top().column);
        assertEquals(0, top().frameIndex);
    }

    @Test
    public void theSkillsPageWalksAPetsSkills() {
        keys(-6, -2, -2, -2);
        assertEquals(66, type());
        // Right, confirm and down move the cursor to column 1, frame 1 on the skills page. The
        // second pet has three skills to walk.
        keys(-4, -5, -2);
        assertEquals(1, top().column);
        assertEquals(1, top().frameIndex);
        assertEquals(3, pets.members[1].skillCount);
    }

    @Test
    public void theQuestPageListsTheMainAndSideQuestsAndKeyOneOpensIt() {
        // Confirm on quest page 5 puts it in state 1, and down moves to frame 1. The main quest is
        // 寻人 and the first side quest has status 2.
        keys(-6, -2, -2, -2, -2, -5, -2);
        assertEquals(5, type());
        assertEquals(1, GameScreen.pageRenderer.state);
        assertEquals(1, top().frameIndex);
        assertEquals("寻人", GameScreen.progress.current.title);
        assertEquals(2, GameScreen.progress.others[0].status);
        // After two closes, key 49 (the number key 1) opens quest page 5 straight from the field.
        keys(-7, -7, 49);
        assertEquals(5, type());
    }

    @Test
    public void theBestiaryShowsAReleasedSpeciesWithItsText() {
        // Species 5 is added to the codex and its pet removed. Up twice from page 6 reaches
        // bestiary page 7, whose first entry carries the loaded name and text.
        pets.addToCodex((byte) 5);
        pets.remove(2);
        keys(-6, -1, -1, -5);
        assertEquals(7, type());
        assertEquals("金尾鹤", pets.codex[0].name);
        assertEquals("灵兽，栖息于水泽，擅长弓类武器。", pets.codex[0].description);
    }
}
