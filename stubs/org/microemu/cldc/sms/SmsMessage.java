/*
 * Stand-in for a JSR-120 text message, used by the in-process SMS network.
 */
package org.microemu.cldc.sms;

import javax.wireless.messaging.TextMessage;

/**
 * A text message with its address: the destination when sent, the sender when received.
 */
final class SmsMessage implements TextMessage {

    private final String address;
    private String text;

    SmsMessage(String address, String text) {
        this.address = address;
        this.text = text;
    }

    public String getAddress() {
        return address;
    }

    public String getPayloadText() {
        return text;
    }

    public void setPayloadText(String data) {
        text = data;
    }
}
