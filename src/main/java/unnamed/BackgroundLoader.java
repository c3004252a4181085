package unnamed;

/**
 * Abstract background loader that runs a polling loop on its own thread.
 *
 * <p>While running, each round starts a request for {@link #url}, waits until it
 * finishes (stopping it once it has been running for more than five seconds),
 * then waits before the next round. Only one loader runs at a time across all
 * instances; a static lock is acquired before the loop and released after it.
 */
public abstract class BackgroundLoader implements Runnable, Startable {

    /** Receiver passed to each request. */
    public final GpsTracker owner;

    /** URL requested on each round of the loop. */
    public String url;

    /** Current in-flight request; set to null between rounds. */
    private Worker request;

    /** Checked by the worker loop; cleared by stop(). */
    private boolean running;

    /**
     * True while a request is in progress. Set before each request is started
     * and cleared by finishRequest().
     */
    private boolean busy;

    /**
     * Number of rounds counted since the last resetBackoff(), capped at 4.
     */
    private int retryCount;

    /**
     * Selects the wait between rounds: {@code true} gives 500 ms waits,
     * {@code false} gives 10-second waits. Set by resetBackoff() and cleared
     * once retryCount has reached 4.
     */
    private boolean backingOff;

    /**
     * Global mutex flag shared across all BackgroundLoader instances.
     * Only one loader thread may run its loop at a time.
     */
    private static boolean lockHeld;
    private static final Object LOCK = new Object();

    /**
     * Constructs a loader for the given receiver, ready to run.
     *
     * @param receiver the receiver passed to each request
     */
    public BackgroundLoader(GpsTracker receiver) {
        this.owner = receiver;
        this.running = true;
    }

    /**
     * Starts the loading loop on a new thread.
     */
    public final void start() {
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Signals the loop to stop and wakes any thread blocked in
     * waitForRequest() or backoffWait().
     */
    public final synchronized void stop() {
        this.running = false;
        this.notifyAll();
    }

    /**
     * Called once at the start of the loader thread; a return of false
     * ends the thread without running the loop.
     */
    public abstract boolean isLoadable();

    public abstract void onLoadFinished();

    public abstract void performLoad();

    /**
     * Marks the current request as finished and wakes the thread blocked
     * in waitForRequest().
     */
    public final synchronized void finishRequest() {
        this.busy = false;
        this.notifyAll();
    }

    /**
     * Restores the short 500 ms wait between rounds and resets retryCount to 0.
     */
    public final synchronized void resetBackoff() {
        this.backingOff = true;
        this.retryCount = 0;
    }

    /**
     * Main loop executed by the background thread.
     *
     * <p>The try/finally ensures the request is stopped and the mutex is released
     * however the loop ends.
     */
    public final void run() {
        // The lock is taken before the try, so the finally always releases a lock this thread
        // holds. It stays held even when isLoadable() returns false.
        acquireLock();
        try {
            if (!this.isLoadable()) {
                return;
            }
            while (this.running) {
                // busy is raised before the request starts, so a finishRequest() that arrives
                // during start() is not overwritten afterwards.
                this.busy = true;
                this.request = new NmeaParser(this.url, this.owner, this);
                this.request.start();
                this.waitForRequest();
                this.request.stop();
                this.request = null;
                System.gc();
                this.backoffWait();
            }
        } finally {
            // request is non-null here only when an exception left the loop between creating and
            // clearing it. It is stopped and awaited before the lock is released.
            if (this.request != null) {
                this.request.stop();
                this.waitForRequest();
                this.request = null;
            }
            System.gc();
            releaseLock();
        }
    }

    /**
     * Stops the current request if it has a non-zero start time and more than
     * 5 seconds have elapsed since then.
     */
    private synchronized void checkTimeout() {
        // A start time of 0 means no time is counted yet. Example: a request started at 1000 ms is
        // stopped at 6001 ms, since 5001 > 5000. With 1 s ticks the stop can come up to about a
        // second after the limit.
        long startTime = this.request.startTime;
        if (startTime == 0L) {
            return;
        }
        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed > 5000L) {
            this.request.stop();
        }
    }

    /**
     * Blocks the calling thread until the current request finishes (busy == false)
     * or the loader is stopped (running == false).
     *
     * <p>Calls {@link #checkTimeout()} on every 1-second tick from {@code wait(1000)}.
     */
    private synchronized void waitForRequest() {
        // Both flags are re-tested because wait returns on notify, on the 1 s timeout and
        // spuriously.
        while (this.busy && this.running) {
            try {
                this.checkTimeout();
                this.wait(1000L);
            } catch (InterruptedException e) {
                // Swallowed so the loop re-evaluates running/busy.
            }
        }
    }

    /**
     * Waits before the next round.
     *
     * <pre>
     *   if retryCount >= 4:
     *       backingOff = false
     *   else:
     *       retryCount++
     *
     *   if running && backingOff:  wait 500 ms
     *   elif running:              wait 10 000 ms
     *   else:                      no wait
     * </pre>
     */
    private synchronized void backoffWait() {
        // After resetBackoff() the waits run 500 ms four times (retryCount 0→1→2→3→4). The fifth
        // call sees 4, clears backingOff and waits 10 s until the next reset. Before any reset
        // backingOff is false, so every wait is 10 s.
        if (this.retryCount >= 4) {
            this.backingOff = false;
        } else {
            this.retryCount++;
        }
        long waitTime;
        if (this.running && this.backingOff) {
            waitTime = 500L;
        } else if (this.running) {
            waitTime = 10000L;
        } else {
            return;
        }
        try {
            this.wait(waitTime);
        } catch (InterruptedException e) {
            // Swallowed intentionally; the next iteration decides whether to continue.
        }
    }

    /**
     * Acquires the global mutex, blocking until it is free.
     */
    private static void acquireLock() {
        synchronized (LOCK) {
            // Waiters re-check lockHeld because notifyAll wakes all of them and only one may take
            // the lock. Interrupts are ignored, so this returns only while holding it.
            while (lockHeld) {
                try {
                    LOCK.wait();
                } catch (InterruptedException ignored) {
                }
            }
            lockHeld = true;
        }
    }

    /**
     * Releases the global mutex and wakes any threads blocked in acquireLock().
     */
    private static void releaseLock() {
        synchronized (LOCK) {
            lockHeld = false;
            LOCK.notifyAll();
        }
    }
}
