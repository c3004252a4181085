/*
 * Scans XML-like markup one char at a time for a pull parser. setInput picks a charset from the
 * first bytes or from the XML declaration, then wraps the stream in a reader. advance puts each
 * next char in current, turning CR and CRLF into a single LF and counting lines and columns. The
 * other methods build on advance and current: they skip text or gather it into the shared
 * textBuffer, decode entity references, and classify what follows a '<' (readMarkupKind) or what
 * comes next inside a tag (readTokenKind). Most start from current and leave current on the last
 * char they consumed, so calls must follow the order of the markup.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public final class XmlPullReader {
    private Reader reader;
    /**
     * 8192 chars when at least 1 MiB is free, else 128. The same buffer also holds the sniffed
     * leading bytes in setInput.
     */
    private char[] buffer = new char[Runtime.getRuntime().freeMemory() >= 1048576L ? 8192 : 128];
    private int bufferPos;
    private int bufferLen;
    public char current;
    private boolean pendingCr;
    private int line;
    private int column;
    public CharSource textBuffer = new CharSource(128);

    /**
     * A null reader returns before resetting, which leaves the old buffer state. Otherwise the
     * read position, CR state, text and line counts all start over.
     */
    public final void setReader(Reader reader) throws IOException {
        this.reader = reader;
        if (this.reader == null) {
            return;
        }
        this.bufferPos = 0;
        this.bufferLen = 0;
        this.pendingCr = false;
        this.textBuffer.reset();
        this.line = 0;
        this.column = 0;
    }

    public final void setInput(InputStream stream, String encoding) throws IOException {
        this.bufferPos = 0;
        this.bufferLen = 0;

        if (stream == null) {
            throw new IllegalArgumentException();
        }
        try {
            // guess the encoding from a byte order mark or the XML declaration
            detect: {
                // The first four bytes are packed big-endian into magic and also kept one per char
                // in buffer. With fewer than four bytes there is no detection: they are replayed
                // as chars under the default UTF-8.
                if (encoding == null) {
                    int magic = 0;
                    int ch;

                    while (this.bufferLen < 4 && ((ch = stream.read()) != -1)) {
                        magic = magic << 8 | ch;
                        this.buffer[this.bufferLen++] = ((char) ch);
                    }

                    if (this.bufferLen == 4) {

                        // Cases that set bufferLen to 0 drop the four bytes. Cases that refill
                        // buffer with '<' or "<?" keep the document's first chars in decoded form,
                        // since the stream is already past them.
                        lookup: switch (magic) {
                            case -131072:
                                encoding = "UTF-32LE";
                                this.bufferLen = 0;
                                break detect;
                            case 60:
                                encoding = "UTF-32BE";
                                this.buffer[0] = '<';
                                this.bufferLen = 1;
                                break detect;
                            case 65279:
                                encoding = "UTF-32BE";
                                this.bufferLen = 0;
                                break detect;
                            case 3932223:
                                encoding = "UTF-16BE";
                                this.buffer[0] = '<';
                                this.buffer[1] = '?';
                                this.bufferLen = 2;
                                break detect;
                            case 1006632960:
                                encoding = "UTF-32LE";
                                this.buffer[0] = '<';
                                this.bufferLen = 1;
                                break detect;
                            case 1006649088:
                                encoding = "UTF-16LE";
                                this.buffer[0] = '<';
                                this.buffer[1] = '?';
                                this.bufferLen = 2;
                                break detect;
                            case 1010792557:
                                // "<?xm": read the rest of the declaration and take its encoding
                                do {
                                    if ((ch = stream.read()) == -1) {
                                        break lookup;
                                    }
                                    this.buffer[this.bufferLen++] = ((char) ch);
                                } while (ch != '>');

                                // Example: for <?xml version="1.0" encoding="iso-8859-1"?> the
                                // scan from "encoding" stops on the first '"' and takes the text
                                // up to the next one, giving iso-8859-1. The whole declaration
                                // stays in buffer and is replayed. An encoding name without quotes
                                // runs past the string and ends as IOException.
                                String s = new String(this.buffer, 0, this.bufferLen);

                                int pos;
                                if ((pos = s.indexOf("encoding")) != -1) {
                                    while ((s.charAt(pos) != '"') && (s.charAt(pos) != '\'')) {
                                        pos++;
                                    }
                                    char quote = s.charAt(pos++);
                                    int end = s.indexOf(quote, pos);
                                    encoding = s.substring(pos, end);
                                }
                                break;
                            default:
                                break;
                        }

                        // Reached when the switch breaks instead of leaving detect. A two-char
                        // mark in the top 16 bits, or a three-char mark in the top 24 bits, is
                        // dropped, and the bytes after it are kept as one char.
                        if ((magic & 0xFFFF0000) == -16842752) {
                            encoding = "UTF-16BE";
                            this.buffer[0] = ((char) (this.buffer[2] << 8 | this.buffer[3]));
                            this.bufferLen = 1;
                        } else if ((magic & 0xFFFF0000) == -131072) {
                            encoding = "UTF-16LE";
                            this.buffer[0] = ((char) (this.buffer[3] << 8 | this.buffer[2]));
                            this.bufferLen = 1;
                        } else if ((magic & 0xFFFFFF00) == -272908544) {
                            encoding = "UTF-8";
                            this.buffer[0] = this.buffer[3];
                            this.bufferLen = 1;
                        }
                    }
                }
            }
            if (encoding == null) {
                encoding = "UTF-8";
            }
            // setReader zeroes bufferLen, so the count of sniffed chars is saved and restored
            // afterwards. bufferPos stays 0, so advance returns those chars before reading from
            // the reader.
            int sniffed = this.bufferLen;

            encoding = normalizeEncoding(encoding);
            setReader(new InputStreamReader(stream, encoding));

            this.bufferLen = sniffed;
        } catch (Exception e) {
            throw new IOException();
        }
    }

    public final void advance() throws IOException {
        if (this.bufferPos >= this.bufferLen) {
            // End of input gives -1 and an empty read gives 0. Both throw, so every scanning loop
            // ends with IOException at the end of the text.
            this.bufferLen = this.reader.read(this.buffer, 0, this.buffer.length);

            if (this.bufferLen <= 0) {
                throw new IOException();
            }

            this.bufferPos = 1;
            this.current = this.buffer[0];
        } else {
            this.current = this.buffer[(this.bufferPos++)];
        }

        // Example: "a\r\nb" yields 'a', '\n', 'b'. The CR becomes LF, and the LF after it is
        // skipped by reading the next char in its place; a lone CR also becomes LF.
        if (this.current == '\r') {
            this.pendingCr = true;
            this.current = '\n';
        } else if (this.pendingCr) {
            this.pendingCr = false;
            if (this.current == '\n') {
                advance();
            }
        }

        if (this.current == '\n') {
            this.line += 1;
            this.column = 0;
        } else {
            this.column += 1;
        }
    }

    public final void skipWhitespace() throws IOException {
        // Every char up to and including space counts as whitespace, control chars too. Returns at
        // once if current is not whitespace.
        while (this.current <= ' ') {
            advance();
        }
    }

    public final void readWhitespace() throws IOException {
        this.textBuffer.reset();
        while (this.current <= ' ') {
            this.textBuffer.append(this.current);
            advance();
        }
    }

    public final void skipUntil(char stop) throws IOException {
        // Returns without reading when current already equals stop; otherwise current ends on
        // stop.
        while (this.current != stop) {
            advance();
        }
    }

    /**
     * Advances before each comparison, so current itself is never matched. Stops with current on
     * the last char of the string. The strings are a run of one char and a last one ("]]>", "-->",
     * "?>"), so a mismatch on the run's char keeps the run matched: "]]]>" ends at its '>'.
     */
    public final void skipUntilString(String end) throws IOException {
        int length = end.length();
        int matched = 0;
        while (matched != length) {
            advance();
            if (this.current == end.charAt(matched)) {
                matched++;
            } else if (this.current != end.charAt(0)) {
                matched = 0;
            }
        }
    }

    /**
     * Compares the next char, not current; a mismatch throws with no message.
     */
    public final void expectChar(char expected) throws IOException {
        advance();
        if (this.current != expected) {
            throw new IOException();
        }
    }

    public final void expectString(String expected) throws IOException {
        int length = expected.length();
        for (int i = 0; i != length; i++) {
            advance();
            if (this.current != expected.charAt(i)) {
                throw new IOException();
            }
        }
    }

    /**
     * Starts on the first digit and stops on ';'. Example: "1F;" gives 1, then 1<<4|15 = 31. An
     * empty reference such as "&#x;" gives 0, and more than eight digits push high bits out.
     */
    public final int readHexRef() throws IOException {
        int value = 0;
        while (this.current != ';') {
            int digit;
            if ((digit = Character.digit(this.current, 16)) < 0) {
                throw new IOException();
            }
            if (value == 0) {
                value = digit;
            } else {
                value = value << 4 | digit;
            }
            advance();
        }
        return value;
    }

    public final int readDecimalRef() throws IOException {
        int value = 0;
        while (this.current != ';') {
            int digit;
            if ((digit = Character.digit(this.current, 10)) < 0) {
                throw new IOException();
            }
            if (value == 0) {
                value = digit;
            } else {
                // Shifts give value*10. For "65;": 6, then 60+5 = 65. The caller's char cast
                // keeps only the low 16 bits.
                value = (value << 3) + (value << 1) + digit;
            }
            advance();
        }
        return value;
    }

    /**
     * Called with current on '&' and returns with current on ';'. An unknown name leaves code at 0
     * and throws. &nbsp; yields a plain space.
     */
    private char readEntity()
            throws IOException {
        int code = 0;
        advance();
        if (this.current == '#') {
            advance();
            if (this.current == 'x') {
                advance();
                return (char) readHexRef();
            }
            return (char) readDecimalRef();
        }
        // Names are matched letter by letter. A wrong letter inside expectChar or expectString
        // throws at once, while an unmatched second letter after 'a', 'l' or 'r' leaves code 0 for
        // the throw below. Example: for "&lt;" it advances to 't', sets code 60, then
        // expectChar(';') lands on ';'.
        switch (this.current) {
            case 'a':
                advance();
                if (this.current == 'm') {
                    expectChar('p');
                    code = 38;
                } else if (this.current == 'p') {
                    expectChar('o');
                    expectChar('s');
                    code = 39;
                }
                break;
            case 'l':
                advance();
                if (this.current == 't') {
                    code = 60;
                } else if (this.current == 'a') {
                    expectString("quo");
                    code = 171;
                }
                break;
            case 'g':
                if (this.current == 'g') {
                    expectChar('t');
                    code = 62;
                }
                break;
            case 'r':
                advance();
                if (this.current == 'e') {
                    expectChar('a');
                    expectChar('l');
                    code = 33910;
                } else if (this.current == 'a') {
                    expectString("quo");
                    code = 187;
                }
                break;
            case 'n':
                expectChar('b');
                expectChar('s');
                expectChar('p');
                code = 32;
                break;
            case 'q':
                expectChar('u');
                expectChar('o');
                expectChar('t');
                code = 34;
                break;
            case 'c':
                if (this.current == 'c') {
                    expectString("opy");
                    code = 169;
                }
                break;
            case 'd':
                if (this.current == 'd') {
                    expectChar('e');
                    expectChar('g');
                    code = 176;
                }
                break;
        }
        if (code == 0) {
            throw new IOException();
        }
        expectChar(';');
        return (char) code;
    }

    /**
     * Always takes current as the first char, even a delimiter. It stops before whitespace or any
     * of > / = ?, leaving current on that stop char, and textBuffer is replaced.
     */
    public final void readName()
            throws IOException {
        this.textBuffer.reset();
        do {
            this.textBuffer.append(this.current);
            advance();
        }
        while ((this.current > ' ') && (this.current != '>') && (this.current != '/') && (this.current != '=') && (this.current != '?'));
    }

    /**
     * Needs '=' next (token kind 14), after which current is on the opening quote; an unquoted
     * value throws. textBuffer is not reset here, so unless skip is set the value is appended to
     * what the buffer already holds. Ends with current on the char after the closing quote.
     */
    public final void readValue(boolean skip)
            throws IOException {
        if (readTokenKind() != 14) {
            throw new IOException();
        }
        char quote;
        switch (quote = this.current) {
            case '\'':
            case '"':
                advance();
                if (skip) {
                    skipUntil(quote);
                } else {
                    readTextUntil(quote);
                }
                advance();
                break;
            default:
                throw new IOException();
        }
    }

    public final void readTextUntil(char stop)
            throws IOException {
        // Entities are decoded in place: reading "a&amp;b" up to '"' appends a, & and b. Current
        // ends on stop.
        while (this.current != stop) {
            if (this.current == '&') {
                this.textBuffer.append(readEntity());
            } else {
                this.textBuffer.append(this.current);
            }
            advance();
        }
    }

    /**
     * Called inside a start tag. On "/>" it returns with current on '>' and does nothing more.
     * Otherwise the tag has content: skipMarkup passes over it up to the matching end tag, and
     * skipUntil then moves to that tag's '>'. Nested start tags recurse through skipMarkup.
     */
    public final void skipTag()
            throws IOException {
        while (this.current != '>') {
            if (this.current == '/') {
                advance();
                if (this.current == '>') {
                    return;
                }
            }
            advance();
        }
        skipMarkup();
        skipUntil('>');
    }

    /**
     * Skips nested elements, CDATA, and text after a comment or processing instruction. Returns
     * on any other kind, such as an end tag with current on '/'.
     */
    public final void skipMarkup()
            throws IOException {
        while (true) {
            skipUntil('<');
            switch (readMarkupKind()) {
                case 1:
                    skipTag();
                    break;
                case 5:
                    skipUntilString("]]>");
                    break;
                case 7:
                    break;
                default:
                    return;
            }
        }
    }

    public final boolean isTextNext()
            throws IOException {
        // A leading '>' is stepped over and the whitespace after it is kept in textBuffer. With ">
        // hi<" the buffer holds the space, and true is returned with current on 'h'.
        if (this.current == '>') {
            advance();
            readWhitespace();
        }
        return this.current != '<';
    }

    /**
     * Return codes: 1 start tag, current on the first name char; 2 end tag, current on '/'; 5
     * CDATA, current on its last '['; 6 DOCTYPE, current on its 'E'; 7 text, current on its first
     * non-whitespace char. Comments and processing instructions are skipped by calling again, and
     * '<!' followed by anything else throws.
     */
    public final int readMarkupKind()
            throws IOException {
        if (this.current == '>') {
            advance();
            readWhitespace();
        }
        if (this.current == '<') {
            advance();
            switch (this.current) {
                case '/':
                    return 2;
                case '?':
                    skipUntilString("?>");
                    return readMarkupKind();
                case '!':
                    advance();

                    switch (this.current) {
                        case '-':
                            expectChar('-');
                            skipUntilString("-->");
                            return readMarkupKind();
                        case '[':
                            expectString("CDATA[");
                            return 5;
                        case 'D':
                            expectString("OCTYPE");
                            return 6;
                        default:
                            throw new IOException();
                    }
            }
            return 1;
        }
        return 7;
    }

    /**
     * Classifies the next token inside a tag: 10 for '>' with current left there; 11 for "/>" and
     * 12 for "?>", each with current on '>'; 14 for '=' with current on the first char of the
     * value; 13 for anything else, such as an attribute name, with current on it and not consumed.
     */
    public final int readTokenKind()
            throws IOException {
        skipWhitespace();
        switch (this.current) {
            case '/':
                expectChar('>');
                return 11;
            case '=':
                advance();
                skipWhitespace();
                return 14;
            case '>':
                return 10;
            case '?':
                expectChar('>');
                return 12;
        }
        return 13;
    }

    /**
     * Upper-cases the name and maps UTF8 to UTF-8, and ISO_8859-1 or ISO8859_1 to ISO-8859-1. Any
     * other name passes through upper-cased, so "utf-16le" becomes "UTF-16LE".
     */
    private static String normalizeEncoding(String name) {
        name = name.toUpperCase();

        if ((name.equals("UTF-8")) || (name.equals("UTF8")))
            name = "UTF-8";
        else if ((name.equals("ISO-8859-1")) || (name.equals("ISO_8859-1")) || (name.equals("ISO8859_1")))
            name = "ISO-8859-1";
        return name;
    }
}
