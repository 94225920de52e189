/*
 * AIException subtype for file-edit failures, passing its AIExceptionData to the parent
 * constructor.
 */
package ro.evvono.dvt.ai.model.exceptions;

public class AIFileEditException extends AIException {

	private static final long serialVersionUID = 1L;

	public AIFileEditException(AIExceptionData data) {
		super(data);
	}

}
