// Stand-in for the host IDE's class ro.evvono.dvt.ui.views.ViewsUtils.
package ro.evvono.dvt.ui.views;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTUiUtils;

public class ViewsUtils {

	/**
	 * The view of that id in the active page, or null when it is not open. Callable off the UI thread.
	 * 
	 * @param restore whether to create the view's part when it has not been shown yet
	 */
	public static IViewPart getViewById(String id, boolean restore) {
		return PlatformUI.getWorkbench().getDisplay().syncCall(() -> {
			IWorkbenchPage page = DVTUiUtils.getActivePage();
			IViewReference reference = page == null ? null : page.findViewReference(id);
			return reference == null ? null : reference.getView(restore);
		});
	}
}
