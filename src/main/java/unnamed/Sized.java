package unnamed;

/**
 * Item that provides a title, a subtitle, an index and a count.
 */
public interface Sized {
    /**
     * Returns the title.
     */
    String getTitle();

    /**
     * Returns the subtitle.
     */
    String getSubtitle();

    /**
     * Returns the index.
     */
    int getIndex();

    /**
     * Returns the count.
     */
    int getCount();
}
