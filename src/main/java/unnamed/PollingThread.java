/*
 * Calls refresh on the current target every 500 ms from a looping thread. While no target is set,
 * it blocks until setTarget wakes it; setTarget(null) stops refreshing at the next poll.
 */
package unnamed;

public final class PollingThread implements Runnable {
    private Refreshable target;

    public final synchronized void setTarget(Refreshable target) {
        this.target = target;
        this.notifyAll();
    }

    private synchronized void pollTarget() {
        if (this.target != null) {
            this.target.refresh();
        } else {
            try {
                this.wait();
            } catch (InterruptedException e) {
            }
        }
    }

    public final void run() {
        while (true) {
            // Exceptions thrown by refresh are swallowed, so the loop keeps polling.
            try {
                this.pollTarget();
                Thread.sleep(500L);
            } catch (Exception e) {
            }
        }
    }
}
