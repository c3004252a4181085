/*
 * Stand-in for a JSR-120 MessageConnection on sms:// URLs (MicroEmulator has no SMS).
 */
package org.microemu.cldc.sms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/**
 * A small SMS network. This phone's number is system property wmmg.sms.number (default +15550100).
 * A text sent to sms://[this number]:port is queued for that port and handed to the server
 * connection opened on sms://:port in the same JVM: its listener is told and receive() returns
 * the text, with the sender address sms://[this number]. A text to another number:port is written,
 * when system property wmmg.sms.spool names a folder shared by the phones, as a file in that
 * folder; the phone with that number reads and deletes it there and queues it the same way, with
 * the sender's number as its address. A text sent to sms://number (no port) has no receiver
 * here. Every sent text is appended, as
 * "address TAB text" with control characters written as \\uXXXX, to the outbox file named by
 * system property wmmg.sms.outbox (default target/sms-outbox.txt).
 */
final class SmsConnection implements MessageConnection {

    /** Port (String) to Vector of received SmsMessage not yet read. */
    private static final Hashtable queues = new Hashtable();

    /** Port (String) to the open server connection on that port. */
    private static final Hashtable servers = new Hashtable();

    private static final String number = System.getProperty("wmmg.sms.number", "+15550100");

    /** Folder of texts between phones, or null. */
    private static final String spool = System.getProperty("wmmg.sms.spool");

    private static long stamp;

    static {
        if (spool != null) {
            new File(spool).mkdirs();
            Thread reader = new Thread() {
                public void run() {
                    readSpool();
                }
            };
            reader.setDaemon(true);
            reader.start();
        }
    }

    /** Client: the destination URL. Server: null. */
    private final String address;

    /** Server: the port listened on. Client: null. */
    private final String port;

    private MessageListener listener;

    private boolean closed;

    SmsConnection(String name) throws IOException {
        if (!name.startsWith("sms://")) {
            throw new IllegalArgumentException(name);
        }
        if (name.startsWith("sms://:")) {
            port = name.substring("sms://:".length());
            address = null;
            synchronized (queues) {
                if (servers.containsKey(port)) {
                    throw new IOException("sms port in use: " + port);
                }
                servers.put(port, this);
            }
        } else {
            port = null;
            address = name;
        }
    }

    /** True when messages wait, unread, for the given push connection (sms://:port). */
    static boolean hasPending(String connection) {
        if (!connection.startsWith("sms://:")) {
            return false;
        }
        synchronized (queues) {
            Vector queue = (Vector) queues.get(connection.substring("sms://:".length()));
            return queue != null && !queue.isEmpty();
        }
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException(type);
        }
        return new SmsMessage(address, null);
    }

    public void send(Message msg) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        String to = msg.getAddress();
        if (to == null) {
            throw new IllegalArgumentException("no address");
        }
        String text = ((TextMessage) msg).getPayloadText();
        appendToOutbox(to, text);
        int colon = to.indexOf(':', "sms://".length());
        if (colon != -1 && to.substring("sms://".length(), colon).equals(number)) {
            deliver(to.substring(colon + 1), new SmsMessage("sms://" + number, text));
        } else if (colon != -1 && spool != null) {
            toSpool(to.substring("sms://".length(), colon), to.substring(colon + 1), text);
        }
    }

    public Message receive() throws IOException {
        if (port == null) {
            throw new IOException("not a server connection");
        }
        synchronized (queues) {
            Vector queue = queue(port);
            while (!closed && queue.isEmpty()) {
                try {
                    queues.wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
            if (closed) {
                throw new InterruptedIOException("connection closed");
            }
            Message msg = (Message) queue.elementAt(0);
            queue.removeElementAt(0);
            return msg;
        }
    }

    public void setMessageListener(MessageListener l) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        // Messages that waited before the listener was set are found through
        // PushRegistry.listConnections(true), as the app does at start.
        listener = l;
    }

    public void close() throws IOException {
        synchronized (queues) {
            if (!closed && port != null) {
                servers.remove(port);
            }
            closed = true;
            queues.notifyAll();
        }
    }

    private static Vector queue(String port) {
        synchronized (queues) {
            Vector queue = (Vector) queues.get(port);
            if (queue == null) {
                queue = new Vector();
                queues.put(port, queue);
            }
            return queue;
        }
    }

    private static void deliver(String port, SmsMessage msg) {
        SmsConnection server;
        synchronized (queues) {
            queue(port).addElement(msg);
            queues.notifyAll();
            server = (SmsConnection) servers.get(port);
        }
        if (server != null) {
            server.notifyListener();
        }
    }

    /** Tells the listener on its own thread, as a phone's messaging system does. */
    private void notifyListener() {
        final MessageListener l = listener;
        if (l != null) {
            new Thread() {
                public void run() {
                    l.notifyIncomingMessage(SmsConnection.this);
                }
            }.start();
        }
    }

    /** Writes the text as the file "to_stamp_from.sms" in the spool; a rename makes it whole at once. */
    private static synchronized void toSpool(String to, String port, String text) throws IOException {
        stamp = Math.max(stamp + 1, System.currentTimeMillis());
        File file = new File(spool, to + "_" + stamp + "_" + number + ".sms");
        File part = new File(spool, file.getName() + ".part");
        DataOutputStream out = new DataOutputStream(new FileOutputStream(part));
        try {
            out.writeUTF(port);
            out.writeUTF(number);
            out.writeUTF(text == null ? "" : text);
        } finally {
            out.close();
        }
        if (!part.renameTo(file)) {
            throw new IOException("cannot spool " + file);
        }
    }

    /** Every 200 ms, delivers and deletes the spool's texts to this phone's number. */
    private static void readSpool() {
        while (true) {
            String[] names = new File(spool).list();
            for (int i = 0; names != null && i < names.length; i++) {
                if (names[i].startsWith(number + "_") && names[i].endsWith(".sms")) {
                    File file = new File(spool, names[i]);
                    try {
                        DataInputStream in = new DataInputStream(new FileInputStream(file));
                        try {
                            String port = in.readUTF();
                            String from = in.readUTF();
                            deliver(port, new SmsMessage("sms://" + from, in.readUTF()));
                        } finally {
                            in.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    file.delete();
                }
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static synchronized void appendToOutbox(String to, String text) throws IOException {
        java.io.File file = new java.io.File(System.getProperty("wmmg.sms.outbox", "target/sms-outbox.txt"));
        if (file.getAbsoluteFile().getParentFile() != null) {
            file.getAbsoluteFile().getParentFile().mkdirs();
        }
        Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
        try {
            out.write(to);
            out.write('\t');
            String s = (text == null) ? "" : text;
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c < ' ' || c == '\\') {
                    String hex = Integer.toHexString(0x10000 | c);
                    out.write("\\u" + hex.substring(1));
                } else {
                    out.write(c);
                }
            }
            out.write('\n');
        } finally {
            out.close();
        }
    }
}
