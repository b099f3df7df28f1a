package unnamed;

import static org.junit.Assert.*;
import static unnamed.FieldRunner.*;
import static unnamed.GameRunner.*;

import org.junit.Test;

/** Chest 1 of map 10 (19,11): its item once, and open for good after a save and a load. */
public class ChestTest {

    @Test
    public void theChestGivesItsItemOnceAndStaysOpenAfterASaveAndALoad() {
        startNewGame();
        steps(-2, 2);
        steps(-4, 14);
        steps(-2, 1);
        key(-2);
        waitFor("the chest's message", () -> ScriptCommand.messageBoxActive);
        assertEquals(1, GameScreen.itemData.goods[0].stackCount);
        assertTrue(GameScreen.field.boxOpened[0]);
        key(-5);
        key(-2);
        sleep(500);
        assertEquals(1, GameScreen.itemData.goods[0].stackCount);
        assertEquals(10 * 16, GameScreen.hero.getY());

        assertTrue(game.saveGame(1));
        // Back to the title (the system tab's dialog 75): the chest is unopened for a new game.
        GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(1, 75, 8));
        key(-6);
        waitFor("the title menu", () -> game.scene == 5);
        assertFalse(GameScreen.field.boxOpened[0]);

        key(-4);
        key(-5);
        waitFor("the slot page", () -> game.scene == 14 && GameResources.menuPageReady);
        key(-5);
        waitForMap(10);
        assertTrue(GameScreen.field.boxOpened[0]);
        assertNull(GameScreen.field.getSpriteAt(19, 11, 101));
        assertEquals(-1, GameScreen.field.tileIndexAt(19, 11));
        assertEquals(19 * 16, GameScreen.hero.getX());
        assertEquals(10 * 16, GameScreen.hero.getY());
    }
}
