package unnamed;

public final class NamedEntry  extends SearchItem {


    public NamedEntry(int id, String source, String destination, String country, int x, int y) {
        super(source, destination, country, x, y);
    }

    public final String getLabel() {
        return this.name;
    }

    /**
     * Gives the name alone, or "name, detail" when a detail is set.
     */
    public final String getDisplayText() {
        return this.subtitle == null ? this.name : this.name + ", " + this.subtitle; 
    }
}
