/*
 * Builds the fonts, Style objects, commands and style lookup table that the rest of the UI reads
 * through static fields, and loads images through an optional cache keyed by name. Class
 * initialization runs top to bottom. First come the styles declared with initializers. Then the
 * static block assigns the remaining styles, building each style nested inside another before the
 * style that nests it, and fills styleByKey. Only after that are the alias fields below the block
 * set. imageCache is set by loadImage, and the other mutable statics are never assigned in this
 * class.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/* application resources */
public final class Resources {
    /**
     * Stays null until the first loadImage call with cache true creates it; nothing here removes
     * entries, so every cached image stays referenced.
     */
    public static Hashtable imageCache; // cache for already loaded images
    /* default style attributes */
    public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Component noBackground = null;
    public static final Border noBorder = null;
    /**
     * Reads Resources.defaultFont through its qualified name, which the compiler does not check as
     * a forward reference. defaultFont is declared above and so is already set here, but moving it
     * below would silently pass a null font. noBackground and noBorder are both null, so these
     * arguments equal plainStyle's.
     */
    public static final Style emptyStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0,
            Resources.defaultFont, Resources.noBackground, Resources.noBorder, null, null, null);
    /**
     * selectedButtonStyle repeats these arguments except for the twelfth int and the
     * RoundedPainter's first argument; key 7 with Integer 4 is the same pair that buttonStyle,
     * checkboxStyle, pressedStyle and focusStyle carry.
     */
    public static final Style selectedStyle = new Style(0, 0, 0, 0, 2, 1, 1, 1, 1, 1, 49, 0,
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
            new RoundedPainter(15922938, 10, 10), new RoundRectFrame(0, 1, 10, 10), null,
            new short[] { 7 }, new Object[] { new Integer(4) });
    /**
     * In every Style built here the short[] keys and Object[] values have the same length and are
     * paired index by index, so key 5 goes with the String and key 4 with Integer 2. Wherever key
     * 5 appears, it is followed by key 4 with Integer 2.
     */
    public static final Style normalStyle = new Style(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            Resources.defaultFont, null, null, null, new short[] { 5, 4 },
            new Object[] { "normal", new Integer(2) });
    /**
     * Differs from normalStyle in the fifth, sixth, ninth, tenth and eleventh ints and in the
     * String paired with key 5; optionStyle and mainScreenStyle reuse the same "equal" value.
     */
    public static final Style equalStyle = new Style(0, 0, 0, 0, 1, 1, 0, 0, 1, 1, 2048, 0,
            Resources.defaultFont, null, null, null, new short[] { 5, 4 },
            new Object[] { "equal", new Integer(2) });
    /**
     * captionStyle repeats these arguments except the first int (0 instead of 5) and the third (2
     * instead of 3), and titleStyle differs from captionStyle only in the twelfth int.
     */
    public static final Style headerStyle = new Style(5, 0, 3, -3, 0, 0, 0, 0, 0, 0, 1, 0,
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), null, null, null, null, null);
    public static final Style plainStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0,
            Resources.defaultFont, null, null, null, null, null);
    /**
     * These blank finals are assigned exactly once, in the static block. The compiler rejects any
     * read of one by its simple name before that assignment, and this is what enforces the order
     * in which styles that nest other styles are built.
     */
    public static final Style titleStyle;
    public static final Style highlightStyle;
    public static final Style buttonStyle;
    public static final Style hintStyle;
    public static final Style captionStyle;
    public static final Style gridStyle;
    public static final Style numericStyle;
    public static final Style inputStyle;
    public static final Style labelStyle;
    public static final Style favoriteIconStyle;
    public static final Style counterStyle;
    public static final Style tabStyle;
    public static final Style menuStyle;
    public static final Style separatorStyle;
    public static final Style dialogStyle;
    public static final Style listStyle;
    public static final Style iconStyle;
    public static final Style bannerStyle;
    public static final Style checkboxStyle;
    public static final Style progressStyle;
    public static final Style footerStyle;
    public static final Style sliderStyle;
    public static final Style thumbnailStyle;
    public static final Style pressedStyle;
    public static final Style warningStyle;
    public static final Style focusStyle;
    public static final Style shadowStyle;
    public static final Style selectedButtonStyle;
    public static final Style errorStyle;
    public static final Style subtitleStyle;
    public static final Style lockedStyle;
    public static final Style hiddenStyle;
    public static final Style favoriteStyle;
    public static final Style linkStyle;
    public static final Style dropdownStyle;
    public static final Style optionStyle;
    public static final Style toggleStyle;
    public static final Style listItemStyle;
    public static final Style badgeStyle;
    public static final Style subtitleRowStyle;
    public static final Style scrollStyle;
    public static final Style pageStyle;
    public static final Style rowStyle;
    public static final Style searchStyle;
    public static final Style headingStyle;
    public static final Style notificationStyle;
    public static final Style favoriteRowStyle;
    public static final Style tabPageStyle;
    public static final Style tagStyle;
    public static final Style hiddenItemStyle;
    public static final Style mainScreenStyle;
    public static final Style searchResultStyle;
    public static final Style indentedSearchStyle;
    public static final Style shadowBoxStyle;
    public static final Style shadowPanelStyle;
    /**
     * The initial capacity 0x42 (66) is well above the twelve entries the block puts, so filling
     * it causes no rehash. Lookups match the exact one-character String, so "a" finds nothing
     * while "A" finds pressedStyle.
     */
    public static final Hashtable styleByKey = new Hashtable(0x42);
    /**
     * activeMidlet, display and currentScreen are mutable statics that this class never assigns,
     * so each reads null until it is set from outside.
     */
    public static PollThread activeMidlet;
    public static Display display;
    public static FormCanvas currentScreen = null;
    /**
     * These are separate objects from OptionList's own Select and Cancel commands, so identity
     * checks must use the instance that was added. In MIDP a lower priority value ranks higher, so
     * OK (2) comes before Cancel (3).
     */
    public static final Command okCommand = new Command("OK", Command.OK, 2);
    public static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 3);

    static {
        new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 1024, 0,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM), null, null, null, null, null);
        titleStyle = new Style(0, 0, 2, -3, 0, 0, 0, 0, 0, 0, 1, 16711680,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), null, null, null, null, null);
        // inputStyle keeps the first eleven ints but sets the twelfth to 16777215, switches to the
        // bold proportional font and adds a ColorFill background.
        highlightStyle = new Style(0, 0, 0, 1, 2, 2, 2, 1, 2, 2, 2051, 0,
                Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), null, null, null, null, null);
        new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 1024, 0,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), null, null, null, null, null);
        // checkboxStyle repeats these arguments with 2, 2 in place of the third and fourth ints
        // (5, 5).
        buttonStyle = new Style(0, 0, 5, 5, 2, 2, 2, 2, 2, 2, 51, 0,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), null, null, null,
                new short[] { 7 }, new Object[] { new Integer(4) });
        // labelStyle has the same ints and font and only adds a ColorFill background. OptionList
        // appends its entries with hintStyle, which is also reachable as itemStyle, ITEM_STYLE,
        // itemAttributes and DEFAULT_ICON.
        hintStyle = new Style(6, 0, 1, 1, 2, 2, 2, 2, 2, 2, 17, 0,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), null, null, null, null, null);
        captionStyle = new Style(0, 0, 2, -3, 0, 0, 0, 0, 0, 0, 1, 0,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), null, null, null, null, null);
        gridStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 5154, 0,
                defaultFont, null, null, null, null, null);
        // Has the same arguments as plainStyle apart from the key 5 and key 4 pairs; tagStyle puts
        // "-1,40" in the same key 5 slot.
        numericStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, defaultFont, null, null, null,
                new short[] { 5, 4 }, new Object[] { "-1,84", new Integer(2) });
        // ColorFill passes its int straight to Graphics.setColor, which reads it as 0xRRGGBB;
        // shadowStyle and errorStyle use the same 2112873 fill.
        inputStyle = new Style(0, 0, 0, 1, 2, 2, 2, 1, 2, 2, 2051, 16777215,
                Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
                new ColorFill(2112873), null, null, null, null);
        new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10240, 0, defaultFont, new ColorFill(16777215), null, null,
                new short[] { 36 }, new Object[] { new Integer(16777215) });
        labelStyle = new Style(6, 0, 1, 1, 2, 2, 2, 2, 2, 2, 17, 0,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
                new ColorFill(15922938), null, null, null, null);
        favoriteIconStyle = new Style(1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 49, 0,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), null, null, "/favoitem.png",
                null, null);
        // Key 7 carries Integer 0 here, whereas every other style with key 7 carries Integer 4.
        counterStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 6176, 0, defaultFont, null, null, null,
                new short[] { 7 }, new Object[] { new Integer(0) });
        tabStyle = new Style(6, 0, 1, 1, 2, 2, 2, 2, 2, 2, 10291, 0,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), null, null, null, null, null);
        menuStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10241, 0,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL),
                new ColorFill(15922938), null, null, null, null);
        separatorStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 3, 0,
                defaultFont, null, null, null, null, null);
        new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 1024, 0,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM), null, null, null, null, null);
        // Uses Font.getDefaultFont() instead of the defaultFont field, as progressStyle,
        // lockedStyle and badgeStyle also do; the two fonts need not be the same.
        dialogStyle = new Style(2, 2, 0, 0, 6, 4, 1, 1, 1, 1, 0, 0, Font.getDefaultFont(),
                new RoundedBox(15659493, 8, 8), null, null, null, null);
        listStyle = new Style(0, 0, 2, 0, 5, 2, 2, 2, 2, 2, 1, 0,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), null, null, null, null, null);
        new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 1024, 0,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), null, null, null, null, null);
        iconStyle = new Style(0, 0, 2, 5, 2, 2, 2, 2, 2, 2, 51, 0,
                defaultFont, null, null, null, null, null);
        bannerStyle = new Style(0, 0, 0, 0, 10, 8, 1, 1, 1, 1, 0, 16777215,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
                new RoundedBox(2112873, 8, 8), null, null, null, null);
        checkboxStyle = new Style(0, 0, 2, 2, 2, 2, 2, 2, 2, 2, 51, 0,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), null, null, null,
                new short[] { 7 }, new Object[] { new Integer(4) });
        progressStyle = new Style(0, 0, 0, 0, 5, 5, 7, 5, 1, 1, 6144, 0, Font.getDefaultFont(),
                new ColorFill(15922938), null, null, null, null);
        footerStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), null, null, null, null, null);
        // Matches pressedStyle except that its BorderedBox's first argument is 0 and it has no
        // key/value pairs; pressedStyle and focusStyle differ from each other only in the third
        // and fourth ints.
        sliderStyle = new Style(0, 0, 3, 3, 2, 2, 2, 2, 2, 2, 10291, 0,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL),
                new BorderedBox(0, 0, 2), null, null, null, null);
        // searchStyle, headingStyle, tagStyle and both search result styles nest this style under
        // key 1, so it must be built before all of them.
        thumbnailStyle = new Style(0, 0, 0, 1, 2, 2, 2, 2, 2, 2, 10257, 0,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE),
                new RoundedFramePainter(16777215, 8, 8, 0, 2), null, null, null, null);
        pressedStyle = new Style(0, 0, 3, 3, 2, 2, 2, 2, 2, 2, 10291, 0,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL),
                new BorderedBox(15922938, 0, 2), null, null,
                new short[] { 7 }, new Object[] { new Integer(4) });
        warningStyle = new Style(0, 0, 0, 0, 10, 1, 1, 1, 1, 1, 0, 16711680,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), null, null, null, null, null);
        // Nested under key 1 by optionStyle and notificationStyle, and registered under "1".
        focusStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10291, 0,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL),
                new BorderedBox(15922938, 0, 2), null, null,
                new short[] { 7 }, new Object[] { new Integer(4) });
        shadowStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 6176, 16777215,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
                new ColorFill(2112873), null, null, null, null);
        selectedButtonStyle = new Style(0, 0, 0, 0, 2, 1, 1, 1, 1, 1, 49, 16777215,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
                new RoundedPainter(2112873, 10, 10), new RoundRectFrame(0, 1, 10, 10), null,
                new short[] { 7 }, new Object[] { new Integer(4) });
        // scrollStyle nests this style under key 1 and pairs key 16 with 2112873, the same value
        // as this style's ColorFill.
        errorStyle = new Style(0, 0, 2, 0, 5, 2, 2, 2, 2, 2, 2049, 16777215,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL),
                new ColorFill(2112873), null, null, null, null);
        subtitleStyle = new Style(5, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10257, 0,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
                new BorderedBox(16777215, 0, 1), null, null, null, null);
        // Nested under key 1 by dropdownStyle and tabPageStyle, and registered under "0".
        lockedStyle = new Style(0, 0, 0, 0, 5, 5, 1, 1, 1, 1, 0, 16711680, Font.getDefaultFont(),
                null, null, null, null, null);
        hiddenStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), null, null, null, null, null);
        // listItemStyle and favoriteRowStyle both nest this style under key 1. linkStyle below
        // differs from it in the fifth to tenth ints, the font and the BorderedBox colour, and it
        // has no image path.
        favoriteStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10289, 0,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
                new BorderedBox(16777215, 0, 1), null, "/favoitem.png", null, null);
        linkStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 10289, 0,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
                new BorderedBox(15922938, 0, 1), null, null, null, null);
        // In every style with key 36 its value is Integer 16777215. Key 4 carries Integer 1 when
        // no key 5 comes before it, as here, and Integer 2 when one does.
        dropdownStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10291, 0, defaultFont,
                new ColorFill(15922938), null, null, new short[] { 4, 1, 36 },
                new Object[] { new Integer(1), lockedStyle, new Integer(16777215) });
        optionStyle = new Style(10, 10, 0, 0, 1, 1, 1, 1, 1, 1, 10291, 0, defaultFont,
                new ColorFill(15922938), null, null, new short[] { 5, 4, 1 },
                new Object[] { "equal", new Integer(2), focusStyle });
        // Key 47 appears only here, paired with Integer 0; linkStyle, the value under key 1, is
        // built above.
        toggleStyle = new Style(0, 0, 0, 0, 1, 1, 1, 0, 1, 1, 2048, 0, defaultFont,
                new ColorFill(16777215), null, null, new short[] { 1, 47, 36 },
                new Object[] { linkStyle, new Integer(0), new Integer(16777215) });
        // favoriteRowStyle repeats every argument except the eleventh int (10257 instead of
        // 10291). rowStyle uses 10259 and nests subtitleStyle in place of favoriteStyle.
        listItemStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10291, 0, defaultFont,
                new ColorFill(16777215), null, null, new short[] { 4, 1, 36 },
                new Object[] { new Integer(1), favoriteStyle, new Integer(16777215) });
        // Nests selectedButtonStyle, whose only other use is its styleByKey entry "4".
        badgeStyle = new Style(8, 8, 8, 8, 0, 0, 0, 0, 0, 0, 19, 0, Font.getDefaultFont(),
                new ColorFill(16777215), null, null, new short[] { 1 }, new Object[] { selectedButtonStyle });
        subtitleRowStyle = new Style(1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 10257, 0, Font.getDefaultFont(),
                new ColorFill(15922938), null, null, new short[] { 4, 1 },
                new Object[] { new Integer(1), subtitleStyle });
        // No other style uses key 16. MENU_TITLE and theme both refer to this same instance.
        scrollStyle = new Style(2, 0, 0, 0, 2, 2, 2, 2, 2, 2, 0, 16777215,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
                new BorderedBox(16777215, 2112873, 2), null, null, new short[] { 1, 16 },
                new Object[] { errorStyle, new Integer(2112873) });
        pageStyle = new Style(0, 0, 0, 0, 10, 1, 1, 1, 1, 1, 2049, 0, Font.getDefaultFont(),
                new ColorFill(15922938), null, null, new short[] { 1 }, new Object[] { warningStyle });
        // OptionList passes this as the row style of every option list, and it is also reachable
        // as screenAttributes, TITLE_STYLE and MENU_STYLE.
        rowStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10259, 0, defaultFont,
                new ColorFill(16777215), null, null, new short[] { 4, 1, 36 },
                new Object[] { new Integer(1), subtitleStyle, new Integer(16777215) });
        // searchResultStyle is built from identical arguments, and indentedSearchStyle differs
        // only in its first int (3). All three are separate objects, so == tells CHOICE_STYLE
        // (this one) apart from searchResultStyle.
        searchStyle = new Style(0, 0, 2, 5, 4, 2, 2, 2, 2, 2, 10257, 0, Font.getDefaultFont(),
                new RoundedFramePainter(16777215, 8, 8, 0, 1), null, null, new short[] { 1 },
                new Object[] { thumbnailStyle });
        headingStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10259, 0, defaultFont,
                new ColorFill(15922938), null, null, new short[] { 1, 36 },
                new Object[] { thumbnailStyle, new Integer(16777215) });
        notificationStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10259, 0, defaultFont,
                new ColorFill(15922938), null, null, new short[] { 36, 1 },
                new Object[] { new Integer(16777215), focusStyle });
        favoriteRowStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10257, 0, defaultFont,
                new ColorFill(16777215), null, null, new short[] { 4, 1, 36 },
                new Object[] { new Integer(1), favoriteStyle, new Integer(16777215) });
        tabPageStyle = new Style(0, 0, 0, 0, 5, 5, 1, 1, 1, 1, 2048, 39423, Font.getDefaultFont(),
                new ColorFill(15922938), null, null, new short[] { 1 }, new Object[] { lockedStyle });
        tagStyle = new Style(0, 0, 0, -2, 1, 1, 1, 1, 1, 1, 10259, 0, defaultFont,
                new ColorFill(15922938), null, null, new short[] { 1, 5, 4 },
                new Object[] { thumbnailStyle, "-1,40", new Integer(2) });
        hiddenItemStyle = new Style(0, 0, 5, 1, 1, 1, 1, 1, 1, 1, 17, 0, Font.getDefaultFont(),
                new ColorFill(15922938), null, null, new short[] { 1 }, new Object[] { hiddenStyle });
        // Style.DEFAULT is paired with code 37. pressedStyle must already be assigned.
        mainScreenStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10259, 0, defaultFont,
                new ImagePainter(15922938, "/mainback.png", -1, 33), null, null,
                new short[] { 5, 4, 37, 1, 36 },
                new Object[] { "equal", new Integer(2), Style.DEFAULT, pressedStyle, new Integer(16777215) });
        searchResultStyle = new Style(0, 0, 2, 5, 4, 2, 2, 2, 2, 2, 10257, 0, Font.getDefaultFont(),
                new RoundedFramePainter(16777215, 8, 8, 0, 1), null, null, new short[] { 1 },
                new Object[] { thumbnailStyle });
        indentedSearchStyle = new Style(3, 0, 2, 5, 4, 2, 2, 2, 2, 2, 10257, 0, Font.getDefaultFont(),
                new RoundedFramePainter(16777215, 8, 8, 0, 1), null, null, new short[] { 1 },
                new Object[] { thumbnailStyle });
        // shadowPanelStyle differs only in the third int (0 instead of 5).
        shadowBoxStyle = new Style(10, 10, 5, 0, 1, 1, 1, 1, 1, 1, 2048, 0, defaultFont,
                new BorderedBox(16777215, 0, 1), null, null, new short[] { 1 }, new Object[] { shadowStyle });
        shadowPanelStyle = new Style(10, 10, 0, 0, 1, 1, 1, 1, 1, 1, 2048, 0, defaultFont,
                new BorderedBox(16777215, 0, 1), null, null, new short[] { 1 }, new Object[] { shadowStyle });
        // Keys run "0" to "9", then "A" and "B", each mapped to a different style; putting a key a
        // second time would replace its entry rather than add one.
        styleByKey.put("0", lockedStyle);
        styleByKey.put("1", focusStyle);
        styleByKey.put("2", linkStyle);
        styleByKey.put("3", favoriteStyle);
        styleByKey.put("4", selectedButtonStyle);
        styleByKey.put("5", subtitleStyle);
        styleByKey.put("6", errorStyle);
        styleByKey.put("7", warningStyle);
        styleByKey.put("8", thumbnailStyle);
        styleByKey.put("9", hiddenStyle);
        styleByKey.put("A", pressedStyle);
        styleByKey.put("B", shadowStyle);
    }

    /*
     * The names the screens use for the styles above, assigned after the static block has built
     * them. Each matches the style its twin screen uses from Labels.
     */
    public static final Style formStyle = mainScreenStyle;
    /**
     * These are plain references, so itemStyle, ITEM_STYLE, itemAttributes, DEFAULT_ICON and
     * hintStyle all hold the same object, and == between any two of them is true.
     */
    public static final Style itemStyle = hintStyle;
    public static final Style ITEM_STYLE = hintStyle;
    public static final Style itemAttributes = hintStyle;
    public static final Style DEFAULT_ICON = hintStyle;
    public static final Style labelAttributes = labelStyle;
    public static final Style screenAttributes = rowStyle;
    public static final Style TITLE_STYLE = rowStyle;
    public static final Style MENU_STYLE = rowStyle;
    public static final Style INPUT_MENU_STYLE = toggleStyle;
    public static final Style choiceStyle = toggleStyle;
    public static final Style INPUT_STYLE = linkStyle;
    public static final Style CHOICE_STYLE = searchStyle;
    public static final Style textStyle = highlightStyle;
    /**
     * routeStyle is the emptyStyle instance, not plainStyle, even though both were built from
     * equal arguments.
     */
    public static final Style routeStyle = emptyStyle;
    public static final Style sideStyle = notificationStyle;
    public static final Style imageStyle = separatorStyle;
    public static final Style editStyle = footerStyle;
    public static final Style MENU_TITLE = scrollStyle;
    /** Colours of the map screens: key 16 the background, color the text. */
    public static final Style theme = scrollStyle;

    /**
     * Returns the cached Image whenever one exists for filename, even when cache is false;
     * otherwise it creates a new Image and stores it only if cache is true. For example, loading
     * "/a.png" first with true and then with false returns the same Image both times, while two
     * calls with false on an uncached name create two separate Images.
     */
    public static final Image loadImage(final String filename, Object size, boolean cache) throws IOException {
        Image image;
        // search the cache
        if ((imageCache != null) && ((image = (Image)imageCache.get(filename)) != null)) return image;

        // create a new image
        image = Image.createImage(filename);

        // cache the image if it is known to be reused
        if (cache) {
            if (imageCache == null)
                imageCache = new Hashtable();
            // Reached only after createImage has succeeded, so a name whose load threw IOException
            // is never cached and the next call tries again.
            imageCache.put(filename, image);
        }
        return image;
    }
}
