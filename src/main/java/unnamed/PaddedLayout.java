/*
 * Lays out its group from the viewport's current position and records the resulting width and
 * height. It then moves the viewport back to the group's left edge and down by that height, so
 * later content starts below the group.
 */
package unnamed;

public final class PaddedLayout extends ItemGroup {

    public PaddedLayout(ItemGroup group) {
        super(group);
    }

    public final void layout(HtmlDocument viewport) {
        this.x = viewport.x;
        this.y = viewport.y;
        super.layout(viewport);
        this.width = (short) getWidth();
        this.height = (short) getHeight();
        // Restore the horizontal position and advance below this group
        viewport.x = this.x;
        viewport.y += this.height;
    }
}
