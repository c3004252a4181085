/*
 * A horizontal row of ImageTextItem tabs, with one tab marked by its style; the row scrolls so the
 * selected tab stays between arrow indicators. setSelected swaps the styles and clears measured.
 * layoutContent then measures every tab, sets the strip's height and total width, and adjusts
 * scrollOffset. paintContent draws a left arrow when a tab lies before the selection and a right
 * arrow when one lies after it. It then clips to the space between the arrows and paints the tabs
 * shifted by scrollOffset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TabStrip extends FormItem {
	private final ImageTextItem[] items;
	private int selectedIndex;
	private final Style selectedStyle;
	private final Style unselectedStyle;
	private int arrowSize = 10;
	private int arrowMargin = 2;
	/**
	 * 16777215 is 0xFFFFFF, so the arrows are white unless applyStyle overrides the colour.
	 */
	private int arrowColor = 16777215;
	private int scrollOffset;

	/**
	 * There is one tab per label; a label without an icon (icons shorter than labels) shows no
	 * icon. At least one label is required, because tab 0 starts selected.
	 */
	public TabStrip(String[] labels, Image[] icons, Style unsel) {
	      // unsel styles the strip itself; the tabs take their two styles from Labels.
	      super(null, 0, 2, unsel);
	      if(icons == null) 
	         icons = new Image[labels.length];
	      selectedStyle = Labels.selectedStyle;
	      unselectedStyle = Labels.menuStyle;
		items = new ImageTextItem[labels.length];
		for(int i = 0; i < labels.length; ++i) {
            String label = labels[i];
            Image img = i < icons.length ? icons[i] : null;
            ImageTextItem imageTextItem = new ImageTextItem(null, img, 0, label, unselectedStyle);
            items[i] = imageTextItem;
        }
	      // Assigned directly rather than through applyStyle. selectedIndex starts at 0 to match.
	      items[0].style = this.selectedStyle;
	}

	/**
	 * Clears measured so the next layout recomputes scrollOffset for the new tab.
	 */
	public final void setSelected(int index) {
	      // The old tab is reset before the new one is styled. When the index is unchanged, the
	      // tab ends up selected.
	      items[this.selectedIndex].applyStyle(this.unselectedStyle);
	      items[index].applyStyle(this.selectedStyle);
	      this.selectedIndex = index;
	      this.measured = false;
	}

	public final void layoutContent(int maxWidth, int width) {
		
		int selectedX = 0;
		int arrowWidth;
		// arrowWidth is 10+2*2 = 14. curHeight starts there, so the strip is never shorter than an
		// arrow.
		int curHeight = arrowWidth = arrowSize + arrowMargin * 2;
		int x = curHeight;
		
		// For example, width 240 with a middle tab selected leaves 240-28 = 212 for tabs, and x
		// starts at 28.
		if(selectedIndex == 0 || selectedIndex == items.length - 1) {
			width -=  curHeight;
		}
		else {
			width -= 2 * curHeight;
			x = 2 * curHeight;
		}
		int selectedWidth=0;
		for(int i = 0; i < items.length; ++i ) {
			ImageTextItem imageTextItem;
			int itemHeight;
	         if((itemHeight =(imageTextItem = items[i]).getPreferredHeight(maxWidth, width)) > curHeight) 
	            curHeight = itemHeight;

	         if(i == selectedIndex) {
	            selectedX = x;
	            selectedWidth = imageTextItem.contentWidth;
	         }

	         x += imageTextItem.contentWidth;
	      }
	      // baseline records the tallest tab and extraWidth the summed end position of the row.
	      this.baseline = curHeight;
	      this.extraWidth = x;
	      // Selecting the first tab resets the scroll. Otherwise the row shifts only when the
	      // selected tab crosses an edge. Example: width 212, selectedX 250, selectedWidth 40 and
	      // scroll 0 give 290 > 212, so scrollOffset becomes 212-40-(250-14) = -64.
	      if(selectedIndex == 0) {
	    	  scrollOffset = 0;
	      }
	      else if(scrollOffset + selectedX < 2 * arrowWidth) {
	    	  scrollOffset = 2 * arrowWidth - selectedX;	  
	      }
	      else if(scrollOffset + selectedX + selectedWidth > width) {
	    	  scrollOffset = width - selectedWidth - (selectedX - arrowWidth);
	      }

	}

	public final void paintContent(int x, int y, int left, int right, Graphics g) {
	      g.setColor(arrowColor);
	      // The arrows are drawn 2 pixels lower; y is restored before the tabs are painted.
	      y += 2;
	      int arrowX;
	      if(selectedIndex > 0) {
	    	  arrowX = x + arrowMargin;
	    	  g.fillTriangle(arrowX, y + arrowSize / 2 -1, arrowX + arrowSize, y, arrowX + arrowSize, y + arrowSize);
	    	  // Tabs start past the left arrow, at x+14.
	    	  x = arrowX + arrowSize + arrowMargin;
	      }
	      if(selectedIndex < items.length - 1) {
	    	  arrowX = right - (arrowSize + arrowMargin);
	    	  int halfArrow = arrowSize / 2;
	    	  g.fillTriangle(arrowX, y, arrowX, y + arrowSize, arrowX + arrowSize, y + halfArrow - 1);
	    	  right = arrowX - arrowMargin;
	      }
	      y -= 2;
	      
	      int clipX = g.getClipX();
	      int clipY = g.getClipY();
	      int clipWidth = g.getClipWidth();
	      int clipHeight = g.getClipHeight();
	      // Clips the tabs to the space between the arrows. The saved clip is restored after
	      // painting.
	      g.setClip(x, y, right - x, clipHeight);
	      // A negative scrollOffset moves the row left, hiding the earlier tabs under the clip.
	      int itemX = x + scrollOffset;

	      for(int i = 0; i < items.length; ++i) {
	         ImageTextItem imageTextItem;
	         (imageTextItem = items[i]).paintItem(itemX, y, left, right, g);
	         itemX += imageTextItem.contentWidth;
	      }
	      g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public final void applyStyle(Style style) {
        super.applyStyle(style);
        // Style integer 47, when present, overrides arrowColor; when absent, the previous colour
        // stays.
        Integer newArrowColor = style.getInteger(47);
        if(newArrowColor != null) 
           arrowColor = newArrowColor.intValue();

     }
}
