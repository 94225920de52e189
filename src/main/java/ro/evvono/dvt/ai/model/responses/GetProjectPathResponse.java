/*
 * Reply carrying the project path string, serialized under the key projectPath.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class GetProjectPathResponse {
	@SerializedName("projectPath")
	public String projectPath;
	
	public GetProjectPathResponse(String projectPath) {
		this.projectPath = projectPath;
	}
}
