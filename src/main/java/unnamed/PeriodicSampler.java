/*
 * Samples the GPS tracker's fix on every timer tick into a history of at most 200 entries. Every
 * tickLimit ticks it copies the history and schedules a request task to send it. reschedule maps a
 * user choice to a minimum and a maximum period. It replaces the running task with one that ticks
 * at the minimum period, using tickLimit = maxPeriod / minPeriod. readState and writeState save
 * the counters and samples. flush drops the samples counted at the last submit.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public final class PeriodicSampler extends TimerTask {
	
	private static Timer timer;
	private static PeriodicSampler instance;
	
	/** Recorded positions waiting to be submitted */
	private ObjectList history;
	/**
	 * Timestamp of the last stored fix; a fix whose timestamp has not changed is not stored again.
	 */
	private long lastSeenStamp;
	/**
	 * Next slot to overwrite once the history holds 200 samples; it cycles from 0 to 199.
	 */
	private int writeIndex = 0;
	private int tickCount, tickLimit;
	private static int maxPeriod, minPeriod;
	private GpsTracker tracker = GpsTracker.getInstance();
	/**
	 * Number of samples in the last submitted copy; flush removes that many from the front.
	 */
	private int pendingCount;

	public static final PeriodicSampler getInstance() {
		return instance;
	}
	
	public PeriodicSampler() {
	}

	private PeriodicSampler(final int tickLimit) {
		this.tickLimit = tickLimit;
		this.tickCount = 0;
		history = new ObjectList(tickLimit);
	}

	private final void submit(final Cursor[] list) {
		pendingCount = list.length;
		final AppState state = AppState.getInstance();
		state.menu.schedule(new RequestTask(6, list, 1));
	}
	
	public final void run() {
		tickCount++;
		Cursor p;
		// A sample is taken only while tracker.running is false and the tracker's timestamp
		// differs from the last one stored.
		if (!tracker.running && lastSeenStamp != tracker.timestamp) {
			p = new Cursor(tracker.latitude, tracker.longitude, tracker.course, tracker.timestamp);
			
			// Ring buffer of at most 200 samples
			if (history.count < 200) history.add(p);
			else {
				history.set(writeIndex, p);
				writeIndex = ++writeIndex % 200;
			}
			lastSeenStamp = tracker.timestamp;
		}
		// Example: choice 3 gives 2 and 30 minutes, so tickLimit is 15 and the history is sent
		// every 15 ticks, that is every 30 minutes.
		if (tickCount >= tickLimit) {
			if (history.count != 0) {
				final Cursor[] list = new Cursor[history.count];
				history.copyInto(list);
				submit(list);
			}
			tickCount = 0;
		}
	}

	private static boolean updatePeriods(final int choice) {
		int minP, maxP;
		switch(choice) {
			case 0:
				minP = maxP = 0;
				break;
			case 1:
				minP = 60 * 60 * 1000; // Hour
				maxP = minP * 24; // Day
				break;
			case 2:
				minP = 5 * 60 * 1000; // 5 mins
				maxP = minP * 24; // 2 hours
				break;
			case 3:
				minP = 2 * 60 * 1000; // 2 mins
				maxP = minP * 15; // 30mins
				break;
			case 4:
				minP = 300000;
				maxP = minP;
				break;
			case 5:
				minP = 30000;
				maxP = 60000;
				break;
			default:
				minP = maxP = 0;
		}
		// An unchanged choice returns false, so reschedule leaves the running timer alone.
		if (minP == minPeriod && maxP == maxPeriod) return false;
		minPeriod = minP;
		maxPeriod = maxP;
		return true;
	}

	public static final synchronized void reschedule(final int choice) {
		if (!updatePeriods(choice))
			return;
		
		// Choice 0 or an unknown choice gives zero periods, which stops the timer and drops the
		// instance.
		if (minPeriod == 0 && maxPeriod == 0) {
			if (timer != null) {
				timer.cancel();
				timer = null;
				instance = null;
			}
			return;
		}
		
		if (instance != null) {
			instance.cancel();
			instance = null;
		}
		if (timer == null)
			timer = new Timer();
		// A task supplied by RecordStoreManager.takeLocator keeps its saved counters. Otherwise a
		// new one is made; choice 1 gives 24 ticks and choice 4 gives 1, a submit every tick.
		instance = RecordStoreManager.getInstance().takeLocator();
		if (instance == null)
			instance = new PeriodicSampler(maxPeriod / minPeriod);
		// A delay of 0 makes the first tick run at once.
		timer.scheduleAtFixedRate(instance, 0L, minPeriod);
	}

	public final void readState(final DataInputStream data) throws IOException {
		tickLimit = data.readInt();
		tickCount = data.readInt();
		// The history capacity is tickLimit, and samples are added back in their saved order.
		history = new ObjectList(tickLimit);
		int i = data.readInt();
		for (; i != 0; --i) {
			final Cursor p = new Cursor();
			p.readFields(data);
			history.add(p);
		}
	}

	public final void writeState(final DataOutputStream data) throws IOException {
		// Saving cancels the task, so it stops ticking after its state is written.
		cancel();
		data.writeInt(tickLimit);
		data.writeInt(tickCount);
		data.writeInt(history.count);
		for (int i = 0; i < history.count; ++i)
			((Cursor) history.get(i)).writeFields(data);
	}

	/**
	 * Removes from the front, where the samples submitted by the last copy are kept when the
	 * history has not wrapped.
	 */
	public final void flush() {
		for (int i = pendingCount; i > 0; --i)
			history.remove(0);
	}
}
