package unnamed;

/**
 * Item that provides a title, a subtitle, a latitude and a longitude.
 */
public interface NamedPosition {
    /**
     * Returns the title.
     */
    String getTitle();

    /**
     * Returns the subtitle.
     */
    String getSubtitle();

    /**
     * Returns the longitude.
     */
    int getLongitude();

    /**
     * Returns the latitude.
     */
    int getLatitude();
}
