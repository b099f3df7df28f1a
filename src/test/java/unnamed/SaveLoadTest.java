/*
 * Starts one new game for the class and drives the menu's system tab with keys. One test pages the
 * help and toggles soundOn. The other builds a known state (party script, test room, bag, pet
 * stats, map flags), saves it through the menu, returns to the title, continues that slot and
 * compares each value with what was set.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameRunner.*;
import static unnamed.MenuTest.closeMenu;
import static unnamed.MenuTest.keys;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

/** The menu's system tab, and a save continued from the title, checked field by field. */
public class SaveLoadTest {

    @BeforeClass
    public static void start() {
        startNewGame();
    }

    @Test
    public void theSystemTabPagesTheHelpAndTurnsTheMusicOnAndOff() {
        // Open the menu, go up from page 6 to system page 15, confirm, then down.
        keys(-6, -1, -5, -2);
        assertEquals(15, GameScreen.uiLayer.getTopId());
        // Right twice reaches help page 2 and a third right wraps to page 0, so the help has three
        // pages.
        keys(-4, -4);
        assertEquals(2, GameScreen.pageRenderer.page);
        key(-4);
        assertEquals(0, GameScreen.pageRenderer.page);
        boolean on = GameScreen.soundOn;
        // Down and confirm flip soundOn, and right and left each flip it again. After a further
        // down, right then left leave it at !on.
        keys(-2, -5);
        assertEquals(!on, GameScreen.soundOn);
        key(-4);
        assertEquals(on, GameScreen.soundOn);
        key(-3);
        assertEquals(!on, GameScreen.soundOn);
        keys(-2, -4, -3);
        assertEquals(!on, GameScreen.soundOn);
        keys(-7, -7);
        assertFalse(GameScreen.uiLayer.isOpen());
    }

    @Test
    public void aSaveContinuedFromTheTitleRestoresTheGame() {
        // Fresh party and bag objects are filled by the party script, then the room script moves
        // the hero. Holding down ends on y 32, the tile below, which the loaded game must restore.
        GameScreen.pets = new NpcManager();
        GameScreen.itemData = new Inventory();
        GameScreen.stateMachine.goScript("/test/party.sd");
        GameScreen.stateMachine.switchState(3);
        waitFor("the party", () -> GameScreen.stateMachine.getState() == 1 && GameScreen.pets.count == 3);
        GameScreen.stateMachine.goScript("/test/enter.sd");
        GameScreen.stateMachine.switchState(3);
        waitFor("the test room", () -> GameScreen.field.getId() == 99 && game.scene == 4
                && GameScreen.stateMachine.getState() == 1 && GameScreen.hero.getY() == 16);
        hold(-2, 1500);
        waitFor("the hero on (16,32)", () -> GameScreen.hero.getY() == 32 && GameScreen.hero.isStopped());
        NpcManager pets = GameScreen.pets;
        Inventory bag = GameScreen.itemData;
        bag.addReward(501, 7);
        // addReward(-2, 33) adds 33 gems and 501 with 7 adds seven of goods 1. Equipment 1 goes
        // onto the first pet through changeEquipment(0), leaving piece 3 alone in the bag.
        bag.addReward(-2, 33);
        bag.addReward(1, 2);
        bag.addReward(3, 0);
        FightNpc2 a = pets.members[0];
        a.changeEquipment(0);
        a.hp = a.maxHp - 100;
        a.mp = 56;
        a.expGained = 9;
        a.skills[0].exp = 5;
        pets.members[1].aptitude = 12;
        pets.addToCodex((byte) 5);
        pets.remove(2);
        // Both map flags are true when saved. switchStates[2] and mapPath are changed after the
        // return to the title, so their values after loading can only come from the save.
        GameScreen.field.boxOpened[0] = true;
        GameScreen.field.switchStates[2] = true;
        // These values are read after equipping, so the checks after loading include the weapon's
        // bonuses.
        int maxHp = a.maxHp, attack = a.equipAttack, skills = a.skillCount;
        byte[] cards = a.equipped[0].attrValues;
        String weapon = a.equipped[0].name;

        TimeZone zone = TimeZone.getDefault();       // a zone where it is now 13 o'clock
        // h is 13 minus the GMT hour, for example -7 at 20:00 GMT, giving zone GMT-7 where it is
        // 13 o'clock. The slot name then contains １３时.
        int h = 13 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (h < 0 ? "-" : "+") + Math.abs(h)));
        // From the system tab: confirm, confirm, down and confirm save into the second slot, index
        // 1 of saveSlotNames.
        keys(-6, -1, -5, -5, -2, -5);
        // The default zone is restored right after the save keys so it holds only while the slot
        // name is made.
        TimeZone.setDefault(zone);
        assertEquals("存档成功", GameScreen.pageRenderer.dialogText);
        assertTrue(GameScreen.saveSlotNames[1].startsWith("test,"));
        assertTrue(GameScreen.saveSlotNames[1].contains("１３时"));
        key(-5);
        closeMenu();
        // Up and confirm on the system page open dialog 75, and -6 there returns to the title,
        // scene 5.
        keys(-6, -1, -5, -1, -5);
        assertEquals(75, GameScreen.uiLayer.getTopId());
        key(-6);
        waitFor("the title", () -> game.scene == 5);
        GameScreen.field.switchStates[2] = false;
        GameScreen.scriptCommand.mapPath = "/map/map10.mp";
        // Right and confirm on the title open the continue page. Down and confirm pick the second
        // slot, the one just saved.
        keys(-4, -5);
        waitFor("the continue page", () -> game.scene == 14 && GameResources.menuPageReady);
        keys(-2, -5);
        waitFor("the saved room", () -> game.scene == 4 && GameScreen.stateMachine.getState() == 1
                && GameScreen.field.getId() == 99 && GameScreen.hero.getY() == 32);

        assertEquals("/test/room.mp", GameScreen.scriptCommand.mapPath);
        assertEquals(16, GameScreen.hero.getX());
        assertEquals(1, GameScreen.scriptCommand.getFlag(7));
        assertTrue(GameScreen.field.boxOpened[0]);
        assertTrue(GameScreen.field.switchStates[2]);
        pets = GameScreen.pets;
        // The save holds two pets, since the third was removed and went to the codex.
        assertEquals(2, pets.count);
        a = pets.members[0];
        assertEquals(1, a.id);
        assertEquals(5, a.level);
        assertEquals(maxHp - 100, a.hp);
        assertEquals(maxHp, a.maxHp);
        assertEquals(56, a.mp);
        assertEquals(9, a.expGained);
        assertEquals(skills, a.skillCount);
        assertEquals(5, a.skills[0].exp);
        assertEquals(weapon, a.equipped[0].name);
        assertArrayEquals(cards, a.equipped[0].attrValues);
        assertEquals(attack, a.equipAttack);
        assertEquals(12, pets.members[1].level);
        assertEquals(12, pets.members[1].aptitude);
        assertTrue(pets.inCodex(5));
        bag = GameScreen.itemData;
        assertEquals(7, bag.getGoodsCount(1));
        assertEquals(1, bag.equipmentCount);
        assertEquals(3, bag.equipments[0].id);
        assertEquals(1000, bag.money);
        assertEquals(33, bag.gems);
        assertEquals("寻人", GameScreen.progress.current.title);
        assertEquals(2002, GameScreen.progress.others[0].id);
        assertEquals(2, GameScreen.progress.others[0].status);

        // A record cut short is not taken for a loaded game.
        assertTrue(GameScreen.recordStore.saveSlot(new byte[3], "test,cut", 3));
        assertFalse(game.loadGame(3));
    }
}
