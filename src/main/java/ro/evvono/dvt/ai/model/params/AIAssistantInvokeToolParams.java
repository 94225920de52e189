/*
 * Tool invocation parameters for the AI assistant: a tool name and its JSON input.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.JsonObject;

public class AIAssistantInvokeToolParams extends InvokeToolParams {

	public AIAssistantInvokeToolParams(String toolName, JsonObject input) {
		super(toolName, input);
	}

}
