package unnamed;

/**
 * A focusable form control whose value can be edited: it gives the TextField constraints for its
 * editor and takes the edited value.
 */
public interface EditableItem extends FocusableItem {
    public abstract int getConstraints();
    public abstract void setValue(String value);
}
