/*
 * Drives the favourite screen (6) and the options screen (4) through the emulator. Their private
 * input fields are set by reflection, a command is issued, the validation dialog that appears is
 * awaited and answered, and the entry list or the emulator's log then shows whether the save or
 * the request went through. Each test first runs UrlRouterTest's settle step.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The limits on input fields: an empty favourite name, a user name of the wrong length. */
public class InputLimitsTest {

    @BeforeClass
    public static void phone() throws Exception {
        Emulator.start();
    }

    @Before
    public void settle() throws Exception {
        new UrlRouterTest().settle();
    }

    /**
     * Looks the field up by its declared name on the screen's own class, so renaming the field
     * breaks this helper; the field must hold an InputField.
     */
    private static void field(Object screen, String name, String text) throws Exception {
        java.lang.reflect.Field f = screen.getClass().getDeclaredField(name);
        f.setAccessible(true);
        ((InputField) f.get(screen)).setText(text);
    }

    /** Waits for the in-app dialog showing this text and answers it. */
    static void dialog(final String body, int answer) throws Exception {
        // Polls until the shown Displayable is a FormCanvas whose first content item is a TextItem
        // with exactly this text, then passes the answer to the screen manager as a command.
        Emulator.waitFor("dialog " + body, new Emulator.Check() {
            public boolean ok() {
                Displayable d = Emulator.shown();
                return d instanceof FormCanvas && ((FormCanvas) d).content.size() > 0 && ((FormCanvas) d).content.get(0) instanceof TextItem
                        && body.equals(((TextItem) ((FormCanvas) d).content.get(0)).text);
            }
        });
        Emulator.sm().handleCommand(answer);
    }

    private static int favourites() {
        int n = 0;
        for (java.util.Enumeration e = EntryList.getInstance().enumerateEntries(); e.hasMoreElements(); e.nextElement()) n++;
        return n;
    }

    @Test
    public void favouriteNeedsANameAndADescription() throws Exception {
        AppState a = AppState.getInstance();
        int before = favourites();
        // An empty name with a description and x = 10, so the first save is refused and the second
        // one keeps these coordinates.
        a.mapCenter = new Cursor("", "by the lake", 10, 20, (short) 0);
        BaseScreen save = Emulator.open(6);
        Emulator.command(BaseScreen.cmdDelete);
        dialog(Emulator.t(22), 2);
        assertEquals(before, favourites());
        field(save, "nameField", "Lake view");
        Emulator.command(BaseScreen.cmdDelete);
        assertEquals(before + 1, favourites());
        // After the save, mapCenter is the stored EntryRecord itself; it is removed so that later
        // counts of favourites start from the same point.
        EntryRecord made = (EntryRecord) a.mapCenter;
        assertEquals("Lake view", made.name);
        assertEquals(10, made.x);
        EntryList.getInstance().removeEntry(made);
    }

    @Test
    public void userNameMustHaveFiveToTwentyFiveCharacters() throws Exception {
        BaseScreen options = Emulator.open(4);
        field(options, "usernameField", "abcd");
        // Only log text written after this mark is searched, so requests from earlier tests do not
        // count.
        int mark = Emulator.log.length();
        Emulator.command(BaseScreen.commandZoomIn);
        dialog(Emulator.t(246), 2);
        field(options, "usernameField", "abcdefghijklmnopqrstuvwxyz"); // 26
        Emulator.command(BaseScreen.commandZoomIn);
        dialog(Emulator.t(246), 2);
        // Neither 4 nor 26 characters may send the request, and each attempt ends on the same
        // dialog.
        assertTrue(Emulator.log.indexOf("user_request", mark) < 0);
        // The screen is opened again after the dialogs; five characters is the lower bound and is
        // accepted.
        options = Emulator.open(4);
        field(options, "usernameField", "abcde");
        Emulator.command(BaseScreen.commandZoomIn);
        Emulator.logged(mark, "user_request");
    }
}
