package unnamed;

import static org.junit.Assert.*;
import static unnamed.FieldRunner.*;
import static unnamed.GameRunner.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The SMS bonus store, the guard's purchase gate, the 绝杀 and revive purchases. On this phone every send
 * fails; a purchase is made paid only here, by setting SmsManager's threadFlag (a send then counts as done).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmsTest {

    @BeforeClass
    public static void start() {
        startNewGame();
        toMap11();
    }

    private static int top() {
        return GameScreen.uiLayer.isOpen() ? GameScreen.uiLayer.getTopId() : -1;
    }

    private static void keys(int... codes) {
        for (int c : codes) key(c);
    }

    private static Object sms(String name, Object value) throws Exception {
        Field f = SmsManager.class.getDeclaredField(name);
        f.setAccessible(true);
        if (value != null) f.set(GameScreen.smsManager, value);
        return f.get(GameScreen.smsManager);
    }

    /** Runs one of the game's scripts as its NPC does, and waits for the dialog. */
    private static void run(String script) {
        GameScreen.stateMachine.goScript(script);
        GameScreen.stateMachine.switchState(3);
        waitFor("the dialog", () -> ScriptCommand.dialogVisible);
        closeDialog();
    }

    /** -6 on the payment dialog: "发送中", then the result dialog. */
    private static void send(int result) {
        waitFor("the payment dialog", () -> top() == 67);
        key(-6);
        assertEquals(54, top());
        waitFor("the result", () -> top() == result);
    }

    @Test
    public void a_theKeeperOpensTheStoreAndTheGuardAsksForAPurchaseAndEverySendFails() {
        steps(-1, 4);
        steps(-4, 9);
        talk(-1);
        closeDialog();
        waitFor("the store", () -> top() == 12);
        keys(-1, -2, -2, -2);                        // up wraps to row 5, then down to row 2
        assertEquals(2, GameScreen.uiLayer.getTop().frameIndex);
        key(-5);
        assertEquals(2, GameScreen.pageRenderer.smsType);
        send(53);
        assertEquals(200, GameScreen.itemData.money);
        assertEquals(4, game.scene);
        key(-5);
        assertEquals(-1, top());
        talk(-1);
        closeDialog();
        waitFor("the store", () -> top() == 12);
        key(-7);
        assertEquals(-1, top());

        // The guard: -7 on the payment dialog, then a failed send; both times he sends the hero away.
        steps(-4, 4);
        talk(-1);
        closeDialog();
        waitFor("the payment dialog", () -> top() == 67);
        assertEquals(6, GameScreen.pageRenderer.smsType);
        key(-7);
        waitFor("the refusal", () -> ScriptCommand.dialogVisible);
        assertEquals(0, GameScreen.scriptCommand.smsState);
        closeDialog();
        talk(-1);
        closeDialog();
        send(53);
        key(-5);
        waitFor("the refusal", () -> ScriptCommand.dialogVisible);
        assertEquals("没有开启剧情，不能通过。", new String(GameScreen.scriptCommand.dialogText));
        closeDialog();
        assertEquals(0, GameScreen.scriptCommand.isPaid(6));
    }

    @Test
    public void b_paidInTheTestTheGateOpensAndEachRowGivesItsRewardAndABoughtRowStaysBought() throws Exception {
        sms("threadFlag", Boolean.TRUE);
        run("/script/gate.sd");
        send(52);
        key(-5);
        waitFor("the way open", () -> ScriptCommand.dialogVisible);
        assertEquals("剧情已开启，请通过。", new String(GameScreen.scriptCommand.dialogText));
        closeDialog();
        assertEquals(1, GameScreen.scriptCommand.isPaid(6));

        NpcManager pets = GameScreen.pets;
        FightNpc2 pet = pets.members[0];
        int level = pet.level, mpCost = pet.skills[0].mpCost, money = GameScreen.itemData.money;
        GameScreen.hero.isActive = false;
        run("/script/store.sd");
        waitFor("the store", () -> top() == 12);
        for (int row = 0; row < 6; row++) {
            for (int i = 0; i < row; i++) key(-2);
            key(-5);
            send(52);
            key(-5);                                 // back to the store, on row 0
            assertEquals(12, top());
        }
        assertEquals(2, pets.expCount);
        assertTrue(GameScreen.hero.isActive);
        assertEquals(money + 50000, GameScreen.itemData.money);
        assertEquals(mpCost / 2, pet.skills[0].mpCost);
        assertEquals(1, GameScreen.itemData.getGoodsCount(49));
        assertEquals(1, Inventory.pillsBought);
        assertEquals(level + 5, pet.level);

        // Row 0 is one-time: bought, it is not offered again, and a new manager reads it back from the store.
        key(-5);
        assertEquals(12, top());
        key(-7);
        GameScreen.smsManager = new SmsManager();
        assertTrue(GameScreen.smsManager.isEntryDone(0));
        assertTrue(GameScreen.smsManager.isEntryDone(6));
        assertFalse(GameScreen.smsManager.isEntryDone(2));
    }

    @Test
    public void c_theSpecialKillOfferedByAFullPartysRecruitAndTheReviveEndUnpaid() {
        // The manager b made anew sends again (threadFlag false): every send fails.
        while (GameScreen.pets.count < 6) GameScreen.pets.add(1, 10 + GameScreen.pets.count);
        GameScreen.itemData.gems = 1000;
        GameScreen.stateMachine.goScript("/script/exchange.sd");
        GameScreen.stateMachine.switchState(3);
        waitFor("the merchant", () -> ScriptCommand.dialogVisible);
        closeDialog();
        waitFor("the points exchange", () -> top() == 9);
        keys(-4, -2);
        assertEquals(65, GameScreen.itemData.shopGoods[GameScreen.uiLayer.getTop().frameIndex + GameScreen.uiLayer.getTop().column * 10].id);
        keys(-5, -5);
        assertEquals(8, GameScreen.pageRenderer.smsType);
        send(53);
        key(-5);
        assertEquals(-1, top());
        assertEquals(0, Player2.level);
        assertEquals(1000, GameScreen.itemData.gems);

        // The revive: no code offers it (the battle would); offered here, the send fails and -7 ends the game.
        GameScreen.pageRenderer.smsType = 7;
        GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(0, 67, 8));
        send(53);
        key(-5);
        assertEquals(0, Player2.rank);
        GameScreen.uiLayer.push(GameScreen.uiLayer.addAt(0, 67, 8));
        key(-7);
        waitFor("the title", () -> game.scene == 5);
    }
}
