/*
 * A FormCanvas whose content list holds FormItems. Each add method appends to content and returns
 * the new index, computed as size minus one. A separate queue holds items passed to queueRemoval,
 * but only while an owner is set. update drains that queue first, handing each item to
 * owner.onItemSelected in queue order and then repainting, before running the canvas's own update.
 * The queue methods are synchronized on the list.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class ItemList extends FormCanvas {
	   public ItemSelectListener owner;
	   private ObjectList pendingRemovals;

	   public ItemList(String title) {
	      this(title, null, null);
	   }

	   public ItemList(String title, Style style) {
	      this(title, null, style);
	   }
	   /**
	    * A null array leaves the list empty. Otherwise items are appended in array order.
	    */
	   public ItemList(String title, FormItem[] list, Style style) {
		super(title, style, true);
		if(list != null) {
            for(int i = 0; i < list.length; ++i) {
                 FormItem item = list[i];
                 this.content.append(item);
              }
		}
	}
	   /**
	    * Returns the position of the item just added; for example, adding to a list of two returns
	    * 2.
	    */
	   public int addItem(FormItem item) {
	      this.content.append(item);
	      return this.content.size() - 1;
	   }

	   /** The name the detail screens add rows by. */
	   public final int append(FormItem item) {
	      return addItem(item);
	   }

	   /**
	    * The style is applied before the item is appended.
	    */
	   public final int addStyledItem(FormItem item, Style style) {
	      item.applyStyle(style);
	      this.content.append(item);
	      return this.content.size() - 1;
	   }

	   public final int addText(String text, Style style) {
	      return this.addItem(new TextItem( null, text, style));
	   }

	   public final int addLabel(String label) {
	      return this.addItem(new TextItem(null, label));
	   }

	   public final int addImage(Image image, Style style) {
	      return this.addItem(new ImageTextItem(null, image, 0, null, style));
	   }

	   public final void removeAt(int index) {
	      this.content.removeItem(index);
	   }

	   public final void clear() {
	      this.content.clear();
	   }

	   public final void setAt(int index, FormItem item) {
	      this.content.set(index, item);
	   }

	   public final FormItem getItem(int index) {
	      return this.content.get(index);
	   }

	   public int size() {
	      return this.content.size();
	   }

	   /**
	    * Without an owner the item is silently dropped. The queue is created on first use.
	    */
	   public final synchronized void queueRemoval(FormItem item) {
	      if(this.owner != null) {
	         if(this.pendingRemovals == null) 
	            this.pendingRemovals = new ObjectList();

	         this.pendingRemovals.add(item);
	      }

	}

	   public final synchronized void flushRemovals() {
	      if(this.pendingRemovals != null && this.owner != null) {
	         while(this.pendingRemovals.count > 0) {
	            // Items are taken from the head, so the owner receives them in the order they were
	            // queued.
	            FormItem item = (FormItem)this.pendingRemovals.remove(0);
	            this.owner.onItemSelected(item);
	         }
	         repaint();

	      }
	   }

	   /**
	    * The checks here mean a repaint happens only when the queue actually has items.
	    */
	   public final boolean update() {
	      if(this.owner != null && this.pendingRemovals != null && this.pendingRemovals.count > 0) 
	         this.flushRemovals();

	      return super.update();
	   }
}
