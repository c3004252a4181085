/*
 * A SearchItem labelled by its name; its display text adds the subtitle after a comma when one is
 * present.
 */
package unnamed;

public final class NamedEntry  extends SearchItem {


    public NamedEntry(int id, String name, String subtitle, String city, int lat, int lon) {
        super(name, subtitle, city, lat, lon);
    }

    public final String getLabel() {
        return this.name;
    }

    public final String getDisplayText() {
        return this.subtitle == null ? this.name : this.name + ", " + this.subtitle; 
    }
}
