package unnamed;

public final class Waypoint implements ListItemInfo {
    private String title;
    private String subtitle;
    
    public int row;
    public int column;
    public short kind;
    
    public Waypoint() {}
    
    /**
     * Arguments are stored as given without checks, so title and subtitle may be null.
     */
    public Waypoint(String title, String subtitle, int row, int column, short kind) {
        this.title = title;
        this.subtitle = subtitle;
        this.row = row;
        this.column = column;
        this.kind = kind;
    }
    
    public final String getSubtitle() {
        return subtitle;
    }
    
    public final int getLatitude() {
        return row;
    }
    
    public final int getLongitude() {
        return column;
    }
    
    public final String getTitle() {
        return title;
    }

    public final int getHeight() {
        return row;
    }

    public final int getWidth() {
        return column;
    }
    
    /**
     * Two waypoints are equal when row and column match. Title, subtitle and kind are ignored.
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
