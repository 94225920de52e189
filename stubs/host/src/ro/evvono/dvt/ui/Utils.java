// Stand-in for the host IDE's class ro.evvono.dvt.ui.Utils.
package ro.evvono.dvt.ui;

import org.eclipse.ui.IWorkbenchWindow;

import ro.evvono.dvt.startup.core.DVTUiUtils;

public class Utils {

	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return DVTUiUtils.onUiThread(DVTUiUtils::getActiveWorkbenchWindow);
	}
}
