/*
 * Runs the MIDlet: on first start it builds a shared form stack, applies the saved language, seeds
 * default settings and shows a splash screen. Static helpers let other screens quit, open a URL,
 * go back to the previous form and read or save user data. The data store is created in startApp,
 * so those data helpers work only after it has run.
 */
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MobileDiary extends MIDlet {
	private Display display;
	public static Vector FormsVec;
	private static MobileDiary instance;
	private static UserDatabase dataStore;
	public MobileDiary () {
		instance = this;
		}
	public void startApp() {
		String savedLanguage;
		if (display != null) {
			return; // resumed after pauseApp: the screens and their stack are kept
		}
		FormsVec = new Vector (10,10);
		Strings.init();
		Strings.setLanguage(1);

		System.out.println(Strings.translate(Strings.translate("Options")));

		display = Display.getDisplay(this);
		dataStore = new UserDatabase();

		Strings.init();
		// A missing "language" entry counts as a first run, so "0" is stored and saved at once.
		if ((savedLanguage = this.getUsrData("language")) != null) {
			Strings.setLanguage(Integer.parseInt(savedLanguage));
		} else {
			// do db initialization here
			this.putUsrData("language","0");
			this.saveUsrData();
			Strings.setLanguage(0);
		}
		
		if (this.getUsrData("enablePinAccessFlag") == null) {
			// do db initialization here
			this.putUsrData("enablePinAccessFlag","0");
			this.saveUsrData();
		}
		
		System.out.println(Strings.translate(Strings.translate("Options")));
		new SplashCanvas(display,"/splash.png",1000L); 	
		}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
		}
	
	public void pauseApp() {
		}
	
	public static void quit() { instance.destroyApp(true); }
	public static void openUrl(String url) {
		try {
			// Prints up to and including '?'; with no '?' indexOf gives -1, so an empty prefix is
			// printed.
			System.out.println("RECV:" + url.substring(0, url.indexOf('?') + 1)); // the query carries the password
			instance.platformRequest(url);
			}
		catch(ConnectionNotFoundException cnf) {}
	}
	/**
	 * The stack needs at least two Callback entries; with only one, lastElement throws after the
	 * removal.
	 */
	public static void returnToPrevForm() {
		int removeObjAt = FormsVec.size()-1;
		System.out.println("removeObjAt="+removeObjAt);
		FormsVec.removeElementAt(removeObjAt);
		Callback restoreForm = (Callback)FormsVec.lastElement();
		restoreForm.onComplete();
	}
	public static String getUsrData(String aKey) {
		return dataStore.get(aKey);
	}
	public static void putUsrData(String aKey, String aValue) {
		dataStore.put(aKey,aValue);
	}
	public static void saveUsrData() {
		dataStore.saveTable();
	}
	public static MIDlet returnInstance() { return instance; }
}
