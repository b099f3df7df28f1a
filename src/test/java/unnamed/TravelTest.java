/*
 * Tests run in name order on one game moved to map 11, and each starts where the last left the
 * hero: a returns to map 11, b drives to map 17, and c reads map 17's signpost to reach map 38. d
 * enters map 30 by script. Monsters are looked up by their battle code, and the helpers steer the
 * hero along the axis of the larger distance, either one tap at a time or with a held key.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.FieldRunner.*;
import static unnamed.GameRunner.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** The world map from the signposts, the bus station, the monster of map 38 and the boss of map 30. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TravelTest {

    @BeforeClass
    public static void start() {
        startNewGame();
        toMap11();
    }

    /**
     * 201 is the battle code of the monster on map 38.
     */
    private static Actor monster() {
        return monster(201);
    }

    /**
     * The tests expect null once the monster's battle has begun.
     */
    private static Actor monster(int code) {
        return GameScreen.field.findSpriteById(1, code);
    }

    /** Taps toward the monster until done holds. */
    private static void chase(Condition done) {
        // The 80-tap bound ends the loop if the condition never holds, rather than hanging the
        // test.
        for (int i = 0; i < 80 && !done.holds(); i++) {
            int dx = monster().getX() - GameScreen.hero.getX();
            int dy = monster().getY() - GameScreen.hero.getY();
            // This steers along the larger gap and goes vertical on a tie. For example, dx=32,
            // dy=-16 gives -4 (rightward), and dx=-16, dy=16 gives -2.
            key(Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? -4 : -3) : (dy > 0 ? -2 : -1));
            // A battle may start mid-step.
            waitFor("the step to end", () -> GameScreen.hero.isStopped() || game.scene != 4);
        }
    }

    /** Walks on foot toward the monster of a battle code, a direction key held all the way, until a battle starts. */
    private static void walkInto(int monster) {
        // The key goes straight to the emulator's display, so it is pressed again every 50 ms and
        // released only once, at the end.
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        int code = 0;
        // This stops after 400 rounds, once the scene leaves the field (4), or once the monster's
        // sprite is gone.
        for (int i = 0; i < 400 && game.scene == 4 && monster(monster) != null; i++) {
            int dx = monster(monster).getX() - GameScreen.hero.getX();
            int dy = monster(monster).getY() - GameScreen.hero.getY();
            code = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? -4 : -3) : (dy > 0 ? -2 : -1);
            display.keyPressed(code);
            sleep(50);
        }
        // Only the last code pressed is released; if the loop never ran, that code is 0.
        display.keyReleased(code);
    }

    @Test
    public void a_theSignpostOpensTheWorldMapWhoseAreasLeadToTheirMaps() {
        steps(-4, 5);
        readSignpost(-4);
        // The world map opens on area 1; two -4 presses and one -1 move to area 4, which leads to
        // map 17.
        assertEquals(1, GameScreen.field.mapIndex);
        key(-4);
        key(-4);
        key(-1);
        assertEquals(4, GameScreen.field.mapIndex);
        key(-5);
        waitForMap(17);
        assertEquals(4, GameScreen.field.mapIndex);
        steps(-1, 4);
        steps(-4, 1);
        readSignpost(-1);
        key(-3);
        key(-3);
        key(-2);
        key(-5);
        waitForMap(11);
        // Arrival on map 11 puts the hero at tile (3, 6), with 16 px per tile.
        assertEquals(48, GameScreen.hero.getX());
        assertEquals(96, GameScreen.hero.getY());
    }

    @Test
    public void b_theBusStationTakesTheFareOfTheChosenRowAndDrivesThere() {
        steps(-2, 3);
        talk(-4);
        closeDialog();
        waitFor("the fares", () -> GameScreen.uiLayer.isOpen() && GameScreen.uiLayer.getTopId() == 108);
        assertEquals(200, GameScreen.itemData.money);
        key(-2);
        key(-2);
        // Two downs select row 2, whose fare is 150: the money goes from 200 to 50.
        assertEquals(2, GameScreen.pageRenderer.optionMenu.selectedIndex);
        key(-5);
        waitForMap(17);
        assertEquals(50, GameScreen.itemData.money);
    }

    @Test
    public void c_aMonsterStartsNoBattleWithTheFlyingSwordButDoesOnFootLeavesTheMapAndTheHeroWalksOn() {
        steps(-1, 4);
        steps(-4, 1);
        readSignpost(-1);
        key(-3);
        key(-5);
        waitForMap(38);
        // Key 48 toggles the flying sword, both for take-off and for landing.
        key(48);
        waitFor("the take-off", () -> GameScreen.hero.flying && GameScreen.hero.getMotion() == 0);
        // The chase ends within one tile (16 px) of the monster on both axes.
        chase(() -> Math.abs(monster().getX() - GameScreen.hero.getX()) <= 16
                && Math.abs(monster().getY() - GameScreen.hero.getY()) <= 16);
        sleep(1000);
        // After a second so close, the scene is still the field, so no battle started while
        // flying.
        assertEquals(4, game.scene);
        // Away from it on the sword, then on foot into it.
        steps(GameScreen.hero.getX() < monster().getX() ? -3 : -4, 3);
        key(48);
        waitFor("the landing", () -> !GameScreen.hero.flying);
        // A battle that begins while the hero stands is won and the map entered anew, until one begins mid-step.
        for (int tries = 0; ; tries++) {
            walkInto(201);
            waitFor("the battle", () -> game.scene == 10);
            assertNull(monster());
            // This is read as soon as the battle scene appears, while the hero's step state is
            // that of the moment the battle began.
            boolean midStep = !GameScreen.hero.isStopped();
            // 绝杀 wins: back on the map without the monster.
            BattleTest.menu(0, 0);
            BattleTest.specialKillAndLeave();
            if (midStep) {
                break;
            }
            assertTrue("a battle that began mid-step", tries < 5);
            GameScreen.stateMachine.goScript("/script/worldtomap38.sd");
            GameScreen.stateMachine.switchState(3);
            waitForMap(38);
        }
        // The hero stands on a tile and walks on.
        assertEquals(38, GameScreen.field.getId());
        assertNull(monster());
        int x = GameScreen.hero.getX();
        int y = GameScreen.hero.getY();
        // The hero steps toward the middle of the map, rightward if x < 96, and should move
        // exactly one tile on x, with y unchanged.
        steps(x < 96 ? -4 : -3, 1);
        assertEquals(x < 96 ? x + 16 : x - 16, GameScreen.hero.getX());
        assertEquals(y, GameScreen.hero.getY());
    }

    @Test
    public void d_aLostBattleWithTheBossOfMap30GoesBackToTheField() throws Exception {
        GameScreen.stateMachine.goScript("/script/worldtomap30.sd");
        GameScreen.stateMachine.switchState(3);
        waitForMap(30);
        walkInto(205);
        waitFor("the battle", () -> game.scene == 10 && GameScreen.fightScreen.fightState == 1);
        // Map 30's boss fight uses battle scene 5 and is flagged as a boss battle.
        assertEquals(5, GameScreen.field.battleScene);
        assertTrue(GameScreen.fightScreen.bossBattle);
        // At 1 hp, resting until the end loses the battle, which ends in fightState 7.
        GameScreen.pets.members[0].hp = 1;
        BattleTest.restUntilTheEnd();
        assertEquals(7, GameScreen.fightScreen.fightState);
        key(-5);
        waitForMap(30);
        // After the loss, the pet is back on the field and not marked dead.
        assertFalse(GameScreen.pets.members[0].dead);
    }
}
