package unnamed;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;

/**
 * When config.connected is set, the first hasPendingData call scans for devices and blocks until
 * signalReady or signalStop.
 */
public final class BluetoothLink
  extends BackgroundTask
{
  private RouteSession config = RouteSession.getInstance();
  private BluetoothDeviceScanner recorder;
  private boolean ready;
  private boolean stopped;
  
  public BluetoothLink(GpsTracker gpsTracker)
    throws BluetoothStateException
  {
    super(gpsTracker);
    if (config.connected) {
      recorder = new BluetoothDeviceScanner();
    } else {
      // The result is discarded; the call is kept for the BluetoothStateException it throws when
      // Bluetooth is unavailable.
      LocalDevice.getLocalDevice();
    }
  }
  
  public final boolean hasPendingData()
  {
    if (config.connected)
    {
      // Cleared before scanning so the scan runs only once.
      config.connected = false;
      tracker.errorCode = 1;
      recorder.scan();
      waitForSignal();
      recorder = null;
      if (stopped) {
        return false;
      }
      System.gc();
    }
    // Reports pending data only when config.apiKey is set.
    pendingData = config.apiKey;
    if (pendingData != null) {
      return true;
    }
    return false;
  }
  
  public final synchronized void signalReady()
  {
    ready = true;
    notifyAll();
  }
  
  public final synchronized void signalStop()
  {
    stopped = true;
    // Error 4 is reported only if stopping left no key.
    if (config.apiKey == null) {
      tracker.errorCode = 4;
    }
    notifyAll();
  }
  
  private synchronized void waitForSignal()
  {
    while ((!ready) && (!stopped)) {
      try
      {
        wait();
      }
      catch (InterruptedException e) {}
    }
  }
}
