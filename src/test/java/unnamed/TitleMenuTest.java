/*
 * Tests run in name order on one running game started at the title, and each continues from the
 * state the last one left. Every test that moves the menu cursor ends by pressing the opposite key
 * as often, so the next test starts on entry 0. The final test leaves through the exit entry and
 * stops the game loop.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameRunner.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Start-up and the title menu's entries, played with keys on the running game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest {

    @BeforeClass
    public static void start() {
        startAtTitle();
    }

    @Test
    public void a_entriesTurnInARingWithLeftAndRight() {
        assertEquals(0, game.menuIndex);
        key(-3);
        // From entry 0, -3 wraps to entry 5, so the six entries form a ring: two -4 presses then
        // reach entry 1.
        assertEquals(5, game.menuIndex);
        key(-4);
        key(-4);
        assertEquals(1, game.menuIndex);
        key(-3);
    }

    @Test
    public void b_continueListsThreeEmptySlotsAndAnEmptySlotLoadsNothing() {
        key(-4);
        key(-5);
        // Keys are sent only once the page reports ready, as well as the scene being 14.
        waitFor("the slot page", () -> game.scene == 14 && GameResources.menuPageReady);
        assertEquals("没有记录", GameScreen.saveSlotNames[0]);
        key(-2);
        assertEquals(1, GameResources.menuCursor);
        key(-5);
        // The pause gives the empty slot time to act; still being on scene 14 shows that nothing
        // was loaded.
        sleep(300);
        assertEquals(14, game.scene);
        key(-7);
        assertEquals(5, game.scene);
        key(-3);
    }

    @Test
    public void c_settingsToggleTheMusic() {
        // Music starts off at start-up, so the first -5 on the settings page turns it on and -4
        // turns it off again.
        assertFalse(GameScreen.soundOn);
        key(-4);
        key(-4);
        key(-5);
        waitFor("the settings page", () -> game.scene == 13 && GameResources.menuPageReady);
        key(-5);
        assertTrue(GameScreen.soundOn);
        key(-4);
        assertFalse(GameScreen.soundOn);
        key(-7);
        key(-3);
        key(-3);
    }

    @Test
    public void d_helpTurnsItsPagesAndStopsAtTheFirst() {
        for (int i = 0; i < 3; i++) key(-4);
        key(-5);
        waitFor("the help page", () -> game.scene == 9 && GameResources.menuPageReady);
        // On the first page, -3 leaves the cursor at 0 rather than wrapping.
        key(-3);
        assertEquals(0, GameResources.menuCursor);
        key(-4);
        assertEquals(1, GameResources.menuCursor);
        key(-7);
        assertEquals(5, game.scene);
        for (int i = 0; i < 3; i++) key(-3);
    }

    @Test
    public void e_moreGamesIsRefusedByThisPhoneAndTheMenuStays() {
        for (int i = 0; i < 4; i++) key(-4);
        key(-5);
        sleep(300);
        assertEquals(5, game.scene);
        // A loop thread that is still set shows the refusal did not stop the game.
        assertNotNull(game.loopThread);
        for (int i = 0; i < 4; i++) key(-3);
    }

    @Test
    public void f_pauseShowsTheNoticeAndBackReturns() {
        // Pausing through the emulator bridge puts the game on scene -1, where -5 is ignored and
        // only -7 returns to the title.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(-1, game.scene);
        key(-5);
        assertEquals(-1, game.scene);
        key(-7);
        assertEquals(5, game.scene);
    }

    @Test
    public void g_exitAsksThenShowsTheQuitImageThenEnds() {
        // -3 from entry 0 wraps to entry 5, the exit. Scene 37 is its question and -6 declines it;
        // -5 then -7 reach the quit image (scene 34), and a last -7 ends the thread.
        key(-3);
        key(-5);
        assertEquals(37, game.scene);
        key(-6);
        assertEquals(5, game.scene);
        key(-5);
        key(-7);
        assertEquals(34, game.scene);
        key(-7);
        waitFor("the game loop to end", () -> !game.thread.isAlive());
    }
}
