/*
 * Takes the id of the command that fired and, once the AIManager future completes, forwards it
 * unchanged to the host's core as ExecuteCommandParams. execute itself returns null at once,
 * without waiting for the core.
 */
package ro.evvono.dvt.ai.ui.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.AIManager;
import ro.evvono.dvt.ai.ICore;
import ro.evvono.dvt.ai.model.params.ExecuteCommandParams;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Handler of the chat commands that the core carries out; the command id is passed on as is.
 */
public class CoreCommandHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		String commandId = event.getCommand().getId();

		AIManager.getInstance().thenAccept(aiManager -> {
			ICore core = aiManager.getHost().getCore();
			// With no core connected the command is logged and dropped rather than queued.
			if (core == null) {
				DVTLogger.INSTANCE.logError("AI core is not connected, cannot run " + commandId);
				return;
			}
			core.executeCommand(new ExecuteCommandParams(commandId));
		}).exceptionally(ex -> {
			// Logs a failure of the manager future or of the callback; returning null ends the
			// chain without a value.
			DVTLogger.INSTANCE.logError(ex);
			return null;
		});
		return null;
	}
}
