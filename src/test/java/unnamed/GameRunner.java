package unnamed;

import static org.junit.Assert.assertTrue;

import midlet.GameMIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts the game in MicroEmulator inside the test JVM (headless, 240x320, record stores in memory) and
 * plays keys into it. Each test class runs in a JVM of its own (pom: reuseForks false).
 */
public class GameRunner {
    public static GameScreen game;

    /** Starts the MIDlet, answers the music prompt with "off" and waits for the title menu. */
    public static GameScreen startAtTitle() {
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
                "--resizableDevice", "240", "320", "midlet.GameMIDlet"});
        game = GameMIDlet.instance.gamescreen;
        waitFor("the music prompt", () -> game.scene == 2);
        // Scene 2 is set before the canvas is shown, and a key sent before then is lost.
        long end = System.currentTimeMillis() + 60000;
        while (game.scene == 2) {
            assertTrue("the music prompt took no key", System.currentTimeMillis() < end);
            key(-7);
        }
        // The first load passes through scene 5 for an instant on its way to load 7: wait until
        // the title stays.
        waitFor("the title menu", () -> game.scene == 5);
        sleep(500);
        waitFor("the title menu", () -> game.scene == 5);
        return game;
    }

    /** Starts a new game from the title and waits until the hero stands on the first map. */
    public static GameScreen startNewGame() {
        startAtTitle();
        key(-5);
        waitFor("the field", () -> game.scene == 4 && GameScreen.stateMachine.getState() == 1);
        return game;
    }

    public static void key(int code) {
        hold(code, 60);
    }

    public static void hold(int code, int ms) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(code);
        sleep(ms);
        display.keyReleased(code);
        sleep(200);
    }

    public interface Condition {
        boolean holds();
    }

    public static void waitFor(String what, Condition c) {
        long end = System.currentTimeMillis() + 60000;
        while (!c.holds()) {
            assertTrue("waited in vain for " + what + " (scene " + game.scene + ", script state "
                    + GameScreen.stateMachine.getState() + ")", System.currentTimeMillis() < end);
            sleep(50);
        }
    }

    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
