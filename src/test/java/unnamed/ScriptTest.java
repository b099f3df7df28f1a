/*
 * Drives the script interpreter directly, with no game loop: each test loads a .sd file into a
 * StateMachine built over a fresh ScriptCommand, switches to state 3, ticks it once and then reads
 * the flags the script set. setUp installs the new machine as GameScreen.stateMachine, so code
 * that reads that field sees the machine under test.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The script interpreter running .sd code through the game's ScriptCommand. */
public class ScriptTest {
    ScriptCommand commands;
    StateMachine machine;

    @Before
    public void setUp() {
        commands = new ScriptCommand(null);
        machine = new StateMachine(commands);
        GameScreen.stateMachine = machine;
    }

    private void run(String path) {
        machine.goScript(path);
        machine.switchState(3);
        machine.tick(machine.current);
    }

    @Test
    public void aWaitingCommandStopsTheRunUntilStateThree() {
        run("/test/wait.sd");
        assertEquals(2, machine.getState());
        assertEquals(1, commands.getFlag(1));
        // An extra tick while still in state 2 runs nothing further, so flag 2 stays 0 until state
        // 3 is set again.
        machine.tick(machine.current);
        assertEquals(0, commands.getFlag(2));
        machine.switchState(3);
        machine.tick(machine.current);
        assertEquals(1, commands.getFlag(2));
        assertEquals(1, machine.getState());
    }

    @Test
    public void aConditionalJumpTakesBothBranches() {
        run("/test/branch.sd");
        assertEquals(0, commands.getFlag(8));
        assertEquals(1, commands.getFlag(9));
        commands.markFlag(7, 1);
        // Flag 9 is cleared so that the second run's result cannot be left over from the first;
        // with flag 7 set, only flag 8 gets set.
        commands.flags[9] = 0;
        run("/test/branch.sd");
        assertEquals(1, commands.getFlag(8));
        assertEquals(0, commands.getFlag(9));
    }
}
