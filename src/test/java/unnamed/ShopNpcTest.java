package unnamed;

import static org.junit.Assert.*;
import static unnamed.FieldRunner.*;
import static unnamed.GameRunner.*;

import org.junit.Test;

/**
 * The NPCs of map 10 that open the item shop (dialog 109, frame 70), the inn (107, 72), the points exchange
 * (page 5, frame 9) and the equipment shop (110, 71).
 */
public class ShopNpcTest {

    private static void talkAndSeeTheShop(int code, int frame) {
        talk(code);
        closeDialog();
        waitFor("the shop menu", () -> GameScreen.uiLayer.isOpen());
        assertEquals(frame, GameScreen.uiLayer.getTopId());
        // The points exchange lists goods 54..65, paid in points.
        assertTrue(frame != 9 || GameScreen.itemData.shopGoods[11].id == 65);
        key(-7);
        assertFalse(GameScreen.uiLayer.isOpen());
    }

    @Test
    public void fourNpcsOpenTheItemShopTheInnThePointsExchangeAndTheEquipmentShop() {
        startNewGame();
        steps(-4, 4);
        talkAndSeeTheShop(-4, 70);
        steps(-3, 6);
        talkAndSeeTheShop(-3, 72);
        steps(-1, 1);
        talkAndSeeTheShop(-3, 9);
        steps(-2, 5);
        steps(-4, 1);
        talkAndSeeTheShop(-4, 71);
    }
}
