/*
 * Lets the user send diary text as an SMS. A form collects the phone number, and a separate text
 * box, opened with Preview, edits the message. Both screens share one listener. The previewShown
 * flag records which screen Send came from, which decides how an empty number is handled. A valid
 * send hands the address and text to SmsSender and returns to the previous screen. The viewer adds
 * itself to MobileDiary.FormsVec, and onComplete puts the form back on screen.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class EntryViewer implements CommandListener, Callback {
  public Form form;

  private TextBox messageBox;
  private Command exitCommand = new Command(Strings.translate("Exit"), Command.EXIT, 1);
  private Command backCommand = new Command(Strings.translate("Back"), Command.ITEM, 1);
  private Command sendCommand = new Command(Strings.translate("Send"), Command.ITEM, 1);
  private Command previewCommand = new Command(Strings.translate("Preview"), Command.ITEM, 1);
  private Command returnCommand = new Command(Strings.translate("Return"), Command.ITEM, 1);
  private TextField phoneField;
  private Display display;
  /**
   * 1 after Preview has shown the message box and 0 after construction or Return.
   */
  private int previewShown;

  public EntryViewer(final Display display, final String message) {

    this.display = display;
    form = new Form("Send As Text Message");
    // TextBox capacity is 150 characters; a longer initial message makes the constructor throw
    // IllegalArgumentException.
    messageBox = new TextBox("Edit", message, 150, TextField.ANY);
    phoneField = new TextField(Strings.translate("PhoneNum:(Example: 0163809999 or Select from Phonebook)"), "", 20, TextField.PHONENUMBER);
    form.append(phoneField);

    form.addCommand(exitCommand);
    form.addCommand(sendCommand);
    form.addCommand(backCommand);
    form.addCommand(previewCommand);

    // The text box gets Return instead of Back, so it leads to the number form rather than leaving
    // the viewer.
    messageBox.addCommand(exitCommand);
    messageBox.addCommand(sendCommand);
    messageBox.addCommand(returnCommand);

    messageBox.setCommandListener(this);
    form.setCommandListener(this);
    this.display.setCurrent(form);
    MobileDiary.FormsVec.addElement(this);
    previewShown = 0;

  }

  /**
   * This is the implementation of the Callback method herited from the
   * decorated class.
   * Sets the form as the current display object.
   * 
   */
  public void onComplete() {
    display.setCurrent(form);
  }

  /**
   * This is the implementation of the inherited method
   * for this class.
   * Handles the pressing of one of the configured commands:
   * 
   * @param command
   *            The command that triggered the event.
   * @param disp
   *            The affected display object.
   */
  public void commandAction(final Command command, final Displayable disp) {
    if (command == exitCommand) {
      MobileDiary.quit();
    } else if (command == backCommand) {
      MobileDiary.returnToPrevForm();
    } else if (command == sendCommand) {
      String mNum = phoneField.getString();
      // An empty number from the form shows an alert. From the text box it switches silently to
      // the form so the number can be typed.
      if (mNum.length() == 0) {
        if (previewShown == 0) {

          Alert nonumAlert = new Alert("No Number!");
          nonumAlert.setString("No number entered! Please try again.");
          nonumAlert.setTimeout(3000);
          display.setCurrent(nonumAlert);
          return;
        }
        previewShown = 1;
        display.setCurrent(form);
        return;
      }
      String payLoadTxt = messageBox.getString();
      // Any character above 255 rejects the whole message; for example 'é' (233) passes but 'Ω'
      // (937) shows the alert.
      for (int i = 0; i < payLoadTxt.length(); i++) {
        if (payLoadTxt.charAt(i) > 255) {
          Alert sendFailAlert = new Alert("Non supported character");
          sendFailAlert.setString("Many apologies..only english characters supported");
          sendFailAlert.setTimeout(3000);
          display.setCurrent(sendFailAlert);
          return;
        }
      }
      String addr = "sms://" + mNum;
      // SmsSender sends on its own thread, so returning to the previous form does not wait for the
      // result.
      new SmsSender(addr, messageBox.getString(), display);

      MobileDiary.returnToPrevForm();
    } else if (command == previewCommand) {
      previewShown = 1;
      display.setCurrent(messageBox);
    } else if (command == returnCommand) {
      previewShown = 0;
      display.setCurrent(form);
    }
  }

}
