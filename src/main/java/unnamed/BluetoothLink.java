package unnamed;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;

/**
 * When config.deviceSearchPending is set, the first isLoadable call scans for devices and blocks until
 * performLoad or onLoadFinished.
 */
public final class BluetoothLink
  extends BackgroundLoader
{
  private AppState config = AppState.getInstance();
  private BluetoothScanner recorder;
  private boolean ready;
  private boolean stopped;
  
  public BluetoothLink(GpsTracker gpsTracker)
    throws BluetoothStateException
  {
    super(gpsTracker);
    if (config.deviceSearchPending) {
      recorder = new BluetoothScanner();
    } else {
      // The result is discarded; the call is kept for the BluetoothStateException it throws when
      // Bluetooth is unavailable.
      LocalDevice.getLocalDevice();
    }
  }
  
  public final boolean isLoadable()
  {
    if (config.deviceSearchPending)
    {
      // Cleared before scanning so the scan runs only once.
      config.deviceSearchPending = false;
      owner.status = 1;
      recorder.scan();
      waitForSignal();
      recorder = null;
      if (stopped) {
        return false;
      }
      System.gc();
    }
    // Reports pending data only when config.gpsUrl is set.
    url = config.gpsUrl;
    if (url != null) {
      return true;
    }
    return false;
  }
  
  public final synchronized void performLoad()
  {
    ready = true;
    notifyAll();
  }
  
  public final synchronized void onLoadFinished()
  {
    stopped = true;
    // Error 4 is reported only if stopping left no key.
    if (config.gpsUrl == null) {
      owner.status = 4;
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
