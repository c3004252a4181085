/*
 * Stand-in for JSR-120 (Wireless Messaging API) javax.wireless.messaging.MessageListener: no
 * registry serves this API, so only the member the app calls is declared here.
 */
package javax.wireless.messaging;

/**
 * Told when a message has arrived on a server connection; the listener then reads it with
 * {@link MessageConnection#receive()}.
 */
public interface MessageListener {

    void notifyIncomingMessage(MessageConnection conn);
}
