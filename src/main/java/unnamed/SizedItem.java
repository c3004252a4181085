/*
 * Lays out its children inside a 3-pixel inset, sizes itself to fit them, then moves the layout
 * cursor to its right edge and up by 3.
 */
package unnamed;

public class SizedItem extends ItemGroup {

	public SizedItem(ItemGroup parent) {
		super(parent);
	}

	public final void layout(HtmlDocument viewport) {
		this.x = viewport.x;
		this.y = viewport.y;
		viewport.x = (short)(viewport.x + 3);
		viewport.y = (short)(viewport.y + 3);
		super.layout(viewport);
		this.width = (short)this.getWidth();
		this.height = (short)this.getHeight();
		viewport.x = (short)(this.x + this.width);
		viewport.y = (short)(viewport.y - 3);
	}
}
