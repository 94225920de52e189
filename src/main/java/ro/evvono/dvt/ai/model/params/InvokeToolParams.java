/*
 * Gson parameter object pairing a tool name with a raw JSON input object, under the keys toolName
 * and input. Both fields are set only by the constructor and are read through getters.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class InvokeToolParams {

	@SerializedName("toolName")
	private String toolName;

	@SerializedName("input")
	private JsonObject input;

	public String getToolName() {
		return toolName;
	}

	public JsonObject getInput() {
		return input;
	}

	public InvokeToolParams(String toolName, JsonObject input) {
		this.toolName = toolName;
		this.input = input;
	}
}
