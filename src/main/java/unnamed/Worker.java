package unnamed;

/**
 * One request run by a BackgroundLoader: the loader starts it, watches startTime for a stall and
 * stops it; the request reports back to its owner.
 */
public abstract class Worker {

	/** The loader that runs this request. */
	public final BackgroundLoader owner;

	/**
	 * When the current unit of work began; 0 until the first one. The owner stops the request once
	 * this is more than five seconds old.
	 */
	public long startTime;

	public Worker(BackgroundLoader owner) {
		this.owner = owner;
	}

	public abstract void start();

	public abstract void stop();

	/** A new unit of work begins now. */
	public final void startTimer() {
		this.startTime = System.currentTimeMillis();
	}

	/** The request is up and running; the owner goes back to short waits. */
	public final void markStarted() {
		this.owner.resetBackoff();
	}

	/** The request has ended; the owner may start the next round. */
	public final void onFinished() {
		this.owner.finishRequest();
	}

	/** Access was refused, so the owner stops for good. */
	public final void onSecurityError() {
		this.owner.stop();
	}
}
