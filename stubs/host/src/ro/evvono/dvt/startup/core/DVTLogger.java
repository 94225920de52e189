// Stand-in for the host IDE's class ro.evvono.dvt.startup.core.DVTLogger.
package ro.evvono.dvt.startup.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Logs to the Eclipse log and to stderr.
 */
public enum DVTLogger {
	INSTANCE;

	private static final String PLUGIN_ID = "ro.evvono.dvt.host";

	public boolean isDebugMode() {
		return Boolean.getBoolean("dvt.debug");
	}

	public void logError(String message) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, message));
	}

	public void logError(Throwable t) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, t.toString(), t));
	}

	public void logInfo(String message) {
		log(new Status(IStatus.INFO, PLUGIN_ID, message));
	}

	private void log(IStatus status) {
		System.err.println("[DVT] " + (status.getSeverity() == IStatus.ERROR ? "ERROR " : "INFO ") + status.getMessage());
		if (status.getException() != null) {
			status.getException().printStackTrace();
		}
		try {
			Platform.getLog(DVTLogger.class).log(status);
		} catch (Exception | LinkageError e) {
			// No OSGi framework: stderr only.
		}
	}
}
