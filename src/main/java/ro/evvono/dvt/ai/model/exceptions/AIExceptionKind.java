package ro.evvono.dvt.ai.model.exceptions;

/**
 * KIND is the machine-readable kind sent in AIExceptionData. MESSAGE is the user-facing text; a
 * %s in it is filled with String.format by the caller.
 */
public enum AIExceptionKind {
	INTERNAL_ERROR("internal-error", "Internal error!"),
	NO_EDITOR_FOUND("no-editor-found", "No active file editor found!"),
	NO_ELEMENT_SELECTED("no-element-selected", "Nothing is selected in the active editor!"),
	SNIPPET_EXPANSION_FAILURE("snippet-expansion-failure", "Failed to expand the '%s' prompt snippet!"),
	SYMBOL_EXPANSION_FAILURE("symbol-expansion-failure", "Failed to expand the '%s' symbol!"),
	CLIPBOARD_NOT_ENABLED("clipboard-not-enabled", "The '%s' prompt snippet is disabled in the DVT AI preferences!"),
	UNABLE_TO_CHANGE_SETTING_VALUE("unable-to-change-setting-value", "Unable to change the value of the '%s' setting!"),
	TOOL_CALL_ERROR("tool-call-error", "Tool call error!");

	public final String KIND;
	public final String MESSAGE;

	private AIExceptionKind(String kind, String message) {
		this.KIND = kind;
		this.MESSAGE = message;
	}

}
