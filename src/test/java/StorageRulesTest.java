/*
 * Tests DiaryStorage's rules over a Vector of Region records under the table prefix "t". A table
 * holds five entries and the newest table sits at index 0. Reads page by offset and count across
 * tables, and a table is dropped once emptied. The list counts as full at fifteen tables with the
 * newest full. The test also covers the upgrade from old numbered tables and EntryComparator's
 * date order. The tables vector belongs to each test instance and is handed to the storage calls,
 * which keep it in step with the stored table list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;

/** The rules of the diary's record stores: tables of five, paging, deletes, the full diary, the upgrade. */
public class StorageRulesTest {
    private final Vector tables = new Vector();

    @Before
    public void startPhone() {
        Phone.start();
    }

    void add(int n) {
        for (int i = 0; i < n; i++) {
            // The date ends in 10 plus the current count, so each entry is a minute later than the
            // one before: the first is 202601011210 with text e0, and the seventh is 202601011216
            // with text e6.
            DiaryStorage.addDiaryEntry(tables, "t", "2026010112" + (10 + DiaryStorage.countEntries(tables)),
                "e" + DiaryStorage.countEntries(tables), 0);
        }
    }

    String texts(int offset, int count) {
        StringBuffer texts = new StringBuffer();
        Entry[] entries = DiaryStorage.getEntries(tables, "t", offset, count);
        // A null array from getEntries counts as no entries and gives an empty string.
        for (int i = 0; entries != null && i < entries.length; i++) {
            texts.append(entries[i].text).append(' ');
        }
        return texts.toString();
    }

    /**
     * Builds a bare Region for the fullness test, setting only its table number and entry count.
     */
    static Region region(int table, int entries) {
        Region r = new Region();
        r.tableNum = table;
        r.numOfEntry = entries;
        return r;
    }

    @Test
    public void aTableHoldsFiveAndTheNextEntryOpensANewTableInFront() throws Exception {
        add(5);
        assertEquals(1, tables.size());
        assertEquals(5, ((Region) tables.elementAt(0)).numOfEntry);
        // The sixth entry opens table 1 at the front with sequence number 1. loadTableList reads
        // back the same newest-first order from storage.
        add(1);
        assertEquals(2, tables.size());
        Region newest = (Region) tables.elementAt(0);
        assertEquals(1, newest.tableNum);
        assertEquals(1, newest.numOfEntry);
        assertEquals(1, newest.sequenceNo);
        Vector loaded = new Vector();
        DiaryStorage.loadTableList(loaded, "t");
        assertEquals(1, ((Region) loaded.elementAt(0)).tableNum);
        assertEquals(0, ((Region) loaded.elementAt(1)).tableNum);
    }

    @Test
    public void entriesArePagedAcrossTablesNewestFirst() {
        add(7);
        // With seven entries, table 1 holds e5 and e6 and table 0 holds e0 to e4. Offset 0 with
        // count 5 crosses from one table into the other, and offset 7 is past the end.
        assertEquals("e6 e5 e4 e3 e2 ", texts(0, 5));
        assertEquals("e1 e0 ", texts(5, 5));
        assertEquals("e3 e2 e1 ", texts(3, 3));
        assertEquals("", texts(7, 5));
    }

    @Test
    public void deletingTheLastEntryOfATableDropsTheTable() throws Exception {
        add(6);
        Entry newest = DiaryStorage.getEntries(tables, "t", 0, 1)[0];
        // After six adds, the newest entry is alone in table 1, so deleting it removes that table
        // and its store "t1". The next delete comes from table 0 and leaves four entries.
        DiaryStorage.deleteDiaryEntry(tables, "t", newest);
        assertEquals(1, tables.size());
        try {
            RecordStore.openRecordStore("t1", false);
            throw new AssertionError("table t1 kept");
        } catch (RecordStoreNotFoundException expected) {
        }
        DiaryStorage.deleteDiaryEntry(tables, "t", DiaryStorage.getEntries(tables, "t", 0, 1)[0]);
        assertEquals(4, ((Region) tables.elementAt(0)).numOfEntry);
    }

    @Test
    public void theDiaryIsFullWithFifteenTablesAndTheNewestFull() {
        for (int i = 0; i < 14; i++) {
            tables.addElement(region(i, 5));
        }
        // Fourteen full tables are not full. A fifteenth table at the front with four entries is
        // still not full. Only when that newest table reaches five does the check turn true.
        assertFalse(DiaryStorage.isTableListFull(tables));
        tables.insertElementAt(region(14, 4), 0);
        assertFalse(DiaryStorage.isTableListFull(tables));
        ((Region) tables.elementAt(0)).numOfEntry = 5;
        assertTrue(DiaryStorage.isTableListFull(tables));
    }

    @Test
    public void upgradeListsTheOldNumberedTablesNewestFirstWrappingAtFifteen() throws Exception {
        StartTest.addOldEntry("t1", "202001030900", "c");
        StartTest.addOldEntry("t0", "202001020900", "b");
        StartTest.addOldEntry("t14", "202001010900", "a");
        StartTest.addOldEntry("t14", "202001010800", "z");
        // The old tables are t0, t1 and t14, with table 1 current out of three. The expected order
        // 1, 0, 14 counts back from the current table and wraps from 0 to 14. Sequence numbers run
        // 2, 1, 0, and each entry count is read from its store.
        DiaryStorage.upgradeToMiniDB("t", 1, 3, tables);
        assertEquals(3, tables.size());
        int[][] expected = {{1, 1, 2}, {0, 1, 1}, {14, 2, 0}};
        for (int i = 0; i < 3; i++) {
            Region r = (Region) tables.elementAt(i);
            assertEquals(expected[i][0], r.tableNum);
            assertEquals(expected[i][1], r.numOfEntry);
            assertEquals(expected[i][2], r.sequenceNo);
        }
        // Dropping the last table removes t14, the oldest, leaving only c and b both in memory and
        // in the stored list.
        DiaryStorage.deleteLastTable(tables, "t");
        assertEquals("c b ", texts(0, 5));
        Vector loaded = new Vector();
        DiaryStorage.loadTableList(loaded, "t");
        assertEquals(2, loaded.size());
    }

    @Test
    public void recordsAreOrderedByTheirDateNewestFirst() throws Exception {
        // The records hold only a date string, which is enough for the comparator. The later date
        // comes first as PRECEDES, and equal dates are EQUIVALENT.
        byte[] older = record("202001010900");
        byte[] newer = record("202001011000");
        EntryComparator comparator = new EntryComparator();
        assertEquals(RecordComparator.PRECEDES, comparator.compare(newer, older));
        assertEquals(RecordComparator.FOLLOWS, comparator.compare(older, newer));
        assertEquals(RecordComparator.EQUIVALENT, comparator.compare(older, record("202001010900")));
    }

    static byte[] record(String date) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeUTF(date);
        return bytes.toByteArray();
    }
}
