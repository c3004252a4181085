/*
 * Keeps a list of normalized URLs with a cursor, like browser navigation, behind the single shared
 * instance from getInstance. push appends after the cursor and first discards any forward entries.
 * forward moves the cursor ahead and returns that entry. back only returns the previous entry;
 * stepBack is the call that moves the cursor back.
 */
package unnamed;

import java.util.Vector;

public final class History {
	 /**
	  * Position of the current entry, -1 while the list is empty.
	  */
	 private int index;
	 private Vector entries;
	 private static final History instance;
	 
	 private History() {
		 this.index = -1;
		 this.entries = new Vector();
	 }
	 
	 public static final History getInstance() {
		 return instance;
	 }
	 
	 public final void push(String url) {
		 if (url != null) {
			 String normalized = UrlUtil.resolveUrl(url);
			 if (normalized.equals(this.current())) {
				 return;
			 }

			 if (this.canForward()) {
				// Drop every entry after the current one.
				for (int i = this.index + 1; i < this.entries.size(); i++) {
					// The post-decrement keeps i in place, since each removal shifts the next
					// entry down into slot i.
					this.entries.removeElementAt(i--);
				}
			}
			
			this.entries.addElement(normalized);
			++this.index;
		}
		
	}
	
	public final String forward() {
		if (this.canForward()) {
			++this.index;
			return (String)this.entries.elementAt(this.index);
		} else {
			return null;
		}
	}
	
   public final String back() {
      if (this.canBack()) {
      return (String)this.entries.elementAt(this.index - 1);
      } else {
         return null;
      }
   }
	
	public final String current() {
		if (this.index >= 0) {
			return (String)this.entries.elementAt(this.index);
		} else {
			return null;
		}
	}
	
	public final boolean canForward() {
		if (this.index + 1 < this.entries.size()) {
			return true;
		} else {
			return false;
		}
	}
	
	public final boolean canBack() {
		if (this.index > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public final void clear() {
		this.entries.removeAllElements();
		this.index = -1;
	}
	
	public final void stepBack() {
		if (canBack()) {
			this.index--;
		}
	}
	
   static {
		 instance = new History();
	 }
}
