/*
 * AIException raised when nothing is selected.
 */
package ro.evvono.dvt.ai.model.exceptions;

public class AINoSelectionException extends AIException {

	private static final long serialVersionUID = 1L;

	public AINoSelectionException(AIExceptionData data) {
		super(data);
	}

}
