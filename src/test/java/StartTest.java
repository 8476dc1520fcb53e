/*
 * Checks how the diary starts, pauses and upgrades. A first boot paints the splash canvas, then
 * shows the list with its full command menu and writes default settings. A pause and resume keeps
 * the open screen. A restart over record stores in the older numbered layout rebuilds them into a
 * table list. addOldEntry writes records the way that layout kept them, a date and a text as two
 * modified-UTF strings, so the upgrade can be set up directly in storage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest {
    @Test
    public void firstStartShowsSplashThenListWithMenuAndStoresDefaults() throws Exception {
        Phone.boot();
        long painted = System.currentTimeMillis();
        Phone.paintedText(Phone.screen(SplashCanvas.class));
        Displayable list = Phone.screen(DiaryListCanvas.class);
        // The test waits until 1.5 seconds after the splash was painted, giving startup time to
        // build its forms and store its settings before they are checked. The max keeps the delay
        // from going negative when the list took longer to appear.
        Thread.sleep(Math.max(0, painted + 1500 - System.currentTimeMillis()));
        assertEquals(2, MobileDiary.FormsVec.size());
        Vector labels = new Vector();
        for (Object c : (Vector) Phone.call(list, "getCommands")) {
            labels.addElement(((Command) c).getLabel());
        }
        // The expected labels follow the order in which the list's commands were added.
        assertEquals("[Exit, Add Entry, Modify/Delete, Register, Archive, Options, Web Archive, Text A Friend, "
            + "Send Text Msg, Search Archive, Sponsors]", labels.toString());
        // A new UserDatabase is used so the defaults are checked as they were stored.
        UserDatabase stored = new UserDatabase();
        assertEquals("0", stored.get("language"));
        assertEquals("0", stored.get("enablePinAccessFlag"));
    }

    @Test
    public void pausedAndResumedTheDiaryKeepsItsScreens() throws Exception {
        Phone.start();
        Phone.press("Add Entry");
        TextBox box = Phone.screen(TextBox.class);
        MIDletAccess host = MIDletBridge.getMIDletAccess(MobileDiary.returnInstance());
        host.pauseApp();
        host.startApp();
        assertSame(box, Phone.current());
        Phone.press(box, "Cancel");
        Phone.screen(DiaryListCanvas.class);
    }

    /** An entry as the old numbered tables kept it: date and text, no mood. */
    static void addOldEntry(String table, String date, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeUTF(date);
        data.writeUTF(text);
        RecordStore store = RecordStore.openRecordStore(table, true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
    }

    @Test
    public void oldNumberedTablesAreRebuiltIntoATableList() throws Exception {
        Phone.start();
        addOldEntry("diaryTable0", "202001010900", "oldest");
        addOldEntry("diaryTable0", "202001020900", "older");
        addOldEntry("diaryTable1", "202001030900", "latest");
        // With the table list deleted and the settings saying table 1 is current of two, the
        // restart sees only the old numbered tables.
        RecordStore.deleteRecordStore("diaryTable_tableList");
        MobileDiary.putUsrData("currDiaryTable", "1");
        MobileDiary.putUsrData("noOfTable", "2");
        MobileDiary.saveUsrData();

        // The rebuilt order puts the current table 1 first, so "latest" leads, followed by table
        // 0's entries with the newest date first.
        Entry[] shown = (Entry[]) Phone.call(Phone.restart(), "entries");
        assertEquals(3, shown.length);
        assertEquals("latest", shown[0].text);
        assertEquals("older", shown[1].text);
        assertEquals("oldest", shown[2].text);
        // The rebuilt list has one record for each old table.
        assertEquals(2, RecordStore.openRecordStore("diaryTable_tableList", false).getNumRecords());
    }
}
