/*
 * Draws a fixed 10 by 10 check box with a frame, a focus outline and an X when checked, and
 * exposes its state to form editing as the strings "true" and "false".
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CheckBox
  extends Widget
  implements EditableItem
{
  public boolean checked;
  private boolean pressed;
  private String caption;
  
  public CheckBox(ItemGroup parent, String caption, boolean checked)
  {
    super(parent);
    this.checked = true;
    pressed = false;
    this.caption = caption;
    this.checked = checked;
  }
  
  public final String getDescription()
  {
    if (checked) {
      return "true";
    }
    return "false";
  }
  
  /**
   * Any value other than exactly "true", null included, unchecks the box.
   */
  public final void setValue(String value)
  {
    checked = "true".equals(value);
  }
  
  public final String getTitle()
  {
    return caption;
  }
  
  /**
   * Always accepts focus; the returned true is the pressed flag just set.
   */
  public final boolean takeFocus()
  {
    pressed = true;
    return pressed;
  }
  
  public final void loseFocus()
  {
    pressed = false;
  }
  
  public final void layout(HtmlDocument doc)
  {
    // The box sits 5 pixels right of and 3 below the document cursor. The cursor then advances by
    // the width plus 5 on each side, 20 pixels in all.
    x = (short) (doc.x + 5);
    y = (short) (doc.y + 3);
    width = 10;
    height = 10;
    doc.x += width + 5 + 5;
  }
  
  public final void paint(Graphics graphics)
  {
    graphics.setColor(0, 0, 0);
    // The frame is drawn one pixel outside the box, around the fill.
    graphics.drawRect(x - 1, y - 1, width + 1, height + 1);
    graphics.setColor(13882323);
    graphics.fillRect(x, y, width, height);
    if (pressed)
    {
      graphics.setColor(2112873);
      graphics.drawRect(x, y, width, height);
    }
    else
    {
      // When unfocused, the outline is redrawn in the fill colour, which hides the focus colour.
      graphics.setColor(13882323);
      graphics.drawRect(x, y, width, height);
    }
    if (checked)
    {
      graphics.setColor(0, 0, 0);
      // Two diagonals inset 2 pixels from the corners form the check mark.
      graphics.drawLine(x + 2, y + 2, x + width - 2, y + height - 2);
      graphics.drawLine(x + width - 2, y + 2, x + 2, y + height - 2);
    }
  }
  
  /**
   * A check box has no input constraints.
   */
  public final int getConstraints()
  {
    return 0;
  }
  
  public final int preferredWidth()
  {
    // Width plus the 5-pixel margins on both sides, 20 for the fixed box; the height below
    // likewise gives 16.
    return width + 5 + 5;
  }
  
  public final int preferredHeight()
  {
    return height + 3 + 3;
  }
}
