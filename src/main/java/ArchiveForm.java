import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * This class is responsible for uploading entries online.
 * 
 */
public final class ArchiveForm implements CommandListener, Callback, EntryTarget {
  /**
   * Cancel command (not handled by commandAction).
   */
  private Command cancelCommand = new Command(Strings.translate("Cancel"), Command.OK, 1);

  /**
   * Calls system exit.
   */
  private Command exitCommand = new Command(Strings.translate("Exit"), Command.OK, 1);

  /**
   * Cause to go back to the previous form.
   */
  private Command backCommand = new Command(Strings.translate("Back"), Command.CANCEL, 1);

  /**
   * Displays upload status.
   */
  private Form form;

  // Authentication state.
  /**
   * Holds the user id to be used by upload operation.
   */
  private String userId;

  // Number of tables remaining to be uploaded.
  /**
   * Holds number of tables remaining to be uploaded.
   */
  private int tablesRemaining = 0;

  /**
   * Stores machine state info.
   * initial state = 0;
   * authentication = 1
   * uploading = 2
   * logout = 3
   */
  private int state = 0;

  /**
   * Represents the main display object of this application.
   */
  private Display display;

  /**
   * Shows the progress operation.
   */
  private ProgressGauge progressItem;

  /**
   * Holds the username to be used by upload operation.
   */
  private String username;

  /**
   * Holds the password to be used by upload operation.
   */
  private String password;

  /**
   * Selects how many entries are archived in one run (0 to 3).
   */
  private int archivePolicy;

  /**
   * Set when the current entry list was split because the post grew too long.
   */
  private boolean retryPending = false;

  /**
   * Index of the entry at which the next post continues.
   */
  private int resumeIndex = 0;

  /**
   * Represents the maximum number of characters that can be uploaded to server.
   * (default is 1000 bytes).
   */
  private int maxPostLength = 1000;

  /**
   * 
   * Constructs an ArchiveForm object.
   * 
   * @param display
   *            The main display object.
   */
  public ArchiveForm(Display display) {
    this.display = display;
    retryPending = false;
    resumeIndex = 0;

    String tmpStr = MobileDiary.getUsrData("maxHttpPostLength");
    if (tmpStr == null) {
      maxPostLength = 1000;
    } else {
      maxPostLength = Integer.parseInt(tmpStr);
    }

    // No entries to archive.
    if (DiaryStorage.countEntries(DiaryListCanvas.tableList) == 0) {
      Alert a;
      a = new Alert("No entries", "There is nothing to archive!!!", null, AlertType.ERROR);
      a.setTimeout(3000);
      this.display.setCurrent(a);
      return;
    }
    username = MobileDiary.getUsrData("user");
    password = MobileDiary.getUsrData("pass");
    // Missing credentials.
    if (username == null || password == null
        || (username = username.trim()).length() == 0 || (password = password.trim()).length() == 0) {
      Alert a;
      a = new Alert("No Username or Password!",
          "Please register as new user or save your username & password in Options menu", null,
          AlertType.ERROR);
      a.setTimeout(3000);
      this.display.setCurrent(a);
      return;
    }
    // Determines how many entries are archived (depending on the user's setting).
    archivePolicy = 0;
    tmpStr = MobileDiary.getUsrData("archivePolicy");
    if (tmpStr != null) {
      int flag = Integer.parseInt(tmpStr);
      if (flag >= 0 && flag <= 3) {
        archivePolicy = flag;
      }
    }

    String url;
    String postBody;
    form = new Form(Strings.translate("Archive To Web"));
    progressItem = new ProgressGauge("Start Archiving");
    form.append(progressItem);
    form.addCommand(cancelCommand);
    form.addCommand(exitCommand);
    form.addCommand(backCommand);
    // URL to process server request.
    url = "http://www.diary-service.example/diary/process_mobile.php";
    postBody = "sublogin=1"
        + "&pass=" + TextFormat.urlEncode(password)
        + "&user=" + TextFormat.urlEncode(username) + "\r\n";
    // Set form to handle events
    form.setCommandListener(this);
    this.display.setCurrent(form);
    MobileDiary.FormsVec.addElement(this);
    state = 1;
    new HttpPoster(this.display, this, url, postBody, progressItem);
  }

  /**
   * This is the implementation of the Callback method
   * from the decorated class.
   * 
   * Sets the form as the current display object.
   * 
   */
  public void onComplete() {
    display.setCurrent(form);
  }

  /**
   * This is the implementation of the inherited method.
   * for this class.
   * Handles the pressing of one of the configured commands:
   * 1. Back command
   * 2. Exit command
   * others ignored.
   * 
   * @param command
   *            The command which triggered the event.
   * @param disp
   *            The affected display object.
   */
  public void commandAction(Command command, Displayable disp) {
    if (command == backCommand) {
      MobileDiary.returnToPrevForm();
    } else if (command == exitCommand) {
      MobileDiary.quit();
    }
  }

  /**
   * This is the implementation for the inherited method.
   * for this class.
   * Called when an http request completed successfully.
   * 
   * @param payload
   *            The payload carried by the http response.
   */
  public void onPayload(String payload) {
    System.out.println("Received: payload=" + payload);
    if (state == 1) // login error checking
    {
      state = 0;
      if (payload.startsWith("SUCCESS")) {
        System.out.println("User successfully logged in!!!");

        userId = payload.substring("SUCCESS_".length());
        System.out.println("Received: userId=" + userId);

        int numToArchive;

        switch (archivePolicy) {
          case 0:
            numToArchive = 4;
            break;
          case 1:
            numToArchive = 8;
            break;
          case 2:
            numToArchive = 12;
            break;
          case 3:
            numToArchive = DiaryListCanvas.tableList.size();
            break;
          default:
            numToArchive = 0;
        }
        if (numToArchive > DiaryListCanvas.tableList.size()) {
          tablesRemaining = DiaryListCanvas.tableList.size();
        } else {
          tablesRemaining = numToArchive;
        }
        state = 2;
        startArchiving();
      } else {
        Alert a;
        a = new Alert("Authentication Failed!!!");
        a.setString("Payload:" + payload);
        a.setTimeout(5000);
        display.setCurrent(a);
      }
    } else if (state == 2) {
      state = 0;
      if (payload.startsWith("SUCCESS")) {
        if (!retryPending) {
          DiaryStorage.deleteLastTable(DiaryListCanvas.tableList, "diaryTable");
          tablesRemaining--;
        }
        if (tablesRemaining > 0) {
          state = 2;
          startArchiving();
        } else {
          String url = "http://www.diary-service.example/diary/process_mobile.php";
          String encodedUsername = TextFormat.urlEncode(username);
          String body = "sublogout=1"
              + "&userid=" + userId + "&user="
              + encodedUsername + "&entry=nothing" + "\r\n";
          System.out.println("Logging out:" + body);
          state = 3;
          new HttpPoster(display, this, url, body, progressItem);
        }
      } else {
        Alert a;
        a = new Alert("Archiving Failed!!! Pls try later.", payload, null, AlertType.ERROR);
        a.setTimeout(30000);
        display.setCurrent(a);
      }
    } else if (state == 3) {
      state = 0;
      progressItem.setLabel("Done");
      progressItem.stop();

      Alert a;
      a = new Alert("Archive Completed.",Strings.translate("Entries has been deleted from phone. Use 'Web Archive' to access entries."), null,
          AlertType.INFO);
      a.setTimeout(4000);
      display.setCurrent(a);
    }
  }

  /**
   * Uploads the content of the specified diary entry aggregator.
   */
  private void startArchiving() {
    Region selectedRegion;
    selectedRegion = (Region) DiaryListCanvas.tableList.lastElement();
    String url = "http://www.diary-service.example/diary/process_mobile.php";
    String encodedUsername = TextFormat.urlEncode(username);
    Entry[] entries = DiaryStorage.loadTableEntries("diaryTable", selectedRegion.tableNum);
    String postData = "<page>";
    int i;
    if (retryPending) {
      i = resumeIndex;
      retryPending = false;
    } else {
      i = 0;
    }
    for (; i < entries.length; i++) {
      String entryTag = "entry" + i;
      String iconTag = "icon" + i;
      String iconStr = "<" + iconTag + ">"
          + entries[i].iconIndex + "</" + iconTag + ">";
      String entryStr = iconStr + "<" + entryTag + ">"
          + entries[i].date + TextFormat.escapeHtml(entries[i].text) + "</"
          + entryTag + ">";
      System.out.println("entryStr=" + entryStr);
      postData = postData + entryStr;

      if (i < (entries.length - 1)) {
        try {
          byte[] postBytes = postData.getBytes("UTF-8");
          if (postBytes.length > maxPostLength) {
            retryPending = true;
            resumeIndex = i + 1;
            break;
          }
        } catch (Throwable t) {
          System.out.println(t);
        }
      }
    }

    postData = postData + "</page>";

    postData = TextFormat.urlEncode(postData);

    String body = "subinsert=1"
        + "&userid=" + userId + "&user="
        + encodedUsername + "&entry=" + postData
        + "&nothing=nothing" + "\r\n";
    new HttpPoster(display, this, url, body, progressItem);
  }

}
