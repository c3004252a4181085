package unnamed;

/**
 * An entry that a list can show, select and activate.
 */
public interface FocusableItem {
    public abstract boolean isSelectable();
    public abstract void activate();
    public abstract String getTitle();
    public abstract String getDescription();
}
