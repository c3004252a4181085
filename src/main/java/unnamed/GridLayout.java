/*
 * Lays out a table whose children are TableRow objects holding PaddedBlock cells. The base layout
 * places everything from the document's start position; equalizeRows then widens each column to
 * its widest cell, and the table finally takes its preferred size. The column count comes from the
 * first row, and every other row is indexed up to that count.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GridLayout
  extends ContainerItem
{
  public GridLayout(ContainerItem parent)
  {
    super(parent);
  }
  
  public final void layout(RenderDocument doc)
  {
    // Resets the cursor to the document's start line before the rows are placed, and records x as
    // the document's horizontal scroll origin.
    doc.cursorY = doc.startY;
    x = doc.cursorX;
    y = doc.cursorY;
    doc.scrollX = x;
    super.layout(doc);
    // Runs after super.layout because it needs the measured cell widths; the size is read
    // afterwards so that it includes the widening.
    equalizeRows();
    width = preferredWidth();
    height = preferredHeight();
  }
  
  public final void paint(Graphics graphics)
  {
    super.paint(graphics);
  }
  
  // widens every cell of a column to the widest cell in that column
  public final void equalizeRows()
  {
    if (children.isEmpty()) {
      return;
    }
    int rowCount = getChildCount();
    int cellCount = ((TableRow)children.elementAt(0)).getChildCount();
    for (int m = 0; m < cellCount; m++)
    {
      int maxWidth = maxCellWidthAt(m);
      for (int n = 0; n < rowCount; n++)
      {
        TableRow row = (TableRow)children.elementAt(n);
        PaddedBlock cell = (PaddedBlock)row.children.elementAt(m);
        // Example: with widths 30 and 50 in one column, the first cell gets extra 20. That cell is
        // widened and grown, its row gains 20, and each cell to its right is grown by 20.
        int extra = maxWidth - cell.width;
        if (extra > 0)
        {
          cell.width = maxWidth;
          cell.grow(extra);
          row.width += extra;
          for (int k = m + 1; k < cellCount; k++)
          {
            PaddedBlock next;
            (next = (PaddedBlock)row.children.elementAt(k)).grow(extra);
          }
        }
      }
    }
  }
  
  private int maxCellWidthAt(int column)
  {
    // Starts at 0, so a column of zero-width cells yields 0 and no cell is widened.
    int i = 0;
    for (int j = 0; j < getChildCount(); j++)
    {
      TableRow row;
      PaddedBlock cell = (PaddedBlock)(row = (TableRow)children.elementAt(j)).children.elementAt(column);
      if (i < cell.width) {
        i = cell.width;
      }
    }
    return i;
  }
}
