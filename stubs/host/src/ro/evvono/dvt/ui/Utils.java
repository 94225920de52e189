// Stand-in for the host IDE's class ro.evvono.dvt.ui.Utils.
package ro.evvono.dvt.ui;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTUiUtils;

public class Utils {

	/**
	 * Callable off the UI thread; null without a running workbench.
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay().syncCall(DVTUiUtils::getActiveWorkbenchWindow) : null;
	}
}
