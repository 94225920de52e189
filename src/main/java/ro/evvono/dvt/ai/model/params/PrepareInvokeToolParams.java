/*
 * Tool name and JSON input, sent to prepare a tool invocation.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.JsonObject;

public class PrepareInvokeToolParams extends InvokeToolParams {

	public PrepareInvokeToolParams(String toolName, JsonObject input) {
		super(toolName, input);
	}

}
