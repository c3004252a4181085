package unnamed;

import java.util.Vector;

/**
 * Singleton holding the focusable items and a cursor, plus one saved snapshot that saveAndClear and
 * restore swap in and out.
 */
public final class FocusList {
	
	private static FocusList instance = null;
	/** this is a Vector of FocusableItem */
	private Vector items = null;
	/** this is a Vector of FocusableItem */
	private Vector savedItems = null;
	/**
	 * Stays -1 while the list is empty; otherwise it is the position of the current item in
	 * items.
	 */
	private int index = -1;
	private int savedIndex = -1;

	private FocusList()
	{
	   this.items = new Vector();
	   this.savedItems = new Vector();
	}
	
	/**
	 * Created on the first call; every caller afterwards shares this same list.
	 */
	public static final FocusList getInstance() {
		if (instance == null) {
			instance = new FocusList();
		}
		return instance;
	}
	
	/**
	 * Only the first item added becomes current; later additions are appended without moving the
	 * cursor.
	 */
	public final void add( FocusableItem item )
	{
		this.items.addElement( item );
		if ( this.index < 0 ) {
			this.index = 0;
			this.current().takeFocus();
		}
	}
	
	/**
	 * The item being left gets loseFocus() before the cursor moves. Returns null and leaves the
	 * cursor alone when already at the last entry.
	 */
	public final FocusableItem forward()
	{
		FocusableItem item = null;
		if ( this.index < (this.items.size() - 1 ) ) {
			((FocusableItem)this.items.elementAt(this.index)).loseFocus();
			this.index++;
			item = (FocusableItem)this.items.elementAt(this.index);
			item.takeFocus();
		}
		return item;
	}
	
	public final FocusableItem back()
	{
		FocusableItem item = null;
		if ( this.index > 0 ) {
			((FocusableItem)this.items.elementAt(this.index)).loseFocus();
			this.index--;
			item = (FocusableItem)this.items.elementAt(this.index);
			item.takeFocus();
		}
		return item;
	}
	
	/**
	 * Looks at the neighbour without moving the cursor; null at either end.
	 */
	public final Widget peekNext() {
		if ( (this.index + 1) < this.items.size() ) {
			return (Widget)this.items.elementAt(this.index + 1);
		} else {
			return null;
		}
	}

	public final Widget peekPrevious() {
		if ( (this.index - 1) >= 0 ) {
			return (Widget)this.items.elementAt(this.index - 1);
		} else {
			return null;
		}
	}
	
	public final FocusableItem current()
	{
		if ( this.index >= 0 )
			return (FocusableItem)this.items.elementAt(this.index);
		else
			return null;
	}
	
	/**
	 * Replaces any earlier snapshot, then empties the list and resets the cursor to -1.
	 */
	public final void saveAndClear()
	{
		FocusableItem selected = null;
		this.savedItems.removeAllElements();
		this.savedIndex = this.index;
		if ( (selected = this.current()) != null )
			selected.loseFocus();
		for ( int i = 0; i < this.items.size(); i++ )
			this.savedItems.addElement( this.items.elementAt(i) );
		this.items.removeAllElements();
		this.index = -1;
	}
	
	/**
	 * Saved items replace whatever items holds, so items added since saveAndClear go and a second
	 * restore gives the same. A snapshot of an empty list (savedIndex -1) leaves it empty.
	 */
	public final void restore()
	{
		this.items.removeAllElements();
		this.index = this.savedIndex;
		for ( int i = 0; i<this.savedItems.size(); i++ )
			this.items.addElement( this.savedItems.elementAt(i) );
		if ( this.index >= 0 )
			this.moveTo( (FocusableItem)this.items.elementAt(this.index) );
	}
	
	/**
	 * Uses indexOf, so the first equal entry wins. Returns false and keeps the cursor when the
	 * item is not in the list.
	 */
	public final boolean moveTo(FocusableItem newItem)
	{
		boolean success = false;
		int newIndex = this.items.indexOf(newItem);
		if ( newIndex >= 0 ) {
			((FocusableItem)(this.items.elementAt(this.index))).loseFocus();
			((FocusableItem)(this.items.elementAt(newIndex))).takeFocus();
			this.index = newIndex;
			success = true;
		}
		return success;
	}
	
	public final FocusableItem findFirst(Rect area) {
		FocusableItem found = null;
		Widget widget = null;
		for (int i = 0; i < this.items.size(); i++) {
			widget = (Widget)this.items.elementAt(i);
			if (overlaps(widget, area)) {
				found = (FocusableItem)widget;
				break;
			}
		}
		return found;
	}
	
	/**
	 * Scans from the end, so it returns the most recently added match, where findFirst returns the
	 * earliest.
	 */
	public final FocusableItem findLast(Rect area) {
		FocusableItem found = null;
		Widget widget = null;
		for (int i = this.items.size() - 1; i >= 0; i--) {
			widget = (Widget)this.items.elementAt(i);
			if (overlaps(widget, area)) {
				found = (FocusableItem)widget;
				break;
			}
		}
		return found;
	}

	/**
	 * True if the widget and the given rectangle share some area, also when the widget is the
	 * larger: a widget spanning x 0..100 overlaps an area of 10..50. Touching edges don't count.
	 */
	public final static boolean overlaps(Widget widget, int x1, int y1, int x2, int y2)
	{
		boolean outcome = false;
		int endx = widget.x + widget.width;
		int endy = widget.y + widget.height;
		if ( widget.x < x2 && endx > x1 ) {
			if ( widget.y < y2 && endy > y1 ) {
				outcome = true;
			}
		}
		return outcome;
	}
	
	public final static boolean overlaps(Widget widget, Rect area)
	{
		return overlaps( widget, area.x1, area.y1, area.x2, area.y2 );
	}
}
