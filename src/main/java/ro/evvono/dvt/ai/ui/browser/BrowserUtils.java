package ro.evvono.dvt.ai.ui.browser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * The chat browser lives on a shell that is never shown while no chat view holds it, so the
 * chat page and its state survive closing the view.
 */
public enum BrowserUtils {
	INSTANCE;

	private Shell headlessShell;

	/**
	 * Must be called on the UI thread.
	 */
	public Browser initializeBrowser() {
		return new Browser(getHeadlessShell(), SWT.NONE);
	}

	/**
	 * Must be called on the UI thread, before the browser's current parent is disposed.
	 */
	public void changeToHeadlessBrowser(Browser browser) {
		if (browser == null || browser.isDisposed()) {
			return;
		}
		browser.setParent(getHeadlessShell());
	}

	private Shell getHeadlessShell() {
		if (headlessShell == null || headlessShell.isDisposed()) {
			headlessShell = new Shell(PlatformUI.getWorkbench().getDisplay());
		}
		return headlessShell;
	}
}
