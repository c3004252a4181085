/*
 * Stand-in for the push part of MicroEmulator 2.0.4's PushRegistryImpl, whose listConnections
 * always returns an empty array. Registered with MicroEmulator's "--impl" option.
 */
package org.microemu.cldc.sms;

import java.util.Map;
import java.util.Vector;

import org.microemu.MIDletBridge;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.PushRegistryDelegate;
import org.microemu.microedition.io.PushRegistryImpl;

/**
 * PushRegistry.listConnections from the MIDlet's "MIDlet-Push-n: connection, class, filter" JAD
 * attributes; with available set, only sms://:port connections with unread messages.
 */
public final class SmsPushRegistry extends PushRegistryImpl implements ImplementationInitialization {

    public void registerImplementation(Map parameters) {
        ImplFactory.register(PushRegistryDelegate.class, this);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    public String[] listConnections(boolean available) {
        Vector found = new Vector();
        for (int n = 1; ; n++) {
            String push = MIDletBridge.getAppProperty("MIDlet-Push-" + n);
            if (push == null) {
                break;
            }
            int comma = push.indexOf(',');
            String connection = (comma == -1 ? push : push.substring(0, comma)).trim();
            if (!available || SmsConnection.hasPending(connection)) {
                found.addElement(connection);
            }
        }
        String[] list = new String[found.size()];
        found.copyInto(list);
        return list;
    }
}
