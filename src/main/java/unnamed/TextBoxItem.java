package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextBoxItem extends Widget implements EditableItem {
	public boolean highlighted = false;

	private int constraints = 0;
	private String text = null,title = null;

    public TextBoxItem(ItemGroup parent, String title, String text) {
        super(parent);
        // Null title or text become empty strings, so paint and layout never see null.
        if (title == null) {
        	this.title = "";
        } else {
        	this.title = title;
        }
        
        if (text == null) {
        	this.text = "";
        } else {
        	this.text = text;
        }

    }
    
    public TextBoxItem(ItemGroup parent, String title, String text, int constraints) {
        this (parent, title, text);
        this.constraints = constraints;
    }

    public TextBoxItem(ItemGroup parent, String title, String text, int constraints, boolean visible) {
        this (parent, title, text, constraints);
        this.visible = visible;
    }

    public final void paint(Graphics g) {
        if(false == this.visible) {
            return;
        }
        
        g.setColor(255, 255, 255);
        g.fillRect( this.x, this.y, this.width, this.height );
        
        g.setColor(128, 128, 128);
        g.drawRect( this.x, this.y, this.width, this.height );

        //Calculate the maximum length of the label
        String label = TextBoxItem.truncateText(                				
        				g.getFont(),
						text,
        				this.width);
        


    	g.setColor(128, 128, 128);
        
        // DRAW LABEL
        g.drawString(
                label,
                this.x + 4,
                this.y + 2,
                Graphics.TOP|Graphics.LEFT);        
        
        // The inner rectangle is drawn in white when not highlighted, erasing an earlier
        // highlight.
        if (highlighted) {
        	g.setColor(0x203D69);
        } else {
	    	g.setColor(255, 255, 255);
        }
        
        g.drawRect( this.x + 1, this.y + 1, this.width - 2, this.height - 2 );
    }

    public final void layout(HtmlDocument screen) {
        if( false == this.visible ) {
            return;
        }
        
        // Placed 2 pixels right of the cursor; the cursor then moves past the box plus a 2 pixel
        // gap.
        this.x = (short) ( screen.x + 2 );
        this.y = screen.y;

        // Width is the text width plus 10 pixels of padding, at least 60.
        int widthHelper = 4 + 6 + HtmlTables.smallFont.stringWidth( this.text );
        this.width = (short) ( widthHelper < 60 ? 60 : widthHelper );
        this.height = (short) ( 2 + 1 + HtmlTables.smallFont.getHeight() ); //+2 for top, +1 bottom
        
        screen.x = (short) ( screen.x + this.width + 2 );
        
        screen.add( this );
    }
    
    /**
     * Returns the beginning of the passed string that fits into the given width
     * 
     * Characters are added while the summed width stays below
     * <code>maxWidth</code>; the last one is dropped if it overflows.
     * 
     * @param font		Font used to compute the width
     * @param str		String to shorten
     * @param maxWidth	Maximum width of string
     * @return	Shortened string, or an empty string for <code>null</code> or empty input
     */
    public static final String truncateText(Font font, String str, short maxWidth) {
    	String label = "";
		if (str != null) {
	    	if (str.length() > 0) {
	    		int width = 0, j = 0;
	    		while (width < maxWidth && j < str.length()) {
	    			width += font.charWidth(str.charAt(j));
	    			j++;
	    		}
	    		if (width > maxWidth) {
	    			j--;
	    		}
	    		label = str.substring(0, j);
	    	}
		}
		
		return label;
    }

	/**
	 * Highlights the box as a side effect; loseFocus clears it again.
	 */
	public final boolean takeFocus() {
		highlighted = true;
		return true;
	}
	
	public final void loseFocus() {
		highlighted = false;
	}

	/** @return the shown text */
	public final String getDescription() {
		return text;
	}

	/**
	 * Sets the description text
	 * 
	 * @param value	New text to be shown
	 */
	public final void setValue( String value ) {
		if(value != null) {
			this.text  = value;
		} else {
			this.text  = "";
		}
	}

	public final String getTitle() {
		return title;
	}

	public final int getConstraints() {
		return constraints;
	}
}
