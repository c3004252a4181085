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
		viewport.x += 3;
		viewport.y += 3;
		this.x = (short) viewport.x;
		this.y = (short) viewport.y;
		super.layout(viewport);
		this.alignColumns();
		this.width = (short) (this.getWidth() + 3);
		this.height = (short) (this.getHeight() + 3);
		viewport.x += 3;
		viewport.y += 3;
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
		final int cellCount = ((PaddedLayout) this.children.elementAt(0))
				.childCount();
		for (int i = 0; i < cellCount; ++i) {
			final int maxCellWidth = this.maxCellWidth(i);
			for (int j = 0; j < childCount; ++j) {
				final PaddedLayout paddedLayout;
				final SizedItem sizedItem;
				final int growth;
				// If a column's widths are 30 and 45, the 30
				// cell grows by 15 and the cells after it in that row shift by 15.
				if ((growth = maxCellWidth - (sizedItem = (SizedItem) (paddedLayout = (PaddedLayout) this.children
						.elementAt(j)).children.elementAt(i)).width) > 0) {
					sizedItem.setWidth(maxCellWidth);
					paddedLayout.setWidth(paddedLayout.width + growth);
					for (int k = i + 1; k < cellCount; ++k) {
						((SizedItem) paddedLayout.children
								.elementAt(k)).moveBy(growth);
					}
				}
			}
		}
	}

	/**
	 * Returns the largest width in the given column, or 0 when there are no children.
	 */
	private int maxCellWidth(final int column) {
		short maxWidth = 0;
		for (int i = 0; i < this.childCount(); ++i) {
			final PaddedLayout paddedLayout;
			final SizedItem sizedItem;
			if (maxWidth < (sizedItem = (SizedItem) (paddedLayout = (PaddedLayout) this.children
					.elementAt(i)).children.elementAt(column)).width) {
				maxWidth = sizedItem.width;
			}
		}
		return maxWidth;
	}
}
