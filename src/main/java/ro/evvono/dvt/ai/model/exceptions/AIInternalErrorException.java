/*
 * AIException for internal errors, passing its data through.
 */
package ro.evvono.dvt.ai.model.exceptions;

public class AIInternalErrorException extends AIException {

	private static final long serialVersionUID = 1L;

	public AIInternalErrorException(AIExceptionData data) {
		super(data);
	}

}
