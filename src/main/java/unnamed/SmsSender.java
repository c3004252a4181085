package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/**
 * Manages SMS communication for the application, including both sending
 * messages to a configured number and receiving incoming SMS messages.
 * 
 * This singleton class handles:
 * 1. Sending reports, homepage links and location codes via SMS
 * 2. Listening for incoming SMS messages
 * 3. Managing message connections and listeners
 */
public final class SmsSender implements MessageListener
{
	// Connection listening for incoming messages
	private static MessageConnection 	listenConnection;
	
	// Singleton instance of this class
	private static final SmsSender		instance = new SmsSender();
	
	/**
	 * Static, so the pending-message check runs at most once per class load.
	 */
	private static boolean				firstCheck		   = true;

	// Flag indicating if the sender has been shut down
	private boolean               		closed 		       = false;

	/** Reference to application settings */
	private final AppState				config;
	
	/** Reference to localized strings */
	private final ResourceLoader      	strings;

	/** Buffer for constructing SMS messages */
	private final StringBuffer			messageBuffer = new StringBuffer(160);
	
	/**
	 * Private constructor for singleton pattern.
	 */
	private SmsSender()
	{
		// This runs during class initialization through instance, so Settings must be ready when
		// this class is first used.
		this.config = AppState.getInstance();
		this.strings = this.config.strings;
	}
	
	/**
	 * Gets the singleton instance of this class.
	 *
	 * @return The SmsSender instance
	 */
	public static final SmsSender getInstance()
	{
		return instance;
	}

	/** Sends a text report with two quoted values and a body */ 
    public final synchronized int sendReport(String from, String to, String body)
    {
    	this.messageBuffer.setLength(0);
    	
		// First quoted value
		this.messageBuffer.append(this.strings.getString((short) 291));
		// Resulting format: <291>: "from" <292>: "to". body
		this.messageBuffer.append(':').append(' ').append('"');
		this.messageBuffer.append(from).append('"').append(' ');

		// Second quoted value
		this.messageBuffer.append(this.strings.getString((short) 292));	
		this.messageBuffer.append(':').append(' ').append('"');
		this.messageBuffer.append(to).append('"');
		this.messageBuffer.append('.').append(' ');

		// Status message
		this.messageBuffer.append(body);
        // Send the message
        return this.sendSms(this.messageBuffer.toString());
    }
    
    /**
     * Sends a homepage URL message.
     * 
     * @return 0 if successful, negative value if error occurred
     */
    public final synchronized int sendHomepage()
    {
    	// Clear message buffer
    	this.messageBuffer.setLength(0);
    	
		// Add homepage message to buffer
		this.messageBuffer.append(this.strings.getString((short) 308)).append(" http://maps.example/");
        // Send the message
        return this.sendSms(this.messageBuffer.toString());
    }
    
    /**
     * Sends location coordinates as an encoded message.
     * 
     * @param coords Array of coordinates to encode
     * @param fields Array of text fields appended to the message
     * @param type Type of the message ('R', 'D' or 'F')
     * @return 0 if successful, negative value if error occurred
     */
    public final synchronized int sendCode(int coords[], String fields[], char type)
    {
    	// Clear buffer and start with application identifier
    	this.messageBuffer.setLength(0);
    	// The header is followed by a type: 'R', 'Dz' or 'F'. Any other type letter adds no type,
    	// no values and no fields.
    	this.messageBuffer.append("//WAYF");
    	
        // Define constants for different coordinate types
        final char DISPLAY   = 'D';
        final char ROUTE = 'R';
        final char CODE   = 'F';
        
        // Number of coordinate values and fields to process
        int values = 0;
        int fieldCount = 0;
        
        // Configure processing based on message type
        switch (type)
        {
        case ROUTE:
        
            // Route: 4 values with 3 fields
            values = 4;
            fieldCount = 3;
        	this.messageBuffer.append(ROUTE);
            break;
            
        case DISPLAY:
            
            // Display: 2 values with 2 fields
            values = 2;
            fieldCount = 2;
            this.messageBuffer.append(DISPLAY).append('z');
            break;
            
        case CODE:
            
            // Coordinates: 2 values with 6 fields
            values = 2;
            fieldCount = 6;
        	this.messageBuffer.append(CODE);    	
            break;
        }

        // Convert coordinates to integer values with precision factor
        for (int i = 0; i < values; i++)
        {
            // Overwrites the caller's array in place. Values are scaled by 10^8 and truncated;
            // Java clamps results outside the int range.
            coords[i] = (int)(Coords.toRadians(coords[i]) * 100000000d);
        }
        
        // Calculate XOR checksum for integrity verification
        int check = 0;
        for (int i = 0; i < values; i++)
        {
    		this.messageBuffer.append(coords[i]).append(' ');    		
            // The checksum is the XOR of each value's low byte, then XOR with 'W' (87), written in
            // decimal. Example: low bytes 0x78 and 0x11 give 0x69, then 0x3E, written "62".
            check = check ^ (coords[i] & 0xff);
        }
        
        this.messageBuffer.append(check ^ 'W').append(' ');        
        // Add optional fields with separators
        for (int i = 0; i < fieldCount; i++)
        {
          	// fields must hold at least fieldCount entries.
          	this.messageBuffer.append(fields[i]).append("}");  
        }
        // Remove trailing separator and shorten
        this.messageBuffer.setLength(this.messageBuffer.length() - 1);
        // A message of 152 characters or more is cut to 152 less the reserved characters found.
        if (this.messageBuffer.length() >= 152) this.shortenToFit(this.messageBuffer);
        // Send encoded message
        return this.sendSms(this.messageBuffer.toString());
    }
    
	/**
	 * Sends the message buffer as an SMS to the configured destination.
	 * 
	 * @param message The message text
	 * @return 0 if successful, negative value if error occurred
	 */
    private int sendSms(String message)
    {
        MessageConnection connection = null;
        try
        {
        	// Build the destination SMS address
            StringBuffer addr = new StringBuffer();
        	// The destination number is config.serverUrl. Timeouts and other I/O errors return -65535,
        	// a denied permission returns -65534 and success returns 0. Other runtime exceptions
        	// propagate.
        	addr.append("sms://").append(this.config.serverUrl);
            
            // Open connection to SMS gateway
            connection = (MessageConnection)Connector.open(addr.toString());
                      
        	// Create and send the message
            TextMessage smsMessage = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
            // The payload is read from messageBuffer, not from message. Callers are synchronized
            // and pass the buffer's contents, so the two match.
            smsMessage.setPayloadText(this.messageBuffer.toString());
            connection.send(smsMessage);
            
        } 
        catch (InterruptedIOException e) 
        {
            // Handle timeout or canceled operation
            return -65535;
        } 
        catch (IOException e) 
        {
            // Handle general communication errors
            return -65535;
        } 
        catch (SecurityException e) 
        {
            // Handle permission denied errors
            return -65534;
        } 
        finally 
        {
            // Ensure connection is closed properly
            if (connection != null) 
            {
                // Closed on every path; errors on close are ignored.
                try 
                {
                	connection.close();
                } 
                catch (IOException e) 
                {
                    // Ignore exceptions during cleanup
                }
            }
        }
        return 0;
    }
    	
    // Starts a receiver thread for messages on the listening connection
	public final void notifyIncomingMessage(MessageConnection connection)
	{
		// Messages on other connections are ignored. Reading runs on a new thread so that the
		// platform callback returns at once.
		if (connection == listenConnection)
		{
			new Thread(new SmsReceiver(listenConnection)).start();
		}
	}
 
    public final void checkPendingMessages()
    {
    	// Handle any pending messages on first run
        if (firstCheck && listenConnection != null)
        {
            firstCheck = false;
            // Check for stored messages waiting in the SMS queue
            String[] pending = PushRegistry.listConnections(true);
            if (pending.length != 0)
            {
                // Process pending messages
            	this.notifyIncomingMessage(listenConnection);
            }
        }
    }
    
    /** Just closes the connection without removing message listener */
    public final void closeListener()
    {
    	// Leaves the listener registered and the field set, so startListening can reopen.
    	if(closed) { return; }

    	try
    	{
	    	if(listenConnection != null)
	    	{
	    		listenConnection.close();
	    	}
    	}
    	catch (IOException e)
    	{
    		// ignore
    	}
    }

    /** Removes the message listener and closes the connection */
    public final void disconnect(boolean flag)
    {
    	if(closed) { return; }
    	
    	try
    	{
	    	if (listenConnection != null)
	    	{
	    		// The listener is removed first so that no callback arrives for the closing
	    		// connection.
	    		listenConnection.setMessageListener(null);
	    		listenConnection.close();
	    	}
    	}
    	catch (IOException e)
    	{
    		// ignore
    	}
    }
    
    public final void  startListening()
    {	
        // After a SecurityException, closed stays true and every method that checks it does
        // nothing.
        if(closed) { return; }
        try
        {
            // create connection
        	SmsSender.listenConnection = (MessageConnection)Connector.open("sms://:16235");
        	SmsSender.listenConnection.setMessageListener(SmsSender.instance);
        }
        catch(IOException ioe)
        {
            // DO NOTHING
        }
        catch(SecurityException se)
        {
            shutdown();
        }
    }
    
	private void shutdown()
	{
		this.closed = true;
		
		// The field is set to null even when close fails.
		if (listenConnection != null)
		{
			try
			{
				listenConnection.close();
			}
			catch (IOException e)
			{
				// ignore
			} 
			finally 
			{
		    	// Drop the listening connection
		    	listenConnection = null;
			}
		}
	}
    
    // Cuts the message to 152 characters, less one for each reserved symbol found
    public final void shortenToFit(StringBuffer sb)
    {
    	sb.setLength(152);
        short length = 152;
        for(short ii = 0; ii < length; ii++)
        {
            // Each hit shortens the result by one; the character itself stays where it is.
            if("^{}\\[~]|?".indexOf(sb.charAt(ii)) != -1)
            {
                length--;
            }
        }
        sb.setLength(length);
    }
}
