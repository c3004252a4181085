package unnamed;

/**
 * A list item that also reports progress and accepts a status message.
 */
public interface StatusListener extends FocusableItem {
    public abstract int getProgress();
    public abstract void setMessage(String s);
}
