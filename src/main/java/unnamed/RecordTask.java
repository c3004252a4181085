package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

/**
 * Queued server request task. The task type selects what is sent,
 * how the reply is read and how the result is applied locally.
 */
public final class RecordTask extends TaskBase {
    // Task types
    public static final int USER_NAME_CHANGE = 1;
    public static final int FAV_NAME_CHANGE = 2;
    public static final int FAVORITES = 3;
    public static final int UPDATE_TOP = 4;

    public static final int USER_RIGHTS = 5;
    public static final int ACTIVATE_PROVIDER = 7;
    
    /** Shared application state, record store manager and strings. */
    public static final Settings session = Settings.getInstance();
    public static final RecordStoreManager storeManager
          = RecordStoreManager.getInstance();
    public static final ResourceLoader strings = session.resources;
    
    /** 
     * Task type, one of the constants above.
     */
    public final int type;

    /** The data to be sent for this task. */
    private Object payload;

    /** The result, if any, of the task after execution. */
    private Object result;

    /** 
     * Status code taken from the request; 0 and 524288 mean no error.
     */
    private int status;

    private String label;

    /**
     * Without a label, describe() falls back to the name for the task type.
     */
    public RecordTask(int type, Object payload, int priority) {
        super(priority);
        this.type = type;
        this.payload = payload;
        this.label = null;
    }

    public RecordTask(int type, Object payload, int priority, String label) {
        super(priority);
        this.type = type;
        this.payload = payload;
        this.label = label;
    }

    /**
     * Runs the request on the calling thread. On success the outcome is kept in status and result
     * for finish() to apply. If the request asks for a retry, the task is queued again instead.
     */
    public final void execute() throws Exception {
        ServerConnection connection = Settings.getInstance().platform;
        HttpTask request = null;

        try {
            // The argument is false only for ACTIVATE_PROVIDER.
            request = connection.openTransaction(type != ACTIVATE_PROVIDER);
            // Each sleep(0) is a point where an interrupt of this thread ends the task with
            // InterruptedException, which the catch block passes on after closing the request.
            Thread.sleep(0);
            writeTo(request.openWriter());
            Thread.sleep(0);
            // The reply is parsed only when open() returns true; otherwise result stays null and
            // finish() applies nothing.
            if (request.open()) {
                Thread.sleep(0);
                readFrom(request.createParser());
            }
            Thread.sleep(0);

            // done is set so that finish() returns before applying anything for the run being
            // retried.
            if (request.handleResult()) {
                // Queue this task again
                session.items.add(this);
                done = true;
            } else {
                status = request.errorCode;

                // Element 2 of the result holds file names on entry and is replaced by their
                // contents. finish() casts it to byte[][], so it must be replaced before finish()
                // runs.
                if (type == USER_NAME_CHANGE && result != null) {
                    // Replace the listed file names with the
                    // downloaded file contents
                    request.close();
                    request = null;
                    String[] wpsFiles = (String[])
                          ((Object[]) result)[2];
                    byte[][] fileData = new byte[wpsFiles.length][];

                    for (int i = 0; i < wpsFiles.length; i++) {
                        Thread.sleep(0);
                        fileData[i] =
                              connection.fetchFromServer(wpsFiles[i]);
                    }
                    ((Object[]) result)[2] = fileData;
                }
            }
        } catch (Throwable e) {
            // The request is closed on any failure, then the same throwable is passed on.
            if (request != null) {
                request.close();
            }
            throw e;
        }

        if (request != null) {
            request.close();
        }
    }

    /**
     * Writes the request data for this task's type.
     *
     * @param out the writer to write to
     *
     * @throws IOException if some IO error occurs
     */
    public final void writeTo(RecordWriter out)
          throws IOException {
        // The payload type depends on the task type: a String for both name changes, a
        // FavoriteList for FAVORITES and a UserRights for USER_RIGHTS. It is ignored for
        // UPDATE_TOP and ACTIVATE_PROVIDER.
        switch (type) {
            case USER_NAME_CHANGE:
                out.writeName((String) payload);
                break;

            case FAV_NAME_CHANGE:
                out.writeText((String) payload);
                break;

            case UPDATE_TOP:
                out.writeEmpty();
                break;

            case ACTIVATE_PROVIDER:
                out.writeSession(
                        session.platform.sessionKey,
                        session.platform.sessionValue);
                break;

            case FAVORITES:
                FavoriteList items = (FavoriteList) payload;
                out.writeFavorites(items);
                break;

            case USER_RIGHTS:
                out.writeUserRights((UserRights) payload);
                break;
        }
    }

    /**
     * Reads the reply data for this task's type.
     *
     * @param  in  reader to read the reply from
     *
     * @throws IOException if some IO error occurs
     * @throws InvalidDataException if the content is not valid
     */
    public final void readFrom(RecordReader in)
          throws IOException, InvalidDataException {
        switch (type) {
            case USER_NAME_CHANGE:
                result = in.readName();
                break;

            case FAV_NAME_CHANGE:
                result = in.readText();
                break;

            case FAVORITES:
                // The shared FavoriteList instance is filled in place and also becomes the result.
                FavoriteList items = FavoriteList.getInstance();
                in.readFavorites(items);
                result = items;
                break;

            case ACTIVATE_PROVIDER:
                try {
                    // A RecordStoreException here does not fail the task; result stays null.
                    in.readSession();
                } catch (RecordStoreException rse) {
                    // Ignored
                }
                break;

            case UPDATE_TOP:
                result = in.readEmpty();
                break;

            case USER_RIGHTS:
                // The reply body is skipped and result stays null. finish() uses the payload for
                // this type.
                in.skipPayload();
                break;
        }
    }

    /**
     * Applies the result of the task to the local state
     * once the task has run.
     */
    public final void finish() {
        // Cleared before any early return, so the flag is reset even when the task is requeued,
        // failed or got an error status.
        if (type == FAVORITES) {
            FavoriteList.getInstance().pending = false;
        }
        if (done) {
            return;
        }
        if (error != null) {
            if (type == ACTIVATE_PROVIDER) {
                // A failed activation drops the platform session.
                Settings.getInstance().platform.setSession(null);
            }
            return;
        }
        // Status 524288 is treated like 0
        if (status != 0 && status != 524288) {
            if (type == ACTIVATE_PROVIDER) {
                Settings.getInstance().platform.setSession(null);
            }
            return;
        }
        // tab stays -1 when nothing was applied, and then the navigator is left alone.
        int tab = -1;
        switch (type) {
            case USER_NAME_CHANGE:
                if (result != null) {
                    // result is {String name, ProviderInfo[], byte[][] file contents}.
                    session.userName
                            = (String) ((Object[]) result)[0];
                    session.profiles
                            = (ProviderInfo[]) ((Object[]) result)[1];
                    
                    // Stores the files downloaded in execute()
                    RecordStoreManager.getInstance().saveProviders((byte[][])
                            ((Object[]) result)[2]);
                    tab = 8;
                }
                break;

            case FAV_NAME_CHANGE:
                if (result != null) {
                    // result is {StoredItem[], String}.
                    Object[] results = (Object[]) result;
                    storeManager.saveTopRegions((StoredItem[]) results[0],
                            (String) results[1]);
                    tab = 8;
                }
                break;

            case FAVORITES:
                FavoriteList.getInstance().pending = false;
                tab = 1;
                break;

            case UPDATE_TOP:
                if (result != null) {
                    // The first rights received are taken as they are; later ones are merged in.
                    // The rights are saved in both cases.
                    if (session.guide == null) {
                        session.guide = (UserRights) result;
                    } else {
                        // Merge into the existing rights
                        session.guide.merge((UserRights) result);
                    }
                    tab = 4;
                    storeManager.saveUserRights(session.guide);
                }
                break;

            case USER_RIGHTS:
                UserRights existing = session.guide;
                UserRights temporary = (UserRights) payload;
                // The sent rights are merged locally only when rights already exist. They are not
                // saved here.
                if (existing != null) {
                    existing.merge(temporary);
                    tab = 4;
                }
                break;

            case ACTIVATE_PROVIDER:
                // After activation both name tasks are queued at priority 10, using startLabel and
                // userName as they are at this moment.
                session.items.add(new RecordTask(
                        FAV_NAME_CHANGE, session.startLabel,
                        10));
                session.items.add(new RecordTask(
                        USER_NAME_CHANGE, session.userName,
                        10));
                break;
        }
        if (BaseScreen.navigator != null && tab >= 0) {
            BaseScreen.navigator.select(tab);
        }
    }

    /**
     * Indexed directly by type, so index 6 and the UNKNOWN entry at 0 have no constant. Types 2
     * and 4 share string 294. A type outside 0 to 7 with no label throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] typeNames = new String[] { 
            "UNKNOWN", // 0
            strings.getString((short) 254), // USER_NAME_CHANGE = 1
            strings.getString((short) 294), // FAV_NAME_CHANGE = 2
            strings.getString((short) 306), // FAVORITES = 3
            strings.getString((short) 294), // UPDATE_TOP = 4
            strings.getString((short) 314), // USER_RIGHTS = 5
            strings.getString((short) 315), // 6
            strings.getString((short) 349) // ACTIVATE_PROVIDER = 7
        };

    /**
     * Returns a task description.
     *
     * @return the label, or the name of the task type
     */
    public final String describe() {
        return label != null ? label : typeNames[type];
    }

    /**
     * Equality depends on type alone, so any two tasks of the same type are equal whatever their
     * payload, priority or label.
     */
    public final boolean equals(Object obj) {
        if (obj instanceof RecordTask) {
            return type == ((RecordTask) obj).type;
        }
        return false;
    }
}
