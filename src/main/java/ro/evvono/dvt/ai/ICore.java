package ro.evvono.dvt.ai;

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;

import ro.evvono.dvt.ai.model.params.EditorRequestParams;
import ro.evvono.dvt.ai.model.params.ExecuteCommandParams;
import ro.evvono.dvt.ai.model.params.InsertTextInPromptParams;
import ro.evvono.dvt.ai.model.params.UpdateCoreLicenseStateParams;

/**
 * What the plug-in sends to the core.
 */
public interface ICore {

	@JsonNotification
	void insertTextInPrompt(InsertTextInPromptParams params);

	@JsonNotification
	void focusInput();

	@JsonNotification
	void updateCoreLicenseState(UpdateCoreLicenseStateParams params);

	/**
	 * Runs one of the chat commands (an id of AIConstants.Commands) in the core.
	 */
	@JsonNotification
	void executeCommand(ExecuteCommandParams params);

	/**
	 * Runs a request on the given code; the core streams its answer to the target through a host
	 * session (showSession, assistantMessageStart/Stream/Stop).
	 */
	@JsonNotification
	void runEditorRequest(EditorRequestParams params);
}
