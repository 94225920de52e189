// Stand-in for the host IDE's class ro.evvono.dvt.startup.core.DVTUiUtils.
package ro.evvono.dvt.startup.core;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.ui.Utils;

/**
 * Workbench getters that may be called off the UI thread.
 */
public class DVTUiUtils {

	public static IWorkbenchPage getActivePage() {
		IWorkbenchWindow window = Utils.getActiveWorkbenchWindow();
		return window == null ? null : window.getActivePage();
	}

	public static Shell getActiveWorkbenchShell() {
		IWorkbenchWindow window = Utils.getActiveWorkbenchWindow();
		return window == null ? null : window.getShell();
	}

	/**
	 * The active window, or the first one when none is active (e.g. the workbench has no focus).
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
			window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		}
		return window;
	}
}
