/*
 * Sends a form-encoded POST of the query to a URL on its own thread, which the constructor starts
 * at once. It follows up to five redirects, switching to GET for 302 and 303. A 200 response that
 * is text/html, or has no type, is read into a string and passed to the handler's onPayload unless
 * cancel was called. Other status codes and any thrown error show a five-second Alert on the
 * display, and the connection and streams are closed in every case.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Gauge;

public final class HttpPoster implements Runnable {
  public Display display;
  public EntryTarget handler;
  public Thread thread;
  private String url, query;
  /**
   * Set by cancel from another thread; it only suppresses the final onPayload call and does not
   * stop the transfer.
   */
  public boolean cancelled;
  private Gauge progress;
  
  public HttpPoster(Display display_, EntryTarget r, String u, String q, Gauge p) {
    display = display_;
    thread = new Thread(this);
    url = new String(u);
    query = new String(q);
    handler = r;
    cancelled = false;
    progress = p;
    thread.start();
  }
  
  public final void cancel() {
    cancelled = true;
  }
  
  public final void run() {
    HttpConnection c = null;
    InputStream is   = null;
    OutputStream os  = null;
    StringBuffer sb  = new StringBuffer();
    
    int rc;
    String name = new String(url);
    
    System.out.println("In HttpPoster():name="+name);
    System.out.println("In HttpPoster():query="+query);
    
    try {
      String method= "POST";
      int redirectCount = 0;
      for (;;) {
        // After five redirects the loop returns here with no alert and no callback.
        if (redirectCount >= 5)
          return;
    	if (progress != null) {
    		progress.setLabel("Open url: "+name);
    	}
        c = (HttpConnection)Connector.open(name, Connector.READ_WRITE);

        c.setRequestMethod(method); 
        
        if (method.equals("POST")) {
            byte[] data;
            
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            data = query.getBytes("UTF-8");
            c.setRequestProperty("Content-Length", "" + data.length);
            os = c.openOutputStream();
            
            if (progress != null) {
            	progress.setLabel("Posting...number of bytes="+data.length);
            }
            os.write(query.getBytes("UTF-8"));
            os.close();
            os = null;
          }
        is = c.openInputStream();
        rc = c.getResponseCode();
        String contentType = c.getType();
        if (rc >= 301 && rc <= 303 || rc == 307) {
        	name = c.getHeaderField("Location");
            is.close();
            c.close();
            is = null;
            c = null;
            redirectCount++;
            if (redirectCount > 5)
              return;
            // Each redirect goes back to POST unless the code is 302 or 303; so 301 and 307
            // re-post the query to the new Location.
            method = "POST";
            if (rc == 302 || rc == 303)
              method = "GET";
            continue;
          }
        if (rc == 200 && (contentType == null || contentType.startsWith("text/html"))) {
        	// getLength is -1 when the length is unknown, so that case falls through to reading
        	// until the end of the stream.
        	int length = (int)c.getLength();
        	if (progress != null) {
        		progress.setLabel("Reading response...");
        	}
          if (length > 0) {
            int ch;
            // Each byte becomes one char, and reading stops after the declared length or at the
            // end of the stream, whichever comes first.
            for (int i = 0; i != length && (ch = is.read()) != -1; i++)
              sb.append((char)ch);
          } else {
        	int ch;
            while ((ch = is.read()) != -1)
              sb.append((char)ch);
          }
          break;
        } else {
          Alert a = new Alert("Unknown HTTP Error");
          a.setString("Http Error:"+rc);
          a.setTimeout(5000);
          display.setCurrent(a);
          return;
        }
      }

      if (!cancelled)
        handler.onPayload(sb.toString());
        
    } catch (Throwable x) {
    	System.out.println(x);
    	Alert a = new Alert("Unknown HTTP Error");
    	a.setString("Http Error:"+x);
    	a.setTimeout(5000);
    	display.setCurrent(a);

    } finally {
      try {
        if (c != null) 
        	c.close();
      }catch (IOException e) { }
      
      try {
          if (is != null) 
          	is.close();
      }catch (IOException e) { }
      
      try {
        if (os != null) 
        	os.close();
      }catch (IOException e) { }
    }
  }
}
