/*
 * Shows non-blocking dialogs about the core's current model and the assistant's disabled state,
 * and logs each one to the AI console. Each kind keeps its open dialog in a field, so a new notice
 * first closes the previous one of the same kind. Those fields are touched only inside runnables
 * passed to runOnUIThread.
 */
package ro.evvono.dvt.ai;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.ai.model.ModelInfo;

/**
 * Notices about the core's language model. They open on the UI thread and do not block it, as
 * the core may report again while one is shown.
 */
public enum ModelsManager {
	INSTANCE;

	private static final String MODEL_INFO_TITLE = "DVT AI: Current Model";
	private static final String DISABLED_TITLE = "DVT AI Assistant";
	private static final String DISABLED_MSG = "The AI Assistant is disabled until its usage acknowledgment is accepted in the AI Chat view.";

	private MessageDialog modelInfoDialog;
	private MessageDialog disabledDialog;

	public void selectModel(ModelInfo modelInfo) {
		if (modelInfo == null) {
			return;
		}

		// Example: modelId m, provider P and details d give m (P), a blank line, then d. With no
		// modelId, the dialog text is trimmed to (P), while the console line keeps the leading
		// space.
		StringBuilder message = new StringBuilder();
		if (modelInfo.modelRef != null && modelInfo.modelRef.modelId != null) {
			message.append(modelInfo.modelRef.modelId);
		}
		if (modelInfo.providerDisplayName != null) {
			message.append(" (").append(modelInfo.providerDisplayName).append(")");
		}
		if (modelInfo.details != null && !modelInfo.details.isEmpty()) {
			message.append("\n\n").append(modelInfo.details);
		}

		AIConsole.MAIN.logInfo("Current model: " + message);
		runOnUIThread(() -> modelInfoDialog = openNotice(modelInfoDialog, MODEL_INFO_TITLE, message.toString().trim(), MessageDialog.INFORMATION));
	}

	public void showDisableMsg() {
		AIConsole.MAIN.logInfo(DISABLED_MSG);
		runOnUIThread(() -> disabledDialog = openNotice(disabledDialog, DISABLED_TITLE, DISABLED_MSG, MessageDialog.WARNING));
	}

	private MessageDialog openNotice(MessageDialog previous, String title, String message, int kind) {
		if (previous != null) {
			previous.close();
		}

		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// With no active window, the dialog gets a null parent shell.
		Shell shell = window == null ? null : window.getShell();
		MessageDialog dialog = new MessageDialog(shell, title, null, message, kind, 0, "OK");
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	private void runOnUIThread(Runnable runnable) {
		// A current Display means this is a UI thread, so the notice opens at once; from any other
		// thread it is queued with asyncExec.
		if (Display.getCurrent() != null) {
			runnable.run();
		} else {
			PlatformUI.getWorkbench().getDisplay().asyncExec(runnable);
		}
	}
}
