/*
 * AIException raised when a symbol cannot be expanded.
 */
package ro.evvono.dvt.ai.model.exceptions;

public class AISymbolExpansionFailureException extends AIException {

	private static final long serialVersionUID = 1L;

	public AISymbolExpansionFailureException(AIExceptionData data) {
		super(data);
	}

}
