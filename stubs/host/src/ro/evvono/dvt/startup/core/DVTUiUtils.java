// Stand-in for the host IDE's class ro.evvono.dvt.startup.core.DVTUiUtils.
package ro.evvono.dvt.startup.core;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Workbench getters that may be called off the UI thread.
 */
public class DVTUiUtils {

	public static IWorkbenchPage getActivePage() {
		return onUiThread(() -> {
			IWorkbenchWindow window = getActiveWorkbenchWindow();
			return window == null ? null : window.getActivePage();
		});
	}

	public static Shell getActiveWorkbenchShell() {
		return onUiThread(() -> {
			IWorkbenchWindow window = getActiveWorkbenchWindow();
			return window == null ? null : window.getShell();
		});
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

	public static <T> T onUiThread(Supplier<T> supplier) {
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		Display display = PlatformUI.getWorkbench().getDisplay();
		if (Display.getCurrent() == display) {
			return supplier.get();
		}
		AtomicReference<T> result = new AtomicReference<>();
		display.syncExec(() -> result.set(supplier.get()));
		return result.get();
	}
}
