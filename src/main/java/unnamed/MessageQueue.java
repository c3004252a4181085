/*
 * Runs a single worker thread that shows MonitorEvent overlays one at a time in priority order.
 * enqueue inserts each event by priority and starts or wakes the worker. run fires the head event
 * and sets it as the screen manager's overlay, and waitUntilDue holds it there until it is no
 * longer the head. Every queue change goes through synchronized methods that share this object's
 * monitor.
 */
package unnamed;

import java.util.Vector;

public final class MessageQueue
  implements Runnable
{
  private static MessageQueue instance = new MessageQueue();
  private Vector queue = new Vector();
  private Thread worker;
  private ScreenManager handler;
  
  public static final MessageQueue getInstance()
  {
    return instance;
  }
  
  private MessageQueue()
  {
    queue = new Vector(1);
    handler = Logger.screenManager;
  }
  
  public final synchronized int enqueue(MonitorEvent event)
  {
    if (event == null) {
      throw new NullPointerException();
    }
    int i = 0;
    // Skips each event of equal or higher priority, so equal priorities keep their arrival order;
    // with priorities 5 and 3 queued, a new 3 lands at index 2.
    while ((i < queue.size()) && (((MonitorEvent)queue.elementAt(i)).priority >= event.priority)) {
      i++;
    }
    queue.insertElementAt(event, i);
    // Only a new head needs attention: an absent or dead worker is restarted, and a live one is
    // woken so it moves on to the new head.
    if (i == 0) {
      if ((worker == null) || (!worker.isAlive()))
      {
        worker = new Thread(this, "MessageQueue");
        worker.start();
      }
      else
      {
        notifyAll();
      }
    }
    return i;
  }
  
  public final synchronized int cancel(MonitorEvent event)
  {
    int i = queue.indexOf(event);
    queue.removeElement(event);
    // Cancelling the head wakes the worker so that waitUntilDue sees the head is gone; an unknown
    // event gives -1.
    if (i == 0) {
      notifyAll();
    }
    return i;
  }
  
  public final void run()
  {
    for (;;)
    {
      MonitorEvent event;
      // Clears the overlay once nothing is left to show.
      if ((queue.size() == 0) && (handler.overlay != null)) {
        handler.setOverlay(null);
      }
      try
      {
        (event = takeFirst()).fire();
        handler.setOverlay(event);
        waitUntilDue(event);
      }
      catch (InterruptedException e) {}
    }
  }
  
  private synchronized MonitorEvent takeFirst()
    throws InterruptedException
  {
    while (queue.size() == 0) {
      wait();
    }
    return (MonitorEvent)queue.firstElement();
  }
  
  private synchronized void waitUntilDue(MonitorEvent event)
    throws InterruptedException
  {
    for (;;)
    {
      if (queue.indexOf(event) != 0) {
        break;
      }
      // Kind 2 events count down: each wait of delay ms is reported to tick, and the event leaves
      // the queue once its delay, read after tick, is 500 or less. Other kinds stay until they are
      // cancelled or displaced.
      if (event.kind == 2)
      {
        long start = System.currentTimeMillis();
        wait(event.delay);
        event.tick(System.currentTimeMillis() - start);
        if (event.delay <= 500L) {
          queue.removeElement(event);
        }
      }
      else
      {
        wait();
      }
    }
    // After the head changes, kind 2 events older than 60 seconds are dropped. The scan runs
    // backwards so that removals do not shift indexes not yet visited.
    for (int i = queue.size() - 1; i >= 0; i--) {
      expire((MonitorEvent)queue.elementAt(i));
    }
  }
  
  private boolean expire(MonitorEvent event)
  {
    if ((event.kind == 2) && (System.currentTimeMillis() - event.createdAt > 60000L)) {
      return queue.removeElement(event);
    }
    return false;
  }
}
