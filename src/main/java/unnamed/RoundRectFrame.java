/*
 * Border that draws a rounded rectangle in one colour, repeated width times with each outline
 * inset one pixel further, so lines sets the thickness.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RoundRectFrame extends Border {
   private final int color;
   private final int arcWidth;
   private final int arcHeight;

   public RoundRectFrame(int color, int lines, int arcWidth, int arcHeight) {
      this.color = color;
      this.width = lines;
      this.arcWidth = arcWidth;
      this.arcHeight = arcHeight;
   }

   public final void paint(int x, int y, int width, int height, Graphics g) {
      g.setColor(this.color);
      g.drawRoundRect(x, y, width, height, this.arcWidth, this.arcHeight);
      if (this.width > 1) {
         // this.width is the line count, not the width parameter: for 3 lines the outlines sit at
         // insets 0, 2 and 1.
         for (int i = this.width - 1; i > 0; i--) {
            g.drawRoundRect(x + i, y + i, width - 2 * i, height - 2 * i, this.arcWidth, this.arcHeight);
         }
      }
   }
}
