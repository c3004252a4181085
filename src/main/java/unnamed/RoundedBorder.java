/*
 * Draws a border of lineWidth pixels in one colour as nested rounded rectangles.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RoundedBorder extends Border
{
   private final int color;
   private final int arcWidth;
   private final int arcHeight;

   public RoundedBorder(int color,int lineWidth,int arcWidth,int arcHeight)
   {
      this.color=color;
      this.width=lineWidth;
      this.arcWidth=arcWidth;
      this.arcHeight=arcHeight;
   }

   public final void paint(int x,int y,int width,int height,Graphics graphics)
   {
      graphics.setColor(color);
      graphics.drawRoundRect(x,y,width,height,arcWidth,arcHeight);
      if (this.width>1) {
         // Each pass moves one pixel in on every side and keeps the same arcs. For example, width
         // 3 adds rectangles at insets 2 and 1 to the outer one.
         for (int inset = this.width - 1; inset > 0; --inset) {
            graphics.drawRoundRect(x + inset, y + inset,
                        width - 2 * inset, height - 2 * inset,
                        this.arcWidth, this.arcHeight);
         }
      }
   }
}
