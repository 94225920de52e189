package ro.evvono.dvt.ai.mcp;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

import ro.evvono.dvt.ai.model.params.MCPInvokeToolParams;
import ro.evvono.dvt.ai.model.responses.InvokeToolResponse;

/**
 * What an MCP connector may call on the IDE's endpoint.
 */
public interface IMcpEndpoint {

	@JsonRequest
	CompletableFuture<InvokeToolResponse> invokeTool(MCPInvokeToolParams params);

}
