package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LayoutColumn extends ItemGroup {
	public LayoutColumn(final ItemGroup parent) {
		super(parent);
	}

	/**
	 * Insets the children by 3 px on both axes and takes the position after that inset. The
	 * viewport moves by 3 again before placement.
	 */
	public final void layout(final HtmlDocument viewport) {
		final HtmlDocument viewport2;
		(viewport2 = viewport).x += 3;
		final HtmlDocument viewport3;
		(viewport3 = viewport).y += 3;
		this.x = (short) viewport.x;
		this.y = (short) viewport.y;
		super.layout(viewport);
		this.alignColumns();
		this.width = (short) (this.getWidth() + 3);
		this.height = (short) (this.getHeight() + 3);
		final HtmlDocument viewport4;
		(viewport4 = viewport).x += 3;
		final HtmlDocument viewport5;
		(viewport5 = viewport).y += 3;
		viewport.add(this);
	}

	public final void paint(final Graphics graphics) {
		super.paint(graphics);
	}

	// grows each cell to the largest cell of its row and shifts the following cells
	public final void alignColumns() {
		if (this.children.isEmpty()) {
			return;
		}
		final int childCount = this.childCount();
		// Assumes every child is a PaddedLayout holding at least as many SizedItems as the first
		// one.
		final int childCount2 = ((PaddedLayout) this.children.elementAt(0))
				.childCount();
		for (int i = 0; i < childCount2; ++i) {
			final int maxCellHeight = this.maxCellHeight(i);
			for (int j = 0; j < childCount; ++j) {
				final PaddedLayout paddedLayout;
				final SizedItem sizedItem;
				final int n;
				// Compares widths despite the name. If a column's widths are 30 and 45, the 30
				// cell grows by 15 and the cells after it in that row shift by 15.
				if ((n = maxCellHeight - (sizedItem = (SizedItem) (paddedLayout = (PaddedLayout) this.children
						.elementAt(j)).children.elementAt(i)).width) > 0) {
					sizedItem.setWidth(maxCellHeight);
					paddedLayout.setWidth(paddedLayout.width + n);
					for (int k = i + 1; k < childCount2; ++k) {
						final SizedItem sizedItem2;
						(sizedItem2 = (SizedItem) paddedLayout.children
								.elementAt(k)).moveBy(n);
					}
				}
			}
		}
	}

	/**
	 * Returns the largest width in column n, or 0 when there are no children.
	 */
	private int maxCellHeight(final int n) {
		short n2 = 0;
		for (int i = 0; i < this.childCount(); ++i) {
			final PaddedLayout paddedLayout;
			final SizedItem sizedItem;
			if (n2 < (sizedItem = (SizedItem) (paddedLayout = (PaddedLayout) this.children
					.elementAt(i)).children.elementAt(n)).width) {
				n2 = sizedItem.width;
			}
		}
		return n2;
	}
}
