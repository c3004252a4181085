package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * A container item: stacks its children vertically, or in columns (style key 4 = number of
 * columns, key 5 = "equal", "normal" or a list of widths such as "-1,84", -1 taking what is left).
 * An item with alignment 0 is plain; the others take focus. The focused child wears the style
 * under key 1 while this form shows focus.
 */
public class Form extends FormItem {

	public int selectedIndex = -1;
	public int columns = 1;
	public int initialFocus = -1;
	public Command selectCommand;
	private final ObjectList items = new ObjectList();
	private String widths;
	private int[] itemX = new int[0];
	private int[] itemY = new int[0];
	private int[] itemWidth = new int[0];
	private boolean active = true;
	private Style savedStyle;
	private int viewY;
	private int viewHeight;
	int scrollOffset;

	/**
	 * A selectable form takes focus inside a parent form (alignment 1); others stay plain until
	 * their alignment is set.
	 */
	public Form(boolean selectable, Style style) {
		super(null, 0, selectable ? 1 : 0, style);
	}

	public void applyStyle(Style style) {
		super.applyStyle(style);
		Integer count = style.getInteger(4);
		if (count != null) {
			columns = count.intValue();
		}
		widths = (String) style.getChild(5);
	}

	public final void append(FormItem item) {
		items.add(item);
		adopt(item);
		if (isFocusable(item)) {
			takeFocus(items.count - 1);
		}
		invalidate();
	}

	/** The names the route and send screens append by. */
	public final void add(FormItem item) {
		append(item);
	}

	public final void addItem(FormItem item) {
		append(item);
	}

	/**
	 * An inner form shows focus only while it is the focused item of a form showing focus.
	 */
	private void adopt(FormItem item) {
		item.parent = this;
		if (item instanceof Form) {
			((Form) item).setActive(false);
		}
	}

	/**
	 * The first item that can take focus becomes the initial focus, and the focus while there is
	 * none. The outer forms are told, since this form may just have become focusable.
	 */
	private void takeFocus(int index) {
		if (initialFocus == -1) {
			initialFocus = index;
			if (selectedIndex == -1) {
				moveFocus(index, true);
			}
		}
		if (parent instanceof Form && isFocusable(this)) {
			Form outer = (Form) parent;
			outer.takeFocus(outer.items.indexOf(this));
		}
	}

	public final void insert(int index, FormItem item) {
		items.insert(index, item);
		adopt(item);
		if (selectedIndex >= index) {
			selectedIndex++;
		}
		if (initialFocus >= index) {
			initialFocus++;
		}
		if (isFocusable(item)) {
			takeFocus(index);
		}
		invalidate();
	}

	public final FormItem get(int index) {
		return (FormItem) items.get(index);
	}

	public final void set(int index, FormItem item) {
		if (index == selectedIndex && active) {
			undecorate(get(index));
		}
		items.set(index, item);
		adopt(item);
		if (index == selectedIndex && active) {
			decorate(item);
		}
		invalidate();
	}

	public void removeItem(int index) {
		if (index == selectedIndex) {
			if (active) {
				undecorate(get(index));
			}
			selectedIndex = -1;
		} else if (selectedIndex > index) {
			selectedIndex--;
		}
		items.remove(index);
		if (initialFocus == index) {
			initialFocus = find(0, 1);
		} else if (initialFocus > index) {
			initialFocus--;
		}
		if (selectedIndex == -1) {
			int next = find(index < items.count ? index : index - 1, 1);
			if (next == -1) {
				next = find(items.count - 1, -1);
			}
			moveFocus(next, true);
		}
		invalidate();
	}

	public void clear() {
		if (active && selectedIndex >= 0) {
			undecorate(get(selectedIndex));
		}
		items.clear();
		selectedIndex = -1;
		initialFocus = -1;
		scrollOffset = 0;
		invalidate();
	}

	public final int size() {
		return items.count;
	}

	public final void focus(int index) {
		moveFocus(index, true);
		invalidate();
	}

	public final void setSelectCommand(Command command) {
		selectCommand = command;
	}

	/**
	 * Paints only the band from y to y + height, scrolling so the focused item stays inside it.
	 */
	public final void scroll(int y, int height) {
		viewY = y;
		viewHeight = height;
	}

	/**
	 * UP and DOWN move focus by a row, LEFT and RIGHT by one item when there are columns. FIRE
	 * goes to the focused item, then to the select command. A focused inner form gets the key
	 * first.
	 */
	public boolean handleKey(int keyCode, int gameAction) {
		FormItem current = selectedIndex >= 0 && selectedIndex < items.count ? get(selectedIndex) : null;
		if (current instanceof Form && ((Form) current).handleKey(keyCode, gameAction)) {
			return true;
		}
		if (gameAction == Canvas.FIRE) {
			if (current != null && current.handleSelect(keyCode, gameAction)) {
				return true;
			}
			return fireSelectCommand();
		}
		int step = 0;
		if (gameAction == Canvas.UP) {
			step = -columns;
		} else if (gameAction == Canvas.DOWN) {
			step = columns;
		} else if (columns > 1 && gameAction == Canvas.LEFT) {
			step = -1;
		} else if (columns > 1 && gameAction == Canvas.RIGHT) {
			step = 1;
		}
		if (step == 0) {
			return false;
		}
		int next = find(selectedIndex == -1 ? (step > 0 ? 0 : items.count - 1) : selectedIndex + step, step);
		if (next == -1) {
			return false;
		}
		moveFocus(next, step > 0);
		invalidate();
		return true;
	}

	/**
	 * Hands the select command to the owning canvas's command listener.
	 */
	final boolean fireSelectCommand() {
		FormCanvas owner = getOwnerCanvas();
		if (selectCommand != null && owner != null && owner.listener != null) {
			owner.listener.commandAction(selectCommand, owner);
			return true;
		}
		return false;
	}

	final int find(int from, int step) {
		for (int i = from; i >= 0 && i < items.count; i += step) {
			if (isFocusable(get(i))) {
				return i;
			}
		}
		return -1;
	}

	static boolean isFocusable(FormItem item) {
		if (item.alignment == 0) {
			return false;
		}
		return !(item instanceof Form) || ((Form) item).find(0, 1) != -1;
	}

	final void moveFocus(int index, boolean fromTop) {
		if (index == selectedIndex) {
			return;
		}
		if (active && selectedIndex >= 0 && selectedIndex < items.count) {
			undecorate(get(selectedIndex));
		}
		selectedIndex = index;
		if (index >= 0 && index < items.count) {
			FormItem item = get(index);
			if (item instanceof Form) {
				Form inner = (Form) item;
				inner.moveFocus(fromTop ? inner.find(0, 1) : inner.find(inner.items.count - 1, -1), fromTop);
			}
			if (active) {
				decorate(item);
			}
		}
	}

	/**
	 * Shows or hides focus on the focused item, and through inner forms down to the leaf.
	 */
	final void setActive(boolean on) {
		if (on == active) {
			return;
		}
		active = on;
		if (selectedIndex >= 0 && selectedIndex < items.count) {
			if (on) {
				decorate(get(selectedIndex));
			} else {
				undecorate(get(selectedIndex));
			}
		}
	}

	private void decorate(FormItem item) {
		if (item instanceof Form) {
			((Form) item).setActive(true);
			return;
		}
		Style focusStyle = style != null ? (Style) style.getChild(1) : null;
		if (focusStyle != null) {
			savedStyle = item.replaceStyle(focusStyle);
		} else {
			FormCanvas owner = item.getOwnerCanvas();
			if (item.commands != null && owner != null) {
				owner.attachItem(item);
			}
		}
		item.invalidate();
	}

	private void undecorate(FormItem item) {
		if (item instanceof Form) {
			((Form) item).setActive(false);
			return;
		}
		Style focusStyle = style != null ? (Style) style.getChild(1) : null;
		if (focusStyle != null) {
			item.setStyle(savedStyle);
		} else {
			FormCanvas owner = item.getOwnerCanvas();
			if (item.commands != null && owner != null) {
				owner.detachItem(item);
			}
		}
		item.invalidate();
	}

	/**
	 * The focused item at the bottom of the chain of inner forms, or null.
	 */
	final FormItem focusedLeaf() {
		if (selectedIndex < 0 || selectedIndex >= items.count) {
			return null;
		}
		FormItem item = get(selectedIndex);
		if (item instanceof Form) {
			FormItem leaf = ((Form) item).focusedLeaf();
			return leaf != null ? leaf : item;
		}
		return item;
	}

	/**
	 * Moves the visible band by delta pixels, staying within the content.
	 */
	final boolean scrollBy(int delta) {
		int max = contentHeight - viewHeight;
		int target = scrollOffset + delta;
		if (target > max) {
			target = max;
		}
		if (target < 0) {
			target = 0;
		}
		if (target == scrollOffset) {
			return false;
		}
		scrollOffset = target;
		return true;
	}

	public void layoutContent(int maxWidth, int maxHeight) {
		int count = items.count;
		itemX = new int[count];
		itemY = new int[count];
		itemWidth = new int[count];
		int cols = columns < 1 ? 1 : columns;
		int[] colWidth = columnWidths(cols, maxWidth);
		int y = 0;
		int widest = 0;
		for (int row = 0; row * cols < count; row++) {
			int x = 0;
			int rowHeight = 0;
			for (int c = 0; c < cols && row * cols + c < count; c++) {
				int i = row * cols + c;
				FormItem item = get(i);
				int w = cols == 1 ? maxWidth : colWidth[c];
				int h = item.getPreferredHeight(w, w);
				itemX[i] = x;
				itemY[i] = y;
				itemWidth[i] = w;
				if (h > rowHeight) {
					rowHeight = h;
				}
				x += cols == 1 ? item.contentWidth : w;
			}
			if (x > widest) {
				widest = x;
			}
			y += rowHeight;
		}
		extraWidth = widest;
		baseline = y;
		// A form filling its canvas is at least as tall as the space it is given.
		int vertical = borderTop + spacing + padTop + padBottom + spacing + borderBottom;
		if (baseline < minHeight - vertical) {
			baseline = minHeight - vertical;
		}
	}

	private int[] columnWidths(int cols, int maxWidth) {
		int[] result = new int[cols];
		if (cols == 1) {
			result[0] = maxWidth;
			return result;
		}
		if ("normal".equals(widths)) {
			int total = 0;
			for (int i = 0; i < items.count; i++) {
				int w = get(i).getPreferredWidth(maxWidth, maxWidth);
				if (w > result[i % cols]) {
					total += w - result[i % cols];
					result[i % cols] = w;
				}
			}
			if (total <= maxWidth) {
				return result;
			}
		} else if (widths != null && !"equal".equals(widths)) {
			String[] parts = TextUtil.split(widths, ',');
			int fixed = 0;
			int free = 0;
			for (int c = 0; c < cols; c++) {
				result[c] = c < parts.length ? Integer.parseInt(parts[c].trim()) : -1;
				if (result[c] < 0) {
					free++;
				} else {
					fixed += result[c];
				}
			}
			for (int c = 0; c < cols; c++) {
				if (result[c] < 0) {
					result[c] = (maxWidth - fixed) / free;
				}
			}
			return result;
		}
		for (int c = 0; c < cols; c++) {
			result[c] = maxWidth / cols;
		}
		return result;
	}

	public void paintContent(int x, int y, int left, int right, Graphics g) {
		int top = y - scrollOffset;
		// Items added since the last layout wait for the next one.
		int count = items.count < itemX.length ? items.count : itemX.length;
		for (int i = 0; i < count; i++) {
			int itemLeft = x + itemX[i];
			get(i).paintItem(itemLeft, top + itemY[i], itemLeft, itemLeft + itemWidth[i], g);
		}
		if (viewHeight > 0) {
			keepFocusInView();
		}
	}

	/**
	 * After a paint, scrolls so the focused leaf lies in the visible band and asks for a new paint.
	 */
	private void keepFocusInView() {
		FormItem leaf = focusedLeaf();
		if (leaf == null || leaf.drawBottom == leaf.drawY) {
			return;
		}
		int shift = 0;
		if (leaf.drawBottom > viewY + viewHeight) {
			shift = leaf.drawBottom - (viewY + viewHeight);
		}
		if (leaf.drawY - shift < viewY) {
			shift = leaf.drawY - viewY;
		}
		if (shift != 0 && scrollBy(shift)) {
			FormCanvas owner = getOwnerCanvas();
			if (owner != null) {
				owner.repaint();
			}
		}
	}
}
