/*
 * AIException raised when a prompt snippet cannot be expanded.
 */
package ro.evvono.dvt.ai.model.exceptions;

public class AISnippetExpansionFailureException extends AIException {

	private static final long serialVersionUID = 1L;

	public AISnippetExpansionFailureException(AIExceptionData data) {
		super(data);
	}

}
