package unnamed;

/**
 * A list item that also reports progress and accepts a status message.
 */
public interface StatusListener extends ListItem2 {
    public abstract int getProgress();
    public abstract void setMessage(String s);
}
