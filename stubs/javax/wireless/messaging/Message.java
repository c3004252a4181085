/*
 * Stand-in for JSR-120 (Wireless Messaging API) javax.wireless.messaging.Message: no registry
 * serves this API, so only the member the app calls is declared here.
 */
package javax.wireless.messaging;

/**
 * A message sent or received over a {@link MessageConnection}.
 */
public interface Message {

    /**
     * Returns the destination address of an outgoing message, or the sender's address of a
     * received one, as an sms:// URL.
     */
    String getAddress();
}
