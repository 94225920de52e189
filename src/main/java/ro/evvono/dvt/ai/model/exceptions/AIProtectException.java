/*
 * AIException whose data is AIProtectExceptionData; getData casts the response error's data back
 * to that type.
 */
package ro.evvono.dvt.ai.model.exceptions;

public class AIProtectException extends AIException {

	private static final long serialVersionUID = 1L;

	public AIProtectException(AIProtectExceptionData data) {
		super(data);
	}

	public AIProtectExceptionData getData() {
		return (AIProtectExceptionData) getResponseError().getData();
	}

}
