package unnamed;

import java.util.Vector;

/**
 * Singleton holding one history list with a cursor, plus one saved snapshot that saveAndClear and
 * restore swap in and out.
 */
public final class FocusList {
	
	private static FocusList instance = null;
	/** this is a Vector of ListItem2 */
	private Vector pages = null;
	/** this is a Vector of ListItem2 */
	private Vector savedPages = null;
	/**
	 * Stays -1 while the history is empty; otherwise it is the position of the current page in
	 * pages.
	 */
	private int index = -1;
	private int savedIndex = -1;

	private FocusList()
	{
	   this.pages = new Vector();
	   this.savedPages = new Vector();
	}
	
	/**
	 * Created on the first call; every caller afterwards shares this same history.
	 */
	public static final FocusList getInstance() {
		if (instance == null) {
			instance = new FocusList();
		}
		return instance;
	}
	
	/**
	 * Only the first page added becomes current; later additions are appended without moving the
	 * cursor.
	 */
	public final void add( ListItem2 page1 )
	{
		this.pages.addElement( page1 );
		if ( this.index < 0 ) {
			this.index = 0;
			this.current().isSelectable();
		}
	}
	
	/**
	 * The page being left gets activate() before the cursor moves. Returns null and leaves the
	 * cursor alone when already at the last entry.
	 */
	public final ListItem2 forward()
	{
		ListItem2 page = null;
		if ( this.index < (this.pages.size() - 1 ) ) {
			((ListItem2)this.pages.elementAt(this.index)).activate();
			this.index++;
			page = (ListItem2)this.pages.elementAt(this.index);
			page.isSelectable();
		}
		return page;
	}
	
	public final ListItem2 back()
	{
		ListItem2 page = null;
		if ( this.index > 0 ) {
			((ListItem2)this.pages.elementAt(this.index)).activate();
			this.index--;
			page = (ListItem2)this.pages.elementAt(this.index);
			page.isSelectable();
		}
		return page;
	}
	
	/**
	 * Looks at the neighbour without moving the cursor; null at either end.
	 */
	public final Widget peekNext() {
		if ( (this.index + 1) < this.pages.size() ) {
			return (Widget)this.pages.elementAt(this.index + 1);
		} else {
			return null;
		}
	}

	public final Widget peekPrevious() {
		if ( (this.index - 1) >= 0 ) {
			return (Widget)this.pages.elementAt(this.index - 1);
		} else {
			return null;
		}
	}
	
	public final ListItem2 current()
	{
		if ( this.index >= 0 )
			return (ListItem2)this.pages.elementAt(this.index);
		else
			return null;
	}
	
	/**
	 * Replaces any earlier snapshot, then empties the history and resets the cursor to -1.
	 */
	public final void saveAndClear()
	{
		ListItem2 selected = null;
		this.savedPages.removeAllElements();
		this.savedIndex = this.index;
		if ( (selected = this.current()) != null )
			selected.activate();
		for ( int i = 0; i < this.pages.size(); i++ )
			this.savedPages.addElement( this.pages.elementAt(i) );
		this.pages.removeAllElements();
		this.index = -1;
	}
	
	/**
	 * Saved pages replace whatever pages holds, so pages added since saveAndClear go and a second
	 * restore gives the same. A snapshot of an empty history (savedIndex -1) leaves it empty.
	 */
	public final void restore()
	{
		this.pages.removeAllElements();
		this.index = this.savedIndex;
		for ( int i = 0; i<this.savedPages.size(); i++ )
			this.pages.addElement( this.savedPages.elementAt(i) );
		if ( this.index >= 0 )
			this.moveTo( (ListItem2)this.pages.elementAt(this.index) );
	}
	
	/**
	 * Uses indexOf, so the first equal entry wins. Returns false and keeps the cursor when the
	 * item is not in the history.
	 */
	public final boolean moveTo(ListItem2 newItem)
	{
		boolean success = false;
		int newIndex = this.pages.indexOf(newItem);
		if ( newIndex >= 0 ) {
			((ListItem2)(this.pages.elementAt(this.index))).activate();
			((ListItem2)(this.pages.elementAt(newIndex))).isSelectable();
			this.index = newIndex;
			success = true;
		}
		return success;
	}
	
	public final ListItem2 findFirst(Rect area) {
		ListItem2 linkOnClick = null;
		Widget test = null;
		for (int i = 0; i < this.pages.size(); i++) {
			test = (Widget)this.pages.elementAt(i);
			if (overlaps(test, area)) {
				linkOnClick = (ListItem2)test;
				break;
			}
		}
		return linkOnClick;
	}
	
	/**
	 * Scans from the end, so it returns the most recently added match, where findFirst returns the
	 * earliest.
	 */
	public final ListItem2 findLast(Rect area) {
		ListItem2 linkOnClick = null;
		Widget test = null;
		for (int i = this.pages.size() - 1; i >= 0; i--) {
			test = (Widget)this.pages.elementAt(i);
			if (overlaps(test, area)) {
				linkOnClick = (ListItem2)test;
				break;
			}
		}
		return linkOnClick;
	}

	/**
	 * True if the widget and the given rectangle share some area, also when the widget is the
	 * larger: a widget spanning x 0..100 overlaps an area of 10..50. Touching edges don't count.
	 */
	public final static boolean overlaps(Widget test, int x1, int y1, int x2, int y2)
	{
		boolean outcome = false;
		int endx = test.x + test.width;
		int endy = test.y + test.height;
		if ( test.x < x2 && endx > x1 ) {
			if ( test.y < y2 && endy > y1 ) {
				outcome = true;
			}
		}
		return outcome;
	}
	
	public final static boolean overlaps(Widget test, Rect area)
	{
		return overlaps( test, area.x1, area.y1, area.x2, area.y2 );
	}
}
