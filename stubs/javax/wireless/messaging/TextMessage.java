/*
 * Stand-in for JSR-120 (Wireless Messaging API) javax.wireless.messaging.TextMessage: no registry
 * serves this API, so only the members the app calls are declared here.
 */
package javax.wireless.messaging;

/**
 * A message whose payload is text.
 */
public interface TextMessage extends Message {

    String getPayloadText();

    void setPayloadText(String data);
}
