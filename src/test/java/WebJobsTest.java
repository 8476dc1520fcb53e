/*
 * Runs the web features end to end against a local HTTP service. Before each test the service
 * starts on a free port, the JVM's HTTP proxy properties point at it, and then the phone starts;
 * after each test the service stops. The tests cover registration followed by archiving, the web
 * archive and search pages, and the sponsor ads canvas. open fetches a page through the same proxy
 * so the test sees what the service holds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Against the stand-in diary and ad service: register, archive, web archive, search, sponsors. */
public class WebJobsTest {
    /**
     * The login values are URL-encoded: the space in "my pw+1" becomes "+" and the plus becomes
     * %2B.
     */
    static final String PAGE = "http://www.diaryservice.example/diary/process.php?mobilelogin=1&user=anna&pass=my+pw%2B1";
    StandInServer service;

    @Before
    public void startServiceAndPhone() throws Exception {
        // Port 0 takes any free port. The proxy properties apply to java.net URL connections, so
        // both the phone and open() are routed to this service.
        service = new StandInServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(service.port()));
        Phone.start();
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** What the phone's browser shows for a URL, fetched through the same proxy. */
    static String open(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "ISO-8859-1")) {
            // The "\A" delimiter makes the whole stream one token. ISO-8859-1 maps each byte to
            // one character.
            return s.useDelimiter("\\A").next();
        }
    }

    static void set(String label, String value) {
        Phone.item(TextField.class, label).setString(value);
    }

    static void register(String user, String dateOfBirth) {
        Phone.press("Register");
        set("Username", user);
        set("Email", user + "@example.org");
        set("Password", "my pw+1");
        set("Password(repeat)", "my pw+1");
        set("Date Of Birth", dateOfBirth);
        Phone.press("Select Country");
        // The country is chosen by the list index that CountrySelector gives for its name.
        Phone.select(CountrySelector.getCountryId("Italy"));
        Phone.press("Submit");
    }

    @Test
    public void registeredUserArchivesTheOldestTablesToTheService() throws Exception {
        ListJobsTest.diaryWith(7);
        register("anna", "1/2/1990");
        // The test waits for registration to store the user name before checking what the service
        // received.
        Phone.until(() -> "anna".equals(MobileDiary.getUsrData("user")));
        assertEquals(Integer.toString(CountrySelector.getCountryId("Italy")), service.users.get("anna").get("country"));
        assertEquals("anna@example.org", new UserDatabase().get("email"));
        Phone.press("Done");
        Phone.screen(DiaryListCanvas.class);

        Phone.press("Archive");
        assertEquals("Archive Completed.", Phone.alert().getTitle());
        // Archiving moves all seven entries to the service and leaves none on the phone. The
        // archive page then lists each entry with its date, mood and text, and a search narrows
        // the page to the matching entry.
        assertEquals(0, DiaryStorage.countEntries(DiaryListCanvas.tableList));
        assertEquals(7, service.archive.get("anna").size());
        String page = open(PAGE);
        assertTrue(page.contains("202512312310 mood 0: entry 0"));
        assertTrue(page.contains("entry 6"));
        page = open(PAGE + "&search=entry+3");
        assertTrue(page.contains("entry 3"));
        assertFalse(page.contains("entry 4"));
    }

    @Test
    public void webArchiveAndSearchOpenTheServicePageInTheBrowser() throws Exception {
        DiaryListCanvas list = Phone.screen(DiaryListCanvas.class);
        Phone.press("Web Archive");
        assertEquals("No Username or Password!", Phone.alert().getTitle());
        Phone.press(list, "Search Archive");
        Form form = Phone.screen(Form.class);
        TextField words = Phone.item(form, TextField.class, "Search:(3 or more letter words)");
        words.setString("a");
        Phone.press("Search");
        assertEquals("Text too short!", Phone.alert().getTitle());
        words.setString("entry 3");
        Phone.press(form, "Search");
        assertEquals("No Username or Password!", Phone.alert().getTitle());

        MobileDiary.putUsrData("user", "anna");
        MobileDiary.putUsrData("pass", "my pw+1");
        Phone.press(form, "Search");
        // The search and the web archive are checked by the exact URLs the phone asked for. The
        // search URL's host is spelled with a hyphen.
        Phone.until(() -> Phone.requests.contains(PAGE.replace("diaryservice", "diary-service") + "&search=entry+3"));
        Phone.press(form, "Back");
        Phone.press(list, "Web Archive");
        Phone.until(() -> Phone.requests.contains(PAGE));
    }

    @Test
    public void sponsorsShowTheFetchedAdsAndOpenTheClickedOne() {
        Phone.press("Sponsors");
        AdCanvas ads = Phone.screen(AdCanvas.class);
        assertTrue(Phone.paintedText(ads).contains("Please wait.. Loading.."));
        // The test waits until the current ad is click id 11 with its image loaded. FIRE then
        // requests that ad's click URL, which carries the user id, the click id and the impression
        // count 11-1.
        Phone.until(() -> ads.currentAd.clickId == 11 && Phone.call(ads.currentAd, "image") != null);
        Phone.key(Canvas.FIRE);
        Phone.until(() -> Phone.requests.contains("http://ad.getjar.com/export/click?userID=ad1&version=1.1&clickID=11&imps=11-1"));
    }
}
