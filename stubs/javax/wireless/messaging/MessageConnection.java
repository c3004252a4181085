/*
 * Stand-in for JSR-120 (Wireless Messaging API) javax.wireless.messaging.MessageConnection: no
 * registry serves this API, so only the members the app calls are declared here. Under
 * MicroEmulator, Connector.open("sms://...") returns org.microemu.cldc.sms.SmsConnection.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * An sms:// connection: a client connection ("sms://number[:port]") sends, a server connection
 * ("sms://:port") receives.
 */
public interface MessageConnection extends Connection {

    /** Message type of a {@link TextMessage}. */
    String TEXT_MESSAGE = "text";

    /** Creates an empty message of the given type, addressed to this connection's address. */
    Message newMessage(String type);

    void send(Message msg) throws IOException;

    /** Blocks until a message arrives on this server connection, then returns it. */
    Message receive() throws IOException;

    void setMessageListener(MessageListener l) throws IOException;
}
