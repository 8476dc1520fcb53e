/*
 * Tests the text rules. TextFormat turns dates into twelve-digit keys, applies the time offset
 * setting when reading them, and formats entry dates in several orders; it also does URL and HTML
 * escaping. Strings translates by language. RichTextRenderer lays text out into a PageLayout. The
 * phone starts once for the class, and its first screen is the Canvas whose size and font the
 * layouts are measured against. Tests that change shared settings, the time offset and the
 * language, put them back to 0 afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of dates, URL and HTML text, translations and the rich-text layout. */
public class TextRulesTest {
    private static Canvas screen;

    @BeforeClass
    public static void startPhone() {
        // The cast relies on start returning the first screen, which is a Canvas.
        screen = (Canvas) Phone.start();
    }

    @Test
    public void datesAreKeptAsYearMonthDayHourMinuteAndReadBack() {
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, 5, 7, 9);
        String key = TextFormat.formatDate(c.getTime());
        // The key is year, month, day, hour and minute, zero-padded: 5 March 2026 at 7:09 gives
        // 202603050709.
        assertEquals("202603050709", key);
        assertEquals(key, TextFormat.formatDate(TextFormat.parseDate(key)));
        // With timeOffset "4" the key reads back an hour later, and with "1" it reads back thirty
        // minutes earlier. Offset "0" leaves it unchanged.
        MobileDiary.putUsrData("timeOffset", "4");
        assertEquals("202603050809", TextFormat.formatDate(TextFormat.parseDate(key)));
        MobileDiary.putUsrData("timeOffset", "1");
        assertEquals("202603050639", TextFormat.formatDate(TextFormat.parseDate(key)));
        MobileDiary.putUsrData("timeOffset", "0");
    }

    @Test
    public void entryDatesFollowTheDateAndTimeOrders() {
        // Date order 0 gives day, month name, year; order 1 gives day/month/year; order 2 gives
        // month/day/year. Time order 1 uses a 12-hour clock, where 00:00 becomes 12:00 am and
        // 12:30 is pm. Hours are not padded but minutes are. A ten-digit key gives null.
        assertEquals("5 Mar 2026 7:09", TextFormat.formatEntryDate("202603050709", 0, 0));
        assertEquals("5/3/2026 7:09", TextFormat.formatEntryDate("202603050709", 1, 0));
        assertEquals("3/5/2026 7:09", TextFormat.formatEntryDate("202603050709", 2, 0));
        assertEquals("5 Mar 2026 7:09 am", TextFormat.formatEntryDate("202603050709", 0, 1));
        assertEquals("5 Mar 2026 12:00 am", TextFormat.formatEntryDate("202603050000", 0, 1));
        assertEquals("5 Mar 2026 12:30 pm", TextFormat.formatEntryDate("202603051230", 0, 1));
        assertEquals("5 Mar 2026 11:59 pm", TextFormat.formatEntryDate("202603052359", 0, 1));
        assertEquals("5 Mar 2026 23:59", TextFormat.formatEntryDate("202603052359", 0, 0));
        assertNull(TextFormat.formatEntryDate("2026030523", 0, 0));
    }

    @Test
    public void urlAndHtmlEscaping() {
        // A space becomes "+". &, =, %, / and < become uppercase %XX. The characters - _ . * ~ are
        // kept. é becomes the single byte %E9.
        assertEquals("a+b%26c%3Dd%25-_.*~/%3C3", TextFormat.urlEncode("a b&c=d%-_.*~/<3"));
        assertEquals("%E9t%E9", TextFormat.urlEncode("\u00e9t\u00e9"));
        // Only <, > and & are replaced; every other character is kept.
        assertEquals("&lt;3 &amp; &gt;:-(", TextFormat.escapeHtml("<3 & >:-("));
    }

    @Test
    public void stringsAreTranslatedAndUnknownOnesKept() {
        // Language 0 returns its input unchanged. Language 1 translates known strings, even
        // "Search" to a longer label, and keeps unknown ones. The finally block restores language
        // 0 for the other tests.
        assertEquals("Options", Strings.translate("Options"));
        assertEquals("Change Date", Strings.translate("Change Date"));
        Strings.setLanguage(1);
        try {
            assertEquals("Opzioni", Strings.translate("Options"));
            assertEquals("Cerca Archivio", Strings.translate("Search"));
            assertEquals("Change Date", Strings.translate("Change Date"));
        } finally {
            Strings.setLanguage(0);
        }
    }

    /**
     * Flattens a layout line into its texts, with items of kind 0 as text and any other kind shown
     * as "[image]".
     */
    static Vector texts(Vector line) {
        Vector texts = new Vector();
        for (Enumeration items = line.elements(); items.hasMoreElements(); ) {
            TypedValue item = (TypedValue) items.nextElement();
            texts.addElement(item.kind == 0 ? item.value : "[image]");
        }
        return texts;
    }

    @Test
    public void textBreaksIntoLinesWithinThePageWidth() {
        PageLayout page = new PageLayout();
        RichTextRenderer.initLayout(page, screen);
        String text = "the quick brown fox jumps over the lazy dog and keeps running far across the wide field";
        RichTextRenderer.appendText(text, page, 0);
        assertTrue(page.lines.size() > 2);
        StringBuffer all = new StringBuffer();
        for (Enumeration lines = page.lines.elements(); lines.hasMoreElements(); ) {
            // Each line's word widths, plus 5, must fit within the page width.
            int width = 5;
            for (Enumeration words = texts((Vector) lines.nextElement()).elements(); words.hasMoreElements(); ) {
                String word = (String) words.nextElement();
                width += page.font.stringWidth(word);
                all.append(word);
            }
            assertTrue(width <= page.width);
        }
        // Every word item carries its leading space, so joining all items gives back the text with
        // one space in front. Nothing is lost or repeated by the line breaks.
        assertEquals(" " + text, all.toString());
        // A newline forces a break, so "one" and "two" end up on separate last lines.
        RichTextRenderer.appendText("one\ntwo", page, 1);
        int lines = page.lines.size();
        assertEquals("[ two]", texts((Vector) page.lines.elementAt(lines - 1)).toString());
        assertEquals("[ one]", texts((Vector) page.lines.elementAt(lines - 2)).toString());
    }

    @Test
    public void emoticonCodesBecomeIconsOnlyOnAPage() {
        PageLayout plain = new PageLayout();
        RichTextRenderer.initLayout(plain, screen);
        RichTextRenderer.appendText("so :-) day", plain, 0);
        // Without showEmoticonIcons, ":-)" stays an ordinary word. With it set to 1, the code
        // becomes an empty text item followed by an image item that holds the Smile icon from
        // emoticonImages.
        assertEquals("[ so,  :-),  day]", texts((Vector) plain.lines.elementAt(0)).toString());

        PageLayout page = new PageLayout();
        RichTextRenderer.initLayout(page, screen);
        page.showEmoticonIcons = 1;
        RichTextRenderer.appendText("so :-) day", page, 0);
        Vector line = (Vector) page.lines.elementAt(0);
        assertEquals("[ so,  , [image],  day]", texts(line).toString());
        assertEquals(((EmoticonRecord) RichTextRenderer.emoticonImages.get("Smile")).icon, ((TypedValue) line.elementAt(2)).value);
    }

    @Test
    public void theSelectedLineGivesItsLink() {
        PageLayout page = new PageLayout();
        RichTextRenderer.initLayout(page, screen);
        RichTextRenderer.appendText("title", page, 0);
        RichTextRenderer.appendLinkText("[INSERT Smile]", "7", page);
        RichTextRenderer.appendText("more", page, 1);
        assertNull(RichTextRenderer.getSelectedLink(page));
        page.cursorLine = 1;
        assertEquals("[ [INSERT,  Smile]]", texts((Vector) page.lines.elementAt(1)).toString());
        assertEquals("7", RichTextRenderer.getSelectedLink(page));
        page.cursorLine = 2;
        assertFalse("7".equals(RichTextRenderer.getSelectedLink(page)));
    }
}
