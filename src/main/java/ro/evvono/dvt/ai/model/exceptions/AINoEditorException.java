/*
 * AIException raised when no editor is found.
 */
package ro.evvono.dvt.ai.model.exceptions;

public class AINoEditorException extends AIException {

	private static final long serialVersionUID = 1L;

	public AINoEditorException(AIExceptionData data) {
		super(data);
	}

}
