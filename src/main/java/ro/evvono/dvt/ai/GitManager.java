/*
 * Puts a generated commit message into the Git Staging view. The work runs through
 * AIUtils.onUiThread, and its Boolean outcome becomes the response.
 */
package ro.evvono.dvt.ai;

import java.util.function.BooleanSupplier;

import org.eclipse.egit.ui.internal.staging.StagingView;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

import ro.evvono.dvt.ai.model.responses.InsertCommitMessageResponse;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;

public enum GitManager {
	INSTANCE;

	/**
	 * Shows the Git Staging view with the message in its commit message box.
	 */
	public InsertCommitMessageResponse insertCommitMessage(BooleanSupplier isCanceled, String commitMessage) {
		Boolean inserted = AIUtils.onUiThread(() -> {
			IWorkbenchPage page = DVTUiUtils.getActivePage();
			// With no active page, or when cancelled before the UI work begins, the result is
			// false and the view is never opened.
			if (page == null || isCanceled.getAsBoolean()) {
				return false;
			}
			try {
				((StagingView) page.showView(StagingView.VIEW_ID)).setCommitMessage(commitMessage);
				return true;
			} catch (PartInitException e) {
				DVTLogger.INSTANCE.logError(e);
				return false;
			}
		});
		// A null result from the UI call counts as not inserted, the same as false.
		return new InsertCommitMessageResponse(Boolean.TRUE.equals(inserted));
	}
}
