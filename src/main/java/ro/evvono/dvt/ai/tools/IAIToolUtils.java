/*
 * Declares how tools find their project and the verification top. Its default methods forward
 * progress messages to an MCP connector found by process id, and they skip sending whenever a
 * piece is missing.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.jsonrpc.Launcher;

import ro.evvono.dvt.ai.mcp.IMcpConnector;
import ro.evvono.dvt.ai.mcp.McpEndpointManager;
import ro.evvono.dvt.ui.actions.history.HistoryItem;

public interface IAIToolUtils {

	IProject getToolCallProject(JsonObject input);
	HistoryItem getVHTop(IProject iProject);
	List<String> getAvailableVHTops(IProject iProject);
	/**
	 * The message-only form sends 0 for both progress and total.
	 */
	default void sendProgressNotification(Object progressToken, String message, Integer connectorPid) {
		sendProgressNotification(progressToken, 0, 0, message, connectorPid);
	}
	default void sendProgressNotification(Object progressToken, double progress, double total, String message, Integer connectorPid) {
		// A missing token or process id skips sending, as does a missing connection or proxy
		// below, so progress reporting never raises an error for absent pieces.
		if (progressToken == null || connectorPid == null) {
			return;
		}
		Launcher<IMcpConnector> connection = McpEndpointManager.getInstance().getConnection(connectorPid);
		if (connection == null) {
			return;
		}
		IMcpConnector mcpConnector = connection.getRemoteProxy();
		if (mcpConnector == null) {
			return;
		}
		mcpConnector.sendProgressNotification(progressToken, progress, total, message);
	}

}
