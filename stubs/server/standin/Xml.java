/*
 * Part of the server stand-in (stands in for the map guide server's XML reply writer): builds the
 * isab-mc2 reply documents that the client's ReplyParser reads.
 */
package server.standin;

import java.io.UnsupportedEncodingException;
import java.util.ArrayDeque;
import java.util.Deque;

/** A small XML writer: elements, attributes and escaped text, UTF-8 output. */
final class Xml {
    private final StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    private final Deque<String> open = new ArrayDeque<String>();

    /** Starts an element; attrs are name/value pairs, null values are left out. */
    Xml open(String name, String... attrs) {
        indent();
        b.append('<').append(name);
        attributes(attrs);
        b.append(">\n");
        open.push(name);
        return this;
    }

    Xml empty(String name, String... attrs) {
        indent();
        b.append('<').append(name);
        attributes(attrs);
        b.append("/>\n");
        return this;
    }

    /** An element holding only text. */
    Xml text(String name, Object text, String... attrs) {
        indent();
        b.append('<').append(name);
        attributes(attrs);
        b.append('>');
        escape(String.valueOf(text));
        b.append("</").append(name).append(">\n");
        return this;
    }

    Xml close() {
        String name = open.pop();
        indent();
        b.append("</").append(name).append(">\n");
        return this;
    }

    byte[] bytes() {
        while (!open.isEmpty()) {
            close();
        }
        try {
            return b.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void attributes(String[] attrs) {
        for (int i = 0; i + 1 < attrs.length; i += 2) {
            if (attrs[i + 1] != null) {
                b.append(' ').append(attrs[i]).append("=\"");
                escape(attrs[i + 1]);
                b.append('"');
            }
        }
    }

    private void indent() {
        for (int i = 0; i < open.size(); ++i) {
            b.append(' ');
        }
    }

    /** Markup characters as entities, everything beyond ASCII as a numeric reference. */
    private void escape(String s) {
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&apos;"); break;
                default:
                    if (c > 126 || (c < 32 && c != '\n' && c != '\t')) {
                        b.append("&#").append((int) c).append(';');
                    } else {
                        b.append(c);
                    }
            }
        }
    }
}
