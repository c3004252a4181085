package wmmg;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreFullException;

import unnamed.RecordStoreManager;
import unnamed.EntryList;
import unnamed.Labels;
import unnamed.PersistentKeeper;
import unnamed.ScreenManager;
import unnamed.BaseScreen;
import unnamed.ServerConnection;
import unnamed.AppState;
import unnamed.ResourceLoader;
import unnamed.SplashScreen;
import unnamed.SmsSender;
import unnamed.GpsTracker;
import unnamed.UserRights;
import unnamed.NetworkPoller;

/**
 * MIDlet entry point that runs the whole install and startup once, then only restores the screen
 * on later resumes.
 */
public class MobileMapGuide extends MIDlet
{
    
    private boolean installed;
    private boolean paused = false;
    
    /**
     * Application lifecycle callback, called when the application is started
     */
    public final void startApp()
        throws MIDletStateChangeException
    {
	// Remember the application display
	Labels.display = Display.getDisplay(this);
	Display display= Display.getDisplay(this);
        // startApp runs again after every pauseApp, so the full startup runs only while paused is
        // false.
        if (!paused) {
            SplashScreen splash = new SplashScreen(this);
            try {
		try {
		    // Open and immediately close a connection so that the
		    // platform asks the user for network permission up front.
		    HttpConnection c = (HttpConnection)Connector.open("http://127.0.0.1:80");
		    c.close();
		} catch (SecurityException se) {
		    // A denied network permission is rethrown so the outer handler shows the exit alert;
		    // any other failure of the probe is ignored because only the permission prompt
		    // matters.
		    throw se;
		} catch (Exception e) {}
                display.setCurrent(splash.splashCanvas);
		ServerConnection host = new ServerConnection();
		splash.setProgress(20);
		RecordStoreManager rs = RecordStoreManager.init(host);
		splash.setProgress(30);
		PersistentKeeper.create(this);
		splash.setProgress(40);
                ResourceLoader rl = new ResourceLoader();
                AppState session = 
                    AppState.initialize(
                        rl, 
                        host, 
                        this.getAppProperty("WF-Language"), 
                        null);
                session.activationData = this.getAppProperty("WF-Activation");
		// An empty activation property is treated the same as a missing one.
		if ( session.activationData != null &&
                     session.activationData.length() == 0) {
		    session.activationData = null;
		}
		if ( session.activationData != null ) { 
		    // there is an activation code and this means that we
		    // dont need to check for user name 
		    rs.setUserName(this.getAppProperty("WF-Uin"));
		    session.verifiedVersion = true;
                    // set the image to be null as we will not use it
                    session.userImage = null;
		}
		splash.setProgress(60);
		rs.checkImages(splash);
		System.gc();
		rl.loadTexts();
		splash.setProgress(70);
		
		EntryList.getInstance();
		
		session.poiTypes.initialize();
		// The map takes its texts and images now that they are loaded.
		session.map.refresh();
		// load the user rights
		UserRights rights = rs.loadUserRights();
                // if there is no rights, use the default one
		if (rights == null) {
		    rights = new UserRights();
		} 
		session.setGpsStatus(rights);
		splash.setProgress(80);
		new ScreenManager(this);
		// Ticks the shown canvas: its moving labels and the item changes its form has queued.
		new NetworkPoller().start();
		// Places sent by SMS reach the inbox only while the SMS port is open.
		SmsSender.getInstance().startListening();
		// Sync starts only when stored user credentials exist.
		if ( rs.isUserCredentialsMissing() == false ) {
		    session.getStore().startSync();
		    Thread.yield();
		}
		splash.setProgress(90);
		rs.loadTopRegions();
                rs.loadProviders();
                rs.loadLocator();
		
                splash.setProgress(100); 
                if (session.gpsUrl != null) {
                    GpsTracker.getInstance().startReceiver();
                }
		// Set only when every startup step succeeded; destroyApp saves nothing otherwise, so a
		// failed start never writes partial state.
		installed = true;
	    } catch (IOException e) {
		splash.showAlert("The application could not finish the install!\n\nDuring this step the application needs to access the internet in order to retrieve resources.\n\nPlease check your internet access point "
				   + "Message: "+e.getMessage(), true);
	    } catch (SecurityException e) {
		// The SecurityException can come from the probe before the splash canvas was shown, so it
		// is set here before the alert.
		display.setCurrent(splash.splashCanvas);
		splash.showAlert("This application requires an internet connection to be able to work. Please press 'OK' to exit the application", 
			     true);
	    } catch (RecordStoreFullException r) {
		splash.showAlert("The application could not finish the install!\n\nYour phone does not have enough free RMS space to store the second part of the install.\n\nPlease free up more space by removing other applications", true);
	    } catch (OutOfMemoryError oe) {
		// OutOfMemoryError is a VirtualMachineError, so this handler must stay ahead of the more
		// general one below.
		splash.showAlert("Could not start the application\n\n" +
		    "Your device does not have enough memory to run this application.", true);
	    }  catch (VirtualMachineError e) {
		/**
		 * This error infrom the user that there is problems
		 * with the Java environment on the phone.
		 */
		splash.showAlert("Could not start the application\n\n" +
				   "A VirtualMachineError has occured while trying to start" +
				   "the application. This indicates that the Java environment on your device is broken" +
				   "\n\n" +
				   "Please contact your phone's vendor for more information", 
				   true);
            } catch (Throwable t) {
                splash.showAlert("An unexpected error has occured!\n" +
                    "\n" +
                    "A serious problem has occurred which hinders this" +
                    " application from starting properly.\n" +
                    "Please visit the FAQ section at mapguide.example with the" +
                    " following information: \n" +
		    "\n" + t.toString(), true);
	    }
        } else { // if we are coming back from pauseApp();
            // No current screen after a resume means the idle screen was showing, so screen 0 is
            // shown again.
            if (display.getCurrent() == null) {
                // We were on the idle screen, so show it
                BaseScreen.resources.showScreen(0,false);
            }
        }
        // Cleared on both paths so the next pause is detected again.
        paused = false;
    }

    /**
     * Application lifecycle callback, called when the application is paused
     */
    public final void pauseApp() {
        paused = true;
    }

    /**
     * Application lifecycle callback, called when the application is destroyed
     */
    public final void destroyApp(boolean unconditional) {
        if (installed) {
            AppState session = AppState.getInstance();
            RecordStoreManager rs = RecordStoreManager.getInstance();
            // Either singleton may be null, and then nothing is saved.
            if (session != null && rs != null) {
                rs.saveSettings(session);
                rs.saveProviders(session.routePlans, null);
                rs.saveNavigation(session);
                rs.saveLocator();
                rs.saveLocatorIfNew();
                rs.savePoiTypes(
					session.poiTypes.
					getPoiTypes(),true);
                // save the preference
                if(session.host.dirty) {
                    rs.saveServerList(session.host);
                }
            }
        }
    }
}
