package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

/**
 * A server request of one kind: writeTo sends the payload, readFrom parses the reply into result,
 * and onFinished applies result to the session and screen.
 */
public final class RequestTask extends ThreadTask
{
	public static final RouteSession	session = RouteSession.getInstance();
	public static final RecordStoreManager recordStoreManager = RecordStoreManager.getInstance();
	private static final int			ACTION_ACTIVATE = 7;
	private static final int			ACTION_PLACE = 2;
	private static final int			ACTION_PROFILE = 1;
	private static final int			ACTION_FAVORITES = 3;
	private static final int			ACTION_USER_SHOW = 4;
	private static final int			ACTION_SWITCH_GROUP = 5;
	private static final int			ACTION_TRACK_ADD = 6;

    public final int kind;
	private Object						payload;
	private int							errorCode;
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
		AppHost host = RouteSession.getInstance().host;
		ServerRequest request = null;

		try
		{
			// Every kind except activation opens the request with true; activation alone passes
			// false.
			request = host.open(kind != ACTION_ACTIVATE);
			Thread.sleep(0);
			writeTo(request.writer());
			Thread.sleep(0);

			if (request.hasBody())
			{
				Thread.sleep(0);
				readFrom(request.bodyReply());
			}

			Thread.sleep(0);

			// An ok status re-enqueues this task on the session menu and marks it interrupted, so
			// onFinished returns early after the favorites reset.
			if (request.isOk())
			{
				session.menu.enqueue(this);
				super.interrupted = true;
			}
			else
			{
				// The status is kept for onFinished, where 0 and 524288 count as success.
				this.errorCode = request.statusCode;

				// Slot 2 of a profile result holds image names. The request is closed first and
				// set to null so finally does not close it twice. The names are then replaced by
				// their fetched bytes, one array per name, which onFinished saves.
				if (kind == ACTION_PROFILE && result != null)
				{
					request.close();
					request = null;

					String[] images = (String[])((Object[])result)[2];
					byte[][] imagesData = new byte[images.length][];

					for (int j = 0; j < images.length; j++)
					{
						Thread.sleep(0);
						imagesData[j] = host.fetchBytes(images[j]);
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

	/**
	 * Activation, switch group and track add leave result unchanged; a RecordStoreException during
	 * activation parsing is swallowed.
	 */
	public final void readFrom(ServerReply reply) throws IOException, ProtocolException
	{
		switch (this.kind)
		{
			case ACTION_ACTIVATE:
				try
				{
					reply.parseActivateReply();
				}
				catch (RecordStoreException e)
				{
				}

				break;

			case ACTION_PROFILE:
				result = reply.parseUserReply();

				break;

			case ACTION_PLACE:
				result = reply.parseSearchReply();

				break;

			case ACTION_FAVORITES:
				// Result is the shared FavoriteList instance, filled in place.
				FavoriteList list = FavoriteList.getInstance();
				reply.parseFavoritesReply(list);
				result = list;

				break;

			case ACTION_USER_SHOW:
				result = reply.parseUserShowReply();

				break;

			case ACTION_SWITCH_GROUP:
				reply.parseSwitchGroup();

				break;

			case ACTION_TRACK_ADD:
				reply.parseTrackAddReply();
		}
	}

	/**
	 * The payload's runtime type must match kind or the cast throws ClassCastException; case 6 is
	 * ACTION_TRACK_ADD.
	 */
	public final void writeTo(ServerWriter writer) throws IOException
	{
		switch (this.kind)
		{
			case 6:
				writer.writeTrackAdd((Cursor[])payload);

				break;

			case ACTION_PROFILE:
				writer.writeUserRequest((String)payload);

				break;

			case ACTION_PLACE:
				writer.writeSearchRequest((String)payload);

				break;

			case ACTION_FAVORITES:
				writer.writeFavorites((FavoriteList)payload);

				break;

			case ACTION_USER_SHOW:
				writer.writeUserShowRequest();

				break;

			case ACTION_SWITCH_GROUP:
				writer.writeSwitchGroup((GpsFix)payload);

				break;

			case ACTION_ACTIVATE:
				// Activation ignores the payload and sends the host id and key.
				writer.writeActivation(session.host.hostId, session.host.hostKey);
		}
	}

	public final void onFinished()
	{
		// This flag is cleared before any early return, whatever the outcome.
		if (kind == ACTION_FAVORITES)
		{
			FavoriteList list = FavoriteList.getInstance();
			list.changed = false;
		}

		if (super.interrupted)
			return;

		if (super.error != null)
		{
			// On failure, only activation clears the host request; kind 7 is ACTION_ACTIVATE.
			if (kind == 7)
				RouteSession.getInstance().host.setRequest(null);

			return;
		}

		if (errorCode != 0 && errorCode != 524288)
		{
			if (kind == ACTION_ACTIVATE)
				RouteSession.getInstance().host.setRequest(null);

			return;
		}

		// A value of -1 leaves the screen state unchanged.
		int screenState = -1;

		switch (kind)
		{
			case ACTION_PROFILE:
				if (result != null)
				{
					session.firstLabel = (String)((Object[])result)[0];
					session.routePlans = (RoutePlan[])((Object[])result)[1];
					RecordStoreManager.getInstance().saveProviders(null, (byte[][])(byte[][])((Object[])result)[2]);
					screenState = 8;
				}

				break;

			case ACTION_PLACE:
				if (result != null)
				{
					Object[] vals = (Object[])result;
					recordStoreManager.saveTopRegions((TopRegion[])(TopRegion[])vals[0], (String)vals[1]);
					screenState = 8;
				}

				break;

			case ACTION_USER_SHOW:
				if (result != null)
				{
					if (session.gpsStatus == null)
						session.saveUserRights((GpsFix)result);
					else
						session.gpsStatus.update((GpsFix)result);

					screenState = 4;
					recordStoreManager.saveUserRights(session.gpsStatus);
				}

				break;

			case ACTION_FAVORITES:
				FavoriteList.getInstance().changed = false;
				screenState = 1;

				break;

			case ACTION_SWITCH_GROUP:
				GpsFix current = session.gpsStatus;
				GpsFix update = (GpsFix)payload;

				if (current != null)
				{
					current.update(update);

					// An expired status queues a fresh user-show request instead of switching the
					// screen.
					if (!current.isExpired())
						screenState = 4;
					else
						session.menu.enqueue(new RequestTask(ACTION_USER_SHOW, null, 10, session.strings.getString((short)294)));
				}

				break;

			case ACTION_TRACK_ADD:
				TrackLogger.getInstance().flush();
				break;

			case ACTION_ACTIVATE:
				// A successful activation queues a place request, then a profile request, using
				// the session labels.
				session.menu.enqueue(new RequestTask(ACTION_PLACE, session.secondLabel, 10, session.strings.getString((short)294)));
				session.menu.enqueue(new RequestTask(ACTION_PROFILE, session.firstLabel, 10, session.strings.getString((short)254)));
		}

		if (BaseScreen.handler != null && screenState >= 0)
			BaseScreen.handler.setState(screenState);
	}

	/**
	 * Tasks compare equal by kind alone, ignoring payload and priority.
	 */
	public final boolean equals(Object o)
	{
		if (o instanceof RequestTask)
		{
			if (kind == ((RequestTask)o).kind)
				return true;

			return false;
		}

		return false;
	}
}
