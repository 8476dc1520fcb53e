/*
 * Tests what the web features build on. AdRequestThread parses the ad answer into AdManager state.
 * The manager counts impressions and reports them. An unreachable service gives a fallback ad.
 * Archiving splits its posts by a maximum length and checks entries, login and network errors.
 * Registration checks its fields in a fixed order, and HttpPoster handles redirects and HTTP
 * errors. Each test proxies to a local service on a free port. proxyTo(1) points the phone at a
 * port where the tests expect nothing to answer. The last test runs its own HttpServer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** What the web jobs rest on: the ad answer, impressions, split archive posts, the register checks, HttpPoster. */
public class WebRulesTest {
    StandInServer service;

    @Before
    public void startServiceAndPhone() throws Exception {
        service = new StandInServer(0);
        proxyTo(service.port());
        Phone.start();
    }

    @After
    public void stopService() {
        service.stop();
    }

    static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port));
    }

    @Test
    public void adAnswerIsSplitIntoUserLinkAndAds() {
        // With a limit of 3, splitting stops after three parts and leaves "c__d" whole. A limit of
        // 0 splits everywhere and keeps the empty part between adjacent separators.
        assertEquals("[a, b, c__d]", Arrays.toString(AdRequestThread.splitString("a__b__c__d", "__", 3)));
        assertEquals("[a, , b]", Arrays.toString(AdRequestThread.splitString("a,,b", ",", 0)));
        assertEquals(0, AdRequestThread.toIntOrZero("x"));
        AdManager manager = new AdManager(MobileDiary.returnInstance(), 7, 8, 60);
        AdRequestThread request = new AdRequestThread(7, 8, "phone", "", manager);
        // Each answer line is key=value: userID is the stored user id, link is the click URL
        // prefix, and each ad line is id__image__text split into three parts. "4____Two__words"
        // splits into "4", "" and "Two__words", so the text keeps its separator.
        Phone.call(request, "parseResponse", "userID=u9\nlink=http://c.example/?a=b\nad=3__http://i.example/3.png__x\nad=4____Two__words");
        assertEquals("http://c.example/?a=b", manager.clickUrlPrefix);
        assertEquals("u9", Phone.call(manager, "loadUserId"));
        Vector ads = (Vector) Phone.call(manager, "ads");
        assertEquals(2, ads.size());
        assertEquals(2, ((Updater) ads.elementAt(0)).getType());
        assertEquals(4, ((Updater) ads.elementAt(1)).clickId);
        assertEquals("Two__words", Phone.call(ads.elementAt(1), "text"));

        // An answer without a user id line gives the message naming developer id 7, and its ad
        // line adds nothing: the list stays at two.
        Phone.call(request, "parseResponse", "no publisher\nad=5____five");
        assertEquals("Developer id 7 is not registered", Phone.call(manager, "pendingMessage"));
        assertEquals(2, ads.size());
    }

    @Test
    public void impressionsAreCountedKeptAndClearedOnceReported() throws Exception {
        AdManager manager = new AdManager(MobileDiary.returnInstance(), 7, 8, 1);
        // Before any fetch, the current ad has click id 0.
        assertEquals(0, manager.getCurrentAd().clickId);
        Phone.until(() -> ((Vector) Phone.call(manager, "ads")).size() == 2);
        // Three calls about 1.1 seconds apart rotate through the ads and count 11 twice and 12
        // once. The counts are serialized as id-count pairs joined by commas.
        for (int i = 0; i < 3; i++) {
            manager.getCurrentAd();
            Thread.sleep(1100);
        }
        assertEquals("11-2,12-1", manager.serializeImpressions());

        AdManager next = new AdManager(MobileDiary.returnInstance(), 7, 8, 1);
        // A new manager reads the same counts back, so they outlive the manager that made them.
        // Its first getCurrentAd reports them to the service under the user id and then clears
        // them.
        assertEquals("11-2,12-1", next.serializeImpressions());
        next.getCurrentAd();
        Map<Integer, Integer> reported = service.impressions.get(Phone.call(next, "loadUserId"));
        Phone.until(() -> reported.size() == 2);
        assertEquals("{11=2, 12=1}", reported.toString());
        assertEquals("", next.serializeImpressions());
    }

    @Test
    public void unreachableAdServiceShowsTheFreeAd() {
        proxyTo(1);
        Phone.press("Sponsors");
        AdCanvas ads = Phone.screen(AdCanvas.class);
        // With nothing answering, the ad canvas paints the built-in free ad.
        Phone.until(() -> Phone.paintedText(ads).contains("Free software"));
    }

    @Test
    public void archiveSendsTheOldestTablesThePolicyAllowsInPostsSplitAtTheMaximumLength() {
        Map<String, String> anna = new HashMap<>();
        anna.put("user", "anna");
        anna.put("pass", "pw");
        // The service account matches the phone's login, so archiving can authenticate.
        anna.put("userid", "5");
        service.users.put("anna", anna);
        MobileDiary.putUsrData("user", "anna");
        MobileDiary.putUsrData("pass", "pw");
        // A maximum post length of 60 forces each archive to go out as many small posts.
        MobileDiary.putUsrData("maxHttpPostLength", "60");
        // Twenty-five entries make five tables of five. Archiving sends the oldest four, entries 0
        // to 19, and keeps the newest table. substring(6) takes the number after "entry ".
        ListJobsTest.diaryWith(25);
        Phone.press("Archive");
        assertEquals("Archive Completed.", Phone.alert().getTitle());
        List<String> texts = new ArrayList<>();
        for (String[] e : service.archive.get("anna")) {
            texts.add(e[2].substring(6));
        }
        texts.sort((a, b) -> Integer.parseInt(a) - Integer.parseInt(b));
        assertEquals("[0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19]", texts.toString());
        // More than ten "query=subinsert" posts show that the archive was split.
        assertTrue(Phone.output().split("query=subinsert").length > 11);
        assertEquals(1, DiaryListCanvas.tableList.size());
        // Offset 4 with count 5 reaches the oldest entry still kept, entry 20.
        assertEquals("entry 20", DiaryStorage.getEntries(DiaryListCanvas.tableList, "diaryTable", 4, 5)[0].text);
    }

    @Test
    public void archiveNeedsEntriesAUserAndAnAcceptedLogin() {
        // The checks run in order: no entries, then no login, then a refused login, which shows an
        // alert and then the Archive To Web form, twice over. Last comes a network failure, which
        // gives "Unknown HTTP Error" and keeps the entry.
        Phone.press("Archive");
        assertEquals("No entries", Phone.alert().getTitle());
        ListJobsTest.diaryWith(1);
        Phone.press("Archive");
        assertEquals("No Username or Password!", Phone.alert().getTitle());
        MobileDiary.putUsrData("user", "anna");
        MobileDiary.putUsrData("pass", "wrong");
        for (int tries = 1; tries <= 2; tries++) {
            Phone.press(Phone.screen(DiaryListCanvas.class), "Archive");
            assertEquals("Authentication Failed!!!", Phone.alert().getTitle());
            Form form = Phone.screen(Form.class);
            assertEquals("Archive To Web", form.getTitle());
            Phone.press(form, "Back");
        }
        proxyTo(1);
        Phone.press(Phone.screen(DiaryListCanvas.class), "Archive");
        assertEquals("Unknown HTTP Error", Phone.alert().getTitle());
        assertEquals(1, DiaryStorage.countEntries(DiaryListCanvas.tableList));
    }

    @Test
    public void registrationChecksItsFieldsBeforePosting() {
        Phone.press("Register");
        Form form = Phone.screen(Form.class);
        // Each step fills one field and expects the alert from the next check. This shows the
        // order: username, email, two equal passwords, country, then date of birth. An unknown
        // country is refused like an empty one, and a date needs three numeric parts.
        String[][] steps = {
            {"Username", "", "Please enter username"},
            {"Username", "anna", "Please enter user email"},
            {"Email", "anna@example.org", "Please make sure both passwords are entered and are the same!"},
            {"Password(repeat)", "x", "Please a country!"},
            {"Country", "Atlantis", "Please a country!"},
            {"Country", "Italy", "Invalid Date Of Birth!"},
            {"Date Of Birth", "1/1", "Invalid Date Of Birth!"},
            {"Date Of Birth", "1/1/1990/1", "Invalid Date Of Birth!"},
            {"Date Of Birth", "a/1/1990", "Invalid Date Of Birth!"},
        };
        // Password is set to "x" here, so the repeat "x" in step four passes the password check.
        Phone.item(form, TextField.class, "Password").setString("x");
        for (String[] step : steps) {
            Phone.item(form, TextField.class, step[0]).setString(step[1]);
            if (step[0].equals("Country")) {
                // For the country steps the date is set to 31/13/1990, whose month is out of
                // range, so a valid country leads to the date alert.
                Phone.item(form, TextField.class, "Date Of Birth").setString("31/13/1990");
            }
            Phone.press(form, "Submit");
            assertEquals(step[2], ((Alert) Phone.current()).getTitle());
        }
        // After the last refusal the field reads 31/12/1999, so the form replaces a rejected date.
        // Nothing was posted to the service.
        assertEquals("31/12/1999", Phone.item(form, TextField.class, "Date Of Birth").getString());
        assertTrue(service.users.isEmpty());
    }

    @Test
    public void posterFollowsRedirectsAndReportsHttpErrors() throws Exception {
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler echoes the request method as the body. /moved answers 302 with a Location
        // header, /empty answers 204 with no body, /plain answers 200 as text/plain, and any other
        // path answers 200 as text/html.
        web.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/moved")) {
                ex.getResponseHeaders().set("Location", "http://web.example/here");
            }
            ex.getResponseHeaders().set("Content-Type", path.equals("/plain") ? "text/plain" : "text/html");
            byte[] body = ex.getRequestMethod().getBytes();
            int code = path.equals("/moved") ? 302 : path.equals("/empty") ? 204 : 200;
            ex.sendResponseHeaders(code, code == 204 ? -1 : body.length);
            if (code != 204) {
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        web.start();
        proxyTo(web.getAddress().getPort());
        try {
            List<String> got = new ArrayList<>();
            // The redirect is followed with a GET, which the proxy routes back to this server. Its
            // echoed body reaches the callback, and joining the poster's thread waits for that.
            new HttpPoster(Phone.display(), got::add, "http://web.example/moved", "a=1", null).thread.join();
            assertEquals("[GET]", got.toString());
            for (String path : new String[] {"/empty", "/plain"}) {
                new HttpPoster(Phone.display(), got::add, "http://web.example" + path, "a=1", null).thread.join();
                String error = path.equals("/empty") ? "Http Error:204" : "Http Error:200";
                // A 204 answer and a text/plain answer each raise an alert titled "Unknown HTTP
                // Error", with the message "Http Error:" and the code. The condition returns the
                // alert once it matches and null until then.
                Alert alert = Phone.until(() -> Phone.current() instanceof Alert
                    && error.equals(((Alert) Phone.current()).getString()) ? (Alert) Phone.current() : null);
                assertEquals("Unknown HTTP Error", alert.getTitle());
            }
            // Neither error answer reached the callback, so it holds only the redirect's GET.
            assertEquals(1, got.size());
        } finally {
            web.stop(0);
        }
    }
}
