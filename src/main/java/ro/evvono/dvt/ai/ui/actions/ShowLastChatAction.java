/*
 * Toolbar action that runs the command showing the last chat session, shown with the workbench's
 * forward-arrow image.
 */
package ro.evvono.dvt.ai.ui.actions;

import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.handlers.IHandlerService;

import ro.evvono.dvt.ai.AIConstants.Commands;

public class ShowLastChatAction extends CommandAction {

	public ShowLastChatAction(IHandlerService handlerService) {
		super(handlerService, Commands.SHOW_LAST_CHAT_SESSION, ISharedImages.IMG_TOOL_FORWARD);
	}
}
