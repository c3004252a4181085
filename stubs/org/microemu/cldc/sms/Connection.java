/*
 * Stand-in for the JSR-120 "sms" protocol handler, which MicroEmulator 2.0.4 lacks.
 * MicroEmulator's ConnectorImpl opens "proto://..." by loading org.microemu.cldc.<proto>.Connection
 * and calling ClosedConnection.open(name), so this class must keep this package and name.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import org.microemu.cldc.ClosedConnection;

/**
 * Opens sms:// URLs as connections on the in-process SMS network ({@link SmsConnection}).
 */
public final class Connection implements ClosedConnection {

    public javax.microedition.io.Connection open(String name) throws IOException {
        return new SmsConnection(name);
    }
}
