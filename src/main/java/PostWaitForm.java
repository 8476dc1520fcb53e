import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * This class shows a waiting form while an Http Post is performed and
 * forwards the response payload to a listener.
 * 
 */
public final class PostWaitForm implements CommandListener, Callback, EntryTarget {

  /**
   * Represents the main display object of this application.
   */
  private Display display;

  /**
   * Displays upload status.
   */
  private Form form;

  /**
   * Provides visual notifications of the progress of an internet based operation.
   */
  private ProgressGauge progressItem;

  /**
   * Shows the progress indicator index of the form outer container.
   */
  private int progressIndex;

  /**
   * Contains the method responsible for http posting operation.
   */
  private HttpPoster poster;

  /**
   * Goes back to the previous form once the response arrived.
   */
  private Command doneCommand;

  /**
   * Performs System exit.
   */
  private Command exitCommand;

  /**
   * Goes to the previous form.
   */
  private Command backCommand;

  private EntryTarget listener;

  /**
   * 
   * Constructs a PostWaitForm object.
   * Handles all internet based operations.
   * 
   * @param disp The main display object for this application.
   * @param strURL Server side agent url.
   * @param postData Http post data.
   * @param li Listener notified with the response payload.
   */
  public PostWaitForm(final Display disp, final String strURL, final String postData,
      final EntryTarget li) {
    doneCommand = new Command("Done", Command.ITEM, 1);
    exitCommand = new Command(Strings.translate("Exit"), Command.ITEM, 1);
    backCommand = new Command(Strings.translate("Back"), Command.ITEM, 1);

    listener = li;

    display = disp;
    form = new Form("Waiting...");
    form.addCommand(exitCommand);
    form.addCommand(backCommand);
    progressItem = new ProgressGauge("Waiting for Http Post...");
    progressIndex = form.append(progressItem);
    display.setCurrent(form);
    poster = new HttpPoster(display, this, strURL, postData, progressItem);
    // Set form to handle events
    form.setCommandListener(this);
    MobileDiary.FormsVec.addElement(this);
  }

  /**
   * This is the implementation for the EntryTarget's method - in the decorated
   *  class.
   * 
   * Called when an http request completed successfully.
   * 
   * @param payload The payload carried by the http response.
   */
  public void onPayload(String payload) {
    progressItem.stop();
    form.delete(progressIndex);
    form.append("Receive:" + payload);
    form.addCommand(doneCommand);
    listener.onPayload(payload);

  }

  /**
   * This is the implementation of the Callback method herited from the
   * decorated class.
   * Returns to the previous form.
   * 
   */
  public void onComplete() {
    MobileDiary.returnToPrevForm();

  }

  /**
   * This is the implementation of the inherited method
   * for this class.
   * Handles the pressing of one of the configured commands:
   * 1. Exit command
   * 2. Back command
   * 3. Done command
   * others ignored.
   * 
   * @param command
   *            The command that triggered the event.
   * @param d
   *            The affected display object.
   */
  public void commandAction(final Command command, final Displayable d) {
    if (command == exitCommand) {
      progressItem.stop();
      poster.cancel();
      MobileDiary.quit();
    } else if (command == backCommand) {
      progressItem.stop();
      poster.cancel();
      MobileDiary.returnToPrevForm();
    } else if (command == doneCommand) {
      MobileDiary.returnToPrevForm();

    }
  }
}
