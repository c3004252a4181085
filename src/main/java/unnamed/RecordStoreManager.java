/*
 * Persists the application's state in MIDP record stores, one store per concern (settings,
 * navigation, credentials, providers, favorites, messages, downloaded resources), plus a
 * least-recently-used cache of map images. A single instance created by init runs the version
 * checks first and then restores the server list and the stored credentials. Other code reaches it
 * through getInstance, and the static resource helpers lock on and use that instance, so init must
 * run before them. Most stores share one layout: record 1 holds a version int written by
 * createStore and checked by openVersionedStore, and the payload starts at record 2. Most methods
 * open a store, go through the shared RecordIo buffer while holding the instance lock, and close
 * the store in finally; the favorites store instead stays open after loadFavorites. Most failures
 * are swallowed and surface as null, false or -1.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * このクラスは、アプリのすべての設定値用のレコードストアの書き込みと読み込みを処理します。
 * 地図画像をキャッシュすることもサポートします。
 */
public final class RecordStoreManager implements PersistentStore {

	/**
	 * Singleton set by init. getInstance returns null until init has run, and the static helpers
	 * that synchronize on it fail without it.
	 */
	private static RecordStoreManager instance;

	// resources
	private ServerConnection connector;

	/**
	 * Shared buffer used in a fixed pattern: openWriter, write fields, then writeRecord or
	 * appendRecord to store them; openReader(store, id) returns a stream over one record. Every
	 * method reuses it, so code that touches it runs under the instance lock.
	 */
	private RecordIo recordIo = new RecordIo(4000);

	/**
	 * Opened by loadFavorites and left open; the other favorite methods use it directly, so
	 * loadFavorites has to run first.
	 */
	private static RecordStore favoritesStore;

	// userdata
	private RecordStore userStore;

	// maps
	private RecordStore mapStore;
	/**
	 * Number of cache slots in use. Slot i occupies record 2i+2 (time and key) and record 2i+3
	 * (image bytes); record 1 is the header.
	 */
	private int mapEntryCount;
	/**
	 * Set while a rebuild is running and when the store is too small; while it is set, write and
	 * read do nothing.
	 */
	private boolean mapCacheDisabled;
	/**
	 * Parallel to mapTimes and indexed by slot. A zero time marks a slot that was never written,
	 * and the eviction scan stops at it.
	 */
	private long[] mapKeys;
	private long[] mapTimes;
	/**
	 * Slot limit that register derives from the store's capacity.
	 */
	private int maxMapEntries = 0;

	/**
	 * Its code string is written into the cache header, and register rebuilds the cache when the
	 * stored code differs.
	 */
	private Language mapCacheConfig;

	// オフラインモードフラグ
	private boolean offlineMode = false;

	// ユーザー資格情報
	public String userName = "";
	public String password = "";
	/**
	 * Highest credential revision accepted so far. Only updateUserRevision assigns it, so it
	 * starts at 0 for every new instance.
	 */
	private int userRevision;

	public static final RecordStoreManager getInstance() {
		return instance;
	}

	/**
	 * Creates the singleton on the first call only; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static final RecordStoreManager init(ServerConnection connector) {
		if (instance == null)
			instance = new RecordStoreManager(connector);
		return instance;
	}

	private RecordStoreManager(ServerConnection connector) {
		// Version checks run before any load because initVersions may delete outdated stores. The
		// server list is then restored into the connector, and user data is opened last. If
		// opening user data fails, userStore stays null, which isReady reports.
		this.connector = connector;
		// バージョン確認
		initVersions();
		// サーバーリストを読み込む
		loadServerList(this.connector);
		// ユーザーデータを開く
		try {
			openUserData();

			System.gc();
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * マップキャッシュを初期化し、既存のインデックスを読み込みます。
	 */
	public final synchronized void register(Language mapCacheConfig) {
		// キャッシュを初期化する
		mapKeys = new long[10];
		mapTimes = new long[10];
		mapCacheDisabled = false;
		this.mapCacheConfig = mapCacheConfig;
		try {
			// Opening without create throws when the cache was never made. rebuildMapCache then
			// creates the store with a fresh header; if that fails, the cache stays disabled and
			// register stops.
			mapStore = RecordStore.openRecordStore("maps", false);
		} catch (RecordStoreException e) {
			if (!rebuildMapCache()) {
				return;
			}
		}
		// ヘッダと潜在的なメモリ制約をチェックします
		try {
			DataInputStream is = recordIo.openReader(mapStore, 1);
			// The header record holds the config code as UTF followed by format 1. A mismatch in
			// either drops every cached image by rebuilding the store.
			if (!mapCacheConfig.code.equals(is.readUTF()) || 1 != is.readInt()) {
				// 地図を再構築します
				if (!rebuildMapCache()) {
					return;
				}
			}

			int maxMapCacheSize = 250000;
			System.out.println("maxMapCacheSize: " + maxMapCacheSize);
			int maxSize;
			// The size cap is 250000 bytes or the store's total capacity (current size plus
			// available space), whichever is smaller.
			if ((maxSize = mapStore.getSize() + mapStore.getSizeAvailable()) < maxMapCacheSize)
				maxMapCacheSize = maxSize;
			// Worked example: at the 250000 cap, (250000 - 40000) / 7000 = 30 slots. Any capacity
			// below 68000 gives fewer than 4 slots and disables the cache.
			maxMapEntries = (maxMapCacheSize - 40000) / 7000;
			if (maxMapEntries < 4)
				mapCacheDisabled = true;
			// マップインデックスを読み込む
			loadMapIndex();

		} catch (Exception e) {
			// 失敗した場合はストアを再作成し、キャッシュを無効にする
			rebuildMapCache();
			// Any error, including an unreadable index, leaves a freshly rebuilt store. The cache
			// is still switched off here, even though the rebuild re-enabled it, and stays off
			// until register runs again.
			mapCacheDisabled = true;
		}
	}

	/**
	 * マップ画像をキャッシュに書き込みます。
	 */
	public final synchronized void write(long id, byte[] data) {
		// Null data and a disabled cache are ignored without any error.
		if (data == null || mapCacheDisabled)
			return;
		// 古いエントリを上書きするか、新しいものを追加します
		try {
			int i;
			// Below the limit, a new slot is taken at the end. At the limit, the least recently
			// used slot is overwritten in place.
			if (mapEntryCount < maxMapEntries) {
				// 制限を下回っています。新しいエントリを追加します。
				i = mapEntryCount;
				mapEntryCount++;
				if (i == mapKeys.length) {
					// more memory is needed
					growMapArrays();
				}
				// 新しいエントリ用に2つのレコードを確保する
				mapStore.addRecord(null, 0, 0);
				mapStore.addRecord(null, 0, 0);
			} else {
				// 制限に達しています。最も古い記録を上書きします
				i = 0;
				// Looks for the smallest timestamp and stops at the first zero time. read
				// refreshes the times, so the slot evicted is the one accessed longest ago.
				for (int j = 1; j < mapTimes.length; j++) {
					if (mapTimes[j] == 0)
						break;
					if (mapTimes[j] < mapTimes[i]) {
						i = j;
					}
				}
			}
			// The index record holds the time and then the key, the same order loadMapIndex reads
			// back.
			mapKeys[i] = id;
			mapTimes[i] = System.currentTimeMillis();
			DataOutputStream os = recordIo.openWriter();
			os.writeLong(mapTimes[i]);
			os.writeLong(mapKeys[i]);
			recordIo.writeRecord(mapStore, 2 * i + 2);
			// A store error empties the whole cache through flush, so a later read for this id
			// misses instead of returning bad data.
			mapStore.setRecord(2 * i + 3, data, 0, data.length);
		} catch (RecordStoreException e) {
			// 失敗した場合はストアを再作成する
			flush();
		} catch (IOException e) {
		}
	}

	/**
	 * 指定されたマップ画像の読み込みを試みます
	 * 
	 * @param id キャッシュされたマップ画像のキー
	 * @return 成功した場合はバイト配列、そうでなければnull
	 */
	public final synchronized byte[] read(long id) {

		if (mapCacheDisabled) return null;

		// Linear search over the used slots. A hit refreshes the slot's time both in memory and in
		// record 2i+2, so the eviction scan in write treats the slot as recently used.
		for (int i = 0; i < mapEntryCount; i++) {
			if (mapKeys[i] == id) {
				try {
					mapTimes[i] = System.currentTimeMillis();
					DataOutputStream os = recordIo.openWriter();
					os.writeLong(mapTimes[i]);
					os.writeLong(id);
					recordIo.writeRecord(mapStore, 2 * i + 2);
					byte[] map = mapStore.getRecord(2 * i + 3);
					// An empty image record is treated as corruption: the exception path rebuilds
					// the cache and returns null.
					if (map == null)
						throw new RecordStoreException();
					return map;
				} catch (RecordStoreException e) {
					// 失敗した場合はストアを再作成する
					flush();
					return null;	
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	/**
	 * マップキャッシュのインデックス（時刻とキー）を読み込みます。
	 * レコードストアのエラーが発生した場合はレコードストアを再作成します
	 */
	private void loadMapIndex() {
		try {
			// The slot count comes from the record count: one header plus two records per slot.
			// For example, 7 records give index records 2, 4 and 6, which is three slots.
			int mapCacheRecords = mapStore.getNumRecords();
			// レコード1はヘッダです。エントリはレコード2から始まります
			int startRecord = 2;
			int index = 0;

			for (int i = startRecord; i < mapCacheRecords; i += 2, index++) {
				// The arrays start at 10 entries, so a larger stored index doubles them as needed
				// before each read.
				if (mapKeys.length == index) {
					// more memory is needed
					growMapArrays();
				}
				DataInputStream is = recordIo.openReader(mapStore, i);
				mapTimes[index] = is.readLong();
				mapKeys[index] = is.readLong();
			}
			mapEntryCount = index;
		} catch (RecordStoreException e) {
			// A store error wipes the cache. Any other error returns without setting
			// mapEntryCount, so the slots read so far are not counted.
			rebuildMapCache();
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * マップキャッシュを消去して空にします
	 */
	public final void flush() {
		// Emptying deletes and recreates the whole store rather than clearing records.
		rebuildMapCache();
	}

	/**
	 * マップキャッシュを消去し、ゼロエントリで再初期化します。
	 * レコードストアを閉じて削除してみます。
	 * 
	 * @return 成功した場合はtrue
	 */
	private synchronized boolean rebuildMapCache() {
		// Disabled first so that write and read stay inert if any later step fails; only a
		// complete rebuild turns the cache back on.
		mapCacheDisabled = true;
		if (mapStore != null) {
			try {
				mapStore.closeRecordStore();
				mapStore = null;
			} catch (RecordStoreException e) {
				// If closing fails, the old store is left in place and nothing is deleted.
				return false;
			}
		}
		try {
			// Deleting and recreating resets record IDs, so the header lands at record 1 and slot
			// records start at 2 again, as the 2i+2 scheme requires.
			RecordStoreManager.deleteStore("maps");
			mapStore = RecordStore.openRecordStore("maps", true);
			mapKeys = new long[10];
			mapTimes = new long[10];
			mapEntryCount = 0;
			DataOutputStream os = recordIo.openWriter();
			// The header needs mapCacheConfig, which register sets before any rebuild can run.
			os.writeUTF(mapCacheConfig.code);
			os.writeInt(1); // record version
			recordIo.appendRecord(mapStore);
			mapCacheDisabled = false;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 配列の長さを2倍にします。
	 */
	private void growMapArrays() {
		// Both arrays double together so slot indices stay paired; for example, 10 entries grow to
		// 20 and then to 40.
		long[] mapKeysCopy = new long[mapKeys.length * 2];
		long[] mapTimesCopy = new long[mapTimes.length * 2];

		for (int i = 0; i < mapKeys.length; i++) {
			mapKeysCopy[i] = mapKeys[i];
			mapTimesCopy[i] = mapTimes[i];
		}
		mapKeys = mapKeysCopy;
		mapTimes = mapTimesCopy;
	}

	public final void saveMapSettings(ZoomLevels mapSettings) {
		RecordStore rs = null;
		try {
			// createStore replaces any earlier contents, so the store ends up holding only the
			// version record (0) and this payload at record 2.
			rs = createStore("mapsettings", 0);
			mapSettings.writeTo(recordIo.openWriter());
			recordIo.appendRecord(rs);
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}
	}

	public final ZoomLevels loadMapSettings() {
		RecordStore rs = null;
		ZoomLevels mapSettings = null;
		try {
			// A missing or outdated store returns null. The object is created before reading, so
			// an IOException during the read returns it partly filled.
			rs = openVersionedStore("mapsettings", 0);
			mapSettings = new ZoomLevels();
			mapSettings.readFrom(recordIo.openReader(rs, 2));
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}
		return mapSettings;
	}

	public final synchronized void savePoiTypes(CachedImage[] poiTypes, boolean trim) {
		if (poiTypes == null || poiTypes.length == 0) return;

		RecordStore rs = null;
		try {
			// POIタイプをソートする
			ArraySorter.sort(poiTypes);
			// After sorting, only the first 30 types are kept. With trim set, the cached images of
			// the remaining types (those with cacheIndex >= 0) are deleted from the image store
			// first.
			if (poiTypes.length > 30 && trim) {
				int[] deleteImages = new int[poiTypes.length - 30];
				int count = 0;
				// 先頭30件以外の画像を削除
				for (int i = 30; i < poiTypes.length; i++) {
					if (poiTypes[i].cacheIndex >= 0) {
						deleteImages[count++] = poiTypes[i].cacheIndex;
					}
				}
				if (count > 0) {
					deletePoiImages(deleteImages);
				}
			}
			// POIタイプを書き込みます
			rs = RecordStore.openRecordStore("poitypes", true);
			// At most 30 types are appended, in their sorted order.
			int recordCount = (poiTypes.length < 30) ? poiTypes.length : 30;
			for (int i = 0; i < recordCount; i++) {
				DataOutputStream os = recordIo.openWriter();
				poiTypes[i].writeTo(os);
				recordIo.appendRecord(rs);
			}
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}
	}

	/**
	 * POIタイプのレコードストアを削除します。
	 */
	public final void deletePoiTypes() {
		try {
			RecordStore.deleteRecordStore("poitypes");
		} catch (RecordStoreException e) {
		}
	}

	public final synchronized CachedImage[] loadPoiTypes() {
		RecordStore rs = null;
		try {
			// Opening with create makes a missing store look empty. Having no types also deletes
			// the image store, so no images are kept without their types.
			rs = RecordStore.openRecordStore("poitypes", true);
			if (rs.getNumRecords() == 0) {
				// POIタイプがない場合は画像のストアも削除する
				try {
					RecordStore.deleteRecordStore("poitypeimages");
				} catch (RecordStoreException e) {
				}
				return null;
			}
			// 全レコードを読み込む
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			CachedImage[] poiTypes = new CachedImage[re.numRecords()];
			int i = 0;
			while (re.hasNextElement()) {
				int record = re.nextRecordId();
				DataInputStream is = recordIo.openReader(rs, record);
				poiTypes[i] = new CachedImage();
				poiTypes[i].readFrom(is);
				i++;
			}
			return poiTypes;
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}
		return null;
	}

	/**
	 * @param recordId 上書きするレコードID。負の場合は新しいレコードを追加します
	 * @return 書き込んだレコードID、失敗時は-1
	 */
	public final synchronized int savePoiImage(byte[] image, int recordId) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("poitypeimages", true);
			DataOutputStream os = recordIo.openWriter();
			os.write(image);
			// A non-negative recordId overwrites that record. Otherwise a new record is appended
			// and its ID is returned, for use with loadPoiImage.
			if (recordId >= 0)
				recordIo.writeRecord(rs, recordId);
			else
				recordId = recordIo.appendRecord(rs);
		} catch (RecordStoreFullException e) {
			recordId = -1;
		} catch (RecordStoreException e) {
			recordId = -1;
		} catch (IOException e) {
			recordId = -1;
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}
		return recordId;
	}

	public final synchronized byte[] loadPoiImage(int recordId) {
		if (recordId < 0) return null; // 画像参照なし

		byte[] image = null;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("poitypeimages", true);
			DataInputStream is = recordIo.openReader(rs, recordId);
			// The array length comes from available(), so it matches the stored image size
			// exactly.
			image = new byte[is.available()];
			is.readFully(image);
		} catch (RecordStoreException e) {
		} catch (IOException e) {
			image = null;
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}
		return image;
	}

	/**
	 * 指定されたレコードIDのPOI画像を削除します。
	 */
	public final synchronized void deletePoiImages(int[] recordIds) {
		System.out.println(recordIds.length);
		if (recordIds == null) return;
		if (recordIds.length == 0) return;

		RecordStore rs = null;
		try {
			// Opened without create, so a missing image store deletes nothing. The first deletion
			// that fails, for example on an ID already removed, stops the loop and leaves the
			// remaining IDs in place.
			rs = RecordStore.openRecordStore("poitypeimages", false);
			for (int i = 0; i < recordIds.length; i++) {
				rs.deleteRecord(recordIds[i]);
			}
		} catch (RecordStoreException e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}
	}

	/**
	 * 画像・文字列・都市データのリソースストアを確認し、無効な場合は作り直します。
	 * 
	 * @throws RecordStoreFullException
	 * @throws IOException
	 */
	public final synchronized void checkImages(ImageProgressListener listener) throws IOException, RecordStoreFullException {
		String resourceName = null;
		String storeName = null;
		storeName = "imagesiti";
		// Each resource store must hold exactly two non-empty records: the version and the
		// resource. Progress is reported as step n of 5, and only for stores that are being
		// rebuilt.
		if (!isStoreValid(storeName, 1, 22)) {
			resourceName = "images/22/itiimages_16x";
			listener.setDownloadProgress(1, 5);
			createResourceStore(storeName, new String[] { resourceName }, 22);
		}

		storeName = "imagesmap";
		if (!isStoreValid(storeName, 1, 22)) {
			resourceName = "images/22/mapimages";
			listener.setDownloadProgress(2, 5);
			createResourceStore(storeName, new String[] { resourceName }, 22);
		}

		// icon images
		storeName = "imagesicon";
		if (!isStoreValid(storeName, 1, 22)) {
			resourceName = "images/22/iconimages_60x";
			listener.setDownloadProgress(3, 5);
			createResourceStore(storeName, new String[] { resourceName }, 22);
		}

		String locName = AppState.getInstance().language.localeName;
		// The locale hash is shifted left by 8 bits and 38 is added, which keeps 38 in the low
		// byte and ties the version to the locale. For example, a hash of 1 gives 38 + 256 = 294,
		// so switching language forces the strings store to be rebuilt.
		int version = 38 + (locName.hashCode() << 8); // ロケール名のハッシュをバージョンに含める
		storeName = "textstrings";
		if (!isStoreValid(storeName, 1, version)) {
			resourceName = "strings/38/strings_" + locName;
			listener.setDownloadProgress(4, 5);
			createResourceStore(storeName, new String[] { resourceName }, version);
		}

		// City data is keyed by the first two characters of the locale name, so that name must
		// have at least two characters.
		String cityLocale = locName.substring(0, 2);
		version = 1 + (cityLocale.hashCode() << 8);
		storeName = "city_data";
		if (!isStoreValid(storeName, 1, version)) {
			resourceName = "/city_data/1/cities_" + cityLocale;
			listener.setDownloadProgress(5, 5);
			createResourceStore(storeName, new String[] { resourceName }, version);
		}

	}
	
	/**
	 * Plan images start at record 5 of the providers store, so the image for plan n is record 5 +
	 * n. getRecord returns a copy, so the bytes stay valid after the store is closed.
	 */
	public final byte[] readProviderRecord(int selectedPlan) throws RecordStoreException {
		RecordStore rs = RecordStore.openRecordStore("providers", false);
		byte[] record = rs.getRecord(5 + selectedPlan);
		try {
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
			// don't care
		}
		return record;
	}

	public final synchronized void loadProviders() {

		// open providers RMS
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("providers", false);
		} catch (RecordStoreException e1) {
			return;
		}

		try {
			// Providers layout: record 1 is the version (must be 4), 2 the first label, 3 the
			// selected plan index, 4 the plan count followed by the plans, and 5 onward the plan
			// images. Any other version deletes the store.
			DataInputStream dis = recordIo.openReader(rs, 1);
			int version = dis.readInt(); // record version
			if (version != 4) {
				rs.closeRecordStore();
				RecordStore.deleteRecordStore("providers");
				return;
			}
			dis = recordIo.openReader(rs, 2);
			String firstLabel = dis.readUTF();
			AppState.getInstance().firstLabel = firstLabel;
			dis = recordIo.openReader(rs, 4);
			int count = dis.readInt();
			Scene[] plans = new Scene[count];
			for (int i = 0; i < count; i++) {
				plans[i] = new Scene();
				plans[i].readFrom(dis);
			}
			AppState.getInstance().routePlans = plans;
			// Record 3 is read after the plans, so the plan list is already in AppState when
			// setSelectedPlan runs.
			dis = recordIo.openReader(rs, 3);
			int selectedPlan = dis.readInt();
			AppState.getInstance().setSelectedPlan(selectedPlan);

		} catch (RecordStoreException e) {
		} catch (IOException e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}

	}

	public final synchronized void saveProviders(Scene[] plans, byte[][] images) {

		if (offlineMode) return;

		RecordStore rs = null;
		try {
			// Nothing is written while offline. Worked example: two images need 3 + 2 = 5 payload
			// records. openOrCreateStore pads a new store (version record only) with five empty
			// records, giving IDs 2 to 6, so the images go to records 5 and 6.
			int records = 3;
			if (images != null)
				records += images.length;
			rs = openOrCreateStore("providers", 4, records);
			DataOutputStream dos;
			// Without plans, records 2 to 4 keep their previous contents, but the images are still
			// written.
			if (plans != null) {
				String firstLabel = AppState.getInstance().firstLabel;
				dos = recordIo.openWriter();
				dos.writeUTF(firstLabel);
				recordIo.writeRecord(rs, 2);

				int selectedPlan = AppState.getInstance().selectedPlan;
				dos = recordIo.openWriter();
				dos.writeInt(selectedPlan);
				recordIo.writeRecord(rs, 3);

				dos = recordIo.openWriter();
				dos.writeInt(plans.length);
				for (int i = 0; i < plans.length; i++) {
					plans[i].writeTo(dos);
				}
				recordIo.writeRecord(rs, 4);
			}
			if (images != null) {
				for (int i = 0; i < images.length; i++)
					rs.setRecord(5 + i, images[i], 0, images[i].length);
			}
			System.gc();
		} catch (IOException e) {
		} catch (RecordStoreException e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
					// don't care
				}
			}
		}

	}

	/**
	 * ストアのレコード数・レコードサイズ・バージョンが期待どおりか確認します。
	 */
	private boolean isStoreValid(String storeName, int records, int version) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(storeName, false);
			// The expected total is the version record plus the resource records; for example,
			// records = 1 requires exactly 2.
			if (rs.getNumRecords() != records + 1) {
				// バージョン用の先頭レコードとリソースのレコード
				return false;
			}
			for (int i = 1; i <= records + 1; i++) {
				// Any empty record fails the check, so a store that was created but never filled
				// is rebuilt.
				if (rs.getRecordSize(i) == 0) {
					return false;
				}
			}
			// Locks the instance because the buffer in recordIo is shared with the synchronized
			// methods.
			synchronized (instance) {
				DataInputStream is = recordIo.openReader(rs, 1);
				int versionCheck = is.readInt();
				if (versionCheck != version) {
					// not the current version
					return false;
				}
			}
		} catch (IOException e) {
			return false;
		} catch (RecordStoreException e) {
			return false;
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
					// just ignore
				}
			}
		}
		return true;
	}

	/**
	 * リソースを読み込んでリソースストアに書き込みます
	 * 
	 * @param storeName 作成するレコードストアの名前。
	 * @param resources 読み込むリソースの名前
	 * @param version 先頭レコードに書き込むバージョン
	 * @throws IOException
	 * @throws RecordStoreFullException
	 */
	public final static void createResourceStore(String storeName, String[] resources, int version) throws IOException, RecordStoreFullException {
		RecordStore rs = null;
		byte[] data = null;
		try {
			// The store is rebuilt from scratch: the version record goes first, then one record
			// per resource in the given order. readStoreRecord's +1 offset depends on this order.
			deleteStore(storeName);
			rs = RecordStore.openRecordStore(storeName, true);
			// This static method uses the instance's buffer, so it locks the instance, and init
			// must have run.
			synchronized (instance) {
				DataOutputStream dos = instance.recordIo.openWriter();
				dos.writeInt(version);
				instance.recordIo.appendRecord(rs);
			}
			for (int i = 0; i < resources.length; i++) {
				try {
					// Fetch errors are rethrown as IOException, naming the resource by the part
					// after its last '/'.
					data = instance.connector.fetchResource(resources[i]);
				} catch (ConnectionNotFoundException e) {
					String res = resources[i].substring(
							resources[i].lastIndexOf('/') + 1, resources[i].length()-1);
					throw new IOException("Resource not found: " + res);
				} catch (IOException e) {
					String res = resources[i].substring(
							resources[i].lastIndexOf('/') + 1, resources[i].length()-1);
					throw new IOException(e.getMessage() + "for resource " + res);	
				}
				rs.addRecord(data, 0, data.length);
				System.gc();
			}
		} catch (RecordStoreFullException e) {
			// A full store is passed on to the caller. Other store errors are swallowed and leave
			// a store with too few records, which isStoreValid rejects on the next check.
			throw e;
		} catch (RecordStoreException e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}
	}

	/**
	 * テキスト文字列のストアを削除します。
	 */
	public final void deleteTextStrings() {
		try {
			RecordStore.deleteRecordStore("textstrings");
		} catch (RecordStoreException e) {
		}
	}

	/**
	 * 先頭のバージョンレコードの次から数えたrecordNumber番目のレコードを読みます
	 * 
	 * @return レコードの内容、エラー時はnull
	 */
	public final static byte[] readStoreRecord(String storeName, int recordNumber) {
		RecordStore rs = null;
		try {
			// recordNumber counts from the record after the version record, so 1 reads record 2.
			// The store is opened without create, with authmode 0 and not writable.
			rs = RecordStore.openRecordStore(storeName, false, 0, false);
			return rs.getRecord(recordNumber + 1);

		} catch (RecordStoreException e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}
		return null;
	}

	/**
	 * 先頭のバージョンレコードの次から数えたrecordNumber番目のレコードを開きます
	 * 
	 * @return レコードのストリーム、エラー時はnull
	 */
	public final static DataInputStream openStoreStream(String storeName, int recordNumber) {
		RecordStore rs = null;
		try {
			synchronized (instance) {
				rs = RecordStore.openRecordStore(storeName, false, 0, false);
				// getRecord returns a copy, so the stream stays readable after the store is closed
				// in finally.
				return new DataInputStream(new ByteArrayInputStream(rs.getRecord(recordNumber + 1)));
			}
		} catch (RecordStoreException e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}
		return null;
	}

	/**
	 * Passes 1, which readStoreRecord maps to record 2, the first record after the version record.
	 */
	public final static byte[] readStoreHeader(String storeName) {
		return readStoreRecord(storeName, 1);
	}

	public final void setOffline(boolean offlineMode) {
		// Going offline clears the user name in memory and schedules a request task; the stored
		// credentials stay in userdata.
		if (offlineMode) {
			setUserName("");
			AppState.getInstance().menu.schedule(new RequestTask(
					7, null, 90,
					AppState.getInstance().strings
							.getText((short) 349)));
		} else {
			// Reloads only on a real change from offline to online. The field is updated after
			// this check, so the check still sees the old value.
			if (this.offlineMode) {
				try {
					openUserData();
					loadTopRegions();
					loadProviders();
				} catch (RecordStoreException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		this.offlineMode = offlineMode;
	}

	public final void setUserName(String userName) {
		if (userName != null) {
			this.userName = userName;
		}
	}

	/**
	 * Only a newer revision is accepted. The name goes to userdata record 1 unless offline, in
	 * which case only memory changes. updateUserRevision then repeats the same revision check,
	 * which passes, and stores the password.
	 */
	public final synchronized boolean updateUserCredentials(int revision, String name, String password) throws RecordStoreException {
		if (revision > this.userRevision) {
			if (!offlineMode) {
				byte[] userBytes = name.getBytes();
				// getBytes uses the default encoding, which matches how openUserData decodes the
				// record.
				userStore.setRecord(1, userBytes, 0, userBytes.length);
			}
			if (!updateUserRevision(revision, password)) {
				return false;
			}
			this.userName = name;
			return true;
		}
		return false;
	}

	public final synchronized boolean updateUserRevision(int revision, String password) throws RecordStoreException {
		if (revision > this.userRevision) {
			if (!offlineMode) {
				byte[] passBytes = password.getBytes();
				userStore.setRecord(2, passBytes, 0, passBytes.length);
			}
			this.password = password;
			this.userRevision = revision;
			return true;
		}
		return false;
	}

	/**
	 * Closes, deletes and recreates the store, which resets it to two empty records. Nothing
	 * happens if the store was never opened.
	 */
	public final synchronized void deleteUserData() {
		try {
			if (userStore != null) {
				try {
					userStore.closeRecordStore();
				} catch (RecordStoreNotOpenException e) {
					// don't care
				}
				RecordStore.deleteRecordStore("userdata");
				openUserData();
			}
		} catch (IOException e) {
		} catch (RecordStoreException e) {
		}
	}

	/**
	 * True once the user data store is open, i.e. the stored credentials have been read.
	 */
	public final synchronized boolean isReady() {
		return userStore != null;
	}

	public final synchronized boolean isUserCredentialsMissing() {
		// Either value being empty counts as missing.
		return (userName.length() == 0 || password.length() == 0);
	}

	/**
	 * 保存されたユーザーのクレデンシャルをメモリに読み込みます
	 */
	private void openUserData() throws RecordStoreException, IOException {
		// userdata holds exactly two raw-byte records: the name at 1 and the password at 2. A
		// store with fewer records is recreated with two empty records, and the values in memory
		// are left unchanged.
		userStore = RecordStore.openRecordStore("userdata", true);
		if (userStore.getNumRecords() < 2) {
			userStore.closeRecordStore();
			userStore = null;
			RecordStore.deleteRecordStore("userdata");
			userStore = RecordStore.openRecordStore("userdata", true);
			// Add empty records as needed
			for (int i = 0; i < 2; i++) {
				userStore.addRecord(null, 0, 0);
			}
		} else {
			DataInputStream userReader = recordIo.openReader(userStore, 1);
			if (userReader.available() > 0) {
				// The record's bytes are taken from readBuffer, with available() as their length,
				// and decoded with the platform default encoding.
				userName = new String(recordIo.readBuffer(), 0, userReader.available());
			} else {
				userName = "";
			}
			DataInputStream passReader = recordIo.openReader(userStore, 2);
			if (passReader.available() > 0) {
				password = new String(recordIo.readBuffer(), 0, passReader.available());
			} else {
				password = "";
			}
		}
	}

	public final synchronized boolean loadSettings(AppState appState) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("settings", false);
			int version = readVersion(rs);
			// Version 10 stores one record per field, each starting with its field index, read in
			// enumeration order. Version 9 keeps the whole state in record 2. Any other version
			// falls back to the legacy format, and the store is deleted if that also fails.
			if (version == 10) {
				// フィールドごとに1レコードの形式
				RecordEnumeration re = rs.enumerateRecords(null, null, false);
				while (re.hasNextElement()) {
					int recordIdx = re.nextRecordId();
					// skip header record
					if (recordIdx == 1)
						continue;
					DataInputStream dis = recordIo.openReader(rs, recordIdx);
					int fieldIdx = dis.readInt();
					appState.readField(fieldIdx, dis);
				}
				return true;
			} else if (version == 9) {
				appState.readState(recordIo.openReader(rs, 2));
				return true;
			} else if (!loadLegacySettings(rs, appState)) {
				rs.closeRecordStore();
				rs = null;
				RecordStore.deleteRecordStore("settings");
				return false;
			}
			return true;
		} catch (RecordStoreNotFoundException e) {
			// no settings yet
		} catch (IOException e) {
		} catch (RecordStoreException e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}
		return false;
	}

	private boolean loadLegacySettings(RecordStore rs, AppState appState) throws RecordStoreException, IOException {
		DataInputStream dis;
		RecordStore versionStore = RecordStore.openRecordStore("versions", false);
		int version = recordIo.openReader(versionStore, 2).readInt();
		versionStore.closeRecordStore();
		// The legacy layout needs the versions store's settings entry to be 8. Each field is read
		// from a fixed record, some after skipping a fixed number of leading bytes; a field is
		// skipped when its record is too short to skip them.
		if (version == 8) {
			dis = recordIo.openReader(rs, 1);
			appState.readField(0, dis);
			if (dis.skipBytes(3) == 3)
				appState.readField(1, dis);
			dis = recordIo.openReader(rs, 2);
			if (dis.skipBytes(2) == 2)
				appState.readField(2, dis);
			dis = recordIo.openReader(rs, 3);
			appState.readField(3, dis);
			dis = recordIo.openReader(rs, 4);
			if (dis.skipBytes(2) == 2)
				appState.readField(4, dis);
			dis = recordIo.openReader(rs, 5);
			appState.readField(5, dis);
			dis = recordIo.openReader(rs, 6);
			appState.readField(6, dis);
			dis = recordIo.openReader(rs, 7);
			appState.readField(7, dis);
			dis = recordIo.openReader(rs, 8);
			appState.readField(8, dis);
			return true;
		}
		return false;
	}

	public final synchronized void saveSettings(AppState appState) {
		RecordStore rs = null;
		try {
			// migrateStore first deletes settings if versions record 2 is not 10, and createStore
			// then replaces the store anyway. Together they keep the versions entry at 10 for what
			// is written here.
			migrateStore("settings", 2, 10);
			rs = createStore("settings", 10);
			DataOutputStream dos;
			int[] fields = AppState.persistedKeys;
			for (int i = 0; i < fields.length; i++) {
				dos = recordIo.openWriter();
				dos.writeInt(fields[i]);
				// A field is appended only when writeField returns true, so absent fields have no
				// record and loadSettings never sees their index.
				if (appState.writeField(fields[i], dos)) {
					recordIo.appendRecord(rs);
				}
			}

		} catch (RecordStoreException e) {
		} catch (IOException e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}
	}

	public final synchronized boolean loadNavigation(AppState appState) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("navigation", false);
			int version;
			// Versions below 1 delete the store and return false. Version 1 stores plain byte
			// strings. Version 2, which saveNavigation writes, stores two UTF strings in record 2
			// and the last fix in record 3.
			if ((version = recordIo.openReader(rs, 1).readInt()) < 1
					|| (version > 1 && version < 2)) {
				// we only can handle version 1+2
				rs.closeRecordStore();
				rs = null;
				RecordStore.deleteRecordStore("navigation");
				return false;
			}
			if (version == 1) {
				return loadNavigationStrings(appState, rs);
			}
			DataInputStream dis = recordIo.openReader(rs, 2);
			String apiKey = dis.readUTF();
			// An empty URL or name counts as no navigation data, but values read before that point
			// stay set in appState.
			if (apiKey.length() == 0)
				return false;
			appState.gpsUrl = apiKey;
			String sessionToken = dis.readUTF();
			if (sessionToken.length() == 0)
				return false;
			appState.gpsName = sessionToken;
			dis = recordIo.openReader(rs, 3);
			long lastFixTs = dis.readLong();
			// Latitude and longitude follow only when the timestamp is non-zero, mirroring
			// saveNavigation.
			if (lastFixTs != 0L) {
				GpsTracker tracker = GpsTracker.getInstance();
				tracker.setFixData(dis.readInt(), dis.readInt(), lastFixTs);
			}
			return true;
		} catch (RecordStoreNotFoundException e) {
			// no navigation store yet
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}
		return false;
	}

	private boolean loadNavigationStrings(AppState appState, RecordStore rs)
			throws RecordStoreException, IOException {
		DataInputStream dis = recordIo.openReader(rs, 2);
		// Version 1 keeps each string raw in its own record (2 and 3), decoded with the default
		// encoding.
		String apiKey = new String(recordIo.readBuffer(), 0, dis.available());
		if (apiKey.length() == 0)
			return false;
		appState.gpsUrl = apiKey;
		dis = recordIo.openReader(rs, 3);
		String sessionToken = new String(recordIo.readBuffer(), 0, dis.available());
		if (sessionToken.length() == 0)
			return false;
		appState.gpsName = sessionToken;
		rs.getNumRecords();
		return true;
	}

	public final synchronized void saveNavigation(AppState appState) {
		RecordStore rs = null;
		try {
			// Always writes version 2, with null strings stored as empty ones, which
			// loadNavigation reads back as no data.
			rs = createStore("navigation", 2);
			DataOutputStream dos = recordIo.openWriter();
			dos.writeUTF(appState.gpsUrl != null ? appState.gpsUrl : "");
			dos.writeUTF(appState.gpsName != null ? appState.gpsName : "");
			recordIo.appendRecord(rs);

			dos = recordIo.openWriter();
			GpsTracker lastFix = GpsTracker.getInstance();
			dos.writeLong(lastFix.timestamp);
			if (lastFix.timestamp != 0L) {
				dos.writeInt(lastFix.latitude);
				dos.writeInt(lastFix.longitude);
			}
			recordIo.appendRecord(rs);
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}
	}

	public final synchronized void loadLocator() {
		RecordStore rs = null;
		try {
			// Locator layout: version 1, record 2 the cost mode, and an optional record 3 holding
			// the sampler state.
			rs = openVersionedStore("locator", 1);
			DataInputStream dis = recordIo.openReader(rs, 2);
			AppState.getInstance().setCostMode(dis.readInt());
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}
	}

	public final synchronized void saveLocator() {
		RecordStore rs = null;
		try {
			// Recreating the store drops any saved sampler state and resets record IDs, so record
			// 3 can be written again.
			rs = createStore("locator", 1);
			DataOutputStream dos = recordIo.openWriter();
			dos.writeInt(AppState.getInstance().costMode);
			recordIo.appendRecord(rs);
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}
	}

	/**
	 * 保存されたロケータのレコードを読み込み、そのレコードを削除します。
	 * 
	 * @return 最後に保存されたレコード、なければnull
	 */
	public final synchronized PeriodicSampler takeLocator() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("locator", false);
			// Fewer than 3 records means no sampler state is waiting.
			if (rs.getNumRecords() < 3) {
				return null;
			}
			PeriodicSampler locator = new PeriodicSampler();
			// The record is deleted after reading. RMS never reuses record IDs, so the next ID
			// becomes 4 and saveLocatorIfNew writes nothing more until saveLocator recreates the
			// store.
			locator.readState(recordIo.openReader(rs, 3));
			// delete the record so it is only used once
			rs.deleteRecord(3);
			return locator;
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}
		return null;
	}

	/**
	 * 次のレコードIDが3の場合に、現在のロケータを保存します
	 */
	public final synchronized void saveLocatorIfNew() {

		PeriodicSampler locator = PeriodicSampler.getInstance();
		if (locator == null)
			return;

		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("locator", false);
			// A next ID of 3 means record 3 has never existed in this store, so only the version
			// and cost mode are present.
			if (rs.getNextRecordID() == 3) {
				DataOutputStream dos = recordIo.openWriter();
				locator.writeState(dos);
				recordIo.appendRecord(rs);
			}
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}
	}

	public final synchronized void loadTopRegions() {
		RecordStore rs = null;
		try {
			// topregions layout: version 3, record 2 the second label, and an optional record 3
			// holding the count followed by the items.
			rs = openVersionedStore("topregions", 3);
			AppState as = AppState.getInstance();
			as.secondLabel = recordIo.openReader(rs, 2).readUTF();
			if (rs.getNumRecords() >= 3) {
				DataInputStream dis = recordIo.openReader(rs, 3);
				int count = dis.readInt();
				StoredItem[] regions = new StoredItem[count];
				for (int i = 0; i < count; i++) {
					regions[i] = new StoredItem();
					regions[i].readFrom(dis);
				}
				applyTopRegion(regions);
				as.setProfiles(regions);
			}
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}
	}

	public final synchronized void saveTopRegions(StoredItem[] topRegions, String secondLabel) {
		// While offline only memory is updated, and the store keeps its previous contents.
		if (offlineMode) {
			AppState as = AppState.getInstance();
			if (topRegions != null) {
				ArraySorter.sort(topRegions);
				applyTopRegion(topRegions);
			}
			as.setProfiles(topRegions);
			as.secondLabel = secondLabel;
			return;
		}
		RecordStore rs = null;
		try {
			rs = createStore("topregions", 3);
			DataOutputStream dos = recordIo.openWriter();
			dos.writeUTF(secondLabel);
			recordIo.appendRecord(rs);
			AppState as = AppState.getInstance();
			if (topRegions != null) {
				// Sorted before writing, so the stored order and the in-memory order match.
				ArraySorter.sort(topRegions);
				dos = recordIo.openWriter();
				dos.writeInt(topRegions.length);
				for (int i = 0; i < topRegions.length; i++) {
					topRegions[i].writeTo(dos);
				}
				recordIo.appendRecord(rs);
				applyTopRegion(topRegions);
			}
			as.setProfiles(topRegions);
			as.secondLabel = secondLabel;
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}
	}

	private void applyTopRegion(StoredItem[] topRegions) {
		AppState as = AppState.getInstance();
		// Does nothing when no profile is selected.
		if (as == null || as.profileId == null)
			return;
		String topRegionId = "${TopRegion.IdAtTop}";
		if (topRegions == null || topRegionId.length() == 0)
			return;
		int idx;
		// Searches from the end down to index 1, so the last matching item wins. Index 0 is never
		// tested, so a match there leaves the profile unchanged.
		for (idx = topRegions.length - 1; idx > 0; idx--) {
			if (topRegions[idx].name.equals(topRegionId))
				break;
		}
		if (idx > 0 && as != null) {
			as.setProfile(topRegions[idx]);
			as.profileId = topRegionId;
		}
	}

	public final synchronized void loadServerList(ServerConnection connector) {
		RecordStore rs = null;
		try {
			// A missing or outdated serverlist store leaves the connector's state untouched.
			rs = openVersionedStore("serverlist", 1);
			DataInputStream dis = recordIo.openReader(rs, 2);
			connector.loadState(dis);
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}
	}

	public final synchronized void saveServerList(ServerConnection connector) {
		RecordStore rs = null;
		try {
			rs = createStore("serverlist", 1);
			DataOutputStream dos = recordIo.openWriter();
			connector.saveState(dos);
			recordIo.appendRecord(rs);
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}
	}

	/**
	 * バージョンのレコードストアを確認し、バージョンが変わったストアを削除します。
	 * バージョンのストアがない場合は、userdata以外のストアを削除してバージョンを書き込みます。
	 */
	private void initVersions() {
		try {
			RecordStore rs = RecordStore.openRecordStore("versions", true);
			// versions layout: record 1 maps (8), 2 settings (10), 3 userdata (2), 4 favorites
			// (1), 5 a further value of 4. A complete store only triggers the per-store
			// migrations; settings is migrated later, by saveSettings.
			if (rs.getNumRecords() == 5) {
				migrateStore("maps", 1, 8);
				migrateStore("userdata", 3, 2);
				migrateStore("favorites", 4, 1);
			} else {
				String[] stores = RecordStore.listRecordStores();
				// If any other store exists, every store except userdata is deleted, including
				// versions itself. versions is then reopened empty before the five entries are
				// written.
				if (stores.length != 1) {
					// userdata以外の古いストアを削除する
					rs.closeRecordStore();
					for (int i = 0; i < stores.length; i++) {
						if (!stores[i].equals("userdata")) {
							RecordStore.deleteRecordStore(stores[i]);
						}
					}
					rs = RecordStore.openRecordStore("versions", true);
				}
				// バージョンを書き込む
				recordIo.openWriter().writeInt(8); // maps version
				recordIo.appendRecord(rs);
				recordIo.openWriter().writeInt(10); // settings version
				recordIo.appendRecord(rs);
				recordIo.openWriter().writeInt(2); // userdata version
				recordIo.appendRecord(rs);
				recordIo.openWriter().writeInt(1); // favorites version
				recordIo.appendRecord(rs);
				recordIo.openWriter().writeInt(4);
				recordIo.appendRecord(rs);
			}
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		}
	}

	private void migrateStore(String storeName, int rec, int ver) throws RecordStoreException, IOException {
		RecordStore rs = RecordStore.openRecordStore("versions", false);
		int version = -1;
		// The stored version is read only when the record is exactly 4 bytes; otherwise -1 forces
		// migration. For example, migrateStore("maps", 1, 8) with record 1 holding 7 deletes maps
		// and writes 8, so the next open finds no store rather than old data.
		if (rs.getRecordSize(rec) == 4) {
			version = recordIo.openReader(rs, rec).readInt();
		}
		if (version != ver) {
			// バージョンが異なる場合はストアを削除する
			deleteStore(storeName);
			recordIo.openWriter().writeInt(ver);
			recordIo.writeRecord(rs, rec);
		}
		rs.closeRecordStore();
	}

	// ////////////////////// favorites ///////////////////////////////

	/**
	 * お気に入りのレコードストアを開き、種類2以外のレコードを読み込みます。
	 *
	 * @return お気に入りのリスト
	 */
	public final synchronized EntryList loadFavorites() {
		EntryList result = null;
		RecordEnumeration re = null;
		try {
			// Opened with create and kept open in favoritesStore for the other favorite methods.
			favoritesStore = RecordStore.openRecordStore("favorites", true);
			result = new EntryList(favoritesStore.getNumRecords());
			re = favoritesStore.enumerateRecords(null, null, false);
			while (re.hasNextElement()) {
				int recId = re.nextRecordId();
				DataInputStream dis = recordIo.openReader(favoritesStore, recId);
				// A record whose first byte is 2 is a removal marker written by removeFavorite and
				// is skipped. reset rewinds the stream so that readFrom reads the record from its
				// first byte.
				byte action = dis.readByte();
				if (action != 2) {
					dis.reset();
					EntryRecord favorite = new EntryRecord(recId);
					favorite.readFrom(dis);
					result.appendEntry(favorite);
				}
			}
		} catch (RecordStoreFullException e) {
			reportStorageFull();
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		} finally {
			if (re != null) {
				re.destroy();
			}
		}
		return result;
	}

	/**
	 * @return 追加したレコードID、または失敗時に-1
	 */
	public final synchronized int addFavorite(EntryRecord entry) {
		try {
			DataOutputStream dos = recordIo.openWriter();
			entry.writeTo(dos);
			// The returned record ID is what later calls use as entry.recordId.
			return recordIo.appendRecord(favoritesStore);
		} catch (RecordStoreFullException e) {
			reportStorageFull();
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		}
		return -1;
	}

	private void reportStorageFull() {
		Logger.instance.log("Error", "No more space in the RMS!!");
	}

	/**
	 * @return 書き換えた場合は2、削除した場合は3、失敗時は-1
	 */
	public final synchronized byte removeFavorite(EntryRecord entry) {
		try {
			// For syncState 1, the record is replaced in place by a 5-byte marker (byte 2 plus the
			// id), which listFavoriteIds reports. For syncState 0, the record is deleted outright.
			// Any other state changes nothing and returns -1.
			if (entry.syncState == 1) {
				DataOutputStream dos = recordIo.openWriter();
				dos.writeByte(2);
				dos.writeInt(entry.id);
				recordIo.writeRecord(favoritesStore, entry.recordId);
				return 2;
			} else if (entry.syncState == 0) {
				favoritesStore.deleteRecord(entry.recordId);
				return 3;
			}
			return -1;
		} catch (RecordStoreFullException e) {
			reportStorageFull();
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		}
		return -1;
	}

	/**
	 * @return 削除した場合は3、それ以外は-1
	 */
	public final synchronized byte deleteFavorite(EntryRecord entry) {
		try {
			if (entry.syncState == 1) {
				// Only favorites in syncState 1 are deleted; any other state returns -1 and keeps
				// the record.
				favoritesStore.deleteRecord(entry.recordId);
				return 3;
			}
			return -1;
		} catch (RecordStoreException e) {
		}
		return -1;
	}

	public final synchronized boolean listFavoriteIds(ObjectList collector) {
		RecordEnumeration re = null;
		try {
			re = favoritesStore.enumerateRecords(null, null, false);
			while (re.hasNextElement()) {
				int recId = re.nextRecordId();
				// A marker is exactly 5 bytes (one type byte plus a 4-byte int), so the size test
				// filters records before any read.
				if (favoritesStore.getRecordSize(recId) == 5) {
					// 種類2のレコードのIDのみ集める
					DataInputStream dis = recordIo.openReader(favoritesStore, recId);
					if (dis.readByte() == 2) {
						collector.add(String.valueOf(dis.readInt()));
					}
				}
			}
		} catch (RecordStoreFullException e) {
			reportStorageFull();
			return false;
		} catch (RecordStoreException e) {
			return false;
		} catch (IOException e) {
			return false;
		} finally {
			if (re != null) {
				re.destroy();
			}
		}
		return true;
	}

	public final synchronized boolean deleteFavorites() {
		RecordEnumeration re = null;
		try {
			re = favoritesStore.enumerateRecords(null, null, false);
			while (re.hasNextElement()) {
				int recId = re.nextRecordId();
				if (favoritesStore.getRecordSize(recId) == 5) {
					// 種類2のレコードのみ削除
					DataInputStream dis = recordIo.openReader(favoritesStore, recId);
					if (dis.readByte() == 2) {
						// Only the record the enumeration has just returned is deleted, so the IDs
						// still to come remain present.
						favoritesStore.deleteRecord(recId);
					}
				}
			}
		} catch (RecordStoreException e) {
			return false;
		} catch (IOException e) {
			return false;
		} finally {
			if (re != null) {
				re.destroy();
			}
		}
		return true;

	}

	// //////////////////////Helpers

	/**
	 * ストアを開き、バージョンが異なる場合はストアを削除して
	 * RecordStoreNotFoundExceptionを投げます。
	 */
	private RecordStore openVersionedStore(String storeName, int version) throws RecordStoreException, IOException {
		// An outdated store is deleted and reported as RecordStoreNotFoundException, so callers
		// treat it like a store that was never written.
		RecordStore store = RecordStore.openRecordStore(storeName, false);
		int storeVersion = readVersion(store);
		if (storeVersion != version) {
			try {
				store.closeRecordStore();
				RecordStore.deleteRecordStore(storeName);
			} catch (RecordStoreException e) {
				// Ignore
			}
			throw new RecordStoreNotFoundException("Found but with different version");
		}
		return store;
	}

	private RecordStore openOrCreateStore(String storeName, int version, int records) throws RecordStoreException, IOException {
		RecordStore store = null;
		try {
			store = openVersionedStore(storeName, version);
		} catch (RecordStoreException e) {
			// A missing, outdated or unreadable store is recreated with only its version record.
			store = createStore(storeName, version);
		} catch (IOException e) {
		}
		// Pads the store with empty records so that IDs 2 to records + 1 exist for setRecord,
		// keeping any existing payload. For example, records = 5 on a store with 3 records adds 3.
		int missing = records - (store.getNumRecords() - 1);
		if (store != null) {
			for (int i = 0; i < missing; i++) {
				store.addRecord(null, 0, 0);
			}
		}
		return store;
	}

	public final synchronized UserRights loadUserRights() {
		RecordStore rs = null;
		try {
			rs = openVersionedStore("userrights", 1);
			DataInputStream dis = recordIo.openReader(rs, 2);
			UserRights userRights = new UserRights();
			userRights.readFrom(dis);
			return userRights;
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}
		return null;
	}

	public final synchronized void saveUserRights(UserRights rights) {
		// Null means no rights: the store is deleted, so loadUserRights later returns null.
		if (rights == null) {
			try {
				deleteStore("userrights");
			} catch (RecordStoreException e) {
			}
			return;
		}

		RecordStore rs = null;
		try {
			rs = createStore("userrights", 1);
			DataOutputStream dos = recordIo.openWriter();
			rights.writeTo(dos);
			recordIo.appendRecord(rs);
		} catch (RecordStoreFullException e) {
			reportStorageFull();
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}
	}

	public final synchronized SavedRecord[] loadUserMessages() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("usermessages", false);
			int recordCount = rs.getNumRecords();
			// A store holding only its version record has no messages.
			if (recordCount == 1) {
				return null;
			}
			int version = recordIo.openReader(rs, 1).readInt();
			if (version != 0) {
				rs.closeRecordStore();
				RecordStore.deleteRecordStore("usermessages");
				return null;
			}
			// enumerate records
			SavedRecord[] messages = new SavedRecord[recordCount - 2];
			// Records 1 and 2 are the version and the reserved record, so there are count - 2
			// messages. For example, 5 records hold messages at IDs 3 to 5, and the recId > 2
			// filter keeps exactly those.
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			int i = 0;
			while (re.hasNextElement()) {
				int recId = re.nextRecordId();
				if (recId > 2) {
					DataInputStream dis = recordIo.openReader(rs, recId);
					SavedRecord message = new SavedRecord();
					message.readFrom(dis);
					message.recordId = recId;
					messages[i++] = message;
				}
			}
			return messages;

		} catch (RecordStoreNotFoundException e) {
			// no message store yet
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}
		return null;
	}

	/**
	 * Appends a received message. A new store gets the version record (0) and a reserved record
	 * first, so messages start at record 3 as loadUserMessages expects.
	 */
	public final synchronized void addUserMessage(SavedRecord message) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("usermessages", true);
			if (rs.getNumRecords() == 0) {
				recordIo.openWriter().writeInt(0);
				recordIo.appendRecord(rs);
				rs.addRecord(null, 0, 0);
			}
			message.writeTo(recordIo.openWriter());
			// The assigned record ID is stored in the message so that deleteUserMessage can remove
			// it.
			message.recordId = recordIo.appendRecord(rs);
		} catch (RecordStoreFullException e) {
			reportStorageFull();
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}
	}

	/**
	 * Uses no shared buffer, so it runs without the instance lock.
	 */
	public final void deleteUserMessage(SavedRecord message) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("usermessages", false);
			rs.deleteRecord(message.recordId);
		} catch (RecordStoreException e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}
		}
	}

	private RecordStore createStore(String storeName, int version) throws RecordStoreException, IOException {
		// Any existing store of that name is discarded. The new store's record 1 holds the
		// version, so the next appended record lands at ID 2.
		deleteStore(storeName);
		RecordStore store = RecordStore.openRecordStore(storeName, true);
		recordIo.openWriter().writeInt(version);
		recordIo.appendRecord(store);
		return store;
	}

	/**
	 * レコードストアの最初のレコードからバージョンのint値を読み込みます。
	 * レコードのサイズが4バイトでない場合は-1を返します。
	 * 
	 * @return ストアのバージョン。-1は不明なバージョンを意味します。
	 */
	private int readVersion(RecordStore rs) throws RecordStoreException, IOException {
		DataInputStream dis = recordIo.openReader(rs, 1);
		if (dis.available() != 4) {
			return -1;
		}
		return dis.readInt();
	}

	/**
	 * A store that does not exist counts as deleted; other store errors propagate.
	 */
	public final static void deleteStore(String storeName) throws RecordStoreException {
		try {
			RecordStore.deleteRecordStore(storeName);
		} catch (RecordStoreNotFoundException e) {
			// don't care
		}
	}

}
