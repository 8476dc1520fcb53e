import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * This class is responsible for sending SMS.
 * It has no UI!
 * 
 */
public final class SmsSender implements Runnable {
	
	/**
	 * Holds the sms:// address of the contact. 
	 */
	public String address;
	
	/**
	 * Holds the message text. 
	 */
	public String text;
	/**
	 * 
	 * Constructs the SmsSender object.
	 * 
	 * @param address
	 *            The contact phone number.
	 * @param text
	 *            The text message to be sent.
	 * @param display
	 *            Not used.
	 */
	public SmsSender(String address,String text,Display display) {
	    this.address = new String(address);
	    this.text=text;
	    Thread thread = new Thread(this);
	    thread.start();
	}

	 /**
	   * The implementation of the run method.
	   * SMS sender implemented in a separate thread
	   *  to avoid blocking the UI thread.
	   */
    public final void run() {
        MessageConnection mc = null;

        try {
            // Open the connection
            mc = (MessageConnection)
                Connector.open(address);

            // Create a new message
            TextMessage tmsg =
                 (TextMessage) mc.newMessage(
                     MessageConnection.TEXT_MESSAGE);

            tmsg.setAddress(address);
            tmsg.setPayloadText(text);

            mc.send(tmsg);

        } catch (Throwable t) {
            System.out.println("Send caught: ");
            t.printStackTrace();
        }

        // Close sending connection
        if (mc != null) {
            try {
                mc.close();
            } catch (IOException ioe) {
                System.out.println("Closing connection caught: ");
                ioe.printStackTrace();
            }
        }        
    }
}
