package unnamed;

import static org.junit.Assert.*;
import static unnamed.FieldRunner.*;
import static unnamed.GameRunner.*;

import org.junit.Test;

/** The item shop behind the door of map 11: map 44's push-box scene 32, its keeper and his stock. */
public class ItemShopTest {

    private static Actor box(int tx, int ty) {
        return GameScreen.field.getSpriteAt(tx, ty, 133);
    }

    private static void enterTheShop() {
        key(-1);
        waitFor("the item shop", () -> game.scene == 32 && GameScreen.field.getId() == 44);
    }

    @Test
    public void theBoxesArePushedAsideToReachTheKeeperAndStandAgainWhenTheHeroComesBack() {
        startNewGame();
        toMap11();
        steps(-1, 4);
        steps(-4, 16);
        steps(-1, 1);
        enterTheShop();
        // The menu is refused with the keeper's warning, which a key closes.
        key(-6);
        assertEquals(63, GameScreen.uiLayer.getTopId());
        assertTrue(GameScreen.pageRenderer.dialogText.startsWith("道具婆婆正在盯着你"));
        key(-5);
        assertFalse(GameScreen.uiLayer.isOpen());

        steps(-4, 2);
        steps(-1, 2);
        // One push moves the box (5,4) a tile, and the hero follows it.
        steps(-3, 1);
        assertNull(box(5, 4));
        assertNotNull(box(4, 4));
        assertEquals(5 * 16, GameScreen.hero.getX());
        steps(-1, 1);
        steps(-3, 1);
        assertNotNull(box(3, 3));
        // Against the wall the box stays put, and so does the hero.
        key(-3);
        sleep(500);
        assertNotNull(box(3, 3));
        assertEquals(4 * 16, GameScreen.hero.getX());

        // The way is clear: the keeper sells map 44's stock, attack items (kind 8) among it.
        steps(-1, 1);
        talk(-1);
        closeDialog();
        waitFor("the shop", () -> GameScreen.uiLayer.isOpen() && GameScreen.uiLayer.getTopId() == 70);
        key(-5);
        assertEquals(21, GameScreen.itemData.shopGoods[2].id);
        assertEquals(8, GameScreen.itemData.shopGoods[2].kind);
        while (GameScreen.uiLayer.isOpen()) key(-7);

        // Out of the door to map 11 (scene 4), and back in: the boxes stand where they began.
        steps(-2, 1);
        steps(-4, 1);
        steps(-2, 1);
        steps(-4, 1);
        steps(-2, 2);
        steps(-3, 2);
        key(-2);
        waitForMap(11);
        enterTheShop();
        assertNotNull(box(4, 3));
        assertNotNull(box(5, 4));
        assertNull(box(3, 3));
        assertNull(box(4, 4));
    }
}
