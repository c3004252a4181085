package unnamed;

public final class Waypoint implements ListItemInfo {
    private String key;
    private String label;
    
    public int row;
    public int column;
    public short kind;
    
    public Waypoint() {}
    
    /**
     * Arguments are stored as given without checks, so key and label may be null.
     */
    public Waypoint(String key, String label, int row, int col, short type) {
        this.key = key;
        this.label = label;
        this.row = row;
        this.column = col;
        this.kind = type;
        System.currentTimeMillis();
    }
    
    public final String getSubtitle() {
        return label;
    }
    
    public final int getCount() {
        return row;
    }
    
    public final int getIndex() {
        return column;
    }
    
    public final String getTitle() {
        return key;
    }

    public final int getHeight() {
        return row;
    }

    public final int getWidth() {
        return column;
    }
    
    /**
     * Two panels are equal when row and column match. Key, label and kind are ignored.
     */
    public final boolean equals(Object other)
    {
    if ((other instanceof Waypoint) 
        && (((Waypoint)other).row == this.row)
        && (((Waypoint)other).column == this.column))
        return true;
    else 
        return false;
}
}
