/*
 * Wraps a unit of work for a thread. run clears the flags and calls execute, and it records an
 * interruption in interrupted and any other exception in error instead of throwing. Tasks sort by
 * ascending order.
 */
package unnamed;

public abstract class ThreadTask implements Runnable, Sortable {
	public boolean interrupted = false;
	public final int order;
	public Exception error;
	public String label;

	public ThreadTask(int order) {
		this.order = order;
	}

	public final void run() {
		try {
			reset();
			Thread.sleep(0L);
			execute();
			Thread.sleep(0L);
		} catch (InterruptedException e) {
			interrupted = true;
		} catch (Exception e) {
			error = e;
		}

		finally {
			yieldThread();
			onFinished();
		}
	}

	public abstract void execute() throws Exception;

	/**
	 * Example: order 3 against order 5 gives -2. Any object that is not a ThreadTask compares as
	 * smaller.
	 */
	public final int compareTo(Object other) {
		if (other instanceof ThreadTask) {
			return this.order - ((ThreadTask) other).order;
		}
		return 1;
	}

	public final int compare(Object other) {
		return compareTo(other);
	}

	public final synchronized void reset() {
		this.interrupted = false;
		this.error = null;
		notifyAll();
	}

	public final synchronized void yieldThread() {
		try {
			Thread.sleep(0L);
		} catch (InterruptedException e) {
			this.interrupted = true;
			System.out.println("Phew... really bad timing for interruption!");
		}
		notifyAll();
	}

	public void onFinished() {
		if (this.interrupted) {
			return;
		}
		if (this.error != null) {
			return;
		}
	}
}
