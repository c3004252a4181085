/*
 * Draws a radio-button or check-box icon to the left of an ImageItem's content and tracks whether
 * it is selected. layoutContent fetches the selected and unselected icons on first use, sizes the
 * icon column, narrows the space given to the superclass layout and lowers the baseline to fit the
 * icon, then sets currentIcon from selected. paintContent draws that icon and shifts the
 * superclass content past it. The icon images are static, so all instances of one style share an
 * image, drawn once in the color the first caller had.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CheckableItem extends ImageItem {
    /**
     * Assigning this field directly does not swap currentIcon; only setSelected or the next
     * layoutContent does that.
     */
    public boolean selected;
    private boolean iconEnabled;
    private boolean boxStyle;

    /**
     * Stays null until an icon has been cached. While it is null, paintContent draws no icon but
     * still shifts the content.
     */
    private Image currentIcon;
    private static Image selectedRadioIcon;
    private static Image radioIcon;
    private static Image boxIcon;
    private static Image selectedBoxIcon;

    /**
     * Width of the wider icon plus marginTop. The same amount is added to extraWidth and to the
     * paint offsets.
     */
    private int iconWidth;
    /**
     * How far the superclass content is pushed down so that its baseline lines up with the bottom
     * of a taller icon.
     */
    private int iconShiftY;
    private boolean noUnselectedIcon;
    private Image unselectedImage;
    private Image selectedImage;
    private int color;

    // kind: 1 shows a radio button, 2 a check box, anything else no icon
    public CheckableItem(String text, Image image, int kind, Style attrs) {
        super(text, image, attrs);
        iconEnabled = (kind == 1) || (kind == 2);
        boxStyle = kind == 2;
    }

    public final void layoutContent(int availableWidth, int availableHeight) {
        if (!iconEnabled) {
            super.layoutContent(availableWidth, availableHeight);
            return;
        }

        if (selectedImage == null) {
            selectedImage = createSelectedIcon();
        } 

        if (unselectedImage == null && !noUnselectedIcon) {
            unselectedImage = createUnselectedIcon();
        } 

        int width = selectedImage.getWidth();
        if (!noUnselectedIcon && unselectedImage.getWidth() > width) {
            width = unselectedImage.getWidth();
        } 
        // marginTop serves as the gap between icon and content. For example, a 12-pixel icon with
        // marginTop 2 gives iconWidth 14.
        iconWidth = width + marginTop;

        int height = selectedImage.getHeight();
        if (!noUnselectedIcon && unselectedImage.getHeight() > height) {
            height = unselectedImage.getHeight();
        } 
        // The icon column is taken off both the width and the height passed to the superclass.
        super.layoutContent(availableWidth - iconWidth, 
         availableHeight - iconWidth);
        extraWidth += iconWidth;
        // If the icon is taller than the content's baseline, the content moves down by the
        // difference. For example, icon height 12 and baseline 9 give iconShiftY 3 and a new
        // baseline of 12.
        if (baseline < height) {
            iconShiftY = height - baseline;
            baseline = height;
        } else {
            iconShiftY = 0;
        }

        if (selected) {
         currentIcon = selectedImage;  
        } else {
         currentIcon = unselectedImage; 
        }
   
    }

    private Image createSelectedIcon() {
        Graphics g;

        if (boxStyle) {
            // The image is built only on the first call across all instances. Later calls return
            // the cached image even if color has changed since.
            if (selectedBoxIcon == null) {
                selectedBoxIcon = Image.createImage(12, 12);
                g = selectedBoxIcon.getGraphics();
                g.setColor(color);
                g.drawRect(0, 0, 11, 11);
                g.drawRect(1, 1, 9, 9);
                // The two diagonals mark the box as checked. The unselected box is the same double
                // frame without them.
                g.drawLine(0, 0, 11, 11);
                g.drawLine(11, 0, 0, 11);
            } 
            return selectedBoxIcon;
        } 

        if (selectedRadioIcon == null) {
            selectedRadioIcon = Image.createImage(11, 11);
            g = selectedRadioIcon.getGraphics();
            g.setColor(color);
            // The square is filled in color, a white disc is drawn over it, and a smaller colored
            // dot marks the selected state.
            g.fillRect(0, 0, 12, 12);
            g.setColor(0xffffff);
            g.fillArc(1, 1, 9, 9, 0, 360);
            g.setColor(color);
            g.fillArc(3, 3, 5, 5, 0, 360);
        } 
        
        return selectedRadioIcon;
    }

    private Image createUnselectedIcon() {
        Graphics g;
        if (boxStyle) {
            if (boxIcon == null) {
                boxIcon = Image.createImage(12, 12);
                g = boxIcon.getGraphics();
                g.setColor(color);
                g.drawRect(0, 0, 11, 11);
                g.drawRect(1, 1, 9, 9);

            } 
            return boxIcon;
        } 

        if (radioIcon == null) {
            radioIcon = Image.createImage(11, 11);
            g = radioIcon.getGraphics();
            g.setColor(color);
            g.fillRect(0, 0, 12, 12);
            g.setColor(0xffffff);
            g.fillArc(1, 1, 9, 9, 0, 360);
        } 

        return radioIcon;
    }

    /**
     * The text starts iconWidth to the right of the icon and iconShiftY lower.
     */
    public final void paintContent(int x, int y, int left, int right, Graphics g) {
        if (iconEnabled) {
            if (currentIcon != null) {
                g.drawImage(currentIcon, x, y, Graphics.TOP | Graphics.LEFT);
            } 
            x += iconWidth;
            left += iconWidth;
            y += iconShiftY;
        } 
        super.paintContent(x, y, left, right, g);
    }

    public final void applyStyle(Style a) {
        super.applyStyle(a);
    }

    public final void setSelected(boolean sel) {
        selected = sel;
        if (sel) {
         // Reads the images cached by layoutContent, so before the first layout currentIcon stays
         // null.
         currentIcon = selectedImage; 
        } else {
         currentIcon = unselectedImage;
        } 
    }

    public final void toggle() {
        setSelected(!selected);
    }
}
