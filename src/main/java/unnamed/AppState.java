/*
 * Holds the program's shared settings and session state in a single instance that initialize
 * creates once and getInstance returns afterwards. The constructor picks a language, restores
 * saved settings through RecordStoreManager or falls back to defaults, and then loads navigation
 * data. The search builders turn the entered name, address, city, region and profile into a search
 * request and keep it in currentSearch. The start and end points feed buildRoute and also move map
 * markers. readField and writeField save and restore the fields listed in persistedKeys, one
 * numeric key per field.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.pim.Contact;

public final class AppState {

	private static AppState instance;

	/**
	 * Returns null until initialize has run.
	 */
	public final static AppState getInstance() {
		return instance;
	}

	/**
	 * Only the first call creates the instance; later calls ignore their arguments and return the
	 * existing one.
	 */
	public static final AppState initialize(ResourceLoader strings, ServerConnection host, String lang, String adServer) {
		if (instance == null) {
			instance = new AppState(strings, host, lang, adServer);
		}
		return instance;
	}

	public final RenderEngine map;

	public MeshData settings;

	public EntryRecord mapState;

	public boolean ready = false;
	/** When set, manual activation also sends geocoded; nothing sets it yet. */
	public boolean paused;
	public String geocoded;

	public int pendingRequests = 0;
	public int limit = 15;

	public String serverUrl = "";

	public String tag = "";

	public UserRights gpsStatus;

	public String label = "";

	public String note = "";

	public boolean enabled = false;

	public String firstName = "";
	public String lastName = "";

	public String address = "";

	public String city = "";

	public StoredItem profile;

	public Search currentSearch;

	public SearchItem selectedPlace;
	private ListItemInfo startPoint;
	private ListItemInfo endPoint;
	public RouteRecord routeRequest;

	public int distance;

	public int level;

	public ListItemInfo lastPoint;

	public int counter = 0;

	public String serverName = null;

	public final ResourceLoader strings;

	public final ServerConnection host;

	public int localeIndex;
	public int costMode = 0;

	public String gpsName;

	public boolean deviceSearchPending;

	public String gpsUrl;

	public int vehicleIndex;
	/**
	 * Indexed by vehicleIndex, so getVehicleType needs an index from 0 to 2; the index is saved
	 * under key 5.
	 */
	private String[] vehicleTypes = { "passengercar", "pedestrian", "taxi" };
	public int costIndex = 0;
	/**
	 * Indexed by costIndex, which is saved under key 6.
	 */
	private String[] costTypes = { "route_costB", "route_costA" };
	public int routeType = 0;
	public int scale = 1;

	public int optimizeMode = 0;

	/**
	 * Resolved and cached by getRegion, or set through setRegion; hasRegion reads this field
	 * directly.
	 */
	private NamedKey region;

	public Scene[] routePlans;

	public String firstLabel = "";

	public int selectedPlan;

	public boolean verified = false;
	public boolean autoRefresh;

	public StoredItem[] profiles;

	public String secondLabel = "";

	/**
	 * Restored under key 2; setProfiles uses it to pick the matching profile by name.
	 */
	public String profileId = "";

	/**
	 * The region display name restored under key 21, which getRegion matches against the
	 * categories.
	 */
	private String regionName;

	public ListItemInfo mapCenter;

	public final static Language[] LANGUAGES = {
		new Language("CS_earth", "czech", "Čeština"),
		new Language("DA_earth", "danish", "Dansk"),
		new Language("DE_earth", "german", "Deutsch"),
		new Language("EN_earth", "english", "English"),
		new Language("ES_earth", "spanish", "Español"),
		new Language("FR_earth", "french", "Français"),
		new Language("IT_earth", "italian", "Italiano"),
		new Language("HU_earth", "hungarian", "Magyar"),
		new Language("NL_earth", "dutch", "Nederlands"),
		new Language("NO_earth", "norwegian", "Norsk"),
		new Language("PL_earth", "polish", "Polski"),
		new Language("PT_earth", "portuguese", "Português"),
		new Language("FI_earth", "finnish", "Suomi"),
		new Language("SV_earth", "swedish", "Svenska"),
		new Language("US_earth", "english", "English"),
	};

	public Language language;

	// keys of the persisted fields handled by readField and writeField
	public final static int[] persistedKeys = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 17, 18, 19, 20, 21, 22 };

	private Cache store;
	public Contact[] contacts;

	public static byte DEFAULT_KIND = 1;
	public static byte KIND_SECOND = 2;
	public static byte KIND_THIRD = 3;
	public byte kind = DEFAULT_KIND;
	public Contact[] savedContacts;
	public final TaskQueue menu;

	private AppState(ResourceLoader strings, ServerConnection conn, String lang, String server) {
		this.strings = strings;
		host = conn;
		map = new RenderEngine(strings);
		this.serverName = server;

		String defLang = "EN_earth";

		// The default code must be in LANGUAGES, or construction fails with an Error. The
		// requested language is applied next and keeps the default if it is null or unknown.
		if (!selectLanguage(defLang)) {
			throw new Error(new StringBuffer().append("Compiled-for-default-language ").append(defLang).append(" not supported!").toString());
		}
		selectLanguage(lang);

		RecordStoreManager records = RecordStoreManager.getInstance();

		// When no settings were saved, the map jumps to a fixed start position and the locale
		// index comes from the language prefix. For example "US_earth" gives 2, "EN_earth" gives
		// 1, and any other code gives 0.
		if (!records.loadSettings(this)) {
			map.jumpTo(591549634, 106235265);
			if ((lang != null) && lang.startsWith("EN")) {
				localeIndex = 1;
			} else if ((lang != null) && lang.startsWith("US")) {
				localeIndex = 2;
			} else {
				localeIndex = 0;
			}
		}

		records.loadNavigation(this);

		menu = new TaskQueue();
	}

	public final void buildMenu() {
		// Each entry title is text 367 followed by " (n/5)", for example "(3/5)" for the third
		// entry.
		String suffix = new StringBuffer().append("/").append(Integer.toString(5)).append(")").toString();
		String prefix = new StringBuffer().append(strings.getText((short) 367)).append(" (").toString();

		menu.schedule(new RequestTask(2, secondLabel, 15, new StringBuffer().append(prefix).append(Integer.toString(1)).append(suffix).toString()));
		menu.schedule(new RequestTask(1, firstLabel, 14, new StringBuffer().append(prefix).append(Integer.toString(2)).append(suffix).toString()));
		menu.schedule(new RequestTask(4, null, 13, new StringBuffer().append(prefix).append(Integer.toString(3)).append(suffix).toString()));
		menu.schedule(new DeferredRequestTask(3, 12, new StringBuffer().append(prefix).append(Integer.toString(4)).append(suffix).toString()));
		menu.schedule(new DeferredRequestTask(2, 11, new StringBuffer().append(prefix).append(Integer.toString(5)).append(suffix).toString()));
		// The sixth entry lies outside the numbered set and takes its title from text 306.
		menu.schedule(new RequestTask(3, EntryList.getInstance(), 10, strings.getText((short) 306)));
	}

	/**
	 * The name, address and city setters reject null, so these fields stay non-null and the length
	 * checks in hasValidOrigin and hasAddress cannot fail on them.
	 */
	public final void setFirstName(String name) {
		if (name == null) {
			throw new IllegalArgumentException();
		}
		firstName = name;
	}

	public final void setLastName(String name) {
		if (name == null) {
			throw new IllegalArgumentException();
		}
		lastName = name;
	}

	public final void setAddress(String addr) {
		if (addr == null) {
			throw new IllegalArgumentException();
		}
		address = addr;
	}

	public final NamedKey getRegion() {
		// The lookup runs once and is then cached. If regionName is null or matches no category's
		// displayName, the first category is used.
		if (region == null) {
			int i = 0;
			NamedKey[] regions = strings.categories;

			for (; (i < regions.length) && !regions[i].displayName.equals(regionName); i++) {
			}
			if (i == regions.length) {
				i = 0;
			}

			region = regions[i];
		}
		return region;
	}

	public final void setRegion(NamedKey region) {
		if (region == null) {
			throw new IllegalArgumentException();
		}
		this.region = region;
	}

	public final void setCity(String city) {
		if (city == null) {
			throw new IllegalArgumentException();
		}
		this.city = city;
	}

	public final void setProfile(StoredItem profile) {
		if (profile == null) {
			throw new IllegalArgumentException();
		}
		this.profile = profile;
	}

	public final synchronized boolean hasValidOrigin() {
		// A name search needs a profile and at least a first name or a city.
		if (((this.firstName.length() != 0) || (this.city.length() != 0)) && (this.profile != null)) {
			return true;
		}
		return false;
	}

	public final synchronized PersonSearch buildNameQuery() {
		if (hasValidOrigin()) {
			String query = this.firstName;
			if (this.lastName.length() != 0) {
				// The space is added only when the first name is non-empty. "Ann" and "Smith" give
				// "Ann Smith", while "" and "Smith" give "Smith".
				query = new StringBuffer().append(query).append(query.length() != 0 ? " " : "").append(this.lastName).toString();
			}
			PersonSearch req = new PersonSearch(query, this.city, this.profile);
			this.currentSearch = req;
			return req;
		}
		return null;
	}

	public final synchronized boolean hasAddress() {
		// An address search needs a profile and at least an address or a city.
		if (((this.address.length() != 0) || (this.city.length() != 0)) && (this.profile != null)) {
			return true;
		}
		return false;
	}

	public final synchronized CompanySearch buildAddressQuery() {
		if (hasAddress()) {
			CompanySearch req = new CompanySearch(this.address, this.city, this.profile);
			this.currentSearch = req;
			return req;
		}
		return null;
	}

	public final synchronized boolean hasRegion() {
		if ((this.region != null) && (this.profile != null)) {
			return true;
		}
		return false;
	}

	public final synchronized ServiceSearch createPlanTask() {
		// Reads the plan at selectedPlan, so routePlans must already be set.
		Scene p = this.routePlans[this.selectedPlan];
		FormField[] layers = p.layers;

		// Starts with all bits set. Each layer with a nonzero required mask clears bits: it ANDs in its
		// mask, or, for an empty text field, the complement of its mask. Example: masks 3 then
		// 1 leave 1; an empty field of mask 1 then clears bit 0, giving 0.
		byte mask = -1;
		for (int i = 0; i < layers.length; i++) {
			FormField s;
			if ((s = layers[i]).required != 0) {
				if ((s instanceof ChoiceField)) {
					mask &= s.required;
				} else {
					// Any required layer that is not a ChoiceField is expected to hold an
					// InputField.
					InputField field = (InputField) s.input;
					if ((field.getText() == null) || (field.getText().length() == 0)) {
						mask &= ~s.required;
					} else {
						mask &= s.required;
					}
				}
			}
		}

		// Inputs are read only when at least one bit survives; otherwise no request is made and
		// null is returned.
		if (mask != 0) {
			for (int i = 0; i < layers.length; i++) {
				FormField s;
				if ((s = layers[i]).added) {
					s.readInput();
				}
			}
			ServiceSearch req = new ServiceSearch(p);
			this.currentSearch = req;
			return req;
		}
		return null;
	}

	public final synchronized CategorySearch buildRegionTask() {
		if (hasRegion()) {
			CategorySearch req = new CategorySearch(this.region, this.city, this.profile);
			this.currentSearch = req;
			return req;
		}
		return null;
	}

	/**
	 * Also moves map point 0. Null clears the stored point but leaves the map
	 * unchanged.
	 */
	public final void setStartPoint(ListItemInfo p) {
		this.startPoint = p;
		if (p != null) {
			this.map.updateView(p.getHeight(), p.getWidth(), 0, false);
		}
	}

	public final ListItemInfo getStartPoint() {
		if (this.startPoint == null) {
			return null;
		}
		return this.startPoint;
	}

	/**
	 * Same as setStartPoint, using map point 1.
	 */
	public final void setEndPoint(ListItemInfo p) {
		this.endPoint = p;
		if (p != null) {
			this.map.updateView(p.getHeight(), p.getWidth(), 1, false);
		}
	}

	public final ListItemInfo getEndPoint() {
		if (this.endPoint == null) {
			return null;
		}
		return this.endPoint;
	}

	public final synchronized RouteRecord buildRoute() {
		// Returns null if either point is missing or the two are equal. Otherwise the new request
		// is also kept in routeRequest.
		if ((this.startPoint != null) && (this.endPoint != null) && (!this.startPoint.equals(this.endPoint))) {
			RouteRecord req = new RouteRecord(this.startPoint, this.endPoint);
			this.routeRequest = req;
			return req;
		}
		return null;
	}

	public final void clearRoute() {
		this.routeRequest = null;
	}

	public final void setGpsStatus(UserRights s) {
		this.gpsStatus = s;
		// Re-applying the current cost mode makes setCostMode reschedule the sampler under the new
		// rights.
		if ((this.gpsStatus != null) && (this.gpsStatus.basicRight)) {
			setCostMode(this.costMode);
		}
	}

	public final void setLabelAndNote(String label, String note) {
		this.label = label;
		this.note = note;
	}

	public final boolean setLanguage(Language l) {
		this.language = l;
		return true;
	}

	public final boolean selectLanguage(String code) {
		if (code == null) {
			return false;
		}
		int i = 0;

		// Codes are compared without regard to case. A null or unknown code leaves the current
		// language unchanged and returns false.
		for (; (i < LANGUAGES.length) && (!LANGUAGES[i].code.equalsIgnoreCase(code)); i++) {
		}
		if (i == LANGUAGES.length) {
			return false;
		}

		this.language = LANGUAGES[i];
		return true;
	}

	public final int getLanguageIndex() {
		int i = 0;

		// Compares by identity. The result is LANGUAGES.length (15) if the current language is not
		// one of the array's own entries.
		for (; (i < LANGUAGES.length) && (LANGUAGES[i] != this.language); i++) {
		}
		return i;
	}

	public final void setCostMode(int switchCost) {
		// The requested mode is always stored. With basic rights but no middle rights it is forced
		// to 5, so a request for 2 becomes 5 and the sampler is rescheduled with 5. Without basic
		// rights the sampler gets 0, but costMode keeps the requested value.
		this.costMode = switchCost;
		if (this.gpsStatus == null) {
			return;
		}

		if (this.gpsStatus.basicRight) {
			if (!this.gpsStatus.middleRight) {
				this.costMode = 5;
			}
			PeriodicSampler.reschedule(this.costMode);
		} else {
			PeriodicSampler.reschedule(0);
		}
	}

	public final String getVehicleType() {
		return this.vehicleTypes[this.vehicleIndex];
	}

	public final String getCostType() {
		return this.costTypes[this.costIndex];
	}

	public final boolean isFastest() {
		if (this.routeType == 0) {
			return true;
		}
		return false;
	}

	public final boolean isDefaultOptimize() {
		if (this.optimizeMode == 0) {
			return true;
		}
		return false;
	}

	public final void setSelectedPlan(int plan) {
		// A call is ignored when no plans exist or the index is at or past the end.
		if ((this.routePlans == null) || (plan >= this.routePlans.length)) {
			return;
		}
		this.selectedPlan = plan;
	}

	public final void setProfiles(StoredItem[] profiles) {
		this.profiles = profiles;
		// When secondLabel is set, picks the profile whose name equals profileId and falls back to
		// the first profile, so the array must not be empty.
		if (this.secondLabel != null) {
			int profileIndex = 0;
			for (; (profileIndex < this.profiles.length) && (!this.profileId.equals(this.profiles[profileIndex].name)); profileIndex++) {

			}
			if (profileIndex == this.profiles.length) {
				profileIndex = 0;
			}
			this.profile = this.profiles[profileIndex];
		}
	}

	public final void readField(int key, DataInput in) throws IOException {
		// Each key reads the same bytes that writeField writes for it. An unknown key reads
		// nothing.
		switch (key) {
		case 0: {
			int x = in.readInt();
			int y = in.readInt();
			this.map.jumpTo(x, y);
		}
			break;
		case 1:
			this.map.setScale(in.readByte());
			break;
		case 2:
			this.profileId = in.readUTF();
			break;
		case 3:
			this.localeIndex = in.readInt();
			break;
		case 4:
			// The code goes through selectLanguage, so an unsupported saved code keeps the current
			// language.
			selectLanguage(in.readUTF());
			break;
		case 5:
			this.vehicleIndex = in.readInt();
			break;
		case 6:
			this.costIndex = in.readInt();
			break;
		case 7:
			this.routeType = in.readInt();
			break;
		case 8:
			this.optimizeMode = in.readInt();
			break;
		case 17:
			this.firstName = in.readUTF();
			break;
		case 18:
			this.lastName = in.readUTF();
			break;
		case 19:
			this.address = in.readUTF();
			break;
		case 20:
			this.city = in.readUTF();
			break;
		case 21:
			this.regionName = in.readUTF();
			break;
		case 22:
			this.scale = in.readInt();
		}
	}

	public final boolean writeField(int key, DataOutput out) throws IOException {
		// A false result means nothing was written for the key. That happens for key 2 without a
		// profile, key 21 without a region, and any unknown key.
		boolean written = true;

		switch (key) {
		case 0:
			Cursor pos = this.map.centerPosition();
			// Latitude is written before longitude, matching the order in which readField passes
			// the two values to jumpTo.
			out.writeInt(pos.latitude);
			out.writeInt(pos.longitude);
			break;
		case 1:
			out.writeByte(this.map.getScale());
			break;
		case 2:
			if (this.profile == null) {
				written = false;
			} else {
				out.writeUTF(this.profile.name);
			}
			break;
		case 3:
			out.writeInt(this.localeIndex);
			break;
		case 4:
			out.writeUTF(this.language.code);
			break;
		case 5:
			out.writeInt(this.vehicleIndex);
			break;
		case 6:
			out.writeInt(this.costIndex);
			break;
		case 7:
			out.writeInt(this.routeType);
			break;
		case 8:
			out.writeInt(this.optimizeMode);
			break;
		case 17:
			// For the text fields, the result comes from StringIO.writeString.
			return StringIO.writeString(this.firstName, out);
		case 18:
			return StringIO.writeString(this.lastName, out);
		case 19:
			return StringIO.writeString(this.address, out);
		case 20:
			return StringIO.writeString(this.city, out);
		case 21:
			if (this.region != null) {
				// The display name is saved so that getRegion can find the same category again by
				// name.
				out.writeUTF(this.region.displayName);
			} else {
				return false;
			}
			break;
		case 22:
			out.writeInt(this.scale);
			break;
		default:
			written = false;
		}

		return written;
	}

	public final void readState(DataInputStream in) throws IOException {
		// Reads keys 0 to 8 in fixed order and then skips 4 bytes, so the stream must follow that
		// exact layout.
		readField(0, in);
		readField(1, in);
		readField(2, in);
		readField(3, in);
		readField(4, in);
		readField(5, in);
		readField(6, in);
		readField(7, in);
		readField(8, in);
		in.skipBytes(4);
	}

	public final Cache getStore() {
		if (this.store == null) {
			this.store = new Cache();
		}
		return this.store;
	}

	// Install and licence data set by the MIDlet at startup.
	public String activationData;
	public boolean verifiedVersion;
	public Image userImage;

	// POI types loaded from RMS at startup and saved on exit.
	public final PoiTypeList poiTypes = new PoiTypeList();

	public final RegistrationManager registration = new RegistrationManager();

	// Hand-over between the screens and the server progress screen (14); returnState is the
	// screen that screen 14 goes back to.
	public boolean chained;
	public boolean browseMode;
	public boolean retryAllowed;
	public Object retryTarget;
	public int returnState;
	public int attempts;
	public int sortField;
	public ListItemInfo pendingSelection;

	private UrlRouter linkHandler;

	/**
	 * The handler of the start and web-info pages, made on first use (after the screens exist).
	 */
	public final UrlRouter mapController() {
		if (this.linkHandler == null) {
			this.linkHandler = new UrlRouter();
		}
		return this.linkHandler;
	}

	/**
	 * The settings form's language choice lists LANGUAGES, so its index is the language index.
	 */
	public final int getStyleIndex() {
		return getLanguageIndex();
	}

	/**
	 * Forgets the activation key and phone set by setLabelAndNote once the request is done.
	 */
	public final void clearRequest() {
		setLabelAndNote("", "");
	}

	/**
	 * The GPS position becomes the route start.
	 */
	public final void setCursor(Cursor cursor) {
		setStartPoint(cursor);
	}

	/**
	 * Centres the map on the place and remembers it as the chosen point.
	 */
	public final void showPlace(Cursor cursor) {
		this.mapCenter = cursor;
		// Uses map point 2, apart from point 0 for the start and point 1 for the end.
		this.map.updateView(cursor.latitude, cursor.longitude, 2, true);
	}
}
