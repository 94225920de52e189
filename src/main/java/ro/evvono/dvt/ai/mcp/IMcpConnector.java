package ro.evvono.dvt.ai.mcp;

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;

/**
 * What the endpoint sends to a connected MCP connector. The four arguments travel as a positional
 * array: [progressToken, progress, total, message].
 */
public interface IMcpConnector {

	@JsonNotification
	void sendProgressNotification(Object progressToken, double progress, double total, String message);

}
