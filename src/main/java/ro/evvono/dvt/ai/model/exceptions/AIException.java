package ro.evvono.dvt.ai.model.exceptions;

import org.eclipse.lsp4j.jsonrpc.ResponseErrorException;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseError;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseErrorCode;

/**
 * lsp4j answers a request that throws this with its ResponseError, so the core receives the
 * message as the JSON-RPC error message and the AIExceptionData as the error data.
 */
public class AIException extends ResponseErrorException {

	private static final long serialVersionUID = 1L;

	public AIException(AIExceptionData data) {
		super(new ResponseError(ResponseErrorCode.RequestFailed, data.getMessage(), data));
	}

}
