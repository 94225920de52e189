/*
 * Toolbar action that runs the command starting a new chat session, shown with the workbench's
 * shared add image.
 */
package ro.evvono.dvt.ai.ui.actions;

import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.handlers.IHandlerService;

import ro.evvono.dvt.ai.AIConstants.Commands;

public class StartNewChatAction extends CommandAction {

	public StartNewChatAction(IHandlerService handlerService) {
		super(handlerService, Commands.START_A_NEW_CHAT_SESSION, ISharedImages.IMG_OBJ_ADD);
	}
}
