import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * This class is responsible for preparing search operation,
 * the actual search will be done in the phones' web browser.
 * 
 */
public final class SearchForm implements CommandListener, Callback {

  /**
   * Calls system exit.
   */
  private Command exitCommand = new Command(Strings.translate("Exit"), Command.EXIT, 1);

  /**
   * Cause to go back to the previous form.
   */
  private Command backCommand = new Command(Strings.translate("Back"), Command.ITEM, 1);

  /**
   * Opens the web search.
   */
  private Command searchCommand = new Command(Strings.translate("Search"), Command.ITEM, 1);

  /**
   * String to get user search input.
   */
  private TextField searchField;

  /**
   * Contains search related UI
   */
  public Form form;

  /**
   * Main display object of this application.
   */
  private Display display;

  /**
   * 
   * Constructs SearchForm object.
   * Prepares the UI for the search operation.
   * 
   * @param disp
   * The main display object for this application.
   */
  public SearchForm(Display disp) {
    display = disp;

    form = new Form("Search Web Archive");
    searchField = new TextField(Strings
        .translate("Search:(3 or more letter words)"), "", 30, TextField.ANY);
    form.append(searchField);
    form.addCommand(exitCommand);
    form.addCommand(searchCommand);
    form.addCommand(backCommand);
    form.setCommandListener(this);
    // Show the search form
    display.setCurrent(form);
    MobileDiary.FormsVec.addElement(this);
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
   * 1. Exit command
   * 2. Back command
   * 3. Search command
   * others ignored.
   * 
   * @param command
   *            The command that triggered the event.
   * @param disp
   *            The affected display object.
   */
  public void commandAction(Command command, Displayable disp) {
    if (command == exitCommand) {
      MobileDiary.quit();
    } else if (command == backCommand) {
      MobileDiary.returnToPrevForm();
    } else if (command == searchCommand) {
      String searchTerm = searchField.getString();
      if (searchTerm.length() < 3) {
        Alert a = new Alert("Text too short!");
        a.setString("Please enter something longer.");
        a.setTimeout(3000);
        display.setCurrent(a);
        return;
      }

      String u = MobileDiary.getUsrData("user");
      String p = MobileDiary.getUsrData("pass");

      if (u == null || p == null || u.length() == 0 || p.length() == 0) {
        Alert a = new Alert("No Username or Password!",
            "Please register as new user or save your username & password in Options menu", null,
            AlertType.ERROR);
        a.setTimeout(3000);
        display.setCurrent(a);
        return;
      }

      // Do url login
      String loginDeets = "http://www.diary-service.example/diary/process.php?";
      searchTerm = TextFormat.urlEncode(searchTerm);
      loginDeets += "mobilelogin=1&user=" + TextFormat.urlEncode(u) + "&pass=" + TextFormat.urlEncode(p);
      loginDeets += "&search=" + searchTerm;
      // The url carries the password, so only the search term is logged.
      System.out.println("Access url: search=" + searchTerm);
      MobileDiary.openUrl(loginDeets);
    }
  }
}
