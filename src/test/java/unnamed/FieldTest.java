/*
 * Starts one new game for the class. Before each test, it runs the script /test/enter.sd through
 * the state machine and waits until map 99 is loaded, the script is back in state 1 and the hero
 * stands at pixel (16,16). Each test then holds a direction key and checks where the hero stopped
 * or which flag the room set.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameRunner.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The field: a test room (src/test/resources/test/room.mp) entered through a script, walked with keys. */
public class FieldTest {

    @BeforeClass
    public static void start() {
        startNewGame();
    }

    /** Enters the room with the hero on tile (1,1). */
    @Before
    public void enterTheRoom() {
        GameScreen.stateMachine.goScript("/test/enter.sd");
        // The wait below checks position as well as map, so every test starts from tile (1,1) even
        // after an earlier test moved the hero.
        GameScreen.stateMachine.switchState(3);
        waitFor("the test room", () -> GameScreen.field.getId() == 99 && GameScreen.stateMachine.getState() == 1
                && game.scene == 4 && GameScreen.hero.getX() == 16 && GameScreen.hero.getY() == 16);
    }

    @Test
    public void aBlockedTileStopsTheHero() {
        // A 1.5 second hold would cover several 16-pixel tiles, yet the hero ends one tile below
        // the start at y 32, so the tile after that one stops him.
        hold(-2, 1500);
        sleep(500);
        assertEquals(16, GameScreen.hero.getX());
        assertEquals(32, GameScreen.hero.getY());
    }

    @Test
    public void walkingIntoAMapObjectRunsItsScript() {
        assertEquals(0, GameScreen.scriptCommand.getFlag(20));
        hold(-4, 1500);
        // Flag 20 starts at 0 and turns to 1 only once the hero walks into the object, with the
        // hero then at x 64, three tiles right.
        waitFor("the object's script", () -> GameScreen.scriptCommand.getFlag(20) == 1);
        assertEquals(64, GameScreen.hero.getX());
    }
}
