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

/**
 * Finds Serial Port services on nearby devices and hands them to the session list screen. scan
 * blocks the calling thread until all searches finish.
 */
public final class BluetoothScanner implements DiscoveryListener {

    private int maxSearches;

    private DiscoveryAgent agent; // Bluetooth-agent
    private LocalDevice localDevice; // Local Bluetooth-device
    private int pendingSearches;

    // Device-handling
    private Vector devices;
    private Vector deviceClasses;
    public  Vector services;


    /**
     * Create <code>BluetoothScanner</code> object
     */
    public BluetoothScanner() throws BluetoothStateException {
        super();

        localDevice = LocalDevice.getLocalDevice();
        agent = localDevice.getDiscoveryAgent();

        // maximum number of concurrent service searches, taken from the
        // bluetooth.sd.trans.max property
        try {
            // parseInt also throws NumberFormatException for a missing (null) property, so both
            // that and values below 1 give a limit of 1.
            maxSearches = Integer.parseInt
                (LocalDevice.getProperty("bluetooth.sd.trans.max"));
            if (maxSearches < 1) {
                maxSearches = 1;
            }
        } catch (NumberFormatException e) {
            maxSearches = 1;
        }

        // init
        pendingSearches = 0;
        devices = new Vector();
        deviceClasses = new Vector();
        services = new Vector();
        inquiring = false;
    }

    /**
     * Start scan for all bluetooth enabled devices,
     * This method first checks the preknown and cached devices, then scans
     * for other reachable devices and searches their services. Finally the
     * active session list screen is told that the scan has ended.
     */
    public final void scan() {
        RemoteDevice[] listedDevices;

        // get preknown devices
        if ((listedDevices = agent.retrieveDevices(DiscoveryAgent.PREKNOWN))
            != null) {
            // Preknown and cached devices are searched before the inquiry. Devices found by the
            // inquiry are searched afterwards.
            searchServices(listedDevices);
        }

        // get devices cached from earlier inquiries
        if ((listedDevices = agent.retrieveDevices(DiscoveryAgent.CACHED))
            != null) {
            searchServices(listedDevices);
        }

        // start inquiry
        try {
            // Waits for inquiryCompleted to clear inquiring. If startInquiry throws, inquiring
            // stays false and the scan goes on with the devices listed so far. The flag is set
            // under the lock that inquiryCompleted takes, so an inquiry that ends at once is not
            // missed.
            synchronized (this) {
                agent.startInquiry(DiscoveryAgent.GIAC, this);
                inquiring = true;
                while (inquiring) {
                    wait();
                }
            }
        } catch (BluetoothStateException e) {}

        catch (InterruptedException e) {}

        // get services...
        if (!devices.isEmpty()) {
            listedDevices = new RemoteDevice[devices.size()];
            devices.copyInto(listedDevices);
            searchServices(listedDevices);
        }

        // The screen is told only if it is still the active one when the scan ends.
        BaseScreen screen = BaseScreen.navigator.getCurrentScreen();      
        if (screen instanceof SessionListScreen) {
          ((SessionListScreen)screen).onEntered();
        }
    }


    /**
     * Used for finding serial port services. This method is also used when
     * scanning for devices.
     *
     * @param   devs    An array of discovered devices.
     * @return          <b>true</b> if the services vector is not empty,
     *          <b>false</b> otherwise
     */
    private boolean searchServices(RemoteDevice[] devs) {

        UUID[] uuid = new UUID[1];
        // 0x1101 is the Serial Port service class UUID.
        uuid[0] = new UUID(0x1101L);

        for (int i=0; i < devs.length; i++) {
            try {
                agent.searchServices(null, uuid, devs[i], this);
                synchronized(this) {
                    // pendingSearches counts searches in progress. This blocks while maxSearches
                    // searches are running, and serviceSearchCompleted decrements the count and
                    // wakes the loop.
                    pendingSearches++;
                    while (pendingSearches >= maxSearches) {
                        try {
                            wait();
                        } catch (Exception e) {}
                    }

                }

            } catch (BluetoothStateException e) {}
        }
        // Waits for every outstanding search to complete before returning. The count is read
        // under the lock that serviceSearchCompleted takes, so its last notify is not missed.
        synchronized(this) {
            while (pendingSearches > 0) {
                try {
                    wait();
                } catch (Exception e) {}
            }
        }

        if (services.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    //#########################
    //--- DiscoveryListener ---
    //#########################

    public final void deviceDiscovered(RemoteDevice device, DeviceClass dclass) {
        synchronized(devices) {
            // Both vectors are appended together, so an index in devices matches the same index in
            // deviceClasses, which servicesDiscovered relies on.
            devices.addElement(device);
            deviceClasses.addElement(dclass);
        }
    }

    public final void servicesDiscovered(int transID, ServiceRecord[] servRecord) {

        // Only the first record of each callback is used.
        ServiceRecord record = servRecord[0];
        RemoteDevice device = record.getHostDevice();
        int deviceIndex = devices.indexOf(device);
        boolean isGpsDevice = false;
        // A preknown or cached device, searched before the inquiry, has no class listed: it
        // counts as no GPS device.
        DeviceClass deviceClass = deviceIndex < 0 ? new DeviceClass(0) : (DeviceClass)deviceClasses.elementAt(deviceIndex);
        if ((deviceClass.getMajorDeviceClass() == 0x1f00)
            && (deviceClass.getMinorDeviceClass() == 0)
            && (deviceClass.getServiceClasses() == 0)) {
            isGpsDevice = true;

        } else if (deviceClass.getMajorDeviceClass() == 0x700
                   && deviceClass.getMinorDeviceClass() == 0xc0
                   && deviceClass.getServiceClasses() == 0x4000) {
            isGpsDevice = true;
        } else if ((deviceClass.getServiceClasses() & 0x10000) != 0) {
            // positioning service class
            isGpsDevice = true;
        }

        String name = null;
        // A null name, or a lookup that throws (the device is out of reach), becomes "?".
        while (name == null) {
            try {
                name = record.getHostDevice().getFriendlyName(false);
                if (name == null) {
                    name = "?";
                }
            } catch (Exception e) {
                name = "?";
            }
        }
        String url = record.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT,
                                           false);

        BaseScreen screen = BaseScreen.navigator.getCurrentScreen();      
        
        if (screen instanceof SessionListScreen) {
          ((SessionListScreen)screen).addEntry(name, url, isGpsDevice);
        }
    }

    public final void serviceSearchCompleted(int transID, int respCode) {
        // now this connection can be used again

        synchronized(this) {
            // Frees one slot for searchServices.
            pendingSearches--;
            notifyAll();
        }
    }

    private boolean inquiring;
    public final void inquiryCompleted(int discType) {
        synchronized(this) {
            try{
            // Releases the wait in scan.
            inquiring = false;
            notifyAll();
            } catch (Exception e) {}
        }
    }
}
