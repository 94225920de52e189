/*
 * Lists the tools on offer, each a Tool with its name, description and input schema.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.dvt.ai.model.Tool;

public class GetMCPToolsResponse {

	@SerializedName("tools")
	public List<Tool> tools;

	public GetMCPToolsResponse(List<Tool> tools) {
		this.tools = tools;
	}

}
