/*
 * Stand-in for the phone's SMS network: the sms: connection that MicroEmulator's Connector
 * loads for that scheme. Its text messages are delivered by writing one line,
 * "SMS to <number>: <text>", to standard output. Only the members that SmsSender calls.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {
    private static final String SCHEME = "sms://";

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        return this;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        Text text = (Text) message;
        String number = text.address.startsWith(SCHEME) ? text.address.substring(SCHEME.length()) : text.address;
        System.out.println("SMS to " + number + ": " + text.payload);
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        String address = "";
        String payload = "";

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            this.payload = text;
        }
    }
}
