// Stand-in for the host IDE's class ro.evvono.dvt.node.NodeJSConfiguration.
package ro.evvono.dvt.node;

import java.util.List;

/**
 * What NodeJSManager runs with node and the hooks it calls while the process lives.
 */
public abstract class NodeJSConfiguration {
	private final String runtimeId;

	public NodeJSConfiguration(String runtimeId) {
		this.runtimeId = runtimeId;
	}

	public String getRuntimeId() {
		return runtimeId;
	}

	/**
	 * The arguments after the node executable.
	 */
	protected abstract List<String> getArguments();

	/**
	 * Called for each start; null keeps no log file.
	 */
	protected String getLogFilePath() {
		return null;
	}

	protected int getMaxNoOfRestartRetries() {
		return 0;
	}

	protected void afterStart() {
	}

	protected void processOutputLine(String line) {
	}

	protected boolean shouldSkipLogLine(String line) {
		return false;
	}

	/**
	 * Called when the process has exited on its own.
	 * 
	 * @return whether it may be restarted
	 */
	protected boolean onKilled() {
		return true;
	}

	protected void onException(Exception e) {
	}

	protected void logRetry() {
	}

	protected void logFailAndNotify() {
	}
}
