/*
 * Checks the diary list and the Modify/Delete flow on entries stored straight into DiaryStorage,
 * then restarts the diary so they are listed as after a real start. The list shows pages of five,
 * newest first, turned with Left and Right. Options put into the user data change how each entry's
 * date is printed to standard output.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

/** Read the list, modify or delete an entry. */
public class ListJobsTest {
    @Before
    public void startPhone() {
        Phone.start();
    }

    /** Stores entries "entry 0" (oldest) to "entry n-1" and starts the diary again to list them. */
    static DiaryListCanvas diaryWith(int n) {
        // Dates run a minute apart from 23:10, so "entry 6" is dated 202512312316; above 50
        // entries the minute would pass 59.
        for (int i = 0; i < n; i++) {
            DiaryStorage.addDiaryEntry(DiaryListCanvas.tableList, "diaryTable", "2025123123" + (10 + i), "entry " + i, 0);
        }
        // Saves the options put with putUsrData so the restarted diary reads them; diaryWith(0)
        // does only this and the restart.
        MobileDiary.saveUsrData();
        return (DiaryListCanvas) Phone.restart();
    }

    static String texts() {
        StringBuffer texts = new StringBuffer();
        for (Entry e : (Entry[]) Phone.call(Phone.screen(DiaryListCanvas.class), "entries")) {
            texts.append(e.text).append(';');
        }
        return texts.toString();
    }

    static String page() {
        return Phone.paintedText(Phone.screen(DiaryListCanvas.class)).toString();
    }

    @Test
    public void pagesOfFiveTurnAndScrollWithDatesAsTheOptionsSay() {
        MobileDiary.putUsrData("dateFormat", "1");
        MobileDiary.putUsrData("timeFormat", "1");
        MobileDiary.putUsrData("numOfLinesToScroll", "2");
        final DiaryListCanvas list = diaryWith(7);
        // Seven entries make two pages: entries 6 to 2 on page 1, and entries 1 and 0 on page 2.
        assertEquals("entry 6;entry 5;entry 4;entry 3;entry 2;", texts());
        assertTrue(page().contains("Page:1/2"));
        // dateFormat 1 with timeFormat 1 prints the day first on a 12-hour clock.
        assertTrue(Phone.output().contains("Sentence: 31/12/2025 11:16 pm - "));

        Phone.key(Canvas.LEFT);
        assertEquals("entry 1;entry 0;", texts());
        assertTrue(page().contains("Page:2/2"));
        // Left on the last page stays there; Right turns back to page 1.
        Phone.key(Canvas.LEFT);
        assertEquals("entry 1;entry 0;", texts());
        Phone.key(Canvas.RIGHT);
        assertEquals("entry 6;entry 5;entry 4;entry 3;entry 2;", texts());

        Phone.key(Canvas.DOWN);
        Phone.until(() -> ((PageLayout) Phone.call(list, "entryView")).cursorLine == 2);

        MobileDiary.putUsrData("dateFormat", "2");
        MobileDiary.putUsrData("timeFormat", "0");
        diaryWith(0);
        assertTrue(Phone.output().contains("Sentence: 12/31/2025 23:16 - "));
        MobileDiary.putUsrData("displayTimestamp", "0");
        diaryWith(0);
        // displayTimestamp 0 leaves the date out, hence the two spaces.
        assertTrue(Phone.output().contains("Sentence:  - entry 6"));
    }

    @Test
    public void modifiedEntryIsRewrittenAndDeletedOnesLeaveTheirTable() {
        diaryWith(2);
        Phone.press("Modify/Delete");
        // The chooser lists entries newest first, so index 0 is entry 1.
        assertEquals("entry 1", Phone.screen(List.class).getString(0));
        Phone.select(0);
        Phone.screen(TextBox.class).setString("changed");
        Phone.press("Moods");
        Phone.select(5);
        EntryJobsTest.changeDate(2026, Calendar.JANUARY, 2, 8, 5);
        assertEquals("2 Jan 2026 8:05 am", Phone.screen(TextBox.class).getTitle());
        Phone.press("Save");
        Entry[] stored = DiaryStorage.getEntries(DiaryListCanvas.tableList, "diaryTable", 0, 5);
        assertEquals("changed", stored[0].text);
        assertEquals(5, stored[0].iconIndex);
        assertEquals("202601020805", stored[0].date);
        assertEquals("changed;entry 0;", texts());

        Phone.press("Modify/Delete");
        Phone.select(1);
        Phone.press("Delete");
        assertEquals("changed;", texts());
        // The first table's entry count drops with the deletion.
        assertEquals(1, ((Region) DiaryListCanvas.tableList.elementAt(0)).numOfEntry);

        Phone.press("Modify/Delete");
        // With one entry left, Modify/Delete opens it straight in the TextBox, with no list.
        assertEquals("changed", Phone.screen(TextBox.class).getString());
        Phone.press("Delete");
        Phone.screen(DiaryListCanvas.class);
        // Deleting the last entry removes its table too, and the restart shows that this was
        // stored.
        assertEquals(0, DiaryListCanvas.tableList.size());
        Phone.restart();
        assertEquals(0, DiaryListCanvas.tableList.size());
    }

    @Test
    public void noEntriesOrEmptyTextAreRefused() {
        Phone.press("Modify/Delete");
        assertEquals("No Entries!", Phone.alert().getTitle());

        diaryWith(1);
        Phone.press("Modify/Delete");
        TextBox box = Phone.screen(TextBox.class);
        box.setString("");
        Phone.press("Save");
        assertEquals("Empty Entry", Phone.alert().getTitle());
        // A refused empty save puts the old text back into the box and leaves the stored entry as
        // it was.
        assertEquals("entry 0", box.getString());
        assertEquals("entry 0", DiaryStorage.getEntries(DiaryListCanvas.tableList, "diaryTable", 0, 5)[0].text);
    }
}
