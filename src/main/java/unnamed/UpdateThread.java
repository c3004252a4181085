package unnamed;

/**
 * Background thread of a browser canvas that can be woken when work starts and shut down for
 * good (StatusPageCanvas supplies the loop).
 */
public abstract class UpdateThread extends Thread {

	public UpdateThread(String name) {
		super(name);
	}

	public abstract void shutdown();

	public abstract void wake();
}
