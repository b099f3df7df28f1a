/*
 * Starts from the title, turns the music on in settings, returns to entry 0 and starts a game that
 * reaches map 10. The tests then run in name order: a walks on foot, and b continues from where a
 * stopped with the flying sword.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.FieldRunner.*;
import static unnamed.GameRunner.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Walking on the first map (music on) and the flying sword. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WalkTest {

    @BeforeClass
    public static void start() {
        startAtTitle();
        key(-4);
        key(-4);
        key(-5);
        waitFor("the settings page", () -> game.scene == 13 && GameResources.menuPageReady);
        key(-5);
        key(-7);
        key(-3);
        key(-3);
        key(-5);
        waitForMap(10);
    }

    @Test
    public void a_arrowsAndDigitsWalkWallsBlockTheCameraFollowsTheMusicPlays() throws Exception {
        // musicPath is private, so it is read by reflection.
        Field music = Sound.class.getDeclaredField("musicPath");
        music.setAccessible(true);
        assertEquals("/music/map2.mid", music.get(GameScreen.sound));
        // The digit keys 56, 54, 52 and 50 move the hero like the arrows; together with the final
        // -2, they leave him at (96, 128).
        steps(56, 1);
        steps(54, 2);
        steps(52, 1);
        steps(50, 1);
        steps(-2, 1);
        assertEquals(96, GameScreen.hero.getX());
        assertEquals(128, GameScreen.hero.getY());
        int camera = GameScreen.field.getCameraX();
        // One held key walks on to the wall at column 23 and stops there.
        hold(-4, 4000);
        waitFor("the step to end", () -> GameScreen.hero.isStopped());
        assertEquals(352, GameScreen.hero.getX());
        assertTrue(GameScreen.field.getCameraX() > camera);
    }

    @Test
    public void b_theFlyingSwordCrossesWallsAndLandsOnlyOnFreeTiles() {
        key(48);
        waitFor("the take-off", () -> GameScreen.hero.flying && GameScreen.hero.getMotion() == 0);
        steps(-1, 3);
        steps(-3, 6);
        // Over the house (16,5): landing is refused.
        assertEquals(16 * 16, GameScreen.hero.getX());
        assertEquals(5 * 16, GameScreen.hero.getY());
        key(48);
        assertEquals("有障碍不能降落", GameScreen.pageRenderer.dialogText);
        assertTrue(GameScreen.hero.flying);
        key(-5);
        steps(-4, 1);
        // After -5 closes the refusal and one step right, landing succeeds; motion -1 marks it as
        // done.
        key(48);
        waitFor("the landing", () -> GameScreen.hero.getMotion() == -1);
        assertFalse(GameScreen.hero.flying);
        steps(-3, 1);
        // On foot, the step back toward the house tile is blocked, so x stays at 272.
        assertEquals(17 * 16, GameScreen.hero.getX());
    }
}
