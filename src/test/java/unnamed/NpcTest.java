package unnamed;

import static org.junit.Assert.*;
import static unnamed.FieldRunner.*;
import static unnamed.GameRunner.*;

import java.lang.reflect.Field;

import org.junit.Test;

/** The girl's dialog and choice, the side quest she gives, the doorway to map 11 and the kid who ends the quest. */
public class NpcTest {

    private static void talkToTheGirlUpToTheChoice() {
        talk(-1);
        assertEquals(2, GameScreen.scriptCommand.pageCount);
        closeDialog();
        waitFor("the choice", () -> game.scene == 11);
    }

    @Test
    public void aDialogWithAFaceAChoiceASideQuestAndItsEnd() throws Exception {
        startNewGame();
        steps(-1, 3);
        talk(-1);
        // The hero stands in front of the girl; her face and the first of two pages show.
        assertEquals(64, GameScreen.hero.getY());
        Field face = ScriptCommand.class.getDeclaredField("faceImage");
        face.setAccessible(true);
        assertNotNull(face.get(GameScreen.scriptCommand));
        assertEquals(2, GameScreen.scriptCommand.pageCount);
        key(-6);
        key(-6);
        assertEquals(1, GameScreen.scriptCommand.pageIndex);
        closeDialog();
        waitFor("the choice", () -> game.scene == 11);
        key(-2);
        key(-5);
        waitFor("her answer to no", () -> ScriptCommand.dialogVisible);
        assertEquals(0, GameScreen.progress.getStatus(2001));
        closeDialog();

        talkToTheGirlUpToTheChoice();
        key(-1);
        key(-5);
        waitFor("her thanks", () -> ScriptCommand.dialogVisible);
        assertEquals(1, GameScreen.progress.getStatus(2001));
        closeDialog();

        // Key 1: the quest tab; right lists the side quests.
        key(49);
        assertEquals(5, GameScreen.uiLayer.getTopId());
        key(-4);
        assertEquals("取回弹弓", GameScreen.progress.others[0].title);
        key(-7);
        key(-7);
        assertFalse(GameScreen.uiLayer.isOpen());

        steps(-2, 3);
        toMap11();
        assertEquals(16, GameScreen.hero.getX());
        assertEquals(96, GameScreen.hero.getY());
        steps(-1, 3);
        steps(-4, 2);
        talk(-4);
        closeDialog();
        waitFor("the end of the kid's script", () -> GameScreen.stateMachine.getState() == 1);
        assertEquals(2, GameScreen.progress.getStatus(2001));
    }
}
