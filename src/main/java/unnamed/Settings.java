/*
 * Holds one shared instance of the application's state: language, map view, route points, search
 * inputs, navigation options, provider profiles and stored locations. create builds it once. The
 * constructor selects the default language and then the requested one. It then either loads stored
 * settings through RecordStoreManager or falls back to a default map view and region code, and
 * then calls loadNavigation. Each search creator checks its inputs, builds the search and records
 * it as lastResult. readSetting and writeSetting map ids 0 to 8 to fields, and load reads all nine
 * in id order.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;

import javax.microedition.pim.Contact;

public final class Settings {

    // ---------------------------------------------------------------- static

    private static Settings instance;

    /**
     * Returns null until create has run.
     */
    public static final Settings getInstance() {
        return instance;
    }

    /**
     * Only the first call builds the instance; later calls return that same object and ignore
     * their arguments.
     */
    public static final Settings create(final ResourceLoader res,
                                        final ServerConnection p,
                                        final String language) {
        if (instance == null) {
            instance = new Settings(res, p, language);
        }
        return instance;
    }

    // ---------------------------------------------------------------- general

    private Settings(final ResourceLoader res,
                     final ServerConnection p,
                     final String language) {
        resources = res;
        platform = p;
        // Built before any setting is read, because the default jumpTo and readSetting ids 0 and 1
        // act on this engine.
        mapController = new RenderEngine(resources);

        // language
        String defLanguageCode = "EN_earth"; // default language
        // The default code must be in LANGUAGES, or construction fails with an Error. Selecting it
        // first means language is set even when the requested code is null or unknown, since a
        // failed selectLanguage leaves language unchanged.
        if (!selectLanguage(defLanguageCode)) {
            throw new Error("Compiled-for-default-language "
                            + defLanguageCode + " not supported!");
        }
        // select wanted language, the default stays if not supported
        selectLanguage(language);
        RecordStoreManager manager = RecordStoreManager.getInstance();
        // A false result from loadSettings is treated as a first run and gets a default map
        // position and region code.
        if (! manager.loadSettings(this)) {
            // no stored settings found: first run
            // default view
            mapController.jumpTo(591549634, 106235265);
            // Tests the requested code, not the selected language: "EN_earth" gives 1, "US_earth"
            // gives 2, and null or anything else gives 0.
            if ( language != null && language.startsWith("EN") ) {
                regionCode = 1;
            } else if ( language != null 
                        && language.startsWith("US") ) {
                regionCode = 2;
            } else {
                regionCode = 0;
            }
        }
        manager.loadNavigation(this);
        // Created last, so buildItems can only be called after construction finishes.
        itemlist = new ItemList();
    }

    /**
     * Adds four RouteHandler entries. The first three take startLabel, viaLabel and null, each
     * with resource text 367 followed by a position suffix. The fourth takes the FavoriteList
     * instance and no text.
     */
    public final void buildItems() {
        final String addInfo = "/" 
            + Integer.toString(3) 
            + ")";
        final String ver = resources.getString((short) 367) + " (";

        // Post-increment numbers the suffixes 1, 2 and 3, so with addInfo "/3)" the texts end in "
        // (1/3)", " (2/3)" and " (3/3)".
        int n = 0;
        itemlist.add(new RouteHandler(2,
                                            startLabel,
                                            13,
                                          ver
                                          + Integer.toString(1 + n++)
                                          + addInfo));
        itemlist.add(new RouteHandler(1,
                                            viaLabel,
                                            12,
                                          ver
                                          + Integer.toString(1 + n++)
                                          + addInfo));

        itemlist.add(new RouteHandler(4,
                                            null,
                                            11,
                                            ver
                                            + Integer.toString(1 + n++)
                                            + addInfo));

        itemlist.add(new RouteHandler(3,
                                            FavoriteList.getInstance(),
                                            10));
    }

    public String note = "";

    public String label = "";

    public ServiceSearch feat;

    /** Categories select box */
    public int category = 0;

    public Contact[] selRecords;

    /** Index for selectbox(es) **/
    public final static int[] selectBoxIds = {0,1,2,3,4,5,6,7,8};
    
    public boolean nightMode = false;
    public final RenderEngine mapController;
    /** Map object */
    public MeshData mapView;
    public int mapMode = 0;
    public int zoom = 15;
    public int cursorX;
    public int cursorY;

    public NamedKey mark;

    private Category profile;

    /**
     * Falls back lazily to the first category of the resources. canSearchCategory reads the field
     * itself, so it stays false until a profile is set or this getter has run.
     */
    public final Category getProfile() {
        if (profile == null) {
            profile = resources.categories[0];
        }
        return profile;
    }

    /**
     * Null is rejected so that a null profile always means the getter's fallback has not yet
     * applied.
     */
    public final void setProfile(final Category category) {
        if (category == null) {
            throw new IllegalArgumentException();
        }
        profile = category;
    }

    public StoredItem location;
    public final void setLocation(final StoredItem place) {
        if (place == null) {
            throw new IllegalArgumentException();
        }
        location = place;
    }

    public String timeout = "";

    public String costs = "";

    public boolean chargesAccepted = false;

    /**
     * Stores the three values together, so they always come from the same call.
     */
    public final void setCharges(String timeout, String costs, boolean chargesAccepted) {
        this.timeout = timeout;
        this.costs = costs;
        this.chargesAccepted = chargesAccepted;
    }

    public Search lastResult;

    public Route route;
    
    public final ServerConnection platform;
    public final ResourceLoader resources;
    // language support

    /** Returns true if the language code is supported */
    public final boolean selectLanguage(final String l) {
        // A null code fails without changing the current language.
        if ( l == null ) {
            return false;
        }
        // find language
        int index = 0;
        // Linear, case-insensitive search, so "en_earth" matches "EN_earth"; the first matching
        // entry wins.
        while (index < LANGUAGES.length && ! LANGUAGES[index].code.equalsIgnoreCase(l)) {
            index++;
        }
        // check if exists
        if (index == LANGUAGES.length) {
            return false;
        }
        language = LANGUAGES[index];
        return true;
    }

    /**
     * Accepts any value without checking that it is in LANGUAGES.
     */
    public final boolean setLanguage(final LanguageInfo info) {
        language = info;
        return true;
    }

    /** Return index for current language */
    public final int getLanguageIndex() {
        // Compares by reference, so only one of the array's own objects is found. Any other value
        // yields LANGUAGES.length.
        int i = 0;
        while (i < LANGUAGES.length 
               && LANGUAGES[i] != language) {
            i++;
        }
        return i;
    }

    /** Language selection list */
    public LanguageInfo language;
    /**
     * Positions in this array are what getLanguageIndex returns, and the codes are what
     * writeSetting stores for id 4. Two entries share the name "english" but differ in code.
     */
    public static final LanguageInfo[] LANGUAGES = {
        new LanguageInfo("CS_earth", "czech", "Čeština"),
        new LanguageInfo("DA_earth", "danish", "Dansk"),
        new LanguageInfo("DE_earth", "german", "Deutsch"),
        new LanguageInfo("EN_earth", "english", "English"),
        new LanguageInfo("ES_earth", "spanish", "Español"),
        new LanguageInfo("FR_earth", "french", "Français"),
        new LanguageInfo("IT_earth", "italian", "Italiano"),
        new LanguageInfo("HU_earth", "hungarian", "Magyar"), 
        new LanguageInfo("NL_earth", "dutch", "Nederlands"),
        new LanguageInfo("NO_earth", "norwegian", "Norsk"),
        new LanguageInfo("PL_earth", "polish", "Polski"),
        new LanguageInfo("PT_earth", "portuguese", "Português"),
        new LanguageInfo("FI_earth", "finnish", "Suomi"),
        new LanguageInfo("SV_earth", "swedish", "Svenska"),
        new LanguageInfo("US_earth", "english", "English")
    };

    /** 1 for EN, 2 for US, 0 otherwise */
    public int regionCode;

    // ---------------------------------------------------------------- servlet

    public String serverUrl;

    public String authority;

    public boolean dirty;

    public boolean verbose;

    // ---------------------------------------------------------------- navigation

    private String[] VEHICLE_SUPPORT = {
        "passengercar",
        "pedestrian",
        "taxi"
    };
    /**
     * Index into VEHICLE_SUPPORT; getVehicleType needs a value from 0 to 2.
     */
    public int vehicleType;

    /**
     * Index into COSTMODEL_SUPPORT; getCostModel needs 0 or 1.
     */
    public int costModel = 0;

    private String[] COSTMODEL_SUPPORT = {
        "route_costB",
        "route_costA"
    };

    /**
     * 0 allows tolls; any other value forbids them.
     */
    public int tollMode = 0;

    /**
     * 0 allows ferries; any other value forbids them.
     */
    public int ferryMode = 0;

    public final String getVehicleType() {
        return VEHICLE_SUPPORT[vehicleType];
    }

    public final String getCostModel() {
        return COSTMODEL_SUPPORT[costModel];
    }
    

    public final boolean isTollAllowed() {
        return tollMode == 0;
    }
    
    public final boolean isFerryAllowed() {
        return ferryMode == 0;
    }
    
    // ---------------------------------------------------------------- search parameters

    /** Personal details                 */
    public String firstName = "";
    public final void setFirstName(final String str) {
        if (str == null) {
            throw new IllegalArgumentException();
        }
        firstName = str;
    }
    public String lastName = "";
    public final void setLastName(final String str) {
        if (str == null) {
            throw new IllegalArgumentException();
        }
        lastName = str;
    }
    public String company = "";
    public final void setCompany(final String str) {
        if (str == null) {
            throw new IllegalArgumentException();
        }
        company = str;
    }
    public String phone = "";
    public final void setPhone(final String str) {
        if (str == null) {
            throw new IllegalArgumentException();
        }
        phone = str;
    }

    public final synchronized boolean canSearchPerson() {
        // && binds before ||, so the search needs a location plus either a first name or a phone
        // number. A last name alone is not enough.
        if (firstName.length() == 0 && phone.length() == 0 || location == null) {
            return false;
        }
        return true;
    }

    public final synchronized PersonSearch createPersonSearch() {
        if (canSearchPerson()) {
            String name = firstName;
            // "Ann" and "Lee" give "Ann Lee", "Ann" alone "Ann" and "Lee" alone "Lee".
            if (lastName.length() != 0) {
                name = name + (name.length() != 0 ? " " : "") + lastName;
            }
            // The returned search is also remembered as lastResult.
            PersonSearch search = new PersonSearch(name, phone, location);
            lastResult = search;
            return search;
        }
        return null;
    }

    public final synchronized boolean canSearchCompany() {
        // Needs a location plus either a company name or a phone number.
        if (company.length() == 0 && phone.length() == 0 || location == null) {
            return false;
        }
        return true;
    }

    public final synchronized CompanySearch createCompanySearch() {
        if (canSearchCompany()) {
            CompanySearch search = new CompanySearch(company, phone, location);
            lastResult = search;
            return search;
        }
        return null;
    }

    public final synchronized boolean canSearchCategory() {
        // Reads the field, not getProfile, so the default category does not count here.
        if (profile != null && location != null) {
            return true;
        }
        return false;
    }

    public final synchronized FormSearch createFormSearch() {
        // Needs profiles and a valid profileIndex. Each field's item must be a ChoiceInput for a
        // ChoiceField and a TextInput otherwise.
        ProviderInfo provider = profiles[profileIndex];
        FormField[] fields = provider.fields;
        // combine the field masks: choice fields and filled text fields keep
        // their bits, empty text fields clear them
        byte mask = -1;
        for (int i = 0; i < fields.length; i++) {
            FormField field = fields[i];
            if (field.mask != 0) {
                if (field instanceof ChoiceField) {
                    mask &= field.mask;
                } else {
                    TextInput input = (TextInput) field.item;
                    if (input.getText() != null && input.getText().length() != 0) {
                        mask &= field.mask;
                    } else {
                        mask &= ~field.mask;
                    }
                }
            }
        }
        // A zero mask returns null without touching field values or lastResult. For example, a
        // further empty field with mask 0x02 would turn 0x02 into 0.
        if (mask != 0) {
            // copy the entered values into the fields
            for (int i = 0; i < fields.length; i++) {
                FormField field = fields[i];
                // Only fields flagged hasValue receive the entered value.
                if (field.hasValue) {
                    if (field instanceof ChoiceField) {
                        ((ChoiceField) field).selection = ((ChoiceInput) field.item).getSelection();
                    } else {
                        field.value = ((TextInput) field.item).value;
                    }
                }
            }
            FormSearch search = new FormSearch(provider);
            lastResult = search;
            return search;
        }
        return null;
    }

    public final synchronized CategorySearch createCategorySearch() {
        if (canSearchCategory()) {
            CategorySearch search = new CategorySearch(profile, phone, location);
            lastResult = search;
            return search;
        }
        return null;
    }

    // ---------------------------------------------------------------- route points

    private NamedPosition origin;
    private NamedPosition target;
    public NamedPosition via;
    public NamedPosition position;

    /**
     * Marker kind 0 marks the origin and kind 1 the target. Passing null clears the point but
     * places no marker.
     */
    public final void setOrigin(final NamedPosition point) {
        origin = point;
        if (point != null) {
            mapController.setMarker(point.getX(), point.getY(), 0, false);
        }
    }

    public final NamedPosition getOrigin() {
        return origin;
    }

    public final void setTarget(final NamedPosition point) {
        target = point;
        if (point != null) {
            mapController.setMarker(point.getX(), point.getY(), 1, false);
        }
    }

    public final NamedPosition getTarget() {
        return target;
    }

    public final synchronized Route createRoute() {
        // A route needs both points, and they must not be equal under equals.
        if (origin != null && target != null && !origin.equals(target)) {
            route = new Route(origin, target);
            return route;
        }
        return null;
    }

    public final void clearRoute() {
        route = null;
    }

    // ---------------------------------------------------------------- stored settings

    public final void readSetting(int id, final DataInput input) throws IOException {
        // Ids match writeSetting's. An unknown id reads nothing from the input.
        switch (id) {
        case 0 : {
                int x = input.readInt();
                int y = input.readInt();
                mapController.jumpTo(x,y);
                break;
            }
        case 1 : {
                // The scale is stored as a single byte.
                mapController.setScale(input.readByte());
                break;
            }
        case 2 : {
                locationName = input.readUTF();
                break;
            }
        case 3 : {
                regionCode = input.readInt();
                break;
            }
        case 4 : {
                // An unsupported stored code leaves the current language in place.
                selectLanguage(input.readUTF());
                break;
            }
        case 5 : {                
                vehicleType = input.readInt();
                break;
            }
        case 6 : {
                costModel = input.readInt();
                break;
            }
        case 7 : {
                tollMode = input.readInt();
                break;
            }
        case 8 : {
                ferryMode = input.readInt();
                break;
            }
        default:
            break;
        }
    }

    /**
     * Returns false, having written nothing, for id 2 when no location is set and for any unknown
     * id.
     */
    public final boolean writeSetting(int id, final DataOutput output) throws IOException {
        boolean ok = true;
        switch (id) {
        case 0 : {
                Waypoint tp = mapController.centerPosition();            
                output.writeInt(tp.scrollX);
                output.writeInt(tp.scrollY);
                break;
            }
        case 1 : {
                output.writeByte(mapController.getScale());
                break;
            }
        case 2 : {
                if ( location == null ) {
                    ok = false;
                    break;
                }
                output.writeUTF(location.name);
                break;
            }
        case 3 : {
                output.writeInt(regionCode);
                break;
            }
        case 4 : {
                output.writeUTF(language.code);
                break;
            }
        case 5 : {
                output.writeInt(vehicleType);
                break;
            }
        case 6 : {
                output.writeInt(costModel);
                break;
            }
        case 7 : {
                output.writeInt(tollMode);
                break;
            }
        case 8 : {
                output.writeInt(ferryMode);
                break;
            }
        default:
            ok = false;
            break;
        }
        return ok;
    }
    /**
     * The stream must hold all nine values in id order, followed by 4 bytes that are skipped.
     */
    public final void load(DataInputStream is) throws IOException {
        readSetting(0, is);
        readSetting(1, is);
        readSetting(2, is);
        readSetting(3, is);
        readSetting(4, is);
        readSetting(5, is);
        readSetting(6, is);
        readSetting(7, is);
        readSetting(8, is);
        is.skipBytes(4);
    }

    // ---------------------------------------------------------------- profiles

    public int profileIndex;
    /**
     * With no profiles, or an index at or beyond their length, the call is ignored and the old
     * index stays.
     */
    public final void setProfileIndex(int k) {
        if (profiles == null || k >= profiles.length) {
            return;
        }
        profileIndex = k;
    }

    public boolean filledFormInfo = false;
    public ProviderInfo[] profiles;

    // ---------------------------------------------------------------- locations

    public StoredItem[] locations;

    /** Name of the stored location, restored by readSetting */
    public String locationName = "";

    /** Sets the location list and selects the stored location, or the first one */
    public final void setLocations(final StoredItem[] items) {
        // A location is chosen only while startLabel is non-null. The entry whose name equals
        // locationName wins; with no match, the first entry is used.
        locations = items;
        if (startLabel != null) {
            int i;
            for (i = 0; i < locations.length && !locationName.equals(locations[i].name); i++) {}
            if (i == locations.length) {
                i = 0;
            }
            location = locations[i];
        }
    }

    public boolean recording;
    public boolean paused;
    public Contact[] contacts;

    public DoubleStore sel;
    public LinkHandler listener; 

    /** Sort ids */
    public static byte DEFAULT_SORT = 1;
    public static byte USERNAME_SORT = 2;

    /** Sort id to use */
    public byte sort = DEFAULT_SORT;

    /**
     * Final and filled by buildItems.
     */
    public final ItemList itemlist;

    public String startLabel = "";
    public String viaLabel = "";

}
