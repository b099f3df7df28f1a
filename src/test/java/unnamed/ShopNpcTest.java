package unnamed;

import static org.junit.Assert.*;
import static unnamed.FieldRunner.*;
import static unnamed.GameRunner.*;

import org.junit.Test;

/** The NPCs of map 10 that open the item shop (dialog 109, frame 70), the inn (107, 72) and the equipment shop (110, 71). */
public class ShopNpcTest {

    private static void talkAndSeeTheShop(int code, int frame) {
        talk(code);
        closeDialog();
        waitFor("the shop menu", () -> GameScreen.uiLayer.isOpen());
        assertEquals(frame, GameScreen.uiLayer.getType());
        key(-7);
        assertFalse(GameScreen.uiLayer.isOpen());
    }

    @Test
    public void threeNpcsOpenTheItemShopTheInnAndTheEquipmentShop() {
        startNewGame();
        steps(-4, 4);
        talkAndSeeTheShop(-4, 70);
        steps(-3, 6);
        talkAndSeeTheShop(-3, 72);
        steps(-2, 4);
        steps(-4, 1);
        talkAndSeeTheShop(-4, 71);
    }
}
