// Stand-in for the host IDE's class ro.evvono.dvt.wizards.specador.SpecadorPreviewListener.
package ro.evvono.dvt.wizards.specador;

/**
 * Receives the comment description the assistant streams into the Specador live preview.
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
	}

	public synchronized String getDescription() {
		return description.toString();
	}
}
