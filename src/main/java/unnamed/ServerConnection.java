/*
 * Handles the HTTP traffic with the routing server: it builds the host, resource and configuration
 * URLs, runs POST transactions for searches, routes, e-mails, text and POI requests, and fetches
 * plain or gzip-compressed data with GET. Each transaction method loops: openTransaction hands out
 * an HttpTask with a fresh transaction id, the writer sends the request, the parser reads the
 * reply when task.open() succeeds, and task.handleResult() decides whether to go round again.
 * Server rotation lives in currentIndex, selectedIndex and pendingUrls; handleFailure moves it on,
 * markServerSucceeded promotes the entry that worked, and setServerUrl turns the chosen url into
 * requestUrl. loadState and saveState persist the preferred entry, server list and session, while
 * dirty marks unsaved changes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStoreException;

public final class ServerConnection
{
	/**
	 * Two variants of the same host, index 0 with an explicit port and index 1 on port 80; each is
	 * the only url of one built-in server entry.
	 */
	private static final String hostUrls[] = new String [ 2 ];
	static {
		StringBuffer b = new StringBuffer( 100 );
		b.append ( "http://xml-" );
		b.append ( ("je-1-earth") );
		b.append ( "-eu.services.routeserver.example" );
		b.append ( ":12211" );
		hostUrls[ 0 ] = b.toString();
		// Cuts off exactly the port digits and keeps the colon, so appending "80" yields the same
		// host ending in ":80".
		b.setLength( b.length() - "12211".length() );
		b.append ( "80" );
		hostUrls[ 1 ] = b.toString();
	}

	/**
	 * Ends with '/', so fetchResource appends a relative path directly.
	 */
	private static final String resourceBaseUrl;
	static {
		StringBuffer b = new StringBuffer( 100 );
		b.append ( "http://java-res-" );
		b.append ( ("eu") );
		b.append ( ".services.routeserver.example/" );
		b.append ( ("je-1-earth") );
		b.append ( "-eu" );
		b.append( '/' );
		resourceBaseUrl = b.toString();
	}

	/** Where POI category icons lie below the resource base (fetchResource( imagePath + name + ".png" )). */
	public static final String imagePath = "images/22/";



	/**
	 * Last transaction id handed out; nextTransactionId pre-increments, so ids start at 1.
	 */
	private int requestCount = 0;
	/**
	 * A single reusable buffer lent by acquireBuffer; bufferInUse is true while it is out on loan.
	 */
	private ByteArrayOutputStream bufferPool;
	public boolean bufferInUse = false;
	/**
	 * Persisted by saveState; sessionValue is written only when sessionKey is non-empty, and an
	 * empty key means no session.
	 */
	public  String  sessionValue;
	public  String  sessionKey = "";


	//-- Server configuration

	public String  serverUrl;
	/**
	 * serverUrl plus "/xmlfile"; null once every server has been tried, which makes
	 * openTransaction fail.
	 */
	public String  requestUrl;
	public String  rootUrl;
	/**
	 * Static, so shared by all instances; updateResourceUrl replaces it with the first url of the
	 * first config entry.
	 */
	public static String  confUrl;
	public static final String   replyEncoding;

	static {
		StringBuffer b = new StringBuffer( 100 );
		b.append ( "http://conf-" );
		// Letters, digits and '-' are copied unchanged by urlEncode, so this part stays readable.
		urlEncode( "je-1-earth", b );
		b.append ( "-eu.services.routeserver.example" );
		confUrl = b.toString();
	}

	/**
	 * Preferred entry, persisted by saveState; apart from setServers and loadState only
	 * promoteCurrentServer changes it.
	 */
	private int currentIndex = 0;              // selected server entry
	/**
	 * Default list used until setServers or loadState installs another; each default entry has one
	 * url.
	 */
	private ServerEntry[] serverEntries
		= { new ServerEntry( 0, 
						2,
						new String[] { hostUrls[ 0 ] } 
						), 
				new ServerEntry( 0, 
						2, 
						new String[]{ hostUrls[ 1 ] } ),
			};
	/**
	 * Empty until a list is installed; saveState writes the entries only when it is non-empty, and
	 * setServers ignores a list carrying the same id.
	 */
	public  String    serverListId = "";

	/**
	 * Entry being tried and its urls not yet handed out; a null enumeration makes the next
	 * selectServer start again at currentIndex.
	 */
	transient private int selectedIndex;
	transient private Enumeration  pendingUrls;

	/**
	 * Set by setServerUrl from whether the selected entry is a backup; sendText stops retrying
	 * while it is true.
	 */
	public boolean selectedBlocked = false;
	/**
	 * Set whenever persisted state changes, cleared by loadState and saveState.
	 */
	public  boolean                  dirty = false;


	static { replyEncoding = null; }


	/**
	 * pendingUrls is still null here, so the first url comes from the entry at currentIndex 0.
	 */
	public ServerConnection() {
		setServerUrl( nextServerUrl() );

		// substring( 7 ) drops the scheme, leaving host and port.
		PipelinedConnection.init( hostUrls[ 0 ].substring( 7/* strlen( "http://" ) */ ) );
	}


	//
	// Public methods to contact the server
	//

	/**
	 * Perform a synchronous transaction with the server.
	 *
	 * @return 	0 if everything went fine, otherwise an error code
	 */
	public final synchronized int search( final Search search )
		throws IOException, InvalidDataException, InterruptedException
	{
		// First page: areas 0..19 and items 0..19, both bounds inclusive.
		return transact( search, 0, 19, 0, 19 );
	}


	/**
	 * Perform a synchronous transaction with the server.
	 *
	 * @return 	0 if everything went fine, otherwise an error code
	 */
	public final int searchMoreAreas( final Search search
			, int nbrItems )
		throws IOException, InvalidDataException, InterruptedException
	{
		if ( null == search || nbrItems <= 0 || search.totalAreas() <= 0 )
			throw new IllegalArgumentException();

		if ( search.loadedAreas() == search.totalAreas() )
			return 0;

		final int first = search.loadedAreas();
		// Asks for at least 20 areas past those loaded, capped at the last one. Example: 20 loaded
		// of 55 with nbrItems 5 gives last = min( 20 + 20 - 1, 54 ) = 39, while the item range
		// stays 0..0.
		final int last = Math.min( Math.max( 20,
					nbrItems ) + first - 1
				, search.totalAreas() - 1 );

		return transact( search, first, last, 0, 0 );
	}


	/**
	 * Perform a synchronous transaction with the server.
	 *
	 * @return 	0 if everything went fine, otherwise an error code
	 */
	public final int searchMoreItems( final Search search
			, int nbrItems )
		throws IOException, InvalidDataException, InterruptedException
	{
		// With more than one area, one must be chosen before items can be paged.
		if ( null == search || nbrItems <= 0
				|| ( search.totalAreas() > 1 && null == search.chosenArea ) )
			throw new IllegalArgumentException();

		if ( search.loadedItems() == search.totalItems() )
			return 0;

		final int first = search.loadedItems();
		// Same window rule as for areas, applied to items; the area range stays 0..0.
		final int last = Math.min( Math.max( 20,
					nbrItems ) + first - 1
				, search.totalItems() - 1 );

		return transact( search, 0, 0, first, last );
	}


	/**
	 * Shared by the three search methods; the inclusive bounds are passed unchanged on every
	 * retry.
	 */
	private int transact( final Search search,
			int firstArea, int lastArea,
			int firstItem, int lastItem )
		throws IOException, InvalidDataException, InterruptedException
	{
		boolean retry = false;

		HttpTask task = null;

		try {
			do {
				// Each pass closes the previous attempt and opens a new task, so every retry gets
				// its own connection and transaction id.
				if ( null != task )
					task.close();

				// Credentials are checked, so this throws InterruptedException until the user is
				// activated.
				task = openTransaction( true );

				// When the search no longer accepts this id, 131072 is returned without sending
				// anything; the finally block still closes the task.
				if ( !search.accepts( task.transactionId ) ) 
					return 131072;

				//----------------------------------------------------------------
				// Send the request notice
				if ( search instanceof ServiceSearch )
					task.openWriter().writeServiceSearch( ( ServiceSearch ) search
							, firstItem, lastItem );
				else
					task.openWriter().writeSearch( search
							, firstArea, lastArea
							, firstItem, lastItem );
				//
				//----------------------------------------------------------------

				//----------------------------------------------------------------
				// Read the response notice
				if ( task.open() )
					task.createParser().parseSearchReply( search );
				//
				//----------------------------------------------------------------

				retry = task.handleResult();

			} while ( retry );

			// Error code of the final attempt, 0 on success.
			return task.errorCode;

		} finally {
			if ( null != task )
				task.close();
		}
	}


	/*
	 * Perform a synchronous transaction with the server.
	 */
	public final int requestRoute( final RouteRecord rec )
		throws IOException, InvalidDataException, InterruptedException
	{
		boolean retry = false;

		HttpTask task = null;

		try {
			do {
				if ( null != task )
					task.close();

				task = openTransaction( true );

				// advanceSequence plays the part of accepts for route records; a refusal returns
				// 131072 before any request is written.
				if ( !rec.advanceSequence( task.transactionId ) ) 
					return 131072;

				//----------------------------------------------------------------
				// Send the request notice
				task.openWriter().writeRouteRequest( rec );
				//
				//----------------------------------------------------------------

				//----------------------------------------------------------------
				// Read the response notice
				if ( task.open() )
					task.createParser().parseRouteReply( rec );
				//
				//----------------------------------------------------------------

				retry = task.handleResult();

			} while ( retry );

			return task.errorCode;

		} finally {
			if ( null != task )
				task.close();
		}
	}


	/**
	 * Single request -> single response transaction.
	 */
	public final int emailPlace( int lat,
		                           int lon,
															 String name,
															 String to,
															 String text )
		throws IOException, InvalidDataException, InterruptedException
	{
		boolean retry;

		HttpTask task = null;
		try {
			do {
				if ( null != task )
					task.close();

				//
				// Send the request notice
				//
				task = openTransaction( true );

				// Unlike searches and routes, the e-mail methods send without checking the
				// transaction id.
				task.openWriter().writePlaceEmail( lat, 
						lon,
						name, 
						to, 
						text );

				//
				// Read the response notice
				//

				if ( task.open() ) {
					task.createParser().parseEmailReply();
				}

				retry = task.handleResult();

			} while ( retry );

			return task.errorCode;

		} finally {
			if ( null != task )
				task.close();
		}
	}


	/**
	 * Single request -> single response transaction.
	 */
	public final int emailRoute( RouteRecord rec,
			final String to,
			final String text )
		throws IOException, InvalidDataException, InterruptedException
	{
		boolean retry;

		HttpTask task = null;
		try {
			do {
				if ( null != task )
					task.close();

				//
				// Send the request notice
				//
				task = openTransaction( true );

				task.openWriter().writeRouteEmail( rec, to, text );

				//
				// Read the response notice
				//

				if ( task.open() ) {
					task.createParser().parseEmailReply();
				}

				retry = task.handleResult();

			} while ( retry );

			return task.errorCode;

		} finally {
			if ( null != task )
				task.close();
		}
	}

	public final int sendText( String itemId,
			final String text )
		throws IOException, InvalidDataException, RecordStoreException, InterruptedException
	{
		HttpTask task = null;
		try {
			do {
				if ( null != task )
					task.close();

				// false skips the credential check, so this request can go out before the user is
				// activated.
				task = openTransaction( false );

				// While the app is paused the geocoded value is sent along; otherwise null is
				// passed.
				if (AppState.getInstance().paused)
					task.openWriter().sendText (itemId, text, AppState.getInstance().geocoded );
				else task.openWriter().sendText (itemId, text, null );

				if ( task.open() )
					task.createParser().parseActivateReply();

			} while ( task.handleResult() && ! selectedBlocked);

			// Retrying also stops once the selected server is a backup, leaving the last attempt's
			// error code.
			return task.errorCode;

		} finally {
			if ( null != task )
				task.close();
		}
	}


	public final int requestPoiInfo( Landmark landmark )
			throws IOException, InvalidDataException, InterruptedException
	{
		HttpTask task = null;
		try {
			do {
				if ( null != task )
					task.close();

				task = openTransaction( true );
				task.openWriter().writePoiInfoRequest( landmark );

				if ( task.open() )
					task.createParser().parsePoiInfoReply( landmark );

			} while ( task.handleResult() );

			// The icon is fetched only after a reply with error code 0 or 524288.
			if ( 0 == task.errorCode
					|| 524288 == task.errorCode ) {
				// -1 means no image; otherwise the row's second column is used as the whole URL,
				// which is why the base passed to openConnection is empty.
				final int code = landmark.imageRow;
				if ( -1 != code ) {
					try {
						landmark.setIcon( readResponse( openConnection( "", landmark.table[ code ][ 1 ] ) ) );

					} catch ( IOException e ) {
						// A failed download clears the icon but keeps the transaction's error
						// code; other exception types still propagate.
						landmark.setIcon( null );
					}
				}
			}

			return task.errorCode;

		} finally {
			if ( null != task )
				task.close();
		}
	}

	/**
	 * Read a file from the resources server.
	 */
	public final byte[] fetchResource( String path )
			throws IOException
	{
		return readResponse( openConnection( resourceBaseUrl, path ) );
	}


	/**
	 * @param path the resource to read
	 * @return data, or null if the content was invalid
	 */
	public final byte[] fetchFromServer( String path )
			throws IOException
	{
		// Inserts '/' between serverUrl and path.
		return readResponse( openConnection(
					new StringBuffer().append( serverUrl )
						.append( '/' ).toString(),
					path ) );
	}


	/**
	 * Perform a GET but support compression of the response.
	 */
	public final byte[] fetchCompressed( String path )
			throws IOException
	{
		// Joins serverUrl and path with no separator, unlike fetchFromServer.
		HttpConnection connection = openConnection( serverUrl, path );

		connection.setRequestProperty( "Accept-Encoding",
				"gzip" );

		return readResponse( connection );
	}


	/**
	 * Lends the pooled buffer, reset, when it is free; while it is lent each caller gets a fresh
	 * buffer of sizeHint bytes, so two readers never share one.
	 */
	private synchronized ByteArrayOutputStream acquireBuffer( int sizeHint )
	{
		ByteArrayOutputStream out;
		if ( null == bufferPool ) {
			out = bufferPool = new ByteArrayOutputStream( sizeHint );
			bufferInUse = true;
		} else {
			if ( bufferInUse )
				out = new ByteArrayOutputStream( sizeHint );
			else {
				bufferInUse = true;
				( out = bufferPool ).reset();
			}
		}

		return out;
	}


	private synchronized void releaseBuffer( ByteArrayOutputStream out )
	{
		// With the flag still set this is the first return since lending, and whichever buffer
		// came back becomes the pool; a later return replaces the pool only when larger, closing
		// the smaller one.
		if ( bufferInUse ) {
			bufferPool = out;
			bufferInUse = false;
		} else {
			if ( bufferPool.size() < out.size() ) {
				try { bufferPool.close(); } catch ( IOException e ) {}
				bufferPool = out;
			}
		}
	}


	private byte[] readResponse( HttpConnection connection )
			throws IOException
	{
		byte[] data;
		DataInputStream in = null;
		try {
			// Any status but 200 becomes an IOException; the finally block still closes stream and
			// connection.
			if ( HttpConnection.HTTP_OK != connection.getResponseCode() )
				throw new IOException();

			int length;
			in = connection.openDataInputStream();
			final int reportedLength = length = ( int ) connection.getLength();

			if ( "gzip".equals( connection.getEncoding() ) ) {
				in = new DataInputStream( new GzipInputStream( in ) );
				// The header length counts compressed bytes, so a gzip body is always read until
				// end of stream.
				length = -1;
			}

			if ( -1 != length )
				in.readFully( data = new byte [ length ] );

			else {
				// read dynamically
				int b;
				// Hint is twice the reported length, at least 32; for an unknown length (-1) the
				// shift gives -2 and the hint becomes 32.
				ByteArrayOutputStream out = acquireBuffer( Math.max( reportedLength << 1, 32 ) );

				while ( -1 != ( b = in.read() ) )
					out.write( b );

				data = out.toByteArray();
				// The bytes are copied out first, since releaseBuffer may keep this buffer for the
				// next read.
				releaseBuffer( out );
			}

		} catch ( IllegalArgumentException e ) {
			// illegal content received;  discard
			data = null;

		} finally {
			if ( null != in )
				in.close();

			connection.close();
		}

		return data;
	}


	private HttpConnection openConnection( String urlBase, String resource )
			throws IOException
	{
		// Plain concatenation of base and resource; no separator is added.
		StringBuffer buf = new StringBuffer( urlBase.length() + resource.length() );
		buf.append ( urlBase );
		buf.append ( resource );

		HttpConnection connection
			= ( HttpConnection ) Connector.open( buf.toString() );
		setUserAgent( connection );

		return connection;
	}


	/**
	 * Open a POST transaction to the current request url.
	 */
	public final synchronized HttpTask openTransaction( boolean checkCredentials )
			throws IOException, InterruptedException
	{
		// The task keeps this exact String; handleFailure and markServerSucceeded compare urls by
		// reference, so only reports about the url still in use move the rotation.
		final String reqUrl = requestUrl;

		if ( null == reqUrl )
			throw new ConnectionNotFoundException( "There is no other url to try" );

		if ( checkCredentials && RecordStoreManager.getInstance().isUserCredentialsMissing() )
			throw new InterruptedException( ("Wait until activated and try again") );

		HttpTask task = new HttpTask( this, reqUrl );

		HttpConnection connection;
		try {
			connection = ( HttpConnection ) Connector.open( reqUrl );
			task.connection = connection;

			connection.setRequestMethod( HttpConnection.POST );

			connection.setRequestProperty( "Content-Type",
					("text/xml; charset=\"UTF-8\"") );
			connection.setRequestProperty( "Accept-Encoding",
					"gzip" );

			setUserAgent( connection );

			task.outputStream = connection.openOutputStream();
			// The id is taken only after the output stream opened, so a failed open consumes no
			// id.
			task.transactionId = nextTransactionId();

		} catch ( IOException e ) {
			// Closes whatever was already opened before rethrowing.
			task.close();
			throw e;
		}

		return task;
	}


	private void setUserAgent( HttpConnection connection )
			throws IOException
	{
		StringBuffer buf = new StringBuffer( 50 );

		buf.append ( "je-1-earth" );
		buf.append( '/' );
		buf.append ( "0.12.4" );
		buf.append( " (" );
		buf.append ( "Sony-Ericsson/K750i" );

		// The uin part is added only when the record store manager exists.
		if ( null != RecordStoreManager.getInstance() ) {
			buf.append ( "; uin=" );
			buf.append ( RecordStoreManager.getInstance().userName );
		}

		buf.append( ')' );

		connection.setRequestProperty( "User-Agent", buf.toString() );
	}


	private synchronized int nextTransactionId()
	{
		return ++requestCount;
	}


	public static final int toErrorCode( int category, int code )
	{
		// Category stays in the upper bits and the low 16 bits carry the code. Example:
		// toErrorCode( 0x20000, -1 ) = 0x2FFFF.
		return category | ( code & 0xffff );
	}


	public static final String formatCodeDetail( int errorCode )
	{
		StringBuffer buf = new StringBuffer( 20 );
		buf.append( " (" );
		buf.append( Integer.toHexString( errorCode
					>> 16 ) );
		buf.append( ':' );
		// High part prints in hex, low 16 bits as a signed short, so 0x2FFFF formats as " (2:-1)".
		buf.append( ( short ) ( errorCode
					& 0xffff ) );
		buf.append( ')' );
		return buf.toString();
	}


	public static final void urlEncode( final String s, final StringBuffer dest )
	{
		for ( int i = 0; i < s.length(); ++i ) {
			char ch = s.charAt( i );

			// Unreserved characters are copied; other ASCII 1..127 become one %XX, and larger
			// chars become two or three percent-encoded UTF-8 bytes. NUL falls outside the
			// single-byte range, so it takes the two-byte form %C0%80. Example: 'é' (0xE9) becomes
			// %C3%A9.
			if ( ( ch >= 'A' && ch <= 'Z' ) || ( ch >= 'a' && ch <= 'z' )
					|| ( ch >= '0' && ch <= '9' )
					|| '-' == ch || '_' == ch || '.' == ch
					|| '~' == ch )
				dest.append( ch );

			else
			if ( ch >= 0x0001 && ch <= 0x007F )
				appendPercentByte( ( byte ) ch, dest );

			else
			if( ch <= 0x07FF ) {
				// byte one: 110x-xxxx
				// byte two: 10xx-xxxx
				appendPercentByte( ( byte ) ( 0xC0 | ( ( ( int ) ch >> 6 ) & 0x1F ) ), dest );
				appendPercentByte( ( byte ) ( 0x80 | ( ( int ) ch & 0x3F ) ), dest );

			} else {
				// byte one: 1110-xxxx
				// byte two: 10xx-xxxx
				// byte three: 10xx-xxxx
				appendPercentByte( ( byte ) ( 0xE0 | ( ( ( int ) ch >> 12 ) & 0x0F ) ), dest );
				// Example: '€' (0x20AC) gives %E2%82%AC.
				appendPercentByte( ( byte ) ( 0x80 | ( ( ( int ) ch >> 6 ) & 0x3F ) ), dest );
				appendPercentByte( ( byte ) ( 0x80 | ( ( int ) ch & 0x3F ) ), dest );
			}
		}
	}


	private static void appendPercentByte( byte b, StringBuffer dest )
	{
		dest.append( '%' );

		final String hex = "0123456789ABCDEF";
		// Masking after the byte is widened drops the sign bits, so 0xC3 prints as C3 in
		// upper-case hex.
		dest.append( hex.charAt( ( b & 0xF0 ) >> 4 ) );
		dest.append( hex.charAt( b & 0x0F ) );
	}



	//
	// Service configuration
	//


	private static boolean isRetryableCode( int statusCode ) {
		// 403, 404, 410, 500 and 503 return false; every other status returns true.
		switch ( statusCode ) {
			case HttpConnection.HTTP_FORBIDDEN:
			case HttpConnection.HTTP_NOT_FOUND:
			case HttpConnection.HTTP_GONE:
			case HttpConnection.HTTP_INTERNAL_ERROR:
			case HttpConnection.HTTP_UNAVAILABLE:
				return false;
		}

		return true;
	}


	public synchronized final boolean handleFailure( String url,
			int statusCode )
	{
		// Reference comparison: a report for a url that has already been replaced leaves the
		// rotation alone and returns true.
		if ( this.requestUrl == url ) {
			final String newServer;
			// Statuses outside the listed five jump to the next entry, while the listed ones first
			// try the remaining urls of the same entry. Returns false once no server is left, with
			// requestUrl then null.
			if ( isRetryableCode( statusCode ) )
				newServer = selectServer();
			else
				newServer = nextServerUrl();

			setServerUrl( newServer );
			return ( null != newServer );

		} else
			return true;  // Use this in the caller
	}

	public synchronized final void markServerSucceeded( final String url )
	{
		// Only the url still in use can be promoted.
		if ( this.requestUrl == url )
			promoteCurrentServer();
	}


	public final synchronized void setServerUrl( String url )
	{
		// A null url keeps serverUrl and rootUrl but clears requestUrl, which stops further
		// transactions.
		if ( null != url ) {

			// Reads the entry at selectedIndex, so selection must already point at the entry that
			// produced this url.
			selectedBlocked = serverEntries[ selectedIndex ].isBackup();

			this.serverUrl = url;
			this.rootUrl = serverUrl;
			this.requestUrl = new StringBuffer().append( serverUrl )
				.append ( "/xmlfile" ).toString();

		} else
			this.requestUrl = null;
	}


	public final synchronized void setSession( String key, String value )
	{
		// Only a new key updates the pair and marks it dirty; a call with the current key keeps
		// the stored value.
		if ( key.equals( sessionKey ) )
			return;

		sessionValue = value;
		sessionKey = key;

		dirty = true;
	}


	public final synchronized void setServers( String listId, ServerEntry[] list )
	{
		// A list with the current id is ignored; a new one resets the preferred entry to 0 and
		// restarts selection from it.
		if ( listId.equals( serverListId ) )
			return;

		serverEntries = list;
		serverListId = listId;

		updateResourceUrl();

		currentIndex = 0;
		dirty = true;
		resetServerSelection();
	}


	//-- Server rotation

	private String nextServerUrl()
	{
		// Continue with the remaining urls of the selected entry
		if ( null != pendingUrls
				&& pendingUrls.hasMoreElements() )
			return ( String ) pendingUrls.nextElement();

		// Once the selected entry's urls are used up, moves to the next entry.
		return selectServer();
	}


	private String selectServer()
	{
		// Pick the next server entry in the current list
		if ( null == pendingUrls )
			selectedIndex = currentIndex;

		else {
			// Visit order is currentIndex first, then 0, 1, ... skipping currentIndex. Example
			// with four entries and currentIndex 2: 2, 0, 1, 3, then null.
			if ( currentIndex == selectedIndex )
				selectedIndex = 0;

			else
				++ selectedIndex;

			if ( selectedIndex == currentIndex )
				++ selectedIndex;
		}

		if ( selectedIndex < serverEntries.length ) {

			ServerEntry entry = serverEntries[ selectedIndex ];

			// Use the urls of this entry if it qualifies, otherwise
			// move on to the next entry.
			if ( entry.isServer()
					|| entry.isBackup() ) {

				// Backup entries also switch the record store manager to offline mode; the entry's
				// first url then comes from nextServerUrl, which moves on again if the entry has
				// none.
				pendingUrls = entry.urls();

				if( RecordStoreManager.getInstance() != null ) {
					RecordStoreManager.getInstance().setOffline( entry.isBackup() );
				}
				return nextServerUrl();
			}

			// an empty list of urls: the call below steps past this entry
			pendingUrls = new Vector( 0 ).elements();
			// The empty enumeration is non-null, so the recursive call advances selectedIndex
			// instead of restarting at currentIndex.
			return selectServer();
		}

		// Past the end of the list: no server left.
		return null;

	}


	private void promoteCurrentServer()
	{
		if ( currentIndex != selectedIndex ) {

			ServerEntry entry = serverEntries[ selectedIndex ];

			// Only regular server entries become the preferred one; a working backup is not kept.
			if ( entry.isServer() ) {
				currentIndex = selectedIndex;
				dirty = true;
			}
		}
	}


	public final void resetServerSelection()
	{
		// Clearing pendingUrls restarts selection at currentIndex.
		pendingUrls = null;
		setServerUrl( nextServerUrl() );
	}


	public final void updateResourceUrl()
	{
		for ( int i = 0; i < serverEntries.length; ++i )

			if ( serverEntries[ i ].isConfig() ) {
				// Only the first url of the first config entry is used; without a config entry
				// confUrl stays as it was.
				confUrl = ( String ) serverEntries[ i ].urls().nextElement();
				return;
			}
	}


	public final synchronized void loadState( DataInputStream in )
			throws IOException
	{
		// Field order mirrors saveState and must stay in step with it: index, list id, optional
		// entries, session key, optional value.
		currentIndex = in.readInt();

		//---------------------------------------------------------------
		// Server list

		String listId = in.readUTF();
		// An empty id keeps the built-in server list.
		if ( 0 != listId.length() ) {

			ServerEntry[] list = new ServerEntry[ in.readInt() ];
			for ( int i = 0; i < list.length; ++i ) {
				ServerEntry entry
					= new ServerEntry();
				entry.load( in );

				list[ i ] = entry;
			}

			serverEntries = list;
			serverListId = listId;

			updateResourceUrl();
		}

		//
		//---------------------------------------------------------------

		//---------------------------------------------------------------
		// Session

		String sessionKey = in.readUTF();
		// The local sessionKey shadows the field; an empty key keeps the current session.
		if ( 0 != sessionKey.length() ) {
			this.sessionValue = in.readUTF();
			this.sessionKey = sessionKey;
		}

		//
		//---------------------------------------------------------------

		dirty = false;
		// Selection restarts from the loaded currentIndex.
		resetServerSelection();
	}



	public final synchronized void saveState( DataOutputStream out )
			throws IOException
	{
		out.writeInt( currentIndex );
		out.writeUTF( serverListId );

		// Entries are written only for an installed list, matching the check in loadState.
		if ( 0 != serverListId.length() ) {
			out.writeInt( serverEntries.length );

			for ( int i = 0; i < serverEntries.length; ++i )
				serverEntries[ i ].save( out );
		}

		out.writeUTF( sessionKey );

		if ( 0 != sessionKey.length() )
			out.writeUTF( sessionValue );

		dirty = false;
	}


}
