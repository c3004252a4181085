/*
 * Reads NMEA sentences from a stream connection on its own thread and passes fix, satellite and
 * position data to the GpsTracker. run opens the connection, waits until data is readable and
 * writes initCommands to the device. It then loops, dispatching GSA, RMC and GSV sentences to
 * parsers that read field by field straight from the reader. stop clears running and closes the
 * reader. Any exception ends the loop, and the finally block releases the reader, stream and
 * connection, sets status 3 and calls onFinished.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class NmeaParser
  extends Worker
  implements Runnable
{
  private final String url;
  private Reader reader;
  private boolean running;
  private final GpsTracker gps;
  private StreamConnection connection = null;
  private InputStream input = null;
  /**
   * Set by readShort when it meets '*' or a carriage return, which mark the end of a sentence's
   * last field; only parseGsv reads it.
   */
  private boolean sentenceEnded;
  // raw bytes written to the receiver once the connection is ready
  public static int[] initCommands = {160, 162, 0, 24, 129, 2, 0, 1, 0, 1, 1, 1, 5, 1, 1, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 37, 128, 1, 57, 176, 179 };
  
  public NmeaParser(String url, GpsTracker gps, BackgroundLoader task)
  {
    super(task);
    this.gps = gps;
    this.url = url;
    running = true;
  }
  
  public final void run()
  {
    char[] tag = new char[3];
    try
    {
      reader = openReader();
      // Polls once a second until bytes are ready or stop clears running.
      while ((!reader.ready()) && (running)) {
        try
        {
          Thread.sleep(1000L);
        }
        catch (InterruptedException e) {}
      }
      sendInitCommands();
      // markStarted and status 2 come only after the init bytes have been written.
      markStarted();
      gps.status = 2;
      while (running)
      {
        startTimer();
        // Scans to '$'. Then it skips the two talker characters and reads the three-letter type,
        // so "$GPRMC," gives RMC. The end of the stream (the device is gone) ends the run.
        int c;
        while ((c = reader.read()) != '$') {
          if (c == -1) {
            throw new EOFException();
          }
        }
        reader.skip(2L);
        reader.read(tag, 0, 3);
        reader.skip(1L);
        if ((tag[0] == 'G') && (tag[1] == 'S') && (tag[2] == 'A')) {
          parseGsa();
        } else if ((tag[0] == 'R') && (tag[1] == 'M') && (tag[2] == 'C')) {
          parseRmc();
        } else if ((tag[0] == 'G') && (tag[1] == 'S') && (tag[2] == 'V')) {
          parseGsv();
        }
      }
      return;
    }
    catch (SecurityException e)
    {
      // A permission refusal is reported on its own; the finally block still does the cleanup.
      onSecurityError();
      return;
    }
    catch (Exception e) {}finally
    {
      if (reader != null)
      {
        try
        {
          reader.close();
        }
        catch (Exception e) {}
        reader = null;
      }
      if (input != null)
      {
        try
        {
          input.close();
        }
        catch (Exception e) {}
        input = null;
      }
      if (connection != null)
      {
        try
        {
          connection.close();
        }
        catch (Exception e) {}
        connection = null;
      }
      // Status 3 is set on every exit, including a normal stop and a security error.
      gps.status = 3;
      System.gc();
      onFinished();
    }
  }
  
  public final Reader openReader()
    throws IOException
  {
    // Any connection that Connector returns must be a StreamConnection; another type throws
    // ClassCastException, which run catches.
    connection = ((StreamConnection)Connector.open(url));
    input = connection.openInputStream();
    return new InputStreamReader(input);
  }
  
  public final void start()
  {
    Thread thread = new Thread(this, "NMEAParser");
    thread.start();
  }
  
  public final void stop()
  {
    running = false;
    try
    {
      // reader may already be null if run has closed it; the resulting exception is swallowed.
      reader.close();
      reader = null;
    }
    catch (Exception e) {}
  }
  
  /**
   * Skips the mode field. The first value goes to fixType, then 12 satellite slots (0 means
   * empty), then a value whose decimal point readShort drops, so "1.5" becomes 15.
   */
  private void parseGsa()
    throws IOException
  {
    skipFields(1);
    short s = readShort();
    gps.fixType = s;
    // With readSatellites off, the 12 slots are skipped as plain fields.
    if (gps.readSatellites)
    {
      for (int i = 12; i != 0; i--) {
        if ((s = readShort()) != 0) {
          gps.markChannelUsed(s);
        }
      }
      gps.ageChannelsUsed();
    }
    else
    {
      skipFields(12);
    }
    s = readShort();
    gps.setDilution(s);
  }
  
  private void parseGsv()
    throws IOException
  {
    if (!gps.readSatellites) {
      return;
    }
    sentenceEnded = false;
    int last = 0;
    // The total message count equals the message number only on the last GSV message, which
    // triggers ageChannelsInView.
    if (readShort() == readShort()) {
      last = 1;
    }
    // The third field, satellites in view, is read and ignored.
    readShort();
    // Each satellite block is four numbers. The loop stops only after the readShort that met the
    // sentence end, so the final block is still passed on.
    while (!sentenceEnded) {
      gps.setChannelData(readShort(), readShort(), readShort(), readShort());
    }
    if (last != 0) {
      gps.ageChannelsInView();
    }
  }
  
  private void parseRmc()
    throws IOException
  {
    // Skips the time field. The next character is the status; only 'A' is parsed, and any other
    // status drops the sentence.
    skipFields(1);
    if (reader.read() == 'A')
    {
      reader.skip(1L);
      // Latitude ddmm.mmmm is split into degrees, minutes and a four-place fraction; for example,
      // 4807.038 gives 48, 7 and 380.
      int latDegrees = readNumber(2, false);
      int latMinutes = readNumber(2, false);
      reader.skip(1L);
      int latFraction = readNumber(4, true);
      char latHemisphere = readCharField();
      int lonDegrees = readNumber(3, false);
      int lonMinutes = readNumber(2, false);
      reader.skip(1L);
      int lonFraction = readNumber(4, true);
      char lonHemisphere = readCharField();
      // Speed stops at its decimal point, so "022.4" gives 22; skipFields below then consumes the
      // rest of the speed field (".4,"), not a whole field.
      short speed = readShortField(3);
      skipFields(1);
      short course = readShortField(3);
      gps.updatePosition(latDegrees, latMinutes, latFraction, latHemisphere, lonDegrees, lonMinutes, lonFraction, lonHemisphere, speed, course);
    }
  }
  
  private void skipFields(int count)
    throws IOException
  {
    for (int i = 0; i < count; i++) {
      int c;
      while ((c = reader.read()) != ',') {
        if (c == -1) {
          throw new EOFException();
        }
      }
    }
  }
  
  private char readCharField()
    throws IOException
  {
    char c;
    if ((c = (char)reader.read()) == ',') {
      // An empty field yields 'X' and consumes only its comma; otherwise the character and the
      // comma after it are consumed.
      return 'X';
    }
    reader.skip(1L);
    return c;
  }
  
  private int readNumber(int digits, boolean padded)
    throws IOException
  {
    int value = 0;
    int count = 0;
    while (count < digits)
    {
      char c;
      if ((c = (char)reader.read()) == ',') {
        break;
      }
      value = value * 10 + Character.digit(c, 10);
      count++;
    }
    // A padded fraction that fills all its places has the rest of its field skipped through the
    // comma. A shorter one, whose comma was already read, is scaled up, so 38 in four places
    // becomes 380. Unpadded reads consume nothing past their digits.
    if ((padded) && (count == digits)) {
      skipFields(1);
    } else if (padded) {
      for (; count < digits; count++) {
        value *= 10;
      }
    }
    return value;
  }
  
  private short readShortField(int digits)
    throws IOException
  {
    short s = 0;
    for (int i = 0; i < digits; i++)
    {
      char c;
      if (((c = (char)reader.read()) == ',') || (c == '.')) {
        break;
      }
      s = (short)(s * 10 + Character.digit(c, 10));
    }
    return s;
  }
  
  private short readShort()
    throws IOException
  {
    short s = 0;
    // An empty field gives 0. '*' or '\r' ends the field early, and the checksum is left unread
    // for the next scan to '$' to pass over.
    for (char c = (char)reader.read(); c != ','; c = (char)reader.read()) {
      if (c == (char)-1) {
        throw new EOFException();
      }
      if ((c == '*') || (c == '\r'))
      {
        sentenceEnded = true;
        break;
      }
      if (c != '.') {
        s = (short)(s * 10 + Character.digit(c, 10));
      }
    }
    return s;
  }
  
  public final void sendInitCommands()
    throws IOException
  {
    OutputStream out = connection.openOutputStream();
    for (int i = 0; i < initCommands.length; i++) {
      // OutputStream.write sends only the low 8 bits of each int.
      out.write(initCommands[i]);
    }
    out.flush();
    out.close();
  }
}
