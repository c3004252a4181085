/*
 * A queued network task whose kind chooses the request it writes, how the reply is parsed and what
 * follows. execute opens a transaction, writes the request through writeTo and, if the request
 * opens, parses the reply through readFrom. It then either reschedules itself and marks itself
 * interrupted, or records the error code. onFinished applies the stored result to AppState and
 * saved records, queues follow-up tasks and dismisses a screen. Tasks are equal when their kinds
 * match.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

public final class RequestTask extends ThreadTask
{
	public static final AppState	session = AppState.getInstance();
	public static final RecordStoreManager recordStoreManager = RecordStoreManager.getInstance();
	private static final int			ACTION_ACTIVATE = 7;
	private static final int			ACTION_TOP_REGIONS = 2;
	private static final int			ACTION_EXT_SERVICES = 1;
	private static final int			ACTION_FAVORITES = 3;
	private static final int			ACTION_USER_SHOW = 4;
	private static final int			ACTION_SWITCH_GROUP = 5;
	private static final int			ACTION_TRACK_ADD = 6;

    public final int kind;
	/**
	 * Its type depends on kind and must match the cast in writeTo; switch-group also reads it in
	 * onFinished.
	 */
	private Object						payload;
	private int							errorCode;
	/**
	 * Set by readFrom: an Object[] of label, Scene[] and image names for ext-services, an Object[]
	 * of StoredItem[] and String for top regions, the shared EntryList for favorites, and the
	 * parsed UserRights for user-show.
	 */
	private Object						result;

	public RequestTask(int action, Object data, int prio)
	{
		super(prio);
		this.kind = action;
		this.payload = data;
	}

	public RequestTask(int action, Object data, int prio, String desc)
	{
		super(prio);
		this.kind = action;
		this.payload = data;
		super.label = desc;
	}

	public final void execute() throws Exception
	{
		ServerConnection host = AppState.getInstance().host;
		HttpTask request = null;

		try
		{
			// The flag passed to openTransaction is false only for activation.
			request = host.openTransaction(kind != ACTION_ACTIVATE);
			// Each sleep(0) between steps is a point where an interrupt of this thread surfaces as
			// InterruptedException.
			Thread.sleep(0);
			writeTo(request.openWriter());
			Thread.sleep(0);

			if (request.open())
			{
				Thread.sleep(0);
				readFrom(request.createParser());
			}

			Thread.sleep(0);

			if (request.handleResult())
			{
				// When handleResult returns true, this task is scheduled again and flagged
				// interrupted, so onFinished skips result handling for this run.
				session.menu.schedule(this);
				super.interrupted = true;
			}
			else
			{
				// onFinished treats 0 and 524288 as success and stops on any other code.
				this.errorCode = request.errorCode;

				// Slot 2 of an ext-services result holds image names. The request is closed first and
				// set to null so finally does not close it twice. The names are then replaced by
				// their fetched bytes, one array per name, which onFinished saves.
				if (kind == ACTION_EXT_SERVICES && result != null)
				{
					request.close();
					request = null;

					String[] images = (String[])((Object[])result)[2];
					byte[][] imagesData = new byte[images.length][];

					for (int j = 0; j < images.length; j++)
					{
						Thread.sleep(0);
						imagesData[j] = host.fetchFromServer(images[j]);
					}

					((Object[])result)[2] = imagesData;
				}
			}
		}
		finally
		{
			if (request != null)
				request.close();

			request = null;
		}
	}

	public final void readFrom(ReplyParser reply) throws IOException, InvalidDataException
	{
		switch (this.kind)
		{
			case ACTION_ACTIVATE:
				try
				{
					// A RecordStoreException while parsing the activation reply is ignored and
					// does not fail the task.
					reply.parseActivateReply();
				}
				catch (RecordStoreException e)
				{
				}

				break;

			case ACTION_EXT_SERVICES:
				result = reply.parseExtServicesReply();

				break;

			case ACTION_TOP_REGIONS:
				result = reply.parseTopRegionReply();

				break;

			case ACTION_FAVORITES:
				// Favorites are parsed into the shared EntryList singleton, and result points to
				// that same list.
				EntryList list = EntryList.getInstance();
				reply.parseFavoritesReply(list);
				result = list;

				break;

			case ACTION_USER_SHOW:
				result = reply.parseUserShowReply();

				break;

			case ACTION_SWITCH_GROUP:
				reply.parseUserReply();

				break;

			case ACTION_TRACK_ADD:
				reply.parseTrackAddReply();
		}
	}

	/**
	 * The payload's runtime type must match kind or the cast throws ClassCastException.
	 */
	public final void writeTo(RequestWriter writer) throws IOException
	{
		switch (this.kind)
		{
			case ACTION_TRACK_ADD:
				writer.writeTrackAdd((Cursor[])payload);

				break;

			case ACTION_EXT_SERVICES:
				writer.writeExtServicesRequest((String)payload);

				break;

			case ACTION_TOP_REGIONS:
				writer.writeTopRegionRequest((String)payload);

				break;

			case ACTION_FAVORITES:
				writer.writeFavorites((EntryList)payload);

				break;

			case ACTION_USER_SHOW:
				// User-show sends no payload, and activation uses the host's session key and value
				// instead of the payload.
				writer.writeUserShowRequest();

				break;

			case ACTION_SWITCH_GROUP:
				writer.writeSwitchGroup((UserRights)payload);

				break;

			case ACTION_ACTIVATE:
				writer.writeActivation(session.host.sessionKey, session.host.sessionValue);
		}
	}

	public final void onFinished()
	{
		// The favorites changed flag is cleared before the interrupted and error checks, so it is
		// cleared even when the task fails.
		if (kind == ACTION_FAVORITES)
		{
			EntryList list = EntryList.getInstance();
			list.changed = false;
		}

		if (super.interrupted)
			return;

		if (super.error != null)
		{
			// A failed activation (kind 7) resets the host session.
			if (kind == 7)
				AppState.getInstance().host.setSession("", null);

			return;
		}

		if (errorCode != 0 && errorCode != 524288)
		{
			if (kind == ACTION_ACTIVATE)
				AppState.getInstance().host.setSession("", null);

			return;
		}

		// -1 means no screen is dismissed; the cases below pick 8, 4 or 1.
		int screenState = -1;

		switch (kind)
		{
			case ACTION_EXT_SERVICES:
				if (result != null)
				{
					session.firstLabel = (String)((Object[])result)[0];
					session.routePlans = (Scene[])((Object[])result)[1];
					// Slot 2 now holds the fetched image bytes that execute put there.
					RecordStoreManager.getInstance().saveProviders(null, (byte[][])((Object[])result)[2]);
					screenState = 8;
				}

				break;

			case ACTION_TOP_REGIONS:
				if (result != null)
				{
					Object[] vals = (Object[])result;
					recordStoreManager.saveTopRegions((StoredItem[])vals[0], (String)vals[1]);
					screenState = 8;
				}

				break;

			case ACTION_USER_SHOW:
				if (result != null)
				{
					// The first user-show reply sets gpsStatus, later replies update it in place,
					// and the result is then saved.
					if (session.gpsStatus == null)
						session.setGpsStatus((UserRights)result);
					else
						session.gpsStatus.update((UserRights)result);

					screenState = 4;
					recordStoreManager.saveUserRights(session.gpsStatus);
				}

				break;

			case ACTION_FAVORITES:
				EntryList.getInstance().changed = false;
				screenState = 1;

				break;

			case ACTION_SWITCH_GROUP:
				UserRights current = session.gpsStatus;
				UserRights update = (UserRights)payload;

				// With no current rights nothing happens. If the rights are expired after the
				// update, a user-show request is queued instead of dismissing a screen.
				if (current != null)
				{
					current.update(update);

					if (!current.isExpired())
						screenState = 4;
					else
						session.menu.schedule(new RequestTask(ACTION_USER_SHOW, null, 10, session.strings.getText((short)294)));
				}

				break;

			case ACTION_TRACK_ADD:
				PeriodicSampler.getInstance().flush();
				break;

			case ACTION_ACTIVATE:
				// A successful activation queues a top-region request, then an ext-services request,
				// using the session labels.
				session.menu.schedule(new RequestTask(ACTION_TOP_REGIONS, session.secondLabel, 10, session.strings.getText((short)294)));
				session.menu.schedule(new RequestTask(ACTION_EXT_SERVICES, session.firstLabel, 10, session.strings.getText((short)254)));
		}

		// A screen is dismissed only when a handler exists and a case chose a state.
		if (BaseScreen.handler != null && screenState >= 0)
			BaseScreen.handler.dismissScreen(screenState);
	}

	public final boolean equals(Object o)
	{
		// Payload and priority are ignored, so any two tasks of the same kind are equal.
		if (o instanceof RequestTask)
		{
			if (kind == ((RequestTask)o).kind)
				return true;

			return false;
		}

		return false;
	}
}
