import java.io.InputStream;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One sponsor ad: a text ad, or an image ad (type 2) whose image is loaded
 * from its URL.
 */
public final class Updater implements Runnable {

  /**
   * Click id of the ad: 0 for the loading ad, -1 for the free ad.
   */
  public int clickId;

  /**
   * Width the ad may take on the canvas.
   */
  public int maxWidth;

  /**
   * The manager told when the image of the ad cannot be loaded.
   */
  public AdManager owner;

  private String imageUrl;
  private String text;
  private int textAlign;
  private int color;
  private Image image;
  private boolean loading;
  private Canvas canvas;
  private Timer timer;

  public Updater(int clickId, String image, String text) {
    this.clickId = clickId;
    this.imageUrl = image;
    this.text = text;
  }

  /**
   * @param align 0 left, 1 centred, 2 right
   */
  public void setTextAlign(int align) {
    textAlign = align;
  }

  public void setColor(int color) {
    this.color = color;
  }

  /**
   * @return 2 for an ad with an image URL, 1 for a text ad
   */
  public int getType() {
    return imageUrl.length() > 0 ? 2 : 1;
  }

  /**
   * Drops the loaded image.
   */
  public void release() {
    image = null;
  }

  /**
   * Draws the ad with its top left corner at x, y.
   */
  public void render(Canvas canvas, Graphics g, int x, int y, boolean flag) {
    if (clickId == 0) {
      // repaint until the fetched ads replace the loading ad
      if (timer == null) {
        timer = new Timer();
      }
      timer.schedule(new RepaintTask(1, canvas), 1000L);
    }
    if (getType() == 2) {
      if (image != null) {
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
      } else if (!loading) {
        loading = true;
        this.canvas = canvas;
        new Thread(this).start();
      }
      return;
    }
    g.setColor(color);
    Font f = g.getFont();
    int anchor = textAlign == 1 ? Graphics.HCENTER : (textAlign == 2 ? Graphics.RIGHT : Graphics.LEFT);
    int ax = textAlign == 1 ? x + maxWidth / 2 : (textAlign == 2 ? x + maxWidth : x);
    int top = y;
    String line = "";
    int start = 0;
    while (start < text.length()) {
      int end = text.indexOf(' ', start);
      if (end < 0) {
        end = text.length();
      }
      String word = text.substring(start, end);
      String joined = line.length() == 0 ? word : line + " " + word;
      if (line.length() > 0 && f.stringWidth(joined) > maxWidth) {
        g.drawString(line, ax, top, Graphics.TOP | anchor);
        top += f.getHeight();
        line = word;
      } else {
        line = joined;
      }
      start = end + 1;
    }
    g.drawString(line, ax, top, Graphics.TOP | anchor);
  }

  /**
   * Loads the image off the paint thread.
   */
  public void run() {
    InputStream is = null;
    try {
      is = Connector.openInputStream(imageUrl);
      image = Image.createImage(is);
      canvas.repaint();
    } catch (Exception e) {
      System.out.println("Loading ad image error:" + e);
      owner.onAdDismissed(canvas);
    } finally {
      try {
        if (is != null) {
          is.close();
        }
      } catch (Exception e) {
      }
      loading = false;
    }
  }
}
