import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AdCanvas extends Canvas implements CommandListener, Callback {

  /**
   * AdManager instance used by the canvas.
   */
  public AdManager adManager = null;

  /**
   * The currently displayed ad.
   */
  public Updater currentAd = null;

  /**
   * Command for opening the ad
   */
  public Command openAdCommand = new Command("Open ad", Command.ITEM, 1);

  /**
   * Command for returning to the previous form
   */
  public Command backCommand = new Command("Back", Command.ITEM, 1);

  /**
   * Main display object for this application.
   */
  public Display display;

  /**
   * Menu instance for storing the list of menu items in a canvas.
   */
  private PageLayout menu = null;

  /**
   * Standard banner image
   */
  private Image banner;

  /**
   * Constructor.
   * 
   * @param display main display object
   * @param adManager reference to initialized AdManager object
   */
  public AdCanvas(Display display, AdManager adManager) {

    this.display = display;

    // Loading banner image from the mobile device
    try {
      banner = Image.createImage("/banner.png");
    } catch (Exception ex) {
      System.out.println("Loading banner image error!!!");
    }
    // begins creating menu items
    buildMenu();
    this.adManager = adManager; // reference to initialized AdManager object
    addCommand(openAdCommand);
    addCommand(backCommand);
    setCommandListener(this);
    display.setCurrent(this);
    MobileDiary.FormsVec.addElement(this);
  }

  /**
   * Builds the list of menu items for this canvas.
   */
  private void buildMenu() {
    menu = new PageLayout();
    RichTextRenderer.initLayout(menu, this);
    menu.showEmoticonIcons = 1;
    RichTextRenderer.appendImage(banner, menu, 0);
    RichTextRenderer.appendText("Select open ad", menu, 1);

  }

  /**
   * This is the implementation of the Callback method herited from the
   * decorated class.
   * Sets the canvas as the current display object.
   * 
   */
  public void onComplete() {
    display.setCurrent(this);
  }

  /**
   * The overridden method from the Canvas class.
   * Draws the canvas.
   * 
   * @param g the Graphics context
   */
  public void paint(Graphics g) {
    // Draws the banner image in the upper left corner
    g.drawImage(banner, 2, 2, Graphics.TOP | Graphics.LEFT);
    // Use a small bold system font and draw text
    Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    g.setFont(f);
    g.drawString("Press Fire button to open ad", 2, 2 + banner.getHeight() + 2, Graphics.TOP
        | Graphics.LEFT);
    // Get the current ad from the AdManager.
    currentAd = adManager.getCurrentAd();

    // Set the max width to width of the display
    currentAd.maxWidth = getWidth() - 4;
    // Set the text allignment
    currentAd.setTextAlign(0);
    // Set the text color (in hex)
    currentAd.setColor(0xFECC81);
    // Now finally update the ad. Render the ad at x=2,y=6 + banner height +
    // font height
    currentAd.render(this, g, 2, 2 + 4 + banner.getHeight() + f.getHeight(), true);
  }

  /**
   * Handles the pressing on one of the configured keys.
   * 
   * @param keyCode key code
   */
  public void keyPressed(int keyCode) {
    int ga = getGameAction(keyCode);
    System.out.println("keyPressed() is called " + getKeyName(keyCode));

    switch (ga) {
      case Canvas.FIRE:
        // Open the current ad
        adManager.openAd(currentAd);
        break;
    }
  }

  /**
   * Command action.
   * 
   * @param command command to handle
   * @param display display where the event originated
   */
  public void commandAction(Command command, Displayable display) {
    if (command == openAdCommand) {
      // Open the current ad
      adManager.openAd(currentAd);
      return;
    } else if (command == backCommand) {
      MobileDiary.returnToPrevForm();
      return;
    }
  }
}
