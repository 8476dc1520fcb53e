/*
 * Drives MobileDiary's entry screen through the Phone helper the way a user would, and checks each
 * result both in DiaryStorage and on the diary list. A fresh phone is started before each test,
 * and write opens Add Entry and types into its TextBox. The other helpers read the list's entries,
 * collect icons from a PageLayout, step the emoticon picker, or set a date on the Change Date
 * form. ListJobsTest reuses changeDate.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

/** Add an entry, pick a mood, insert an emoticon, change the date. */
public class EntryJobsTest {
    /**
     * Phone.start boots with empty record stores and waits past the splash, so every test starts
     * from an empty diary.
     */
    @Before
    public void startPhone() {
        Phone.start();
    }

    static Entry[] shown() {
        // entries is read by reflection from the current DiaryListCanvas; Phone.call tries a
        // method of that name before a field.
        return (Entry[]) Phone.call(Phone.screen(DiaryListCanvas.class), "entries");
    }

    static TextBox write(String text) {
        Phone.press("Add Entry");
        // Waits for the TextBox; the text is only typed, not saved.
        TextBox box = Phone.screen(TextBox.class);
        box.setString(text);
        return box;
    }

    /** The images on the layout's lines. */
    static Vector images(PageLayout layout) {
        Vector images = new Vector();
        for (Enumeration lines = layout.lines.elements(); lines.hasMoreElements(); ) {
            for (Enumeration items = ((Vector) lines.nextElement()).elements(); items.hasMoreElements(); ) {
                TypedValue item = (TypedValue) items.nextElement();
                // Items of kind 1 are taken as images; their values are the Image objects the
                // tests compare against.
                if (item.kind == 1) {
                    images.addElement(item.value);
                }
            }
        }
        return images;
    }

    @Test
    public void addedEntriesAreStoredAndListedNewestFirstWithTheirDate() {
        write("First day");
        Phone.press("Save");
        write("Second day");
        Phone.press("Save");
        Entry[] entries = shown();
        assertEquals(2, entries.length);
        assertEquals("Second day", entries[0].text);
        assertEquals("First day", entries[1].text);
        assertEquals(2, DiaryStorage.getEntries(DiaryListCanvas.tableList, "diaryTable", 0, 5).length);
        // The list writes each entry to standard output as "Sentence: " plus the date and " - ";
        // here the date is formatted with both format arguments 0.
        assertTrue(Phone.output().contains("Sentence: " + TextFormat.formatEntryDate(entries[0].date, 0, 0) + " - "));
        assertTrue(String.join("", Phone.paintedText(Phone.screen(DiaryListCanvas.class))).contains(" Second day"));
    }

    @Test
    public void emptyEntryAndFullDiaryAreRefused() {
        TextBox box = write("");
        Phone.press("Save");
        Alert alert = Phone.alert();
        assertEquals("Empty Entry", alert.getTitle());
        assertEquals(0, DiaryStorage.countEntries(DiaryListCanvas.tableList));

        // The alert is now current, so Cancel is pressed on the kept TextBox rather than on the
        // current screen.
        Phone.press(box, "Cancel");
        // Entries are stored directly, not through the UI, to reach the 75 at which Add Entry is
        // refused; the count staying at 75 shows that nothing was added.
        for (int i = 0; i < 75; i++) {
            DiaryStorage.addDiaryEntry(DiaryListCanvas.tableList, "diaryTable", "202601011200", "entry " + i, 0);
        }
        Phone.press("Add Entry");
        assertEquals("No more space!!!", Phone.alert().getTitle());
        assertEquals(75, DiaryStorage.countEntries(DiaryListCanvas.tableList));
    }

    @Test
    public void pickedMoodIsSavedAndDrawnBeforeTheDate() {
        write("Leaves fall");
        Phone.press("Moods");
        Phone.select(3);
        Phone.screen(TextBox.class);
        Phone.press("Save");
        assertEquals(3, shown()[0].iconIndex);
        assertEquals("Autumn", RichTextRenderer.moodTable[3][RichTextRenderer.nameColumn]);

        Phone.press("Modify/Delete");
        Phone.press("Moods");
        Phone.press("See Icons");
        PageLayout page = (PageLayout) Phone.call(Phone.screen(PageCanvas.class), "pageLayout");
        Vector icons = images(page);
        for (int i = 0; i < RichTextRenderer.moodTable.length; i++) {
            Image icon = ((EmoticonRecord) RichTextRenderer.moodImages.get(RichTextRenderer.moodTable[i][1])).icon;
            // Every mood icon except the first, index 0, must appear on the See Icons page.
            assertEquals(i == 0 ? 0 : 1, icons.indexOf(icon) >= 0 ? 1 : 0);
        }
    }

    /** Insert Emoticon, down to the first emoticon, Fire; its id. */
    static int insertFirstEmoticon() {
        Phone.press("Insert Emoticon");
        final EmoticonPicker picker = Phone.screen(EmoticonPicker.class);
        // Steps down one line at a time until the picker's cursor is on a link; if the first line
        // already has one, no key is pressed.
        for (int line = 1; RichTextRenderer.getSelectedLink(picker.iconPanel) == null; line++) {
            final int next = line;
            Phone.key(Canvas.DOWN);
            // Waits until the cursor is on this line, so the next check and press see where the
            // last press left it.
            Phone.until(() -> picker.iconPanel.cursorLine == next);
        }
        // The selected link's text is the emoticon's row in emoticonTable.
        int id = Integer.parseInt(RichTextRenderer.getSelectedLink(picker.iconPanel));
        Phone.key(Canvas.FIRE);
        Phone.screen(TextBox.class);
        return id;
    }

    @Test
    public void insertedEmoticonIsSpacedAtTheCaretAndListedAsIcon() {
        TextBox box = write("A");
        Phone.call(Phone.call(box, "tf"), "setCaretPosition", 1);
        int id = insertFirstEmoticon();
        String code = RichTextRenderer.emoticonTable[id][RichTextRenderer.codeColumn];
        // With the caret after "A", the insert puts a space before the code.
        assertEquals("A " + code, box.getString());

        Phone.press("Save");
        Phone.screen(DiaryListCanvas.class);
        PageLayout list = (PageLayout) Phone.call(Phone.screen(DiaryListCanvas.class), "entryView");
        Image icon = ((EmoticonRecord) RichTextRenderer.emoticonImages.get(RichTextRenderer.emoticonTable[id][1])).icon;
        assertTrue(images(list).contains(icon));

        Phone.press("Modify/Delete");
        TextBox full = Phone.screen(TextBox.class);
        // Fills the box to getMaxSize: new String(char[n]) holds n '\0' chars, each turned into
        // 'x', so a maximum of 3 gives "xxx"; a full box then takes no emoticon.
        String text = new String(new char[full.getMaxSize()]).replace('\0', 'x');
        full.setString(text);
        insertFirstEmoticon();
        assertEquals(text, full.getString());
    }

    /** Change Date in the entry box: sets the date, Save. */
    static void changeDate(int year, int month, int day, int hour, int minute) {
        Phone.press("Change Date");
        Calendar when = Calendar.getInstance();
        // Calendar months start at 0, hence the month constants; seconds are left unset because
        // only minutes are stored.
        when.set(year, month, day, hour, minute);
        ((DateField) Phone.screen(Form.class).get(0)).setDate(when.getTime());
        Phone.press("Save");
    }

    @Test
    public void changedDateTitlesTheBoxAndIsSaved() {
        write("Back in time");
        changeDate(2025, Calendar.DECEMBER, 31, 23, 30);
        // The title uses a 12-hour clock, so 23:30 reads as 11:30 pm.
        assertEquals("31 Dec 2025 11:30 pm", Phone.screen(TextBox.class).getTitle());
        Phone.press("Save");
        // The date is stored as year, month, day, hour and minute digits: 2025 12 31 23 30.
        assertEquals("202512312330", shown()[0].date);
    }
}
