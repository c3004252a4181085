package unnamed;

/**
 * The page the HtmlParser fills and the widgets lay out against. Its own x and y are the layout
 * cursor, indentX is where a new line starts and height grows to the lowest widget added.
 * getX and getY are the scroll offsets (zero or below) the canvas paints with.
 */
public final class HtmlDocument extends ItemGroup {
    private static short screenWidth = 0;

    public short indentX;
    public short lineWidth;
    public String title = null;
    public final ObjectList imageQueue = new ObjectList();
    public final ImageLoader loader = new ImageLoader(imageQueue);
    private final Point start;
    private int offsetX = 0;
    private int offsetY = 0;

    public HtmlDocument(Point start) {
        super(null);
        this.start = start;
        this.font = HtmlTables.smallFont;
        this.lineWidth = defaultWidth();
    }

    /**
     * Width the canvas shows; text lines end 16 px short of it, clear of the scroll bar.
     */
    public static final void setScreenWidth(int width) {
        screenWidth = (short) width;
    }

    public static final short defaultWidth() {
        return (short) (screenWidth - 16);
    }

    /**
     * Starts the cursor at the start point, then lays out every child once.
     */
    public final void layout(HtmlDocument page) {
        this.x = (short) start.posX;
        this.y = (short) start.posY;
        this.indentX = this.x;
        super.layout(page);
    }

    /**
     * Grows the page height to the widget's bottom edge plus 2.
     */
    public final void add(Widget widget) {
        int bottom = widget.y + widget.getHeight() + 2;
        if (bottom > this.height) {
            this.height = (short) bottom;
        }
    }

    public final int getX() {
        return offsetX;
    }

    public final int getY() {
        return offsetY;
    }

    public final void scrollTo(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }
}
