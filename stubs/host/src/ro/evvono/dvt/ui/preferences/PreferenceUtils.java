// Stand-in for the host IDE's class ro.evvono.dvt.ui.preferences.PreferenceUtils.
package ro.evvono.dvt.ui.preferences;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * The host's settings, kept in the Eclipse instance preferences of the host bundle.
 */
public enum PreferenceUtils {
	INSTANCE;

	private static final String NODE = "ro.evvono.dvt.host";

	IEclipsePreferences node() {
		return InstanceScope.INSTANCE.getNode(NODE);
	}

	public String getString(String key) {
		return node().get(key, "");
	}

	void put(String key, String value) {
		node().put(key, value);
		try {
			node().flush();
		} catch (BackingStoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
