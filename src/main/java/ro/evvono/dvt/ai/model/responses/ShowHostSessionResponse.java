/*
 * Maps the JSON member status to one public string field.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class ShowHostSessionResponse {

	@SerializedName("status")
	public String status;

}
