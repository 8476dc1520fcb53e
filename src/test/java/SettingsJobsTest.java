/*
 * Works the Options form, the PIN screen, the language setting and Exit through the Phone helper,
 * and checks what lands in UserDatabase. Items are found by their label on the current form, so a
 * relabelled item breaks these tests; where an alert has become current, the form is kept and
 * named explicitly. quits waits until the host's current MIDlet is no longer MobileDiary.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Options, PIN lock, Italian, exit. */
public class SettingsJobsTest {
    @Before
    public void startPhone() {
        Phone.start();
    }

    static void set(String label, String value) {
        // Looks up the item on whatever Form is current, so it must be called while the Options or
        // PIN form is shown.
        Phone.item(TextField.class, label).setString(value);
    }

    static void choose(String label, int index) {
        Phone.item(ChoiceGroup.class, label).setSelectedIndex(index, true);
    }

    static String labels(Displayable d) {
        Vector labels = new Vector();
        // Labels are listed in the order getCommands returns them, which the Italian checks
        // compare against.
        for (Object c : (Vector) Phone.call(d, "getCommands")) {
            labels.addElement(((Command) c).getLabel());
        }
        return labels.toString();
    }

    static void pinOn(String pin, String repeat) {
        Phone.press("Options");
        choose("Enable Pin:", 1);
        set("Access Pin(max 6 digit)", pin);
        set("Access Pin(Repeat)", repeat);
        Phone.press("Save");
    }

    static void quits() {
        // Phone.until treats false as not yet, so this polls until the MIDlet is gone or 10 s
        // pass.
        Phone.until(() -> !(MIDletBridge.getCurrentMIDlet() instanceof MobileDiary));
    }

    @Test
    public void savedOptionsAreStoredAndUsed() {
        Phone.press("Options");
        set("Username", "anna");
        set("Password", "secret");
        choose("Archive Policy:", 1);
        choose("Date Format:", 2);
        choose("Time Format:", 1);
        choose("Display Timestamp:", 0);
        choose("Timeoffset(in minutes):", 4);
        // Most choices are stored as their index digits, but Max Entry Size index 1 is stored as
        // 300.
        choose("Max Entry Size:", 1);
        set("MaximumHttpPosLength", "500");
        set("numOfLinesToScroll", "3");
        Phone.press("Save");
        Phone.screen(DiaryListCanvas.class);
        UserDatabase stored = new UserDatabase();
        String[][] expected = {{"user", "anna"}, {"pass", "secret"}, {"archivePolicy", "1"}, {"dateFormat", "2"},
            {"timeFormat", "1"}, {"displayTimestamp", "0"}, {"enablePinAccessFlag", "0"}, {"accessPin", ""},
            {"timeOffset", "4"}, {"maximumEntry", "300"}, {"language", "0"}, {"maxHttpPostLength", "500"},
            {"numOfLinesToScroll", "3"}};
        for (String[] kv : expected) {
            // The key is the failure message, naming the option that differs; untouched options
            // keep 0 or an empty value.
            assertEquals(kv[0], kv[1], stored.get(kv[0]));
        }

        Phone.press("Add Entry");
        // The stored maximum becomes the new entry box's size limit.
        assertEquals(300, Phone.screen(TextBox.class).getMaxSize());
        Phone.press("Cancel");
        Phone.press("Options");
        assertEquals("anna", Phone.item(TextField.class, "Username").getString());
        assertEquals(4, Phone.item(ChoiceGroup.class, "Timeoffset(in minutes):").getSelectedIndex());
    }

    @Test
    public void pinMustBeSetTwiceAlike() {
        Phone.press("Options");
        Form options = Phone.screen(Form.class);
        choose("Enable Pin:", 1);
        Phone.press("Save");
        // Turning the PIN on with no PIN is refused before the two PINs are compared.
        assertEquals("No Access Pin Set", Phone.alert().getTitle());
        Phone.item(options, TextField.class, "Access Pin(max 6 digit)").setString("1234");
        Phone.item(options, TextField.class, "Access Pin(Repeat)").setString("1243");
        Phone.press(options, "Save");
        assertEquals("Access Pins Are Different!!!", Phone.alert().getTitle());
        // After both refusals, the flag is still 0 in storage.
        assertEquals("0", new UserDatabase().get("enablePinAccessFlag"));
    }

    @Test
    public void rightPinOpensTheListAndTheThirdWrongOneQuits() {
        pinOn("1234", "1234");
        Form pin = (Form) Phone.restart();
        // With the PIN on, a restart opens the PIN form instead of the list.
        assertEquals("Enter Pin", pin.getTitle());
        set("Access Pin(max 6 digit)", "1111");
        Phone.press("Enter");
        Alert alert = Phone.alert();
        assertEquals("Incorrect Pin!", alert.getTitle());
        // One wrong PIN leaves two more tries.
        assertTrue(alert.getString().contains(" 2 More Attempts"));
        Phone.item(pin, TextField.class, "Access Pin(max 6 digit)").setString("1234");
        Phone.press(pin, "Enter");
        Phone.screen(DiaryListCanvas.class);

        pin = (Form) Phone.restart();
        // Three wrong PINs in a row after a fresh restart end the MIDlet.
        for (int i = 0; i < 3; i++) {
            Phone.item(pin, TextField.class, "Access Pin(max 6 digit)").setString("9");
            Phone.press(pin, "Enter");
        }
        quits();
    }

    @Test
    public void italianIsSpokenAfterTheNextStart() {
        Phone.press("Options");
        choose("Language:", 1);
        Phone.press("Save");
        Phone.screen(DiaryListCanvas.class);
        // Only the restarted diary's main screen is checked for Italian labels.
        assertEquals("[Uscita, Aggiungi Entrata, Modifica/Elimina, Registrati, Archivia, Opzioni, Archivia su web, "
            + "Invitare amico, Invia msg di testo, Cerca Archivio, Sponsors]", labels(Phone.restart()));
        Phone.press("Opzioni");
        // Options is now found by its Italian label.
        assertEquals("[Uscita, Ritorna, Salva]", labels(Phone.screen(Form.class)));
    }

    @Test
    public void exitDestroysTheMidletFromAnyScreen() {
        // Exit is tried from the list and, after a restart, from the Options form.
        Phone.press("Exit");
        quits();
        Phone.restart();
        Phone.press("Options");
        Phone.press("Exit");
        quits();
    }
}
