/*
 * Tool invocation parameters for an MCP call. They add a progress token, which may be any JSON
 * value, and a connector process id.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class MCPInvokeToolParams extends InvokeToolParams {

	/**
	 * Echoed back unchanged in the progress notifications of this call.
	 */
	@SerializedName("progressToken")
	private Object progressToken;

	/**
	 * This is an Integer, not an int, so an id that is absent stays null instead of becoming 0.
	 */
	@SerializedName("connectorPid")
	private Integer connectorPid;

	public MCPInvokeToolParams(String toolName, JsonObject input, Object progressToken, Integer connectorPid) {
		super(toolName, input);
		this.progressToken = progressToken;
		this.connectorPid = connectorPid;
	}

	public Object getProgressToken() {
		return progressToken;
	}

	public Integer getConnectorPid() {
		return connectorPid;
	}

}
