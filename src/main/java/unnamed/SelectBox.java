/*
 * An ItemGroup that collects the options of a drop-down and draws the selected option's label in a
 * fixed 114-pixel box with a down arrow. The parser appends each option's value as a String and
 * its text as WrappedText, and addChild pairs each value with its label. layout places the box at
 * the page's current position and advances page.x. takeFocus and loseFocus switch the frame
 * colour.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class SelectBox extends ItemGroup implements EditableItem{
	   /**
	    * Maps each option value to its label. selectedKey is the most recently added value, so the
	    * last option is selected until setValue changes it.
	    */
	   public Hashtable values  = new Hashtable();
	   public String name  = null;
	   public boolean active  = false;
	   private String selectedKey = null;

	   public SelectBox(ItemGroup parent, String name) {
	      super(parent);
	      this.name = name;
	   }

	   public final void paint(Graphics g) {
	      g.setColor(255, 255, 255);
	      g.fillRect(this.x, this.y, this.width, this.height);
	      g.setColor(0);
	      g.drawRect(this.x, this.y, this.width, this.height);
	      String text = TextBoxItem.truncateText(g.getFont(), (String)this.values.get(this.selectedKey), (short)100);
	      g.setColor(128, 128, 128);
	      g.drawString(text, this.x + 4, this.y + 2, Graphics.TOP | Graphics.LEFT);
	      g.setColor(0xFFFFFF);
	      g.fillRect(this.x + 100, this.y + 1, 14, this.height - 1);
	      g.setColor(0x203D69);
	      // With width 114, the arrow starts at x+102. Its six rows shrink from 10 to 0 pixels
	      // wide, forming a downward triangle.
	      int arrowX = this.x + this.width - 14 + 2;
	      int arrowY = this.y + this.height / 2 - 3;

	      for(int i = 0; i < 6; ++i) {
	         g.drawLine(arrowX + i, arrowY + i, arrowX + 10 - i, arrowY + i);
	      }

	      if(this.active) {
	         g.setColor(0x203D69);
	         g.drawRect(this.x + 1, this.y + 1, 112, this.height - 2);
	      } else {
	         g.setColor(255, 255, 255);
	         g.drawRect(this.x + 1, this.y + 1, 112, this.height - 2);
	      }

	   }

	   public final void layout(HtmlDocument page) {
	      this.x = (short) (page.x + 2);
	      this.y = page.y;
	      this.width = 114;
	      // The height is the small font's height plus 3 pixels of padding.
	      this.height = (short)( HtmlTables.smallFont.getHeight() + 3);
	      page.x += this.width + 2;
	      page.add(this);
	   }

	   public final void addChild(Object child) {
	      if(child instanceof String) {
	         String v = (String)child;
	         // A String starts a new option with an empty label and selects it. A later
	         // WrappedText replaces the label of that selected option.
	         this.values.put(v, "");
	         this.selectedKey = v;
	      }

	      if(child instanceof WrappedText) {
	         String text = ((WrappedText)child).text;
	         this.values.remove(this.selectedKey);
	         this.values.put(this.selectedKey, text);
	      }

	   }

	   /**
	    * Returns the selected option's value, not its label.
	    */
	   public final String getDescription() {
	      return this.selectedKey;
	   }

	   /**
	    * Selects the first key, in Hashtable order, whose label equals message. When nothing
	    * matches, the selection is left unchanged. The loop only ever exits through its returns.
	    */
	   public final void setValue(String message) {
	      String value;
	      Enumeration enumeration = this.values.keys();

	      do {
	         if(!enumeration.hasMoreElements()) {
	            return;
	         }

	         String key;
	         if((value = (String)this.values.get(key = (String)enumeration.nextElement())).equals(message)) {
	            this.selectedKey = key;
	            return;
	         }
	      } while(!value.equals(message));

	   }

	   public final String getTitle() {
	      return this.name;
	   }

	   /**
	    * 0 equals TextField.ANY.
	    */
	   public final int getConstraints() {
	      return 0;
	   }

	   /**
	    * Taking the focus sets active. loseFocus clears it.
	    */
	   public final boolean takeFocus() {
	      this.active = true;
	      return true;
	   }

	   public final void loseFocus() {
	      this.active = false;
	   }
}
