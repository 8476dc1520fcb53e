import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class AdManager {

  private MIDlet midlet;
  private int siteId;
  private int zoneId;
  private long refreshIntervalSec;

  private Vector ads = new Vector();
  private int currentIndex = 0;
  private boolean fetching;
  private long lastFetchTime;

  /**
   * The currently visible ad.
   */
  private Updater currentAd;

  /**
   * The free ad - displayed in case there are no other ads found.
   */
  private Updater freeAd = new Updater(-1, "", "Free software");

  private Updater loadingAd = new Updater(0, "", "Please wait.. Loading..");

  /**
   * The clickUrlPrefix contains an initial part of the ad click url.
   */
  public String clickUrlPrefix = "";

  private boolean clicked = false;

  private RecordStore store;
  private Vector impressions = new Vector();

  /**
   * Message for the user.
   */
  private String pendingMessage = "";

  /**
   * The client device user agent.
   */
  private String userAgent;

  private long adShownTime;

  /**
   * Constructs an AdManager object.
   * 
   * @param siteId site id
   * @param zoneId zone id
   * @param refreshInterval in seconds
   */
  public AdManager(MIDlet midlet, int siteId, int zoneId, int refreshInterval) {
    this.midlet = midlet;
    this.siteId = siteId;
    this.zoneId = zoneId;
    this.refreshIntervalSec = refreshInterval;

    try {
      store = RecordStore.openRecordStore("MAD_" + siteId + "_" + zoneId, /* create */true);
    } catch (Exception e) {
    }

    loadImpressions();
  }

  /**
   * @return current ad to be displayed
   */
  public Updater getCurrentAd() {

    if (!fetching) {
      fetchAds();
    }

    if (ads.size() == 0) {
      if (!pendingMessage.equals("")) {

      } else if (System.currentTimeMillis() - lastFetchTime < 10000) {
        currentAd = loadingAd;
        return currentAd;
      } else {
        setPendingMessage("No ads found");
      }
      currentAd = freeAd;

    } else {
      if (adShownTime == 0) {
        adShownTime = System.currentTimeMillis();
        currentAd = (Updater) ads.elementAt(currentIndex);
        recordImpression(currentAd.clickId);
      } else if (refreshIntervalSec != 0
          && adShownTime + refreshIntervalSec * 1000 < System.currentTimeMillis()) {

        // Free the old image
        if (currentAd.getType() == 2) {
          currentAd.release();
        }

        currentIndex++;
        currentIndex %= ads.size();
        adShownTime = System.currentTimeMillis();

        currentAd = (Updater) ads.elementAt(currentIndex);
        recordImpression(currentAd.clickId);
      }

      if (currentAd.getType() == 2) {
        currentAd.owner = this;
      }

    }
    return currentAd;

  }

  /**
   * Opens the ad. Uses platformRequest to open the click url specified in the
   * ad. This method also appends current impression information to the click
   * url.
   * 
   * @param ad ad to open
   */
  public void openAd(Updater ad) {
    if (ad.clickId == 0) {
      return;
    }

    String url = null;
    if (ad.clickId < 0) {
      url = "http://wap.getjar.com";
    } else {
      clicked = true;
      url = clickUrlPrefix + "&version=" + "1.1" + "&clickID=" + ad.clickId;
      String imps = serializeImpressions();
      if (!imps.equals("")) {
        url += "&imps=" + imps;
      }
    }
    try {
      boolean ok = midlet.platformRequest(url);
      if (ok) {
        midlet.notifyDestroyed();
      }
      clearImpressions();
    } catch (Exception e) {
      clicked = false;
    }
  }

  /**
   * Starts the ad request thread.
   */
  private void fetchAds() {
    lastFetchTime = System.currentTimeMillis();
    fetching = true;
    new AdRequestThread(siteId, zoneId, getUserAgent(), loadUserId(), this).start();
  }

  /**
   * Returns the user agent based on phone parameters.
   * 
   * @return string value of the user agent
   */
  public String getUserAgent() {
    if (userAgent != null) {
      return userAgent;
    }

    userAgent = midlet.getAppProperty("DOWNLOADED_WITH_USER_AGENT");
    if (userAgent != null) {
      return userAgent;
    }
    userAgent = System.getProperty("microedition.platform");

    if (userAgent != null) {
      return userAgent;
    }
    userAgent = System.getProperty("device.model");
    if (userAgent != null) {
      return userAgent;
    }
    return "Unknown";
  }

  /**
   * Retrieves the user id stored by the ad service.
   */
  private String loadUserId() {
    String data = "";
    try {
      byte[] datab = store.getRecord(1);
      data = new String(datab, 0, datab.length);
    } catch (Exception e) {
    }
    return data;
  }

  /**
   * Increments impression counter for the specified clickId.
   * 
   * @param clickId click id of the shown ad
   */
  private void recordImpression(int clickId) {
    boolean found = false;
    for (int i = 0; i < impressions.size(); i++)
      if (((IntPair) impressions.elementAt(i)).first == clickId) {
        ((IntPair) impressions.elementAt(i)).second++;
        found = true;
        break;
      }

    if (!found) {
      impressions.addElement(new IntPair(clickId, 1));
    }

    saveImpressions();

  }

  private void releaseImpression(int clickId) {
    for (int i = 0; i < impressions.size(); i++)
      if (((IntPair) impressions.elementAt(i)).first == clickId) {
        ((IntPair) impressions.elementAt(i)).second--;
        break;
      }

  }

  private void saveImpressions() {
    if (clicked) {
      return;
    }

    String data = serializeImpressions();

    try {
      store.setRecord(2, data.getBytes(), 0, data.length());
    } catch (Exception e) {
      try {
        if (store.getNextRecordID() == 1) {
          store.addRecord(null, 0, 0); // record 1 is kept for the stored user id
        }
        store.addRecord(data.getBytes(), 0, data.length());
      } catch (Exception e2) {

      }
    }

  }

  public String serializeImpressions() {

    String result = "";
    for (int i = 0; i < impressions.size(); i++) {
      IntPair ip = (IntPair) impressions.elementAt(i);
      if (ip.second <= 0) {
        continue;
      }

      result += (!result.equals("") ? "," : "") + ip.first + "-" + ip.second;
    }

    return result;
  }

  private void loadImpressions() {
    byte[] datab = null;
    try {
      datab = store.getRecord(2);
      if (datab.length == 0) {
        return;
      }
    } catch (Exception e) {
      return;
    }

    String data = new String(datab, 0, datab.length);
    String pairs[] = AdRequestThread.splitString(data, ",", 0);
    for (int i = 0; i < pairs.length; i++) {
      String vals[] = AdRequestThread.splitString(pairs[i], "-", 2);
      impressions.addElement(new IntPair(AdRequestThread.toIntOrZero(vals[0]),
          AdRequestThread.toIntOrZero(vals[1])));
    }

  }

  public void clearImpressions() {
    try {
      String data = "";
      store.setRecord(2, data.getBytes(), 0, data.length());
    } catch (Exception e2) {
    }

    impressions.removeAllElements();

  }

  public void addAd(Updater ad) {
    ads.addElement(ad);
  }

  public void storeUserId(String userId) {
    byte[] datab = userId.getBytes();
    try {
      store.setRecord(1, datab, 0, datab.length);
    } catch (Exception e) {
      try {
        store.addRecord(datab, 0, datab.length);
      } catch (Exception e2) {
      }
    }
  }

  public void setPendingMessage(String m) {

    if (pendingMessage.equals("")) {
      pendingMessage = m;
    }
  }

  public void onAdDismissed(Canvas canvas) {
    releaseImpression(currentAd.clickId);

    currentAd = freeAd;
    canvas.repaint();
  }

}
