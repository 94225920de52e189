/*
 * Maps the JSON member fullPath to one public string field.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class WriteFileResponse {

	@SerializedName("fullPath")
	public String fullPath;

}
