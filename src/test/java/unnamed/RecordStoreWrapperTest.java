/*
 * Installs a MicroEmulator stub whose only working part is an in-memory record store manager, so
 * RecordStoreWrapper runs without the MIDlet. The test writes slots 2 and 3 of three, opens the
 * same store again, and reads each slot's data and name back.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;

/** The three save slots, on MicroEmulator's own (in-memory) record store. */
public class RecordStoreWrapperTest {

    @BeforeClass
    public static void recordStores() {
        // One manager serves the whole class. Both wrappers below reach the same stores through
        // it, which is what lets the second wrapper read the first one's saves.
        final RecordStoreManager rms = new MemoryRecordStoreManager();
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() { return rms; }
            public Launcher getLauncher() { return null; }
            public String getAppProperty(String key) { return null; }
            public InputStream getResourceAsStream(String name) { return null; }
            public void notifyDestroyed(MIDletContext c) { }
            public void destroyMIDletContext(MIDletContext c) { }
            public int checkPermission(String permission) { return 1; }
            public boolean platformRequest(String url) { return false; }
        });
    }

    @Test
    public void savedSlotReadsBackAfterReopenAndOthersStayEmpty() {
        // Slots are numbered from 1. A new store has slot 2 unused and no data for it.
        RecordStoreWrapper slots = new RecordStoreWrapper("slots-test", 3, 3000);
        assertFalse(slots.isSlotUsed(2));
        assertNull(slots.readSlotData(2));

        assertTrue(slots.saveSlot(new byte[] {1, 2, 3}, "村庄,12月17日", 2));
        // Slot 1 is never written, so after reopening it must have no name and must not count as
        // used.
        assertTrue(slots.saveSlot(new byte[] {9}, "山洞,12月18日", 3));

        // Opening a second wrapper on the same name checks that the saves are in the store, not
        // only in the first wrapper.
        RecordStoreWrapper reopened = new RecordStoreWrapper("slots-test", 3, 3000);
        assertFalse(reopened.isSlotUsed(1));
        assertNull(reopened.readSlotName(1));
        assertArrayEquals(new byte[] {1, 2, 3}, reopened.readSlotData(2));
        assertEquals("村庄,12月17日", reopened.readSlotName(2));
        assertArrayEquals(new byte[] {9}, reopened.readSlotData(3));
        assertEquals("山洞,12月18日", reopened.readSlotName(3));
    }
}
