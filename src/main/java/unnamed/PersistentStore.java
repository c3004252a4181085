package unnamed;

/**
 * Byte-array storage keyed by long id, with register and flush.
 */
public interface PersistentStore {
	public void register(Language lang);
	public void write(long id, byte[] data);
	public byte[] read(long id);
	public void flush();
}
