// Stand-in for the host IDE's class ro.evvono.dvt.wizards.specador.SpecadorPreviewListener.
package ro.evvono.dvt.wizards.specador;

import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.ui.utils.StringEditorUtils;

/**
 * Receives the comment description the assistant streams into the Specador live preview, and
 * shows it in an editor once it is complete.
 */
public enum SpecadorPreviewListener {
	INSTANCE;

	private final StringBuilder description = new StringBuilder();
	private boolean active;

	public synchronized void startCommentDescription(long sessionId, long slotId) {
		description.setLength(0);
		active = true;
	}

	public synchronized void streamCommentDescription(String content) {
		if (active && content != null) {
			description.append(content);
		}
	}

	public synchronized void stopCommentDescription() {
		active = false;
		String shown = description.toString();
		if (PlatformUI.isWorkbenchRunning()) {
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> StringEditorUtils.INSTANCE.openString("Specador Preview", shown));
		}
	}
}
