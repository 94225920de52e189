/*
 * Value of the requested environment variable, given at construction.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class GetEnvVarResponse {

	@SerializedName("value")
	public String value;

	public GetEnvVarResponse(String value) {
		this.value = value;
	}

}
