/*
 * Project environment as a map from name to value, given at construction.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class GetProjectEnvResponse {

	@SerializedName("env")
	public Map<String, String> env;

	public GetProjectEnvResponse(Map<String, String> env) {
		this.env = env;
	}

}
