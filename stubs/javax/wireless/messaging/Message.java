/*
 * Stand-in for the WMA (JSR 120) interface javax.wireless.messaging.Message, which no
 * registry serves: only the member that SmsSender calls.
 */
package javax.wireless.messaging;

public interface Message {
    void setAddress(String address);
}
