/*
 * Maps the JSON member value to one public string field.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class ShowInputBoxResponse {

	@SerializedName("value")
	public String value;

}
