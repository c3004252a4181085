/*
 * Runs ThreadTask objects one at a time on a single worker thread, taking them from a Vector that
 * schedule keeps in priority order. schedule starts the worker when none is alive and wakes it
 * with notifyAll, and takeNext blocks while the queue is empty. While a labelled task runs, a
 * MonitorEvent for it stays in MessageQueue.
 */
package unnamed;

import java.util.Vector;

public final class TaskQueue implements Runnable {

    public Thread worker;
    public Vector tasks;
    public ThreadTask currentTask;

    public TaskQueue() {
        this.tasks = new Vector();
    }

    public final void run() {
        Thread thread = Thread.currentThread();
        try {
            // The loop ends once worker refers to another thread, which start sets only when the
            // old one is no longer alive.
            while (thread == this.worker) {
                ThreadTask task = this.takeNext();
                MonitorEvent event = null;
                if (task.label != null) {
                    event = new MonitorEvent(task.label, 1);
                    MessageQueue.getInstance().enqueue(event);
                }
                task.run();
                if (event != null) {
                    MessageQueue.getInstance().cancel(event);
                }
            }
        } catch (InterruptedException e) {
            // the worker ends when interrupted while waiting for a task
        }
    }

    public final void start() {
        if (this.worker == null || !this.worker.isAlive()) {
            this.worker = new Thread(this, "TaskQueue");
            this.worker.start();
        }
    }

    public final synchronized void schedule(ThreadTask task) {
        // Removing every copy first keeps a task in the queue at most once.
        while (this.tasks.removeElement(task)) {
        }

        int i = 0;
        // The task goes before the first queued task for which compareTo is 0 or more, so a new
        // task is placed ahead of equal ones already queued.
        for (int size = this.tasks.size(); i < size && task.compareTo(this.tasks.elementAt(i)) < 0; i++) {
        }
        start();
        this.tasks.insertElementAt(task, i);
        notifyAll();
    }

    public final synchronized ThreadTask takeNext() throws InterruptedException {
        this.currentTask = null;
        while (this.tasks.isEmpty()) {
            wait();
        }
        this.currentTask = (ThreadTask) this.tasks.firstElement();
        this.tasks.removeElementAt(0);
        return this.currentTask;
    }
}
