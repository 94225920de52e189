/*
 * Binds Commands.SAVE_CHAT_SESSION_AS_BLUEPRINT to a push-button action with the workbench's
 * shared save-as image; running it is left to CommandAction.
 */
package ro.evvono.dvt.ai.ui.actions;

import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.handlers.IHandlerService;

import ro.evvono.dvt.ai.AIConstants.Commands;

public class SaveChatAsBlueprintAction extends CommandAction {

	public SaveChatAsBlueprintAction(IHandlerService handlerService) {
		super(handlerService, Commands.SAVE_CHAT_SESSION_AS_BLUEPRINT, ISharedImages.IMG_ETOOL_SAVEAS_EDIT);
	}
}
