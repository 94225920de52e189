package ro.evvono.dvt.ai.eclipse;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.ai.HotspotManager;

/**
 * Starts the AI Assistant when the workbench starts and stops it when the workbench shuts down.
 */
public class AIStartup implements IStartup {

	@Override
	public void earlyStartup() {
		LifecycleManager.INSTANCE.start();
		HotspotManager.getInstance().start();
		PlatformUI.getWorkbench().addWorkbenchListener(new IWorkbenchListener() {
			@Override
			public boolean preShutdown(IWorkbench workbench, boolean forced) {
				LifecycleManager.INSTANCE.stop();
				return true;
			}

			@Override
			public void postShutdown(IWorkbench workbench) {
				// nothing to do
			}
		});
	}
}
