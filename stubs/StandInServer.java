/*
 * Stand-in for the servers the phone talks to over HTTP, kept in memory:
 * - the diary web service: /diary/process_mobile.php (subjoin, sublogin, subinsert, sublogout)
 *   and /diary/process.php (the archived entries as a page, for the phone's browser);
 * - the sponsor ad service: /export/ (ads, user ids, impressions) and the image of its image ad.
 * The phone reaches it through the JVM's http.proxyHost/http.proxyPort pointed at this machine.
 * Start: java -cp target/classes StandInServer [port]   (port 8642 if none is given)
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves the diary and ad requests from memory on 127.0.0.1. Each request body, or the query for
 * the archive page, is split into form fields decoded as ISO-8859-1 and passed to processMobile,
 * archivePage or adResponse, whose text goes back as ISO-8859-1. Paths under /export/ that end in
 * .png instead get the 120x30 orange PNG drawn once in the constructor. Join stores the field map
 * itself under the user name, with a userid taken from nextId, and adResponse also takes new ad
 * user ids from nextId. Insert and the archive page look up that stored map, and impressions add
 * up per ad user and click id.
 */
public class StandInServer {
    private static final String[] JOIN_FIELDS = {"email", "pass", "user", "public", "country", "gender",
        "year", "month", "day", "timezone"};
    private static final Pattern ENTRY = Pattern.compile(
        "<icon(\\d+)>(-?\\d+)</icon\\1><entry\\1>(\\d{12})(.*?)</entry\\1>", Pattern.DOTALL);

    /** registered users by name: their registration fields */
    public final Map<String, Map<String, String>> users = new HashMap<>();
    /** archived entries by user name: {icon, yyyyMMddHHmm, text} */
    public final Map<String, List<String[]>> archive = new HashMap<>();
    /** ad impressions reported by each ad user id: click id to count */
    public final Map<String, Map<Integer, Integer>> impressions = new HashMap<>();
    /** the ads served: click id, image URL (empty for a text ad), text */
    private final String[][] ads = {
        {"11", "http://ad.getjar.com/export/ad11.png", "Sponsor"},
        {"12", "", "Keep your diary safe: archive it to the web"},
    };
    private final byte[] adImage;
    private int nextId = 1;
    private final HttpServer server;

    public StandInServer(int port) throws IOException {
        BufferedImage image = new BufferedImage(120, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, 120, 30);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        adImage = png.toByteArray();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/diary/process_mobile.php", ex -> reply(ex, "text/html", processMobile(form(body(ex)))));
        server.createContext("/diary/process.php", ex -> reply(ex, "text/html", archivePage(form(ex.getRequestURI().getRawQuery()))));
        server.createContext("/export/", ex -> {
            if (ex.getRequestURI().getPath().endsWith(".png")) {
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, adImage.length);
                ex.getResponseBody().write(adImage);
                ex.close();
            } else {
                reply(ex, "text/plain", adResponse(form(body(ex))));
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8642);
        System.out.println("StandInServer listening on 127.0.0.1:" + s.port());
    }

    String processMobile(Map<String, String> f) {
        if (f.containsKey("subjoin")) {
            for (String field : JOIN_FIELDS) {
                if (f.getOrDefault(field, "").length() == 0) {
                    return "ERROR: " + field + " is missing";
                }
            }
            if (users.containsKey(f.get("user"))) {
                return "ERROR: username " + f.get("user") + " is taken";
            }
            f.put("userid", Integer.toString(nextId++));
            users.put(f.get("user"), f);
            return "SUCCESS";
        }
        if (f.containsKey("sublogin")) {
            Map<String, String> u = login(f);
            return u == null ? "ERROR: wrong username or password" : "SUCCESS_" + u.get("userid");
        }
        Map<String, String> u = users.get(f.get("user"));
        if (u == null || !u.get("userid").equals(f.get("userid"))) {
            return "ERROR: unknown user";
        }
        if (f.containsKey("subinsert")) {
            List<String[]> kept = archive.computeIfAbsent(u.get("user"), k -> new ArrayList<>());
            Matcher m = ENTRY.matcher(f.getOrDefault("entry", ""));
            while (m.find()) {
                String text = m.group(4).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
                kept.add(new String[] {m.group(2), m.group(3), text});
            }
            return "SUCCESS";
        }
        if (f.containsKey("sublogout")) {
            return "SUCCESS";
        }
        return "ERROR: unknown request";
    }

    String archivePage(Map<String, String> f) {
        Map<String, String> u = login(f);
        if (u == null) {
            return "<html><body><p>Login failed: wrong username or password.</p></body></html>";
        }
        String[] words = f.getOrDefault("search", "").toLowerCase().trim().split("\\s+");
        StringBuilder page = new StringBuilder("<html><body><h1>Diary of ").append(escape(u.get("user"))).append("</h1>\n");
        for (String[] e : archive.getOrDefault(u.get("user"), new ArrayList<>())) {
            boolean all = true;
            for (String w : words) {
                all &= e[2].toLowerCase().contains(w);
            }
            if (all) {
                page.append("<p>").append(e[1]).append(" mood ").append(e[0]).append(": ").append(escape(e[2])).append("</p>\n");
            }
        }
        return page.append("</body></html>").toString();
    }

    String adResponse(Map<String, String> f) {
        String userId = f.getOrDefault("userID", "");
        if (userId.length() == 0) {
            userId = "ad" + nextId++;
        }
        Map<Integer, Integer> counts = impressions.computeIfAbsent(userId, k -> new HashMap<>());
        for (String pair : f.getOrDefault("impressions", "").split(",")) {
            String[] idCount = pair.split("-", 2);
            if (idCount.length == 2) {
                counts.merge(Integer.valueOf(idCount[0]), Integer.valueOf(idCount[1]), Integer::sum);
            }
        }
        StringBuilder r = new StringBuilder("userID=").append(userId)
            .append("\nlink=http://ad.getjar.com/export/click?userID=").append(userId);
        for (String[] ad : ads) {
            r.append("\nad=").append(ad[0]).append("__").append(ad[1]).append("__").append(ad[2]);
        }
        return r.toString();
    }

    private Map<String, String> login(Map<String, String> f) {
        Map<String, String> u = users.get(f.get("user"));
        return u != null && u.get("pass").equals(f.get("pass")) ? u : null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), "ISO-8859-1").trim();
    }

    /** form-encoded fields; the phone encodes one byte a character */
    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> f = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                f.put(URLDecoder.decode(kv[0], "ISO-8859-1"), kv.length > 1 ? URLDecoder.decode(kv[1], "ISO-8859-1") : "");
            }
        }
        return f;
    }

    private static void reply(HttpExchange ex, String type, String text) throws IOException {
        byte[] data = text.getBytes("ISO-8859-1");
        ex.getResponseHeaders().set("Content-Type", type + "; charset=ISO-8859-1");
        ex.sendResponseHeaders(200, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        ex.close();
    }
}
