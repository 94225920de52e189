package ro.evvono.dvt.ai;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.ai.ui.ChatView;
import ro.evvono.dvt.startup.core.DVTLogger;

public enum ChatManager {
	INSTANCE;

	/**
	 * Shows and activates the chat view, then asks the core to focus the prompt. On the UI thread
	 * the view is shown before this returns, so a message sent next by the caller finds it open.
	 */
	public void focusChat() {
		Runnable focus = () -> {
			showChatView();
			AIManager.getInstance().thenAccept(aiManager -> {
				ICore core = aiManager.getHost().getCore();
				if (core != null) {
					core.focusInput();
				}
			}).exceptionally(ex -> {
				DVTLogger.INSTANCE.logError(ex);
				return null;
			});
		};

		if (Display.getCurrent() != null) {
			focus.run();
		} else {
			// Not syncExec: this is also called from the core's message thread, which must not wait
			// for the UI thread.
			PlatformUI.getWorkbench().getDisplay().asyncExec(focus);
		}
	}

	private void showChatView() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
			window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		}
		if (window == null || window.getActivePage() == null) {
			return;
		}

		try {
			window.getActivePage().showView(ChatView.ID, null, IWorkbenchPage.VIEW_ACTIVATE);
		} catch (PartInitException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
