package unnamed;

/**
 * Implementations store byte arrays under a long id, which read looks up again.
 */
public interface PersistentStore {
	public void register(Language lang);
	public void write2(long id, byte[] data);
	public byte[] read(long id);
	public void flush();
}
