package unnamed;

/**
 * Stores byte payloads by numeric id.
 */
public interface KeyValueStore {

    /**
     * Stores a payload under the given id.
     */
    void save(long id, byte[] payload);

    /**
     * Loads the payload for the supplied id.
     */
    byte[] load(long id);

    void flush();

    void close();
}
