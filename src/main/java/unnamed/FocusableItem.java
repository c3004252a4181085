package unnamed;

/**
 * An entry that a list can show and that can take and lose the focus.
 */
public interface FocusableItem {
    public abstract boolean takeFocus();
    public abstract void loseFocus();
    public abstract String getTitle();
    public abstract String getDescription();
}
