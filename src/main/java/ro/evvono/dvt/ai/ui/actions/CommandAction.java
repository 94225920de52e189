/*
 * Builds a JFace action from a Commands entry: the command name is the label and tooltip, the
 * command id serves as both the action id and the definition id, and run executes that id through
 * the handler service passed in. Failures while executing are logged, not thrown.
 */
package ro.evvono.dvt.ai.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

import ro.evvono.dvt.ai.AIConstants.Commands;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * A chat view toolbar action that runs its command through the handler service.
 */
public abstract class CommandAction extends Action {

	private final IHandlerService handlerService;

	/**
	 * The style is passed straight to Action; the shorter constructor fixes it to a push button.
	 */
	protected CommandAction(IHandlerService handlerService, Commands command, String sharedImageId, int style) {
		super(command.getCommandName(), style);
		this.handlerService = handlerService;
		setId(command.getCommandID());
		setActionDefinitionId(command.getCommandID());
		setToolTipText(command.getCommandName());
		// A null image id leaves the action without an image.
		if (sharedImageId != null) {
			setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(sharedImageId));
		}
	}

	protected CommandAction(IHandlerService handlerService, Commands command, String sharedImageId) {
		this(handlerService, command, sharedImageId, AS_PUSH_BUTTON);
	}

	@Override
	public void run() {
		executeCommand(getActionDefinitionId());
	}

	protected void executeCommand(String commandId) {
		try {
			// No trigger event is passed, only the command id.
			handlerService.executeCommand(commandId, null);
		} catch (Exception e) {
			// Any exception from the handler service is logged, so a failed command does not
			// propagate out of run.
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
