/*
 * Pulls elements one at a time from an XML stream read by XmlPullReader, keeping only names found
 * in tagNames and values of attributes found in attributeNames. After setInput, nextTag moves into
 * the root or the next child. next skips the rest of the current element and then tries the
 * following sibling, and readText and the attribute getters read the current element. depthStack
 * records the tag index of each open element, so closing one restores its parent's index. Known
 * attribute values share one textBuffer, so the next start tag overwrites a CharSource returned by
 * findAttributeNode.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Element names are matched by index in tagNames and attribute names by index in attributeNames.
 * Values of attributes not in attributeNames are skipped and not kept.
 */
public final class XmlPullParser {
    private CharSource textBuffer;
    private int depth;
    private int[] depthStack = new int[16];
    private int currentTag;
    /**
     * attrIndex and attrEnd hold up to 18 known attributes of the current start tag, in document
     * order.
     */
    private int[] attrIndex = new int[18];
    private int[] attrEnd = new int[18];
    private final String[] tagNames;
    private final String[] attributeNames;
    /**
     * Set when the current element has no more content to read, or when the document has ended.
     * next then skips no content, and a further nextTag throws unless the element is self-closing.
     */
    private boolean empty;
    /**
     * When set, readEndTag does not skip ahead to '>'.
     */
    private boolean selfClosing;
    /**
     * True while the current event is a text run reported as a tag. next then skips to the
     * following '<' instead of closing an element.
     */
    private boolean atText;
    private int attrCount;
    private final String textName;
    private final boolean textEvents;
    private final XmlPullReader lexer = new XmlPullReader();

    public XmlPullParser(String[] tagNames, String[] attributeNames) {
        this.tagNames = tagNames;
        this.attributeNames = attributeNames;
        textName = null;
        textEvents = false;
        textBuffer = new CharSource(128);
    }

    /**
     * With this constructor a type-7 token becomes an event whose name is textName and whose
     * index is tagNames.length.
     */
    public XmlPullParser(String[] tagNames, String[] attributeNames, String textName) {
        this.tagNames = tagNames;
        this.attributeNames = attributeNames;
        this.textName = textName;
        textEvents = true;
        textBuffer = new CharSource(128);
    }

    private void reset() {
        depth = 0;
        currentTag = -1;
        empty = false;
        atText = false;
        textBuffer.reset();
        attrCount = 0;
    }

    public final void setInput(Reader r) throws IOException {
        lexer.setReader(r);
        reset();
    }

    public final void setInput(InputStream s, String encoding) throws IOException {
        lexer.setInput(s, encoding);
        reset();
    }

    private void readStartTag() throws IOException {
        lexer.readName();
        currentTag = lexer.textBuffer.indexIn(tagNames);
        depthStack[depth++] = currentTag;
        // Kind 11 from readAttributes marks a tag with no content, so the tag is both empty and
        // selfClosing.
        if (readAttributes() == 11) {
            empty = true;
            selfClosing = true;
        } else {
            selfClosing = false;
            empty = false;
        }  
    }

    private void readEndTag() throws IOException {
        if (!selfClosing) {
            lexer.skipUntil('>');
        }
        // Closing the outermost element leaves depth 0 and currentTag -1. After that, getName,
        // getEventIndex, next and the attribute getters throw IllegalStateException.
        if (--depth != 0) {
            currentTag = depthStack[depth - 1];
        } else {
            currentTag = -1;
        } 
            
        selfClosing = false;
        empty = false;
    }

    // Known attribute values are collected in textBuffer; attrEnd keeps the end offset of each value
    private int readAttributes() throws IOException {
        attrCount = 0;
        textBuffer.reset();
        int type;
        // Kind 13 starts another attribute. The first other kind ends the loop and is returned to
        // readStartTag.
        while ((type = lexer.readTokenKind()) == 13) {
            lexer.readName();
            int index;
            if ((index = lexer.textBuffer.indexIn(attributeNames)) != -1) {
                attrIndex[attrCount] = index;
                CharSource ownBuffer = lexer.textBuffer;
                // lexer.textBuffer is swapped so readValue appends into textBuffer. It is restored so
                // that later names go into the lexer's own buffer.
                lexer.textBuffer = textBuffer;
                lexer.readValue(false);
                // attrEnd is cumulative. If a="xy" and b="pqr" are both known, textBuffer holds
                // xypqr and attrEnd is {2, 5}, so b's value is the range 2 to 5.
                attrEnd[attrCount++] = textBuffer.length();
                lexer.textBuffer = ownBuffer;
            } else {
                lexer.readValue(true);
            } 
        }
        return type;
    }

    public final boolean next() throws IllegalStateException, IOException {
        checkInDocument();

        if (atText) {
            lexer.skipUntil('<');
            atText = false;
        } else {
            // The element may still have unread content, so lexer.skipMarkup runs before
            // readEndTag.
            if (!empty) {
                lexer.skipMarkup();
            } 
            readEndTag();
            // Leaving the root ends the document, and empty is set so that a later nextTag throws.
            if (depth == 0) {
                empty = true;
                return false;
            }
        }

        return nextTag();
    }

    public final boolean nextTag() throws IOException {
        // Self-closing elements and text events have no children, so there is nothing to descend
        // into.
        if (selfClosing || atText) {
            return false;
        } 

        checkNotEnded();

        // At depth 0 the root start tag has not been read yet, so readDocumentStart looks for it.
        if (depth == 0) {
            return readDocumentStart();
        }

        switch (lexer.readMarkupKind()) {
            case 1:
                readStartTag();
                return true;
            case 2:
                // Kind 2 ends the current element's children. empty then stops next from skipping
                // more content before the end tag.
                empty = true;
                return false;
            case 7:
                if (textEvents) {
                    atText = true;
                    empty = false;
                    selfClosing = false;
                    attrCount = 0;
                    return true;
                } 
                return false;
        }

        return false;
    }

    public final String getText() throws IllegalStateException, IOException {
        CharSource text;
        
        if ((text = readText()) == null) {
            return null;
        } else {
            return text.toString();
        } 
    }

    public final CharSource readText() throws IllegalStateException, IOException {
        if (selfClosing) {
            return null;
        } 
        if (empty) {
            return null;
        } 
        // If no text follows, the lexer's buffer is returned as it is, without reading anything.
        if (lexer.isTextNext()) {
            lexer.readTextUntil('<');
            return lexer.textBuffer;
        } 
        return lexer.textBuffer;
    }

    public final String getName() throws IllegalStateException {
        checkInDocument();

        if (atText) {
            return textName;
        } else if (currentTag != -1) {
            return tagNames[currentTag];
        } 
        return null;  
    }

    public final int getEventIndex() throws IllegalStateException {
        checkInDocument();

        if (atText) {
            // Text events use the index one past the last tag name, so they never clash with a
            // tagNames index.
            return tagNames.length;
        } 

        return currentTag;
    }

    private boolean readDocumentStart() throws IOException {
        lexer.skipWhitespace();
        
        int type = lexer.readMarkupKind();

        // At most one kind-3 item and then one kind-6 item are skipped, each up to '>', before the
        // root start tag must appear. Any other kind ends parsing with empty set.
        if (type == 3) {
            lexer.skipUntil('>');
            type = lexer.readMarkupKind();
        } 

        if (type == 6) {
            lexer.skipUntil('>');
            type = lexer.readMarkupKind();
        } 

        if (type == 1) {
            readStartTag();
            return true;
        } else {
            empty = true;
            return false;
        } 
    }

    public final String getAttributeValue(String name) throws IllegalStateException, IOException {
        CharSource value;
        
        if ((value = findAttributeNode(name)) == null) {
            return null;
        } else {
            return value.toString();
        } 
    }

    public final CharSource findAttributeNode(String name) throws IllegalStateException, IOException {
        checkInDocument();

        // Searches from the last attribute back. Names are compared by reference, so name must be
        // the same String object that attributeNames holds.
        for (int i = attrCount; i != 0;) {
            if (attributeNames[attrIndex[--i]] == name) {
                textBuffer.setRange(i == 0 ? 0 : attrEnd[i - 1], attrEnd[i]);
                return textBuffer;
            } 
        }

        return null;
    }

    private void checkNotEnded() throws IllegalStateException {
        if (empty) {
            throw new IllegalStateException();
        } 
    }

    private void checkInDocument() throws IllegalStateException {
        if (depth == 0) {
            throw new IllegalStateException();
        } 
    }
}
