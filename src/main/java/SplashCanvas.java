/*
 * Shows a full-screen splash image for a set time and then opens the first working screen. The
 * first paint records the start time and starts a thread on run. That thread waits out the rest of
 * the duration, then opens PinEntryForm or DiaryListCanvas according to the stored
 * enablePinAccessFlag setting.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class SplashCanvas extends GameCanvas implements Runnable, Callback {

  public Image splashImage = null;

  public long startTime = 0;

  private long duration=0;

  private Display display;

  public SplashCanvas(Display display, String imageFile, long duration)
  {
	super(false);
	setFullScreenMode(true);

	this.duration = duration;
	this.display = display;
	  
	try {
		// If the image can't be loaded, splashImage stays null and paint shows only the
		// background.
		splashImage = Image.createImage(imageFile);
	}
	catch (Exception e) {
	}

	this.display.setCurrent(this);
	MobileDiary.FormsVec.addElement(this);
	System.out.println("Exit splash construct");
  }

  public void onComplete() {
	display.setCurrent(this);
  }

  public void paint(Graphics graphics) {

  graphics.setColor(0xFEFEFE);
  graphics.fillRect (0,0, getWidth(), getHeight());

	if (splashImage != null) {
	  graphics.drawImage(splashImage, getWidth()/2,  (getHeight()-splashImage.getHeight())/2, Graphics.HCENTER | Graphics.TOP);
	}

  if (startTime == 0) { // only the first paint starts the timer
    startTime = System.currentTimeMillis();
    new Thread(this).start();
  }
}

  // When 'duration' milliseconds is reached, the splash screen
  //  will disappear and the next screen will be shown.
  public synchronized void run() {

	// Only the remaining time is waited: with a duration of 3000 and 1200 ms gone since the first
	// paint, pause is 1800, and a pause of zero or less skips the wait. wait() needs this object's
	// monitor, which the synchronized method holds.
	long pause = duration;
	if (startTime != 0)
	  pause = pause + (startTime -
			 System.currentTimeMillis());
	if (pause > 0) {
	  try {
	  wait(pause);
	  }
	  catch (Exception e) {
	  }
	}
	splashImage = null;
	int enablePinAccess = Integer.parseInt (MobileDiary.getUsrData("enablePinAccessFlag"));
	if (enablePinAccess == 1)
		new PinEntryForm (display);
	else
		new DiaryListCanvas(display);
}
}
