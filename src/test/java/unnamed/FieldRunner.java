package unnamed;

import static unnamed.GameRunner.*;

/** Walks the hero over the field's maps with single taps of a direction key, one tile each. */
public class FieldRunner {

    /** n taps of a direction key, each waiting until the hero's step has ended. */
    public static void steps(int code, int n) {
        for (int i = 0; i < n; i++) {
            key(code);
            waitFor("the step to end", () -> GameScreen.hero.isStopped());
        }
    }

    /** Walks into the NPC or event tile ahead and waits for its dialog. */
    public static void talk(int code) {
        key(code);
        waitFor("the dialog", () -> ScriptCommand.dialogVisible);
    }

    /** Turns the dialog's pages with confirm until it closes. */
    public static void closeDialog() {
        while (ScriptCommand.dialogVisible) key(-5);
    }

    /** Waits until a map is loaded and its script has ended. */
    public static void waitForMap(int id) {
        waitFor("map " + id, () -> game.scene == 4 && GameScreen.field.getId() == id
                && GameScreen.stateMachine.getState() == 1);
    }

    /** From the start (5,7) of map 10 through its doorway (23,9) to map 11. */
    public static void toMap11() {
        steps(-2, 2);
        steps(-4, 17);
        key(-4);
        waitForMap(11);
    }

    /** Walks into a signpost with a direction key: the world map. */
    public static void readSignpost(int code) {
        talk(code);
        closeDialog();
        waitFor("the world map", () -> game.scene == 15);
    }
}
