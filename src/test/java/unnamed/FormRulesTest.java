/*
 * Exercises the form toolkit on the emulator started once in phone(), which provides styles and
 * fonts. It covers focus movement through Form items, selection in exclusive, multiple and popup
 * ChoiceGroups, relayout after a font change, a TabStrip and a CommandMenu built with missing
 * parts, and TextUtil wrapping and splitting. Every test builds its own items, so the only state
 * they share is the started emulator. Key handling is checked through the boolean from handleKey:
 * true means the item used the key, and false means it was left to the surrounding form or screen.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Layout and key rules of the form toolkit: focus moving through Form items, ChoiceGroup selection, TextUtil wrapping. */
public class FormRulesTest {

    @BeforeClass
    public static void phone() throws Exception {
        Emulator.start(); // styles and fonts
    }

    /**
     * The third argument is 0 for plain and 1 for link; the focus tests below rely on plain items
     * being skipped and link items taking focus.
     */
    private static TextItem plain(String s) { return new TextItem(null, s, 0); }

    private static TextItem link(String s) { return new TextItem(null, s, 1); }

    /**
     * Sends key code 0 with the given game action, so each test drives items by action alone and
     * reads the result as whether the key was used.
     */
    private static boolean key(Form f, int action) { return f.handleKey(0, action); }

    @Test
    public void focusSkipsPlainItemsAndStopsAtTheEnds() {
        // Indices are 0 title, 1 a, 2 text, 3 b, so the focusable items are 1 and 3.
        Form f = new Form(true, null);
        f.append(plain("title"));
        f.append(link("a"));
        f.append(plain("text"));
        f.append(link("b"));
        assertEquals(1, f.selectedIndex); // first focusable item
        // DOWN from 1 passes over the plain item at 2 and lands on 3.
        assertTrue(key(f, Canvas.DOWN));
        assertEquals(3, f.selectedIndex);
        assertFalse(key(f, Canvas.DOWN)); // nothing below: the screen may scroll instead
        assertEquals(3, f.selectedIndex);
        // UP goes from 3 back to 1, and a second UP finds nothing above 1.
        assertTrue(key(f, Canvas.UP));
        assertFalse(key(f, Canvas.UP));
        assertEquals(1, f.selectedIndex);
        assertFalse(key(f, Canvas.LEFT)); // one column: LEFT/RIGHT do not move
        f.insert(0, link("new"));
        assertEquals(2, f.selectedIndex); // the focused item keeps focus
    }

    @Test
    public void focusGoesThroughInnerFormsFromTheSideItComesFrom() {
        // Outer indices are 0 top, 1 inner, 2 bottom; inner indices are 0 in1, 1 x, 2 in2, with x
        // not focusable.
        Form outer = new Form(true, null);
        outer.append(link("top"));
        Form inner = new Form(true, null);
        inner.append(link("in1"));
        inner.append(plain("x"));
        inner.append(link("in2"));
        outer.append(inner);
        outer.append(link("bottom"));
        assertTrue(key(outer, Canvas.DOWN));
        assertEquals(1, outer.selectedIndex);
        assertEquals(0, inner.selectedIndex); // entered at its top
        assertTrue(key(outer, Canvas.DOWN)); // handled inside first
        assertEquals(1, outer.selectedIndex);
        assertEquals(2, inner.selectedIndex);
        // The inner form has nothing below in2, so it gives up the key and the outer form moves on
        // to bottom.
        assertTrue(key(outer, Canvas.DOWN));
        assertEquals(2, outer.selectedIndex);
        // Coming back up from bottom, the inner form takes focus at its last focusable item rather
        // than its first.
        assertTrue(key(outer, Canvas.UP));
        assertEquals(2, inner.selectedIndex); // entered at its bottom
    }

    @Test
    public void columnsMoveByItemSidewaysAndByRowUpAndDown() {
        // With two columns the five links form rows [0,1], [2,3] and [4]: RIGHT adds 1 and DOWN
        // adds the column count, so 1 goes to 3, and 3 + 2 = 5 is past the last index 4.
        Form grid = new Form(true, null);
        grid.columns = 2;
        for (int i = 0; i < 5; i++) {
            grid.append(link("" + i));
        }
        assertTrue(key(grid, Canvas.RIGHT));
        assertEquals(1, grid.selectedIndex);
        assertTrue(key(grid, Canvas.DOWN));
        assertEquals(3, grid.selectedIndex);
        assertFalse(key(grid, Canvas.DOWN)); // 5 is past the end
        assertTrue(key(grid, Canvas.LEFT));
        assertEquals(2, grid.selectedIndex);
    }

    @Test
    public void exclusiveChoiceHasOneSelectionMultipleToggles() {
        // Starts with the first entry selected; focus and selection are tracked separately, as the
        // next asserts show.
        ChoiceGroup one = new ChoiceGroup(null, Choice.EXCLUSIVE, new String[] {"km", "mi", "yd"}, null, null, false);
        assertEquals(0, one.getSelectedIndex()); // always a selection
        assertTrue(key(one, Canvas.DOWN));
        assertEquals(0, one.getSelectedIndex()); // moving focus does not select
        assertTrue(key(one, Canvas.FIRE));
        assertEquals(1, one.getSelectedIndex());
        assertFalse(((CheckableItem) one.get(0)).selected);
        assertTrue(((CheckableItem) one.get(1)).selected);
        // Removing "mi" at index 1 leaves ["km", "yd"], and the selection stays at index 1, which
        // is now "yd".
        one.removeItem(1);
        assertEquals(1, one.getSelectedIndex()); // the next entry takes over
        assertEquals("yd", one.getString(one.getSelectedIndex()));

        ChoiceGroup auto = new ChoiceGroup(null, Choice.EXCLUSIVE, new String[] {"a", "b"}, null, null, false);
        // With autoSelect set, moving focus also selects, so a single DOWN selects "b".
        auto.autoSelect = true;
        key(auto, Canvas.DOWN);
        assertEquals(1, auto.getSelectedIndex());

        // FIRE toggles the focused entry: a turns on, focus moves to b, b turns on, focus returns
        // to a, and a turns off.
        ChoiceGroup many = new ChoiceGroup(null, Choice.MULTIPLE, new String[] {"a", "b"}, null, null, false);
        key(many, Canvas.FIRE);
        key(many, Canvas.DOWN);
        key(many, Canvas.FIRE);
        key(many, Canvas.UP);
        key(many, Canvas.FIRE);
        assertFalse(((CheckableItem) many.get(0)).selected);
        assertTrue(((CheckableItem) many.get(1)).selected);
    }

    @Test
    public void closedPopupOpensOnFireAndKeepsKeysUntilAPick() {
        ChoiceGroup pop = new ChoiceGroup(null, Choice.POPUP, new String[] {"a", "b", "c"}, null, null, false);
        assertFalse(key(pop, Canvas.DOWN)); // closed: the form moves on
        assertEquals(0, pop.getFocusedIndex());
        assertTrue(key(pop, Canvas.FIRE)); // opens
        assertEquals(0, pop.getSelectedIndex());
        assertTrue(key(pop, Canvas.DOWN));
        assertTrue(key(pop, Canvas.DOWN));
        // The list has three entries, so focus reaches index 2 after two DOWNs; the third DOWN
        // goes past the end but is still used while the popup is open, and FIRE then picks index
        // 2.
        assertTrue(key(pop, Canvas.DOWN)); // open: kept even at the end
        assertTrue(key(pop, Canvas.FIRE)); // picks and closes
        assertEquals(2, pop.getSelectedIndex());
        // Once closed again, UP at the top is left to the form.
        assertFalse(key(pop, Canvas.UP));
    }

    @Test
    public void newFontOfALaidOutItemRelaysItsForm() {
        // Both one-line items are measured at 240 by 240, then only the first one's font changes.
        Form f = new Form(true, null);
        TextItem first = plain("aaa");
        f.append(first);
        f.append(plain("bbb"));
        int before = f.getPreferredHeight(240, 240);
        Font big = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        first.setFont(big);
        // The expected height swaps the default font's line height for the large font's, so the
        // form must lay itself out again when an item's font changes.
        assertEquals(before - Font.getDefaultFont().getHeight() + big.getHeight(), f.getPreferredHeight(240, 240));
    }

    @Test
    public void tabsWithFewerIconsAndAMenuWithNoCommands() {
        // Two labels but only one image, so the second tab has no icon.
        TabStrip tabs = new TabStrip(new String[] {"a", "b"}, new Image[] {Image.createImage(4, 4)}, null);
        assertTrue(tabs.getPreferredHeight(240, 240) >= 14); // every label is a tab
        tabs.setSelected(1);
        // Painting with the icon-less tab selected must not throw.
        tabs.paintItem(0, 0, 0, 240, Image.createImage(240, 40).getGraphics());
        CommandMenu menu = new CommandMenu(new NavigationController(null, null, null), 240, 320);
        // A menu whose controller has no commands uses neither this key code nor opens.
        assertFalse(menu.handleKey(-6, 0)); // nothing to open or fire
        assertFalse(menu.open);
    }

    @Test
    public void wrapBreaksAtSpacesThenInsideWordsAndKeepsEmptyLines() {
        Font f = Font.getDefaultFont();
        int two = f.stringWidth("aaa bbb");
        assertArrayEquals(new String[] {"aaa bbb", "ccc"}, TextUtil.wrap("aaa bbb ccc", f, two, two));
        // The third argument limits the first line and the fourth limits every later line: "aaa b"
        // fits only "aaa" on the first line, and "bbb ccc" then fits the wider width.
        assertArrayEquals(new String[] {"aaa", "bbb ccc"}, TextUtil.wrap("aaa bbb ccc", f, f.stringWidth("aaa b"), two));
        int three = f.stringWidth("aaa");
        // Eight letters with no space are cut inside the word into lines of 3, 3 and 2.
        assertArrayEquals(new String[] {"aaa", "aaa", "aa"}, TextUtil.wrap("aaaaaaaa", f, three, three));
        // Each newline ends a line, so two newlines in a row give one empty line.
        assertArrayEquals(new String[] {"a", "", "b"}, TextUtil.wrap("a\n\nb", f, two, two));
        // split keeps the empty field between two adjacent separators.
        assertArrayEquals(new String[] {"a", "", "b"}, TextUtil.split("a,,b", ','));
    }
}
