/*
 * Fetches ads for a publisher and channel with one HTTP POST on its own thread, and feeds the
 * results back into the AdManager passed in. run builds a form-encoded body that includes the
 * manager's serialized impressions and clears them on the manager. It then sends the request and
 * reads the whole reply into a string. That string goes to parseResponse even after a connection
 * error. parseResponse splits the reply into key=value lines and turns each recognised key into a
 * call on the manager.
 */
import java.io.DataInputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/* perform ad request */
public final class AdRequestThread extends Thread {
    /**
     * Request parameters and the manager that receives the results; they are set once in the
     * constructor and only read afterwards.
     */
    private int publisherId;
    private int channelId;
    private String userAgent;
    private String userId;
    private AdManager listener;
        
    public AdRequestThread(int pubId, int channId, String userAgent, String userId, AdManager listener) {
        this.publisherId = pubId;
        this.channelId = channId;
        this.userAgent = userAgent;
        this.userId = userId;
        this.listener = listener;
    }
    

    /* perform ad request in a separate thread */
    public final void run() {
        HttpConnection c = null;
        DataInputStream is = null;
        OutputStream os = null;
        // Stays empty if the request fails before any byte is read, and parseResponse then finds
        // no recognised line in it.
        String adResults = "";

        final String url = "http://ad.getjar.com/export/";

        try {
            c = (HttpConnection) Connector.open(url);

            // prepare POST body
            String postBody = new StringBuffer()
                    .append("version=1.1&")
                    .append("publisherID=").append(publisherId)
                    .append("&channelID=").append(channelId)
                    .append("&userAgent=").append(TextFormat.urlEncode(userAgent))
                    .append("&userID=").append(userId)
                    .append("&impressions=").append(listener.serializeImpressions())
                    .toString();
                    
            // impressions have been reported
            listener.clearImpressions();
                    
            c.setRequestMethod(HttpConnection.POST);
            c.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            c.setRequestProperty("Content-Length", Integer.toString(postBody.length()));
            os = c.openOutputStream();
            os.write(postBody.getBytes());

            is = new DataInputStream(c.openInputStream());
            int ch;
            // Reads one byte at a time until end of stream (-1); each byte becomes one char, so
            // the reply is taken as single-byte text.
            while ((ch = is.read()) != -1) {
                adResults += (char) ch;
            }
        } catch (Exception e) {
            // Only the message is set here; parsing still runs below on whatever was read before
            // the failure.
            listener.setPendingMessage("Connection error");
        }
        finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
            }
            try {
                // is may still be null if the input stream never opened; the resulting exception
                // falls into the empty catch, like the other close failures.
                is.close();
            } catch (Exception e) {
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
            }
        }

        parseResponse(adResults); 
    }   
    
    private void parseResponse(String adResults) {
        // A splitMax of 0 splits on every newline; a trailing newline yields a final empty line,
        // which matches no key and is skipped.
        String lines[] = splitString(adResults, "\n", 0);
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].equals("no publisher")) {
                listener.setPendingMessage("Developer id "+publisherId+" is not registered");
                return;
            }
            // A limit of 2 splits only at the first '=', so a value may itself contain '=':
            // "link=a=b" gives ["link", "a=b"].
            String[] keyValue = splitString(lines[i], "=", 2);
            if (keyValue[0].equals("userID")) {
                listener.storeUserId(keyValue[1]);
            } else if (keyValue[0].equals("link")) {
                listener.clickUrlPrefix = keyValue[1];
            } else if (keyValue[0].equals("ad")) {
                // Splits into at most three fields: "7__Title__x__y" gives ["7", "Title", "x__y"],
                // and the first field is parsed with toIntOrZero.
                String[] adFields = splitString(keyValue[1], "__", 3);
                Updater updater = new Updater(toIntOrZero(adFields[0]), adFields[1], adFields[2]);
                listener.addAd(updater);
            }
        }
    }


  /****** Utility ******/

  /* parse string into split list element */
    public static String[] splitString(String origString, String split, int splitMax) {
        Vector splitStringVector = new Vector();
        String retArray[];

        int splitIndex = origString.indexOf(split);
        int currentSplit = 0;

        // A splitMax of 0 means no limit; otherwise the loop stops after splitMax-1 cuts and the
        // remainder becomes the last element, so "a=b=c" with "=" and 2 gives "a" and then "b=c".
        while (splitIndex >= 0 && (splitMax==0 || currentSplit < splitMax - 1)) {
            String splitElement = origString.substring(0, splitIndex);
            origString = origString.substring(splitIndex + split.length());
            splitStringVector.addElement(splitElement);
            splitIndex = origString.indexOf(split);
            currentSplit ++;
        }
        // The remainder is always added, so the result has at least one element; an input without
        // the separator comes back as a one-element array.
        splitStringVector.addElement(origString);

        // now build the split list element
        retArray = new String[splitStringVector.size()];

        if (splitStringVector.size() > 0) {
            for (int i=0; i<splitStringVector.size(); i++) {
                retArray[i] = (String) splitStringVector.elementAt(i);
            }
        }

        return retArray;
    } 

    /* convert string to int or return 0 if invalid */
    public static int toIntOrZero(String str) {
        // Any unparsable text gives 0, and so does null, which parseInt also rejects with
        // NumberFormatException.
        int ret = 0;
        try {
            ret = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            // ignore
        }
        return ret;
    }

}
