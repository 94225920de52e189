// Stand-in for the host IDE's class ro.evvono.dvt.ui.editor.floatingwidgets.FReportIssueNotification.
package ro.evvono.dvt.ui.editor.floatingwidgets;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTUiUtils;

public class FReportIssueNotification {

	/**
	 * The host would file an issue report; the stand-in says so in a dialog.
	 */
	public static void executeReportIssueCommand() {
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> MessageDialog.openInformation(
				DVTUiUtils.getActiveWorkbenchShell(), "Report issue",
				"An issue report would be filed here (host IDE stand-in)."));
	}
}
