/*
 * Serves tool calls arriving from MCP connectors by passing them to the AI host API on a dedicated
 * pool and turning any failure into a JSON-RPC error.
 */
package ro.evvono.dvt.ai.mcp;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.eclipse.lsp4j.jsonrpc.ResponseErrorException;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseError;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseErrorCode;

import ro.evvono.dvt.ai.AIHostAPI;
import ro.evvono.dvt.ai.model.params.MCPInvokeToolParams;
import ro.evvono.dvt.ai.model.responses.InvokeToolResponse;

public enum McpEndpoint implements IMcpEndpoint {
	INSTANCE;
	
	private static final ThreadPoolExecutor EXECUTOR;
	
	private static final int NOF_THREADS = 1;
	private static final long THREADS_TIMEOUT_MIN = 4;
	
	/**
	 * A supplier that always answers false, passed on every tool invocation.
	 */
	private static final BooleanSupplier DUMMY_SUPPLIER = () -> false; 
	
	static {
		// A single thread means tool invocations from all connections run one at a time in
		// submission order; the thread exits after four idle minutes.
		EXECUTOR = new ThreadPoolExecutor(NOF_THREADS, NOF_THREADS, THREADS_TIMEOUT_MIN, TimeUnit.MINUTES, new LinkedBlockingQueue<>());
		EXECUTOR.allowCoreThreadTimeOut(true);
	}

	@Override
	public CompletableFuture<InvokeToolResponse> invokeTool(MCPInvokeToolParams params) {
		return CompletableFuture.supplyAsync(() -> {
			try {
				return AIHostAPI.INSTANCE.invokeToolMCP(DUMMY_SUPPLIER, params);
			} catch (Exception e) {
				McpEndpointLogger.INSTANCE.log("Error calling " + params.getToolName() + " tool!", e);
				// The logged exception is rethrown as a RequestFailed response error carrying its
				// message, so the connector gets an error reply instead of a result.
				throw new ResponseErrorException(new ResponseError(ResponseErrorCode.RequestFailed, e.getMessage(), null));
			}
		}, EXECUTOR);
	}
	
}
