/*
 * Breaks its text into words and wraps them greedily into TextElement children, each one line of
 * the item's font. Layout starts 5 pixels in from the cursor; wrapped lines start at the indent
 * plus 5. Afterwards the cursor sits at the end of the last line and the indent is restored. The
 * item then adds itself to the document.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class WrappedText extends ItemGroup {
	public String text;
	public Vector words;
	public short maxWidth;

	public WrappedText(ItemGroup parent, String text) {
		super(parent);
		this.words = null;
		this.maxWidth = 0;
		this.text = text;
	}

	public void layout(HtmlDocument viewport) {
		this.words = splitWords(this.text);
		short lineHeight = (short)(this.font.getHeight() - 2);
		this.y = viewport.y;
		this.x = viewport.x;
		viewport.indentX = (short)(viewport.indentX + 5);
		viewport.x = (short)(viewport.x + 5);
		short startX = viewport.x;
		short startY = viewport.y;
		short leftX = viewport.indentX;
		// Fonts other than large bold always use the document's default width; large bold keeps
		// any earlier maxWidth and falls back to the line width when that is 0.
		if (this.font != HtmlTables.largeBoldFont) {
			this.maxWidth = HtmlDocument.defaultWidth();
		}
		short lineWidth = this.maxWidth > 0 ? this.maxWidth : viewport.lineWidth;
		String currentLine = "";
		for (int index = 0; index < this.words.size(); ++index) {
			// Each word carries a trailing space, so measured widths include one space per word.
			String word = new StringBuffer().append((String)this.words.elementAt(index)).append(" ").toString();
			String previous = currentLine;
			currentLine = new StringBuffer().append(currentLine).append(word).toString();
			if (startX + this.font.stringWidth(currentLine) > lineWidth) {
				// A first word wider than the line emits nothing; the cursor drops a line and the
				// word stays as the start of the next line.
				if (previous.length() > 0) {
					this.addChild(this.newLine(previous, startX, startY, (short)this.font.stringWidth(previous), lineHeight));
					currentLine = word;
				}
				startX = leftX;
				startY = (short)(startY + lineHeight);
			}
		}
		if (currentLine.length() > 0) {
			this.addChild(this.newLine(currentLine, startX, startY, (short)this.font.stringWidth(currentLine), lineHeight));
		}
		this.height = (short)this.getHeight();
		this.width = (short)this.getWidth();
		// The next item continues 3 pixels before the end of the last line, on the same row.
		viewport.x = (short)(startX + this.font.stringWidth(currentLine) - 3);
		viewport.y = startY;
		viewport.indentX = (short)(viewport.indentX - 5);
		viewport.add(this);
	}

	public void paint(Graphics graphics) {
		super.paint(graphics);
	}

	/**
	 * Splits on single spaces after trimming, so two spaces in a row give an empty word, and empty
	 * text gives one empty word.
	 */
	private static Vector splitWords(String text) {
		Vector words = new Vector();
		String trimmed = text.trim();
		int position = 0;
		for (int index = trimmed.indexOf(" ", 0); index != -1; index = trimmed.indexOf(" ", position)) {
			words.addElement(trimmed.substring(position, index));
			position = index + 1;
		}
		words.addElement(trimmed.substring(position, trimmed.length()));
		return words;
	}

	public TextElement newLine(String text, short x, short y, short width, short height) {
		return new TextElement(this, text, x, y, width, height);
	}
}
