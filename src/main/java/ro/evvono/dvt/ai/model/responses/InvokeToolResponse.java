/*
 * Tool result as one string, given at construction.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class InvokeToolResponse {

	@SerializedName("result")
	public String result;

	public InvokeToolResponse(String result) {
		this.result = result;
	}

}
