/*
 * Finds nearby Bluetooth devices and their services and adds each service found to the session
 * list screen when that screen is showing. scan starts a device inquiry and blocks until
 * inquiryCompleted signals the end. It then runs service searches on every device found, limiting
 * how many run at once. The discovery callbacks share the device lists and the pendingSearches
 * counter with scan, and all waiting uses this object's monitor.
 */
package unnamed;

import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

public final class BluetoothDeviceScanner implements DiscoveryListener {
	private LocalDevice localDevice = LocalDevice.getLocalDevice();
	private DiscoveryAgent discoveryAgent = this.localDevice.getDiscoveryAgent();
	private int maxConcurrentSearches;
	private int pendingSearches;
	/**
	 * This list and foundDeviceClasses are filled together, so each device and its class share an
	 * index.
	 */
	private Vector foundDevices;
	private Vector foundDeviceClasses;
	public Vector results;
	private boolean inquiryRunning;

	public BluetoothDeviceScanner() throws BluetoothStateException {
		// If the property is missing, not a number, or less than 1, the limit becomes 1.
		String s = LocalDevice.getProperty("bluetooth.sd.trans.max");
		try {
			this.maxConcurrentSearches = Integer.parseInt(s);

			if (this.maxConcurrentSearches < 1) {
				this.maxConcurrentSearches = 1;
			}
		} catch (NumberFormatException e) {
			this.maxConcurrentSearches = 1;
		}

		this.pendingSearches = 0;
		this.foundDevices = new Vector();
		this.foundDeviceClasses = new Vector();
		this.results = new Vector();
		this.inquiryRunning = false;
	}

	public final void scan() {
		try {
			// Waits until inquiryCompleted clears the flag. An interruption or a failed start
			// skips ahead with whatever was found. The flag is set under the lock that
			// inquiryCompleted takes, so an inquiry that ends at once is not missed.
			synchronized (this) {
				this.discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this);
				this.inquiryRunning = true;
				while (this.inquiryRunning) {
					wait();
				}

			}

		} catch (BluetoothStateException e) {
		} catch (InterruptedException e) {
		}

		if (!this.foundDevices.isEmpty()) {
			RemoteDevice[] devices = new RemoteDevice[this.foundDevices.size()];
			this.foundDevices.copyInto(devices);
			// Service searches start only when the inquiry found at least one device. The call
			// blocks until every search is done.
			searchAllServices(devices);
		}

		BaseScreen crtScreen;
		// The current screen is refreshed once all searches have finished.
		if ((crtScreen = BaseScreen.navigator.getCurrentScreen()) instanceof SessionListScreen) {
			((SessionListScreen) crtScreen).onEntered();
		}
	}

	private boolean searchAllServices(RemoteDevice[] devices) {
		try {
			UUID[] serviceList = new UUID[1];
			serviceList[0] = new UUID(4353L);
			for (int i = 0; i < devices.length; i++) {
				try {
					// After each search starts, the loop waits while the count is at the limit.
					// With a limit of 1, each search must complete before the next one begins.
					this.discoveryAgent.searchServices(null, serviceList, devices[i], this);
					synchronized (this) {
						this.pendingSearches += 1;

						// limit the number of service searches running at once
						while (this.pendingSearches >= this.maxConcurrentSearches) {
							try {
								this.wait();
							} catch (Exception e) {
							}
						}
					}
				} catch (BluetoothStateException e) {
				}
			}

			// Returns only after every started search has reported completion. The count is read
			// under the lock that serviceSearchCompleted takes, so its last notify is not missed.
			synchronized (this) {
				while (this.pendingSearches > 0) {
					try {
						this.wait();
					} catch (Exception e) {
					}
				}
			}
			// Returns whether results holds anything. Any exception during the searches yields
			// false.
			if (this.results.size() <= 0) {
				return false;
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public final void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
		// The device and its class are added under one lock, which keeps the two lists aligned by
		// index.
		synchronized (this.foundDevices) {
			this.foundDevices.addElement(btDevice);
			this.foundDeviceClasses.addElement(cod);
		}
	}

	public final void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
		// Only the first record is used. Its host device is looked up in foundDevices to find the
		// matching class.
		ServiceRecord record = servRecord[0];

		RemoteDevice device = record.getHostDevice();
		int devicePos = this.foundDevices.indexOf(device);
		int type = 0;

		DeviceClass cod = (DeviceClass) this.foundDeviceClasses.elementAt(devicePos);
		// Three specific class patterns map to types 1, 2 and 3, and anything else stays 0. The
		// screen receives only whether the type is nonzero.
		if ((cod.getMajorDeviceClass() == 7936) && (cod.getMinorDeviceClass() == 0) && (cod.getServiceClasses() == 0)) {
			type = 1;
		} else if ((cod.getMajorDeviceClass() == 1792) && (cod.getMinorDeviceClass() == 192) && (cod.getServiceClasses() == 16384)) {
			type = 2;
		} else if ((cod.getServiceClasses() & 0x10000) != 0) {
			type = 3;
		}

		String name = null;
		// A null name, or a lookup that throws (the device is out of reach), becomes "?".
		while (name == null) {
			try {
				if ((name = record.getHostDevice().getFriendlyName(false)) == null) {
					name = "?";
				}
			} catch (Exception e) {
				name = "?";
			}

		}

		// Requests a connection URL without authentication or encryption.
		String connURL = record.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);

		BaseScreen crtScreen;

		if ((crtScreen = BaseScreen.navigator.getCurrentScreen()) instanceof SessionListScreen) {
			((SessionListScreen) crtScreen).addEntry(name, connURL, type != 0);
		}
	}

	public final void serviceSearchCompleted(int transID, int respCode) {
		synchronized (this) {
			// Each completed search lowers the count and wakes both waits in searchAllServices.
			this.pendingSearches -= 1;
			notifyAll();
		}
	}

	public final void inquiryCompleted(int discType) {
		synchronized (this) {
			try {
				this.inquiryRunning = false;
				notifyAll();
			} catch (Exception e) {
			}
		}
	}
}
