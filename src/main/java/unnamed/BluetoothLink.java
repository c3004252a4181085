/*
 * Gates a GPS background load behind an optional one-time device scan. isLoadable starts the
 * scanner and blocks in waitForSignal until performLoad sets ready or onLoadFinished sets stopped;
 * both wake it with notifyAll on this object's lock. After the scan, or when no scan is pending, a
 * load is offered only when state.gpsUrl is set.
 */
package unnamed;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;

/**
 * When state.deviceSearchPending is set, the first isLoadable call scans for devices and blocks until
 * performLoad or onLoadFinished.
 */
public final class BluetoothLink
  extends BackgroundLoader
{
  private AppState state = AppState.getInstance();
  private BluetoothScanner scanner;
  private boolean ready;
  private boolean stopped;
  
  public BluetoothLink(GpsTracker gpsTracker)
    throws BluetoothStateException
  {
    super(gpsTracker);
    if (state.deviceSearchPending) {
      scanner = new BluetoothScanner();
    } else {
      // With no pending search, the local device is still fetched, so an unavailable Bluetooth
      // stack surfaces here as BluetoothStateException.
      LocalDevice.getLocalDevice();
    }
  }
  
  public final boolean isLoadable()
  {
    if (state.deviceSearchPending)
    {
      // Cleared before scanning so that later isLoadable calls skip the scan.
      state.deviceSearchPending = false;
      owner.status = 1;
      scanner.scan();
      waitForSignal();
      // Drops the scanner so it can be collected; System.gc below runs only when the wait ended
      // through performLoad.
      scanner = null;
      if (stopped) {
        return false;
      }
      System.gc();
    }
    // Reports pending data only when state.gpsUrl is set.
    url = state.gpsUrl;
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
    if (state.gpsUrl == null) {
      owner.status = 4;
    }
    notifyAll();
  }
  
  private synchronized void waitForSignal()
  {
    // The loop absorbs interrupts and spurious wakeups; either flag ends the wait, and neither is
    // ever reset.
    while ((!ready) && (!stopped)) {
      try
      {
        wait();
      }
      catch (InterruptedException e) {}
    }
  }
}
