package unnamed;

/**
 * The store behind AppState.getStore(): starts the favourites sync once credentials exist, opens
 * the web-info page for a chosen position and feeds plotted positions to the GPS tracker.
 */
public final class Cache {

	/**
	 * Queues a favourites sync with the server.
	 */
	public final void startSync() {
		AppState state = AppState.getInstance();
		state.menu.schedule(new RequestTask(3, EntryList.getInstance(), 10, state.strings.getText((short) 306)));
	}

	/**
	 * Opens the web-info page for the position.
	 */
	public final void showLocation(int lat, int lon) {
		AppState.getInstance().mapController().showLocation(lat, lon);
	}

	/**
	 * A plotted track position becomes the tracker's latest fix, which the track logger samples.
	 */
	public final void addPoint(int lat, int lon, int altitude) {
		GpsTracker.getInstance().setFixData(lat, lon, System.currentTimeMillis());
	}
}
