/*
 * Holds the program's shared styles, fonts, commands, static screen references and an image cache.
 * Styles are built once, in source order, during class initialization. Later styles pass earlier
 * ones inside their argument arrays, so a declaration that refers to another style must stay below
 * it. The public names near the end are aliases that hold the same Style objects as styles above.
 * stylesByKey maps digit strings to nine styles, and loadImage loads resource images, keeping them
 * in a lazily created table when asked.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class Labels {

	/**
	 * Despite its name this is a medium-size plain system font. Many styles below share this one
	 * Font object.
	 */
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	/**
	 * Both this and emptyIcon are null. So plainStyle is built from the same arguments as
	 * blankStyle and inheritedStyle, and only object identity tells the three apart.
	 */
	public static final Component emptyPainter = null;

	public static final Border emptyIcon = null;

	/**
	 * Where a style passes the two final arrays, they have equal lengths in every style here. A
	 * given short keeps the same kind of object at its index: 1 always sits beside another Style,
	 * 36 beside 0xffffff, 7 beside an Integer, and 5 beside a String.
	 */
	public static final Style plainStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, smallFont, emptyPainter,
			emptyIcon, null, null, null);

	/**
	 * selectedStyle and accentStyle differ only in the painter colour and the twelfth argument.
	 * Each builds its own RoundedPainter and RoundedBorder.
	 */
	public static final Style selectedStyle = new Style(0, 0, 0, 0, 2, 1, 1, 1, 1, 1, 49, 0,
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), new RoundedPainter(15922938, 10, 10), new RoundedBorder(0, 1, 10, 10), null,
			new short[]{7}, new Object[]{
					new Integer(4)});

	/**
	 * normalStyle and equalStyle both pass 2 under key 4. They differ in the key 5 string and in
	 * several numeric arguments.
	 */
	public static final Style normalStyle = new Style(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, smallFont, null, null,
			null, new short[]{5, 4}, new Object[]{"normal", new Integer(2)});

	public static final Style equalStyle = new Style(0, 0, 0, 0, 1, 1, 0, 0, 1, 1, 2048, 0, smallFont, null, null,
			null, new short[]{5, 4}, new Object[]{"equal", new Integer(2)});

	/**
	 * captionStyle matches headerStyle except for 0 where headerStyle passes 0xff0000 as its
	 * twelfth argument. titleStyle differs from captionStyle only in its first and third
	 * arguments.
	 */
	public static final Style titleStyle = new Style(5, 0, 3, -3, 0, 0, 0, 0, 0, 0, 1, 0,
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), null, null, null, null, null);

	public static final Style blankStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, smallFont, null, null,
			null, null, null);

	// Styles built here are constructed during class initialization but not kept.
	static {
		new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 1024, 0, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM), null, null, null, null, null);
	}

	public static final Style headerStyle = new Style(0, 0, 2, -3, 0, 0, 0, 0, 0, 0, 1, 0xff0000,
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), null, null, null, null, null);

	/**
	 * inputStyle repeats these spacing arguments but adds a bold font, a painter and 0xffffff as
	 * its twelfth argument.
	 */
	public static final Style highlightStyle = new Style(0, 0, 0, 1, 2, 2, 2, 1, 2, 2, 2051, 0,
			Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), null, null, null, null, null);

	static {
		// Same arguments as the earlier unkept block except for a bold font. Two later blocks
		// repeat it with underlined and plain fonts.
		new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 1024, 0, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), null, null, null, null, null);
	}

	/**
	 * warningStyle differs from buttonStyle only in its third and fourth arguments, 2 and 2
	 * instead of 5 and 5.
	 */
	public static final Style buttonStyle = new Style(0, 0, 5, 5, 2, 2, 2, 2, 2, 2, 51, 0,
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), null, null, null, new short[]{7}, new Object[]{
					new Integer(4)});

	/**
	 * ListPicker appends each row with this style, and six aliases below refer to it. labelStyle
	 * repeats its numbers with a medium font and a painter.
	 */
	public static final Style listItemStyle = new Style(6, 0, 1, 1, 2, 2, 2, 2, 2, 2, 17, 0,
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), null, null, null, null, null);

	public static final Style captionStyle = new Style(0, 0, 2, -3, 0, 0, 0, 0, 0, 0, 1, 0,
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), null, null, null, null, null);

	public static final Style lineStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 5154, 0, smallFont, null,
			null, null, null, null);

	/**
	 * Its key 5 string differs from the "normal" and "equal" of the styles above. minusStyle
	 * passes another string of this form.
	 */
	public static final Style hintStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, smallFont, null, null, null,
			new short[]{5, 4}, new Object[]{"-1,84", new Integer(2)});

	/**
	 * 0xffffff as the twelfth argument appears together with a painter built from 2112873 here and
	 * in bannerStyle, mutedStyle, accentStyle and errorStyle. chipStyle puts 2112873 under key 16
	 * instead.
	 */
	public static final Style inputStyle = new Style(0, 0, 0, 1, 2, 2, 2, 1, 2, 2, 2051, 0xffffff,
			Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), new ColorScheme(2112873), null, null, null, null);

	static {
		// 0x24 equals 36, the same key that other styles pair with 0xffffff.
		new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10240, 0, smallFont, new ColorScheme(
				0xffffff), null, null, new short[]{0x24}, new Object[]{new Integer(0xffffff)});
	}

	public static final Style labelStyle = new Style(6, 0, 1, 1, 2, 2, 2, 2, 2, 2, 17, 0, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
			new ColorScheme(15922938), null, null, null, null);

	/**
	 * This resource path is the sixteenth argument only here and in linkStyle. Every other style
	 * passes null there.
	 */
	public static final Style iconStyle = new Style(1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 49, 0,
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), null, null, "/favoitem.png", null, null);

	/**
	 * Key 7 gets 0 here, while every other style using key 7 passes 4.
	 */
	public static final Style fieldStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 6176, 0, smallFont, null, null,
			null, new short[]{7}, new Object[]{new Integer(0)});

	public static final Style menuStyle = new Style(6, 0, 1, 1, 2, 2, 2, 2, 2, 2, 10291, 0,
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), null, null, null, null, null);

	/**
	 * Its seventh argument, 45, is the only value above 2 in that position.
	 */
	public static final Style boxStyle = new Style(0, 0, 0, 0, 1, 1, 45, 1, 1, 1, 2099, 0, smallFont,
			null, null, null, null, null);

	public static final Style tabStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10241, 0,
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE), new ColorScheme(15922938), null, null,
			null, null);

	public static final Style dividerStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 3, 0, smallFont, null,
			null, null, null, null);

	static {
		new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 1024, 0, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM), null, null, null, null, null);
	}

	public static final Style pageStyle = new Style(2, 2, 0, 0, 6, 4, 1, 1, 1, 1, 0, 0,
			Font.getDefaultFont(), new RoundedBox(15659493, 8, 8), null, null, null, null);

	/**
	 * errorStyle repeats the first ten numbers of footerStyle. It differs in the eleventh and
	 * twelfth arguments, the bold font and the painter.
	 */
	public static final Style footerStyle = new Style(0, 0, 2, 0, 5, 2, 2, 2, 2, 2, 1, 0,
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), null, null, null, null, null);

	static {
		new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 1024, 0, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), null, null, null, null, null);
	}

	public static final Style subtitleStyle = new Style(0, 0, 2, 5, 2, 2, 2, 2, 2, 2, 51, 0, smallFont, null, null,
			null, null, null);

	/**
	 * Built like pageStyle around a RoundedBox of the same corner sizes, but with wider fifth and
	 * sixth arguments and a different box colour.
	 */
	public static final Style bannerStyle = new Style(0, 0, 0, 0, 10, 8, 1, 1, 1, 1, 0, 0xffffff,
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), new RoundedBox(2112873, 8, 8), null, null, null, null);

	public static final Style warningStyle = new Style(0, 0, 2, 2, 2, 2, 2, 2, 2, 2, 51, 0,
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), null, null, null, new short[]{7}, new Object[]{
					new Integer(4)});

	public static final Style selectionStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0,
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), null, null, null, null, null);

	public static final Style checkStyle = new Style(0, 0, 3, 3, 2, 2, 2, 2, 2, 2, 10291, 0,
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), new BorderedBox(0, 0, 2), null, null, null, null);

	/**
	 * Referenced under key 1 by cardStyle, rowStyle, minusStyle, frameStyle, frameWideStyle and
	 * one unkept block, and stored under "7". It must stay above all of them.
	 */
	public static final Style radioStyle = new Style(0, 0, 0, 1, 2, 2, 2, 2, 2, 2, 10257, 0,
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE), new RoundedFramePainter(0xffffff, 8, 8, 0, 2), null, null, null, null);

	public static final Style primaryStyle = new Style(0, 0, 3, 3, 2, 2, 2, 2, 2, 2, 10291, 0,
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), new BorderedBox(15922938, 0, 2), null, null, new short[]{7},
			new Object[]{new Integer(4)});

	public static final Style secondaryStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10291, 0,
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), new BorderedBox(15922938, 0, 2), null, null, new short[]{7},
			new Object[]{new Integer(4)});

	public static final Style mutedStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 6176, 0xffffff,
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), new ColorScheme(2112873), null, null, null, null);

	public static final Style accentStyle = new Style(0, 0, 0, 0, 2, 1, 1, 1, 1, 1, 49, 0xffffff,
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), new RoundedPainter(2112873, 10, 10), new RoundedBorder(0, 1, 10, 10), null,
			new short[]{7},
			new Object[]{new Integer(4)});

	public static final Style errorStyle = new Style(0, 0, 2, 0, 5, 2, 2, 2, 2, 2, 2049, 0xffffff,
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), new ColorScheme(2112873), null, null, null, null);

	public static final Style infoStyle = new Style(5, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10257, 0,
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), new BorderedBox(0xffffff, 0, 1), null, null, null, null);

	/**
	 * Referenced under key 1 by gridStyle and plainRowStyle, and stored under "3".
	 */
	public static final Style linkStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10289, 0,
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), new BorderedBox(0xffffff, 0, 1), null, "/favoitem.png", null, null);

	public static final Style hintTextStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 10289, 0,
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), new BorderedBox(15922938, 0, 1), null, null, null, null);

	public static final Style equalRowStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0,
			smallFont, null, null, null, new short[]{5, 4, 1}, new Object[]{"equal",
					new Integer(2), primaryStyle});

	public static final Style wideStyle = new Style(10, 10, 0, 0, 1, 1, 1, 1, 1, 1, 10291, 0,
			smallFont, new ColorScheme(15922938), null, null, new short[]{5, 4, 1}, new Object[]{"equal",
					new Integer(2), secondaryStyle});

	/**
	 * Key 1 points at hintTextStyle, so this line needs hintTextStyle initialized first. formStyle
	 * and INPUT_LAYOUT are aliases of it.
	 */
	public static final Style tableStyle = new Style(0, 0, 0, 0, 1, 1, 1, 0, 1, 1, 2048, 0,
			smallFont, new ColorScheme(0xffffff), null, null, new short[]{1, 47, 36},
			new Object[]{hintTextStyle, new Integer(0), new Integer(0xffffff)});

	/**
	 * plainRowStyle passes the same arguments except 10257 instead of 10291 as the eleventh.
	 */
	public static final Style gridStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10291, 0, smallFont,
			new ColorScheme(0xffffff), null, null, new short[]{4, 1, 36}, new Object[]{new Integer(1), linkStyle,
					new Integer(0xffffff)});

	public static final Style toolbarStyle = new Style(8, 8, 8, 8, 0, 0, 0, 0, 0, 0, 19, 0,
			Font.getDefaultFont(), new ColorScheme(0xffffff), null, null, new short[]{1}, new Object[]{
					accentStyle});

	public static final Style badgeStyle = new Style(1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 10257, 0, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
			new ColorScheme(15922938), null, null, new short[]{4, 1}, new Object[]{
					new Integer(1), infoStyle});

	/**
	 * Key 1 points at errorStyle. commandList, FORM_STYLE and theme all hold this object.
	 */
	public static final Style chipStyle = new Style(2, 0, 0, 0, 2, 2, 2, 2, 2, 2, 0, 0xffffff,
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), new BorderedBox(0xffffff, 2112873, 2), null, null,
			new short[]{1, 16}, new Object[]{errorStyle, new Integer(2112873)});

	/**
	 * ListPicker hands this style to its list, and four aliases below hold it too.
	 */
	public static final Style headingStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10259, 0, smallFont,
			new ColorScheme(0xffffff), null, null, new short[]{4, 1, 36},
			new Object[]{new Integer(1), infoStyle,
					new Integer(0xffffff)});

	/**
	 * frameStyle is built from identical arguments but is a separate object. frameWideStyle
	 * differs only in its first argument, 3.
	 */
	public static final Style cardStyle = new Style(0, 0, 2, 5, 4, 2, 2, 2, 2, 2, 10257, 0, Font.getDefaultFont(),
			new RoundedFramePainter(0xffffff, 8, 8, 0, 1), null, null, new short[]{1}, new Object[]{
					radioStyle});

	public static final Style rowStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10259, 0, smallFont,
			new ColorScheme(15922938), null, null, new short[]{1, 36}, new Object[]{radioStyle,
					new Integer(0xffffff)});

	/**
	 * Uses rowStyle's keys in reverse order, with secondaryStyle in place of radioStyle.
	 */
	public static final Style altRowStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10259, 0, smallFont,
			new ColorScheme(15922938), null, null, new short[]{36, 1}, new Object[]{new Integer(0xffffff),
					secondaryStyle});

	public static final Style plainRowStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10257, 0, smallFont,
			new ColorScheme(0xffffff), null, null, new short[]{4, 1, 36}, new Object[]{new Integer(1), linkStyle,
					new Integer(0xffffff)});

	public static final Style minusStyle = new Style(0, 0, 0, -2, 1, 1, 1, 1, 1, 1, 10259, 0, smallFont,
			new ColorScheme(15922938), null, null, new short[]{1, 5, 4}, new Object[]{radioStyle, "-1,40",
					new Integer(2)});

	static {
		new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 10259, 0, smallFont, new ColorScheme(15922938), null, null,
				new short[]{5, 4, 1}, new Object[]{"normal", new Integer(2), radioStyle});
	}

	/**
	 * Carries five pairs; key 37 takes Style.DEFAULT from the Style class itself. mainForm and
	 * sessionForm are aliases.
	 */
	public static final Style mainBackStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10259, 0, smallFont,
			new ImagePainter(15922938, "/mainback.png", -1, 33), null, null, new short[]{5, 4, 37, 1, 36},
			new Object[]{
					"equal", new Integer(1), Style.DEFAULT, primaryStyle, new Integer(0xffffff)});

	public static final Style frameStyle = new Style(0, 0, 2, 5, 4, 2, 2, 2, 2, 2, 10257, 0, Font.getDefaultFont(),
			new RoundedFramePainter(0xffffff, 8, 8, 0, 1), null, null, new short[]{1}, new Object[]{
					radioStyle});

	public static final Style frameWideStyle = new Style(3, 0, 2, 5, 4, 2, 2, 2, 2, 2, 10257, 0,
			Font.getDefaultFont(),
			new RoundedFramePainter(0xffffff, 8, 8, 0, 1), null, null, new short[]{1}, new Object[]{
					radioStyle});

	/**
	 * bulletAltStyle differs only in a third argument of 0 instead of 5. Both refer to mutedStyle.
	 */
	public static final Style bulletStyle = new Style(10, 10, 5, 0, 1, 1, 1, 1, 1, 1, 2048, 0, smallFont,
			new BorderedBox(0xffffff, 0, 1), null, null, new short[]{1}, new Object[]{mutedStyle});

	public static final Style bulletAltStyle = new Style(10, 10, 0, 0, 1, 1, 1, 1, 1, 1, 2048, 0, smallFont,
			new BorderedBox(0xffffff, 0, 1), null, null, new short[]{1}, new Object[]{mutedStyle});

	/**
	 * Marks an item style that keeps the item's own flags (see FormItem.applyStyle).
	 */
	public static final Style inheritedStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, smallFont, null, null,
			null, null, null);

	/*
	 * The names the screens use for the styles above. Each matches the style its twin screen uses
	 * (MainMenu, HomeScreen, SettingsForm, ContactForm, AddressPicker, ResultsScreen2,
	 * MapActionMenu, PageListScreen use the same values from Resources).
	 */
	public static final Style mainForm = mainBackStyle;

	/**
	 * Each alias holds the very object of the style it is set to, so == between two aliases of one
	 * style is true.
	 */
	public static final Style sessionForm = mainBackStyle;

	public static final Style iconGrid = toolbarStyle;

	public static final Style iconItem = buttonStyle;

	public static final Style statusImage = dividerStyle;

	public static final Style imageStyle = dividerStyle;

	public static final Style formStyle = tableStyle;

	public static final Style INPUT_LAYOUT = tableStyle;

	public static final Style controlStyle = cardStyle;

	public static final Style CHOICE = cardStyle;

	public static final Style itemStyle = listItemStyle;

	public static final Style ITEM = listItemStyle;

	public static final Style ITEM_STYLE = listItemStyle;

	public static final Style sessionItem = listItemStyle;

	public static final Style plainTextStyle = listItemStyle;

	public static final Style textItemStyle = listItemStyle;

	public static final Style sessionMenuItem = buttonStyle;

	public static final Style sessionGroup = altRowStyle;

	public static final Style rootGroup = altRowStyle;

	public static final Style infoGroup = blankStyle;

	public static final Style gpsFormStyle = blankStyle;

	public static final Style SCREEN = headingStyle;

	public static final Style LIST_LAYOUT = headingStyle;

	public static final Style listStyle = headingStyle;

	public static final Style selectionListStyle = headingStyle;

	public static final Style listFormStyle = gridStyle;

	public static final Style INPUT = hintTextStyle;

	public static final Style FIELD_STYLE = hintTextStyle;

	public static final Style CAPTION_STYLE = captionStyle;

	public static final Style textStyle = plainStyle;

	public static final Style prefixStyle = plainStyle;

	public static final Style infoTextStyle = highlightStyle;

	public static final Style defaultLabel = mutedStyle;

	public static final Style commandList = chipStyle;

	public static final Style FORM_STYLE = chipStyle;

	public static final Style commandItem = selectionStyle;

	/** Colours of the map screens: key 16 the background, color the text. */
	public static final Style theme = chipStyle;

	/**
	 * The keys are the digit strings "0" to "8", so a lookup must pass a String; new Integer(3)
	 * finds nothing. The capacity of 61 is far above these nine entries.
	 */
	public static final Hashtable stylesByKey = new Hashtable(61);

	static {
		stylesByKey.put("0", primaryStyle);
		stylesByKey.put("1", secondaryStyle);
		stylesByKey.put("2", hintTextStyle);
		stylesByKey.put("3", linkStyle);
		stylesByKey.put("4", accentStyle);
		stylesByKey.put("5", infoStyle);
		stylesByKey.put("6", errorStyle);
		stylesByKey.put("7", radioStyle);
		stylesByKey.put("8", mutedStyle);
	}

	/**
	 * The last argument is the priority, where a lower number ranks higher.
	 */
	public static final Command okCommand = new Command("OK", Command.OK, 2);

	/**
	 * With priority 3 this ranks below okCommand's 2.
	 */
	public static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 3);

	/**
	 * Stays null until the first loadImage call with cache set to true.
	 */
	public static Hashtable imageCache = null;

	/**
	 * Static references default to null until assigned.
	 */
	public static AppState settings;

	public static Display display;

	public static Controller controller;

	/** The FormCanvas shown last; only it repaints when an item changes. */
	public static FormCanvas activeCanvas;

	// Returns a cached image when present; stores a newly loaded one only when asked to.
	public static final Image loadImage(String path, Object idKey, boolean cache) throws IOException {
		Image img = null;
		// A hit returns the stored Image even when cache is false, because the flag is not checked
		// on this path.
		if (imageCache != null && null != (img = (Image) imageCache.get(path))) {
			return img;
		}

		// Image.createImage throws IOException when the resource cannot be read. The exception
		// leaves the cache untouched.
		img = Image.createImage(path);

		// With cache false, each call for an uncached path creates a new Image.
		if (cache) {
			if (imageCache == null) {
				imageCache = new Hashtable();
			}
			// The path alone is the key, so two loads of one path share one entry.
			imageCache.put(path, img);
		}

		return img;
	}

}
