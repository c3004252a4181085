/*
 * A single-line text field widget. layoutIn places a box across the page width at the document
 * cursor. drawContent paints it white with a grey border, the text cut to fit by truncateText, and
 * a blue inner border while highlighted. focus and unfocus toggle that highlight, and the
 * EditableItem methods expose name as title, text as description, and the stored constraints.
 * Nothing is drawn or laid out while visible is false.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextFieldItem extends Widget implements EditableItem {
   public boolean highlighted;
   public int constraints;
   public String text;
   private String name;
   public boolean visible;
   /** Where layoutIn put the box; x and y hold the same. */
   public int left;
   public int top;

   public TextFieldItem(ContainerItem parent, String name, String text) {
      super(parent);
      this.highlighted = false;
      this.constraints = 0;
      this.visible = true;
      this.name = name;
      // Null text becomes an empty string.
      this.text = text != null ? text : "";
   }

   public TextFieldItem(ContainerItem parent, String name, String text, int constraints) {
      this(parent, name, text);
      this.constraints = constraints;
   }

   public TextFieldItem(ContainerItem parent, String name, String text, int constraints, boolean visible) {
      this(parent, name, text, constraints);
      this.visible = visible;
   }

   public final void drawContent(Graphics graphics) {
      if (this.visible) {
         graphics.setColor(255, 255, 255);
         graphics.fillRect(this.left, this.top, this.width, this.height);
         graphics.setColor(128, 128, 128);
         graphics.drawRect(this.left, this.top, this.width, this.height);
         String text = truncateText(this.font, this.text, this.width);
         graphics.setColor(128, 128, 128);
         graphics.setFont(this.font);
         graphics.drawString(text, this.left + 4, this.top + 2, Graphics.TOP | Graphics.LEFT);
         if (this.highlighted) {
            graphics.setColor(0x203D69);
            // The highlight is drawn one pixel inside the grey border.
            graphics.drawRect(this.left + 1, this.top + 1, this.width - 2, this.height - 2);
         }

      }
   }

   /**
    * Inset 5 pixels on each side. Afterwards cursorX is reset to lineStartX for the next item.
    */
   public final void layoutIn(RenderDocument doc) {
      if (this.visible) {
         this.left = doc.cursorX + 5;
         this.top = doc.cursorY;
         this.x = (short) this.left;
         this.y = (short) this.top;
         // For pageWidth 240 and cursorX 10, left is 15 and width 220; height is the font height
         // plus 3.
         this.width = (short) (doc.pageWidth - this.left - 5);
         this.height = (short) (this.font.getHeight() + 3);
         doc.cursorX = doc.lineStartX;
         doc.measureChild(this);
      }
   }

   public static final String truncateText(Font font, String text, int maxWidth) {
      // Empty or null text, or a non-positive width, gives an empty string.
      if (text != null && text.length() > 0 && maxWidth > 0) {
         if (font.stringWidth(text) < maxWidth) {
            return text;
         } else {
            String ellipsis = " ...";
            int ellipsisWidth;
            // The ellipsis is dropped when it would take all but 20 pixels of the width.
            if ((ellipsisWidth = font.stringWidth(ellipsis)) >= maxWidth - 20) {
               ellipsisWidth = 0;
               ellipsis = "";
            }

            int width = ellipsisWidth;

            int index;
            // Adds character widths until the limit is reached; index then counts the characters
            // added, including the one that crossed it.
            for(index = 0; width < maxWidth; ++index) {
               width += font.charWidth(text.charAt(index));
            }

            // Two characters are dropped. With 10-pixel characters, a 15-pixel ellipsis and
            // maxWidth 100, the loop stops at 9 characters (width 105), so 7 are kept, giving 85
            // pixels.
            --index;
            --index;
            return (new StringBuffer()).append(text.substring(0, index)).append(ellipsis).toString();
         }
      } else {
         return "";
      }
   }

   public final boolean focus() {
      this.highlighted = true;
      return true;
   }

   public final void unfocus() {
      this.highlighted = false;
   }

   public final String getText() {
      return this.text;
   }

   public final void setText(String text) {
      this.text = text;
   }

   public final String getName() {
      return this.name;
   }

   public final void paint(Graphics graphics) {
      drawContent(graphics);
   }

   public final void layoutChildren(RenderDocument doc) {
      layoutIn(doc);
   }

   /** Laid out against a RenderDocument (layoutIn), never in an HtmlDocument. */
   public final void layout(HtmlDocument doc) {
   }

   public final boolean takeFocus() {
      return focus();
   }

   public final void loseFocus() {
      unfocus();
   }

   public final String getTitle() {
      return getName();
   }

   public final String getDescription() {
      return getText();
   }

   /** The TextBox constraints of the editor. */
   public final int getConstraints() {
      return this.constraints;
   }

   public final void setValue(String text) {
      setText(text);
   }
}
