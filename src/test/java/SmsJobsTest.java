/*
 * Drives the diary's SMS features through the Phone helper and checks the text lines each send
 * leaves in the captured output. Each test starts a fresh phone. sendTo fills the number field and
 * presses Send, and sent blocks until the expected line appears. The tests cover the invite text
 * with and without a stored user name, sending a picked entry, and the refusals for no entries, no
 * number and an unsupported character.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/** Through the stand-in SMS network: text a friend, send an entry as SMS. */
public class SmsJobsTest {
    /**
     * The field is found by its full label, so this string must match the form's label exactly.
     */
    static final String NUMBER = "PhoneNum:(Example: 0163809999 or Select from Phonebook)";

    @Before
    public void startPhone() {
        Phone.start();
    }

    static void sendTo(String number) {
        Phone.item(TextField.class, NUMBER).setString(number);
        Phone.press("Send");
    }

    static void sent(String line) {
        // Requiring the trailing newline stops a longer message from matching a shorter expected
        // one, so "entry 1" cannot be satisfied by "entry 10".
        Phone.until(() -> Phone.output().contains(line + "\n"));
    }

    @Test
    public void friendIsInvitedNamingTheRegisteredUser() {
        Phone.press("Text A Friend");
        sendTo("0163809999");
        sent("SMS to 0163809999: Download MobileDiary at 'www.diaryservice.example/diary/main.php'.");
        // The list screen must be back before the user name is stored, so the second invite is
        // built after the first send has finished.
        Phone.screen(DiaryListCanvas.class);
        // Once a user name is stored, the invite changes to the read-my-diary text naming that
        // user.
        MobileDiary.putUsrData("user", "anna");
        Phone.press("Text A Friend");
        sendTo("555");
        sent("SMS to 555: Read my diary at www.diaryservice.example/diary/read_other.php by entering my username 'anna'.");
    }

    @Test
    public void pickedEntryIsSentAsText() {
        ListJobsTest.diaryWith(2);
        Phone.press("Send Text Msg");
        // With two entries, choosing item 1 sends "entry 0", as the expected line shows.
        Phone.select(1);
        sendTo("555");
        sent("SMS to 555: entry 0");
        ListJobsTest.diaryWith(0);
        Phone.press("Modify/Delete");
        Phone.select(1);
        Phone.press("Delete");
        // With one entry left, no picker is shown and the number form comes up directly.
        Phone.press("Send Text Msg");
        sendTo("556");
        sent("SMS to 556: entry 1");
    }

    @Test
    public void noEntryNoNumberAndWideCharactersAreRefused() {
        Phone.press("Send Text Msg");
        assertEquals("No Entries!", Phone.alert().getTitle());

        Phone.press(Phone.screen(DiaryListCanvas.class), "Text A Friend");
        Form form = Phone.screen(Form.class);
        Phone.press("Send");
        assertEquals("No Number!", Phone.alert().getTitle());
        Phone.press(form, "Preview");
        TextBox message = Phone.screen(TextBox.class);
        // The euro sign is refused, while the pound sign set later is accepted.
        message.setString("costs 5 \u20ac");
        Phone.press("Send");
        // Send on the preview box returns to the number form instead of sending.
        assertEquals(form, Phone.current());
        Phone.press("Preview");
        Phone.press("Return");
        assertEquals(form, Phone.current());
        sendTo("555");
        assertEquals("Non supported character", Phone.alert().getTitle());
        // The refusal happens before anything is sent, so no SMS line reaches the output.
        assertFalse(Phone.output().contains("SMS to"));
        message.setString("costs 5 \u00a3");
        // The text edited in the preview box is what the form sends, so the form keeps using that
        // same box.
        Phone.press(form, "Send");
        sent("SMS to 555: costs 5 \u00a3");
        Phone.screen(DiaryListCanvas.class);
    }
}
