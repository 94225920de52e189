/*
 * Toolbar action that runs the show-chat-history command through the handler service, shown with
 * the workbench's back-arrow image.
 */
package ro.evvono.dvt.ai.ui.actions;

import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.handlers.IHandlerService;

import ro.evvono.dvt.ai.AIConstants.Commands;

public class ShowChatHistoryAction extends CommandAction {

	public ShowChatHistoryAction(IHandlerService handlerService) {
		super(handlerService, Commands.SHOW_CHAT_HISTORY, ISharedImages.IMG_TOOL_BACK);
	}
}
