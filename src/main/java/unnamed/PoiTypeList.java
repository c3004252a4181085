package unnamed;

/**
 * The POI types known to the app (AppState.poiTypes): loaded from RMS "poitypes" at startup and
 * saved back by the MIDlet on exit.
 */
public final class PoiTypeList {

	private CachedImage[] poiTypes;

	public final void initialize() {
		this.poiTypes = RecordStoreManager.getInstance().loadPoiTypes();
	}

	/**
	 * Null when none are stored.
	 */
	public final CachedImage[] getPoiTypes() {
		return this.poiTypes;
	}
}
