/*
 * Starts a new game and checks the hero is on map 10 at pixel (80,112), which is tile (5,7) at 16
 * pixels a tile.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameRunner.*;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void newGameRunsTheStartScriptOntoTheFirstMap() {
        startNewGame();
        assertEquals(10, GameScreen.field.getId());
        assertEquals(80, GameScreen.hero.getX());
        assertEquals(112, GameScreen.hero.getY());
    }
}
